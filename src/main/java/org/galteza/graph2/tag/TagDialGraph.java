/*
 * Configures a dial graph tag with one attribute. The constructor passes ss[1] to TagGraph, and
 * setSlicesize forwards its String to setAttribute under ss[0]; both names are decoded once during
 * class initialization.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagDialGraph extends TagGraph  {
    private final static String[] ss=new String[]{
        TagDialGraph.decodeString(TagDialGraph.prepareChars("")),
        TagDialGraph.decodeString(TagDialGraph.prepareChars(""))
    };

    public TagDialGraph() {
        super(ss[1]);
    }

    public void setSlicesize(String size) {
        setAttribute(ss[0], size);
    }

    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // A one-char string ends up XORed with 0x59 and then 0x62, which is 0x3b overall.
            cs[0]^=0x59;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x62:
                    i%5==1?0x34:
                        i%5==2?0x36:
                            i%5==3?0x19:
                                0x59
            );
        }
        return new String(cs).intern();
    }
}
