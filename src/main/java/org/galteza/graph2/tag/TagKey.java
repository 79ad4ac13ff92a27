/*
 * Builds a key element from a table of strings made once at class load by passing each literal
 * through toCharBuffer and then decode. Each setter passes its value to the inherited setAttribute
 * along with one table entry, and the constructor passes entry 4 to the Tag constructor. The
 * constructor and the twelve table-backed setters use each index from 0 to 12 exactly once.
 * Indices are not in setter order, so inserting an entry shifts what every later index means.
 */
package org.galteza.graph2.tag;

public class TagKey extends Tag {

/**
 * Static initialization fills the table before any constructor can run, so strings[4] is ready by
 * the time super is called.
 */
private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagKey() {
    super(strings[4]);
  }

  public void setX(String value) {
    super.setAttribute("", value);
  }

  public void setY(String value) {
    super.setAttribute("", value);
  }

  public void setAlign(String value) {
    super.setAttribute(strings[2], value);
  }

  public void setMargin(String value) {
    super.setAttribute(strings[10], value);
  }

  public void setMarginleft(String value) {
    super.setAttribute(strings[12], value);
  }

  public void setMarginright(String value) {
    super.setAttribute(strings[9], value);
  }

  public void setMargintop(String value) {
    super.setAttribute(strings[8], value);
  }

  public void setMarginbottom(String value) {
    super.setAttribute(strings[7], value);
  }

  public void setPadding(String value) {
    super.setAttribute(strings[5], value);
  }

  public void setBoxratio(String value) {
    super.setAttribute(strings[6], value);
  }

  public void setMaxwidth(String value) {
    super.setAttribute(strings[1], value);
  }

  public void setVerticaladvance(String value) {
    super.setAttribute(strings[0], value);
  }

  public void setHorizontaladvance(String value) {
    super.setAttribute(strings[11], value);
  }

  public void setTextcolor(String value) {
    super.setAttribute(strings[3], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // A one-character input has index 0 XORed twice: with 67 here and with 58 in decode, a net
    // mask of 67 ^ 58 = 121.
    int h = s.length() < 2 ? 67 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // Each position takes its mask from i % 5; for example, i = 7 gives 7 % 5 = 2 and mask 46.
     // Interning makes equal results share one String instance.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 58: i % 5 == 1 ? 2: i % 5 == 2 ? 46: i % 5 == 3 ? 43: 67)); }
    return new String(buffer).intern();
}
}
