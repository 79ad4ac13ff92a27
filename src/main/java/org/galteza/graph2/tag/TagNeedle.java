/*
 * Builds a needle element described by an angle, start, waist and end positions, a width at each
 * of those three points, and an arrow setting. Each setter pairs its value with one entry of a
 * nine-entry string table built at class load. The constructor uses entry 3, and together with the
 * eight setters it covers indices 0 to 8 exactly once each.
 */
package org.galteza.graph2.tag;

public class TagNeedle extends Tag {

/**
 * Entries are indexed independently of setter order; setEndwidth, for example, reads entry 0.
 */
private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagNeedle() {
    super(strings[3]);
  }

  public void setAngle(String value) {
    setAttribute(strings[2], value);
  }

  public void setStart(String value) {
    setAttribute(strings[6], value);
  }

  public void setWaist(String value) {
    setAttribute(strings[5], value);
  }

  public void setEnd(String value) {
    setAttribute(strings[4], value);
  }

  public void setStartwidth(String value) {
    setAttribute(strings[8], value);
  }

  public void setWaistwidth(String value) {
    setAttribute(strings[7], value);
  }

  public void setEndwidth(String value) {
    setAttribute(strings[0], value);
  }

  public void setArrow(String value) {
    setAttribute(strings[1], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 8 ^ 82 = 90.
    int h = s.length() < 2 ? 8 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // The mask cycles with period five; for example, i = 6 gives 6 % 5 = 1 and mask 1.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 82: i % 5 == 1 ? 1: i % 5 == 2 ? 84: i % 5 == 3 ? 111: 8)); }
    return new String(buffer).intern();
}
}
