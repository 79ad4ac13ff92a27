package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagBoxWhiskerSeries extends TagSeries {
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

    public void setShoulderwidth(String barwidth) {
        setAttribute(ss[5], barwidth);
    }

    public void setWaistwidth(String barwidth) {
        setAttribute(ss[0], barwidth);
    }

    public void setSerifwidth(String barwidth) {
        setAttribute(ss[2], barwidth);
    }

    public void setWhiskerwidth(String barwidth) {
        setAttribute(ss[6], barwidth);
    }

    public void setBardepth(String barwidth) {
        setAttribute(ss[1], barwidth);
    }

    public void setBarwidth(String barwidth) {
        setAttribute(ss[3], barwidth);
    }

    public void setLabelformat(String barwidth) {
        setAttribute(ss[7], barwidth);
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
