/*
 * Builds a key-item element whose constructor and three setters each pass one entry of a
 * class-load table to the inherited Tag methods. Indices 0 to 3 are each used exactly once, with
 * entry 2 going to the parent constructor.
 */
package org.galteza.graph2.tag;

public class TagKeyItem extends Tag {

private static final String[] strings = { decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer("")),decode(toCharBuffer(""))};
    
    

public TagKeyItem() {
    super(strings[2]);
  }

  public void setSeries(String value) {
    super.setAttribute(strings[3], value);
  }

  public void setMarker(String value) {
    super.setAttribute(strings[0], value);
  }

  public void setSize(String value) {
    super.setAttribute(strings[1], value);
  }

// Single-character strings get their first char pre-XORed
private static char[] toCharBuffer(String s) {
    // For a one-character input, index 0 gets a net mask of 55 ^ 120 = 79.
    int h = s.length() < 2 ? 55 : 0;
    char[] buffer = s.toCharArray();
    if (buffer.length > 0) buffer[0] = (char)(buffer[0] ^ h);
    return buffer;
}

// XORs each char with a cyclic five-value key
private static String decode(char[] buffer) {
    int n = buffer.length;
     // XOR undoes itself, so running the same loop over the result again would restore the buffer
     // it was given.
     for (int i = 0; i < n; i++) { buffer[i] = (char)(buffer[i] ^ (i % 5 == 0 ? 120: i % 5 == 1 ? 45: i % 5 == 2 ? 30: i % 5 == 3 ? 44: 55)); }
    return new String(buffer).intern();
}
}
