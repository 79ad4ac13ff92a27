/*
 * Builds a pie graph on TagGraph with depth, slice size, an "other" grouping name and percent, and
 * a doughnut setting. The constructor passes entry 4 of a six-entry class-load table to the
 * parent, and the five setters use the remaining indices 0, 1, 2, 3 and 5.
 */
package org.galteza.graph2.tag;

public class TagPieGraph extends TagGraph {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagPieGraph() {
    super(strings[4]);
  }

  public void setDepth(String value) {
    setAttribute(strings[2], value);
  }

  public void setSlicesize(String value) {
    setAttribute(strings[0], value);
  }

  public void setOthername(String value) {
    setAttribute(strings[5], value);
  }

  public void setOtherpercent(String value) {
    setAttribute(strings[1], value);
  }

  public void setDoughnut(String value) {
    setAttribute(strings[3], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 78 ^ 30 = 80.
    int h = s.length() < 2 ? 78 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // The loop changes the buffer in place and then builds and interns a new String from it.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 30: i % 5 == 1 ? 11: i % 5 == 2 ? 15: i % 5 == 3 ? 115: 78)); }
    return new String(buffer).intern();
}
}
