/*
 * Describes a box tag with two corner coordinates and a name, all set as strings via setAttribute.
 * The names come from a six-entry table decoded once at class load, and the constructor gives
 * entry 4 to Tag.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagBox extends Tag {
    private final static String[] ss=new String[]{
        TagBox.decodeString(TagBox.prepareChars("")),
        TagBox.decodeString(TagBox.prepareChars("")),
        TagBox.decodeString(TagBox.prepareChars("")),
        TagBox.decodeString(TagBox.prepareChars("")),
        TagBox.decodeString(TagBox.prepareChars("")),
        TagBox.decodeString(TagBox.prepareChars(""))
    };

    public TagBox() {
        super(ss[4]);
    }

    /**
     * x1 and x2 map to ss[0] and ss[3], and the setters do not compare or order the two corners.
     */
    public void setX1(String x1) {
        setAttribute(ss[0], x1);
    }

    public void setX2(String x2) {
        setAttribute(ss[3], x2);
    }

    public void setY1(String y1) {
        setAttribute(ss[5], y1);
    }

    public void setY2(String y2) {
        setAttribute(ss[2], y2);
    }

    public void setName(String name) {
        setAttribute(ss[1], name);
    }
	
    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // The net effect on a single char is an XOR with 0x4b and then 0x75, which is 0x3e.
            cs[0]^=0x4b;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x75:
                    i%5==1?0x1d:
                        i%5==2?0x34:
                            i%5==3?0x20:
                                0x4b
            );
        }
        return new String(cs).intern();
    }
}
