/*
 * Extends the line series tag with settings for a series computed from a function: constructor and
 * method names, a series reference and a min/max range. Each is forwarded as a String to the
 * inherited setAttribute. Six names are decoded once at class load, and the constructor passes
 * ss[2] up to TagLineSeries.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagFunctionSeries extends TagLineSeries {
    private final static String[] ss=new String[]{
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars("")),
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars("")),
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars("")),
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars("")),
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars("")),
        TagFunctionSeries.decodeString(TagFunctionSeries.prepareChars(""))
    };

    public TagFunctionSeries() {
        super(ss[2]);
    }

    public void setConstructor(String constructor) {
        setAttribute(ss[3],constructor);
    }
	
    public void setMethod(String method) {
        setAttribute(ss[1],method);
    }

    public void setSeries(String series) {
        setAttribute(ss[5],series);
    }

    /**
     * min and max go to ss[4] and ss[0], and nothing here relates them to each other.
     */
    public void setMin(String min) {
        setAttribute(ss[4],min);
    }
	
    public void setMax(String max) {
        setAttribute(ss[0],max);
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
            // Example: chars at positions 3 and 8 both get 0x35, since 3%5 and 8%5 are both 3.
            cs[i]^=(
                i%5==0?0x5f:
                    i%5==1?0x46:
                        i%5==2?0x13:
                            i%5==3?0x35:
                                0x54
            );
        }
        return new String(cs).intern();
    }
}
