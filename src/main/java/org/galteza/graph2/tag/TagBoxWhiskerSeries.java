/*
 * Adds the box-and-whisker shape attributes to a series tag: shoulder, waist, serif, whisker and
 * bar widths, bar depth and label format. The eight names come from ss, decoded once when the
 * class initializes, and the constructor passes entry 4 up to TagSeries. Each setter only forwards
 * its String to the inherited setAttribute, with no validation.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagBoxWhiskerSeries extends TagSeries {
    /**
     * The static initializer calls prepareChars and decodeString before they appear in the source.
     * This works because both read only their argument and constants, never a static field.
     */
    private final static String[] ss=new String[]{
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars("")),
        TagBoxWhiskerSeries.decodeString(TagBoxWhiskerSeries.prepareChars(""))
    };

    public TagBoxWhiskerSeries() {
        super(ss[4]);
    }

    public void setShoulderwidth(String shoulderwidth) {
        setAttribute(ss[5], shoulderwidth);
    }

    public void setWaistwidth(String waistwidth) {
        setAttribute(ss[0], waistwidth);
    }

    public void setSerifwidth(String serifwidth) {
        setAttribute(ss[2], serifwidth);
    }

    public void setWhiskerwidth(String whiskerwidth) {
        setAttribute(ss[6], whiskerwidth);
    }

    public void setBardepth(String bardepth) {
        setAttribute(ss[1], bardepth);
    }

    public void setBarwidth(String barwidth) {
        setAttribute(ss[3], barwidth);
    }

    public void setLabelformat(String labelformat) {
        setAttribute(ss[7], labelformat);
    }

    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            cs[0]^=0x45;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        // Index i picks key i%5, so chars 0 through 4 use 0x11, 0x4c, 0x52, 0x6c and 0x45, and
        // char 5 starts the cycle again.
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x11:
                    i%5==1?0x4c:
                        i%5==2?0x52:
                            i%5==3?0x6c:
                                0x45
            );
        }
        return new String(cs).intern();
    }
}
