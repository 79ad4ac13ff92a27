/*
 * Adds bar-specific attributes to a series tag: rounding, widths for the whole bar and for its
 * bottom, middle and top, depth and label format. An eight-entry name table is decoded once at
 * class load, and the constructor passes entry 4 to TagSeries. Every setter forwards its value as
 * is through the inherited setAttribute.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagBarSeries extends TagSeries {
    private final static String[] ss=new String[]{
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars("")),
        TagBarSeries.decodeString(TagBarSeries.prepareChars(""))
    };

    public TagBarSeries() {
        super(ss[4]);
    }

    public void setRoundbars(String roundbars) {
        setAttribute(ss[6], roundbars);
    }

    public void setBarwidth(String barwidth) {
        setAttribute(ss[2], barwidth);
    }

    public void setBardepth(String bardepth) {
        setAttribute(ss[3], bardepth);
    }

    public void setLabelformat(String labelformat) {
        setAttribute(ss[5], labelformat);
    }	

    /**
     * setBarwidth and the three part-width setters write separate entries (2, 1, 7, 0), so setting
     * one does not change the others here.
     */
    public void setBottombarwidth(String barwidth) {
        setAttribute(ss[1], barwidth);
    }	
	
    public void setMiddlebarwidth(String barwidth) {
        setAttribute(ss[7], barwidth);
    }
	
    public void setTopbarwidth(String barwidth) {
        setAttribute(ss[0], barwidth);
    }	
	
    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            cs[0]^=0x41;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        // Key lookup example: char index 7 gives 7%5=2, so it is XORed with 0x64, and index 10
        // wraps back to 0x7d.
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x7d:
                    i%5==1?0x32:
                        i%5==2?0x64:
                            i%5==3?0x1f:
                                0x41
            );
        }
        return new String(cs).intern();
    }
}
