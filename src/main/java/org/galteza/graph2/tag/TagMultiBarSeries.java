/*
 * Builds a multi-bar series on TagSeries with bar width and bar depth settings. The constructor
 * sends entry 0 of a three-entry class-load table to the parent, and the two setters send entries
 * 1 and 2 with their values to setAttribute.
 */
package org.galteza.graph2.tag;

public class TagMultiBarSeries extends TagSeries {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagMultiBarSeries() {
    super(strings[0]);
  }

  public void setBarwidth(String value) {
    setAttribute(strings[1], value);
  }

  public void setBardepth(String value) {
    setAttribute(strings[2], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // Here the pre-mask and decode's index-0 mask are both 126, so a one-character input is XORed
    // with 126 twice and ends up unchanged, since 126 ^ 126 = 0.
    int h = s.length() < 2 ? 126 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 126: i % 5 == 1 ? 39: i % 5 == 2 ? 1: i % 5 == 3 ? 43: 126)); }
    return new String(buffer).intern();
}
}
