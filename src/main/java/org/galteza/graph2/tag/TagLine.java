/*
 * Builds a line element with two endpoint pairs and a name. Each setter hands its value and one
 * class-load table entry to setAttribute. The constructor (entry 2) and the five table-backed
 * setters use indices 0 to 5 exactly once each.
 */
package org.galteza.graph2.tag;

public class TagLine extends Tag {

/**
 * The six entries are decoded once, at class initialization, and shared by every instance.
 */
private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagLine() {
    super(strings[2]);
  }

  public void setX(String value) {
    setAttribute("", value);
  }

  public void setY(String value) {
    setAttribute("", value);
  }

  public void setX1(String value) {
    setAttribute(strings[3], value);
  }

  public void setX2(String value) {
    setAttribute(strings[1], value);
  }

  public void setY1(String value) {
    setAttribute(strings[0], value);
  }

  public void setY2(String value) {
    setAttribute(strings[5], value);
  }

  public void setName(String value) {
    setAttribute(strings[4], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 119 ^ 50 = 69.
    int h = s.length() < 2 ? 119 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // The mask repeats every five characters, so positions 0 and 5 are both XORed with 50.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 50: i % 5 == 1 ? 126: i % 5 == 2 ? 91: i % 5 == 3 ? 78: 119)); }
    return new String(buffer).intern();
}
}
