/*
 * Builds a metadata element holding a key and a value. The constructor passes entry 2 of a
 * three-entry class-load table to Tag, setKey uses entry 1, and setValue uses entry 0.
 */
package org.galteza.graph2.tag;

public class TagMetaData extends Tag {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagMetaData() {
    super(strings[2]);
  }

  public void setKey(String value) {
    setAttribute(strings[1], value);
  }

  public void setValue(String value) {
    setAttribute(strings[0], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 78 ^ 127 = 49.
    int h = s.length() < 2 ? 78 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // Interning the result lets equal strings from different tag classes share one instance.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 127: i % 5 == 1 ? 18: i % 5 == 2 ? 15: i % 5 == 3 ? 112: 78)); }
    return new String(buffer).intern();
}
}
