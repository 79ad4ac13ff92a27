/*
 * Sets the attributes of an axes-graph tag. A static table of four attribute names is built once
 * at class load by running each entry through prepareChars and then decodeString. The constructor
 * and three String setters pick names from that table by index. Each setter forwards its argument
 * unchanged to the inherited setAttribute, with no parsing or checking here.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagAxesGraph extends TagGraph  {
    /**
     * The setters below fix the meaning of each index, so reordering entries changes which
     * attribute every setter writes.
     */
    private final static String[] ss=new String[]{
        TagAxesGraph.decodeString(TagAxesGraph.prepareChars("")),
        TagAxesGraph.decodeString(TagAxesGraph.prepareChars("")),
        TagAxesGraph.decodeString(TagAxesGraph.prepareChars("")),
        TagAxesGraph.decodeString(TagAxesGraph.prepareChars(""))
    };

    public TagAxesGraph() {
        super(ss[2]);
    }

    public void setHorizontalscale(String string) {
        setAttribute(ss[3], string);
    }

    public void setVerticalscale(String string) {
        setAttribute(ss[0], string);
    }

    public void setBackwallpaint(String color) {
        setAttribute(ss[1], color);
    }

    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            cs[0]^=0x42;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                    i%5==0?0x28:
                        i%5==1?0x6c:
                            i%5==2?0x1a:
                                i%5==3?0x6b:
                                    0x42
            );
        }
        return new String(cs).intern();
	}
}
