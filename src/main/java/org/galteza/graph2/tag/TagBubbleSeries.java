package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagBubbleSeries extends TagSeries {
    private final static String ss=TagBubbleSeries.decodeString(TagBubbleSeries.prepareChars(""));

    public TagBubbleSeries() {
        super(ss);
    }

    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            cs[0]^=0x54;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x6e:
                    i%5==1?0x28:
                        i%5==2?0x79:
                            i%5==3?0x1f:
                                0x54
            );
        }
        return new String(cs).intern();
    }
}
