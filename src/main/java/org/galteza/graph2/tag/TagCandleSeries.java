/*
 * Declares a candle series tag with one extra setting. The constructor passes ss[1] to TagSeries,
 * and setBarwidth writes its value under ss[0] via setAttribute; both names are decoded once at
 * class load.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagCandleSeries extends TagSeries {
    private final static String[] ss=new String[]{
        TagCandleSeries.decodeString(TagCandleSeries.prepareChars("")),
        TagCandleSeries.decodeString(TagCandleSeries.prepareChars(""))
    };

    public TagCandleSeries() {
        super(ss[1]);
    }

    public void setBarwidth(String barwidth) {
        setAttribute(ss[0], barwidth);
    }

    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // 0x78 here and 0x0b at index 0 of decodeString combine into a single XOR of 0x73.
            cs[0]^=0x78;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0xb:
                    i%5==1?0xb:
                        i%5==2?0x48:
                            i%5==3?0x67:
                                0x78
            );
        }
        return new String(cs).intern();
    }
}
