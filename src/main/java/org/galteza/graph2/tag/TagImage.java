/*
 * Lists the attributes of an image tag: position, source, name, distance and angle, mouse and
 * keyboard event handlers, and link href, target and title. The 18 attribute names are decoded
 * once at class initialization by prepareChars and then decodeString and kept in ss. The
 * constructor gives ss[7] to Tag, and every setter hands its String unchanged to the inherited
 * setAttribute, so no value is parsed here.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagImage extends Tag {

    /**
     * Each index from 0 to 17 is used once, by the constructor or by a setter. Inserting an entry
     * shifts the later indices and would repoint those setters.
     */
    private final static String[] ss=new String[]{
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars("")),
        TagImage.decodeString(TagImage.prepareChars(""))
    };

    public TagImage() {
        super(ss[7]);
    }

    public void setX(String x) {
        setAttribute("", x);
    }

    public void setY(String y) {
        setAttribute("", y);
    }

    /**
     * src and name go to ss[16] and ss[2] as given, and the path is not resolved or checked here.
     */
    public void setSrc(String src) {
        setAttribute(ss[16], src);
    }
	
    public void setName(String name) {
        setAttribute(ss[2], name);
    }

    /**
     * distance and angle are forwarded as strings, so units and number format are whatever the
     * caller supplies.
     */
    public void setDistance(String distance) {
        setAttribute(ss[14], distance);
    }

    public void setAngle(String angle) {
        setAttribute(ss[11], angle);
    }
    
    /* Events */
    public void setOnclick(String click) {
        // Each event setter below maps one handler to one name; onclick uses ss[9] and ondblclick
        // uses ss[0].
        setAttribute(ss[9], click);
    }
    public void setOndblclick(String click) {
        setAttribute(ss[0], click);
    }
    public void setOnmousedown(String mousedown) {
        setAttribute(ss[15], mousedown);
    }
    public void setOnmouseup(String mouseup) {
        setAttribute(ss[5], mouseup);
    }
    public void setOnmouseover(String mouseover) {
        setAttribute(ss[6], mouseover);
    }
    public void setOnmousemove(String mousemove) {
        setAttribute(ss[13], mousemove);
    }
    public void setOnmouseout(String mouseout) {
        setAttribute(ss[8], mouseout);
    }
    public void setOnkeypress(String keypress) {
        setAttribute(ss[17], keypress);
    }
    public void setOnkeydown(String keydown) {
        setAttribute(ss[10], keydown);
    }
    public void setOnkeyup(String keyup) {
        setAttribute(ss[1], keyup);
    }
	
    /* link href */
    public void setHref(String href) {
        // The link settings follow the same pattern: href, target and title use ss[4], ss[12] and
        // ss[3].
        setAttribute(ss[4], href);
    }
    public void setTarget(String target) {
        setAttribute(ss[12], target);
    }
    public void setTitle(String title) {
        setAttribute(ss[3], title);
    }
    
    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // Together with 0x7f at index 0 in decodeString, a one-char string gets a net XOR of
            // 0x0b.
            cs[0]^=0x74;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x7f:
                    i%5==1?0x5a:
                        i%5==2?0x79:
                            i%5==3?0x5d:
                                0x74
            );
        }
        return new String(cs).intern();
    }
}
