/*
 * Collects the attributes a data point tag can carry: coordinates, range and candle values, radii,
 * key and value, extend, mouse and keyboard event handlers, and link settings. Names are looked up
 * in a 31-entry ss table built once at class initialization by prepareChars and decodeString, and
 * the constructor hands ss[7] to Tag. Each setter passes its String straight to the inherited
 * setAttribute, so no parsing of numbers or handler text happens here.
 */
package org.galteza.graph2.tag;

@SuppressWarnings("serial")
public class TagData extends Tag {
    /**
     * Each index from 0 to 30 is used by exactly one setter or by the constructor. Adding an entry
     * means choosing an unused index and keeping the others in place.
     */
    private final static String[] ss=new String[]{
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars("")),
        TagData.decodeString(TagData.prepareChars(""))
    };

    public TagData() {
        super(ss[7]);
    }

    public void setX(String x) {
        setAttribute("", x);
    }

    public void setY(String y) {
        setAttribute("", y);
    }

    /**
     * min and max use ss[30] and ss[12] independently, with no check that min is below max.
     */
    public void setMin(String min) {
        setAttribute(ss[30], min);
    }

    public void setMax(String max) {
        setAttribute(ss[12], max);
    }

    /**
     * open, close, top, bottom, middle, lower and upper each write a separate name, so setting one
     * leaves the others untouched here.
     */
    public void setOpen(String open) {
        setAttribute(ss[6], open);
    }

    public void setClose(String close) {
        setAttribute(ss[27], close);
    }

    public void setTop(String top) {
        setAttribute(ss[19], top);
    }

    public void setBottom(String bottom) {
        setAttribute(ss[11], bottom);
    }

    public void setMiddle(String middle) {
        setAttribute(ss[1], middle);
    }

    public void setLower(String lower) {
        setAttribute(ss[15], lower);
    }

    public void setUpper(String upper) {
        setAttribute(ss[22], upper);
    }

    /**
     * radius, xradius and yradius are separate names, so setting radius does not fill in the x or
     * y radius here.
     */
    public void setRadius(String r) {
        setAttribute(ss[16], r);
    }

    public void setXradius(String rx) {
        setAttribute(ss[2], rx);
    }

    public void setYradius(String ry) {
        setAttribute(ss[28], ry);
    }

    public void setXrange(String xr) {
        setAttribute(ss[18], xr);
    }

    public void setYrange(String yr) {
        setAttribute(ss[20], yr);
    }
	
    public void setKey(String key) {
        setAttribute(ss[25], key);
    }

    public void setValue(String value) {
        setAttribute(ss[13], value);
    }

    public void setExtend(String extend) {
        setAttribute(ss[3], extend);
    }
	
    /* Events */
    public void setOnclick(String click) {
        // Like every event setter below, this forwards the handler text unchanged under its own
        // name; onclick uses ss[8] and ondblclick uses ss[17].
        setAttribute(ss[8], click);
    }
    public void setOndblclick(String click) {
        setAttribute(ss[17], click);
    }
    public void setOnmousedown(String mousedown) {
        setAttribute(ss[9], mousedown);
    }
    public void setOnmouseup(String mouseup) {
        setAttribute(ss[29], mouseup);
    }
    public void setOnmouseover(String mouseover) {
        setAttribute(ss[0], mouseover);
    }
    public void setOnmousemove(String mousemove) {
        setAttribute(ss[24], mousemove);
    }
    public void setOnmouseout(String mouseout) {
        setAttribute(ss[5], mouseout);
    }
    public void setOnkeypress(String keypress) {
        setAttribute(ss[14], keypress);
    }
    public void setOnkeydown(String keydown) {
        setAttribute(ss[10], keydown);
    }
    public void setOnkeyup(String keyup) {
        setAttribute(ss[26], keyup);
    }
	
    /* link href */
    public void setHref(String href) {
        // href, target and title are forwarded as given, and no URL or target value is checked
        // here.
        setAttribute(ss[21], href);
    }
    public void setTarget(String target) {
        setAttribute(ss[4], target);
    }
    public void setTitle(String title) {
        setAttribute(ss[23], title);
    }
    
    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] prepareChars(String s) {
        char[] cs=s.toCharArray();
        if(cs.length==1) {
            // 0x62 here and 0x32 from decodeString combine into a net XOR of 0x50 on a one-char
            // string.
            cs[0]^=0x62;
        }
        return cs;
    }

    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(char[] cs) {
        for(int i=0,l=cs.length;i<l;i++) {
            cs[i]^=(
                i%5==0?0x32:
                    i%5==1?0x42:
                        i%5==2?0x1d:
                            i%5==3?0x67:
                                0x62
            );
        }
        // The char array is modified in place and then copied into the new String, so callers must
        // pass a fresh array, as prepareChars does.
        return new String(cs).intern();
    }
}
