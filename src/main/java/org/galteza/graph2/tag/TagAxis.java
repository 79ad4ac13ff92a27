/*
 * Holds the attribute setters for an axis tag. Each setter forwards its String argument to the
 * inherited setAttribute under a name taken from the twelve-entry ss table. The table is filled
 * once during class initialization by prepareChars followed by decodeString, and the constructor
 * hands entry 7 to the Tag constructor. Values such as min, max and widths stay strings and are
 * passed through without conversion.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagAxis extends Tag {
    /**
     * Entries are used out of array order (setType reads 8, setPos reads 2), so each setter is
     * tied to its name by an index, not by its position in this list.
     */
    private final static String[] ss=new String[]{
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars("")),
        TagAxis.decodeString(TagAxis.prepareChars(""))
    };

    public TagAxis() {
        super(ss[7]);
    }

    public void setType(String type) {
        setAttribute(ss[8], type);
    }

    public void setPos(String pos) {
        setAttribute(ss[2], pos);
    }

    public void setMin(String min) {
        setAttribute(ss[1], min);
    }

    public void setMax(String max) {
        setAttribute(ss[5], max);
    }

    public void setWallpaint(String paint) {
        setAttribute(ss[9], paint);
    }

    public void setZerointersection(String b) {
        setAttribute(ss[4], b);
    }

    public void setBarsatnoon(String b) {
        setAttribute(ss[3], b);
    }

    public void setBarwidth(String n) {
        setAttribute(ss[10], n);
    }

    public void setStretchends(String b) {
        setAttribute(ss[0], b);
    }

    public void setDensity(String n) {
        setAttribute(ss[6], n);
    }

    public void setToothlength(String n) {
        setAttribute(ss[11], n);
    }
	
    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // A one-char input has position 0 XORed twice, first with 0x45 here and then with 0x78
            // in decodeString, for a net XOR of 0x3d.
            cs[0]^=0x45;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x78:
                    i%5==1?0x3c:
                        i%5==2?0x63:
                            i%5==3?0x3b:
                                0x45
            );
        }
        // intern returns the pooled instance, so equal names decoded in different classes share
        // one String object.
        return new String(cs).intern();
    }
}
