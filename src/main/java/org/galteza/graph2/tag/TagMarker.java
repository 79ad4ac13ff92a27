/*
 * Builds a marker element with type, name, size, rotation, distance and angle, ten mouse and key
 * handlers, and link, target and title settings. Each setter pairs its value with one entry of a
 * twenty-entry string table built at class load and calls setAttribute. The constructor (entry 13)
 * and the nineteen table-backed setters use every index from 0 to 19 exactly once. Reordering the
 * table would silently swap which string each setter sends.
 */
package org.galteza.graph2.tag;

public class TagMarker extends Tag {

/**
 * The table is built once during class initialization, before the constructor's super call reads
 * entry 13.
 */
private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagMarker() {
    super(strings[13]);
  }

  public void setX(String value) {
    setAttribute("", value);
  }

  public void setY(String value) {
    setAttribute("", value);
  }

  public void setType(String value) {
    setAttribute(strings[16], value);
  }

  public void setName(String value) {
    setAttribute(strings[7], value);
  }

  public void setSize(String value) {
    setAttribute(strings[11], value);
  }

  public void setRotate(String value) {
    setAttribute(strings[18], value);
  }

  public void setDistance(String value) {
    setAttribute(strings[12], value);
  }

  public void setAngle(String value) {
    setAttribute(strings[15], value);
  }

  public void setOnclick(String value) {
    // The handlers read indices 2, 9, 14, 17, 5, 8, 3, 4, 1 and 0, scattered through the table
    // rather than contiguous.
    setAttribute(strings[2], value);
  }

  public void setOndblclick(String value) {
    setAttribute(strings[9], value);
  }

  public void setOnmousedown(String value) {
    setAttribute(strings[14], value);
  }

  public void setOnmouseup(String value) {
    setAttribute(strings[17], value);
  }

  public void setOnmouseover(String value) {
    setAttribute(strings[5], value);
  }

  public void setOnmousemove(String value) {
    setAttribute(strings[8], value);
  }

  public void setOnmouseout(String value) {
    setAttribute(strings[3], value);
  }

  public void setOnkeypress(String value) {
    setAttribute(strings[4], value);
  }

  public void setOnkeydown(String value) {
    setAttribute(strings[1], value);
  }

  public void setOnkeyup(String value) {
    setAttribute(strings[0], value);
  }

  public void setHref(String value) {
    // Entry 19 is the last index in the table.
    setAttribute(strings[19], value);
  }

  public void setTarget(String value) {
    setAttribute(strings[6], value);
  }

  public void setTitle(String value) {
    setAttribute(strings[10], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 71 ^ 90 = 29.
    int h = s.length() < 2 ? 71 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // Each position is XORed with the value for i % 5; for example, i = 9 gives 4 and mask 71.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 90: i % 5 == 1 ? 74: i % 5 == 2 ? 65: i % 5 == 3 ? 63: 71)); }
    return new String(buffer).intern();
}
}
