/*
 * Renders a graph as Flash and writes the markup that embeds it in the page. Width, height and the
 * tag attributes are gathered into a variable string, and the value of one attribute is routed
 * into a separate handler string. A background paint is read from an attribute and used only if it
 * is a plain Color. Fonts are registered on the FlashOutput before the graph is drawn, so text can
 * use them. The markup then goes to the page writer and the image bytes to the image stream.
 */
package org.galteza.graph2.tag;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.galteza.graph2.FlashOutput;

public class FlashEmbedder extends Embedder {

    public String getMIMEType() {
        return strings[0];
    }

    public void convert() throws IOException {
        String onvars = "";
        String flashvars = strings[3]+getWidth()+strings[12]+getHeight()+"";
        for (Iterator i=getAttributes().iterator();i.hasNext();) {
            String key = (String)i.next();
            String val = getAttribute(key);
            // One key's value is wrapped and collected into onvars, one key is left out, and every
            // other key is appended as a space-separated key/value pair.
            if (key.equals(strings[14])) {
                onvars += strings[1]+val+strings[8];
            } else if (!key.equals(strings[13])) {
                flashvars += " "+key+strings[2]+val+"";
            }
        }
        Paint bgcolor = getPaint(getAttribute(strings[5]));
        // getPaint can return a GradientPaint or null, and FlashOutput takes only a Color, so
        // anything else falls back to no background.
        if (!(bgcolor instanceof Color)) {
            bgcolor = null;
        }
        FlashOutput out = new FlashOutput(getWidth(),getHeight(),(Color)bgcolor);
        for (Iterator i=getFonts().iterator();i.hasNext();) {
            String fontname = (String)i.next();
            Font f = getFont(fontname);
            // Fonts with no resource URL, or that failed to load, come back null and are skipped.
            if (f!=null) {
                out.setFont(fontname,f);
            }
        }
        getGraph().draw(out);
        Writer w = getPageWriter();

        w.write(strings[10]+getImagePath()+strings[9]+flashvars+strings[15]);
        w.write(strings[4]+getImagePath()+strings[8]);
        w.write(strings[11]);
        w.write(strings[7]);
        w.write(onvars);
        w.write(strings[6]);
        // The image bytes go to their own stream after all the page markup has been written.
        out.writeFlash(getImageOutputStream());
    }
    
    private final static String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};private static char[] decodeChars(String a){char[] b=a.toCharArray();if(b.length==1){b[0]^=123;};return b;}private static String decodeString(char[] a){for(int i=0,j=(a==null?0:a.length); i < j; i++)a[i]^=(i%5==0?34:(i%5==1?80:(i%5==2?30:(i%5==3?55:123))));return new String(a).intern();}
}
