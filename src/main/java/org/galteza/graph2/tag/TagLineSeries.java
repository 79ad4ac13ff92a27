/*
 * Builds a line series on top of TagSeries, adding depth, a maximum point count, mouse and key
 * handlers, and link, target and title settings. Values go to the inherited setAttribute, or to
 * setIntAttribute for the count, paired with entries of a string table built at class load. The
 * default constructor and the fifteen setters use indices 0 to 15 exactly once each.
 */
package org.galteza.graph2.tag;

public class TagLineSeries extends TagSeries {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagLineSeries() {
    // Entry 9 reaches the parent only through this no-argument constructor; the other constructor
    // passes the caller's string instead.
    super(strings[9]);
  }

  public TagLineSeries(String name) {
    // Skips the table entirely, so a caller can pick any string for the parent constructor.
    super(name);
  }

  public void setDepth(String value) {
    setAttribute(strings[2], value);
  }

  public void setMaxdatapoints(int value) {
    // This is the only setter that takes an int, and it calls setIntAttribute, so any formatting
    // of the number is left to the parent.
    setIntAttribute(strings[4], value);
  }

  public void setOnclick(String value) {
    setAttribute(strings[14], value);
  }

  public void setOndblclick(String value) {
    setAttribute(strings[11], value);
  }

  public void setOnmousedown(String value) {
    setAttribute(strings[12], value);
  }

  public void setOnmouseup(String value) {
    setAttribute(strings[8], value);
  }

  public void setOnmouseover(String value) {
    setAttribute(strings[3], value);
  }

  public void setOnmousemove(String value) {
    setAttribute(strings[15], value);
  }

  public void setOnmouseout(String value) {
    setAttribute(strings[6], value);
  }

  public void setOnkeypress(String value) {
    setAttribute(strings[13], value);
  }

  public void setOnkeydown(String value) {
    setAttribute(strings[10], value);
  }

  public void setOnkeyup(String value) {
    setAttribute(strings[7], value);
  }

  public void setHref(String value) {
    setAttribute(strings[1], value);
  }

  public void setTarget(String value) {
    setAttribute(strings[0], value);
  }

  public void setTitle(String value) {
    setAttribute(strings[5], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 45 ^ 57 = 20.
    int h = s.length() < 2 ? 45 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // Every mask is below 128, so only a character's low seven bits are ever flipped.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 57: i % 5 == 1 ? 27: i % 5 == 2 ? 108: i % 5 == 3 ? 39: 45)); }
    return new String(buffer).intern();
}
}
