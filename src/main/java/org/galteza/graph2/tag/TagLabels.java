/*
 * Builds a labels element with start and end angle, step, distance, format, rotation and start and
 * end value settings. Each setter pairs its value with one entry of a class-load string table and
 * passes both to setAttribute. The constructor uses entry 6, and together with the eight setters
 * it covers indices 0 to 8 exactly once each.
 */
package org.galteza.graph2.tag;

public class TagLabels extends Tag {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagLabels() {
    super(strings[6]);
  }

  public void setStartangle(String value) {
    setAttribute(strings[8], value);
  }

  public void setEndangle(String value) {
    setAttribute(strings[1], value);
  }

  public void setStep(String value) {
    setAttribute(strings[3], value);
  }

  public void setDistance(String value) {
    setAttribute(strings[2], value);
  }

  public void setLabelformat(String value) {
    setAttribute(strings[5], value);
  }

  public void setRotate(String value) {
    setAttribute(strings[4], value);
  }

  public void setStartvalue(String value) {
    setAttribute(strings[0], value);
  }

  public void setEndvalue(String value) {
    setAttribute(strings[7], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 37 ^ 87 = 114, while longer inputs
    // reach decode unchanged.
    int h = s.length() < 2 ? 37 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // The mask is chosen by position; for example, i = 3 gives 3 % 5 = 3 and mask 119.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 87: i % 5 == 1 ? 26: i % 5 == 2 ? 17: i % 5 == 3 ? 119: 37)); }
    return new String(buffer).intern();
}
}
