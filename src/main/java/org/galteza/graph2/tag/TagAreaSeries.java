/*
 * A tag-level series that passes the first table entry to the TagSeries constructor. Its one
 * setter stores the given preaccumulated value as an attribute named by the second entry, unparsed
 * and unchecked, so a null value is handed straight to setAttribute.
 */
package org.galteza.graph2.tag;

public class TagAreaSeries extends TagSeries {
    private static final String[] strings;

    static {
        strings = new String[]{TagAreaSeries.decodeString(TagAreaSeries.decodeChars("")), TagAreaSeries.decodeString(TagAreaSeries.decodeChars(""))};
    }

    public TagAreaSeries() {
        super(TagAreaSeries.strings[0]);
    }

    public void setPreaccumulated(String preaccumulated) {
        this.setAttribute(TagAreaSeries.strings[1], preaccumulated);
    }

    /**
     * XORs a one-character input with 102; key by position 65, 90, 20, 21, 102.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 102);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-value repeating key
    private static String decodeString(char[] encodedChars) {
        char[] chrs = encodedChars;
        int l = chrs.length;
        int i = 0;
        while (l > i) {
            chrs[i] = (char) (chrs[i] ^ (char) switch (i % 5) {
                case 0 -> 65;
                case 1 -> 90;
                case 2 -> 20;
                case 3 -> 21;
                default -> 102;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
