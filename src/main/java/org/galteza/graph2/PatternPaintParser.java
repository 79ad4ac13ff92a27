/*
 * getPaint turns a trimmed name that starts with labels[0] into a PDFPattern. The rest of the name
 * is read as positional tokens: a pattern type, two colors and up to three integer sizes. The type
 * picks one of seven pattern layouts and tile sizes. Any other name is handed on, trimmed, to
 * ResourceProviderBase.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.StringTokenizer;

import org.galteza.pdf2.PDFPattern;

/**
 * A resource provider that also creates {@link PDFPattern} fills from a pattern
 * type, two colors and optional numeric sizes. Anything else is passed on to
 * the superclass.
 */
class PatternPaintParser extends ResourceProviderBase {
    
    public java.awt.Paint getPaint(String name) throws IllegalArgumentException {
        name=name.trim();
        if (name.startsWith(labels[0])) {
            // Width, height and angle default to 30 and keep that value when their token is
            // missing or not an integer. Missing color tokens leave the colors null.
            int width=30,height=30,angle=30;
            Color color1=null,color2=null;
            String type=null;
            // Drops the first eight characters and the last character of the trimmed name. A
            // trimmed name shorter than nine characters makes substring throw
            // StringIndexOutOfBoundsException.
            StringTokenizer st=new StringTokenizer(name.substring(8,name.length()-1),"",false);
            PDFPattern p=null;
            if (st.hasMoreTokens()) {
                type=st.nextToken();
                if (st.hasMoreTokens()) {
                    color1=getColor(st.nextToken());
                    if (st.hasMoreTokens()) {
                        color2=getColor(st.nextToken());
                        if (st.hasMoreTokens()) {
                            try { width=Integer.parseInt(st.nextToken()); } catch (NumberFormatException e) { }
                            if (st.hasMoreTokens()) {
                                try { height=Integer.parseInt(st.nextToken()); } catch (NumberFormatException e) { }
                                if (st.hasMoreTokens()) {
                                    try { angle=Integer.parseInt(st.nextToken()); } catch (NumberFormatException e) { }
                                }
                            }
                        }
                    }
                }
                // type is lowercased before it is compared with the labels entries, and the first
                // equal entry picks the pattern.
                type=type.toLowerCase();
                // Tile sizes with the defaults: this branch is 30 by 30 with the angle appended to
                // its pattern label, and the next is 30 by 60. The fourth is 60 by 60 from
                // width+height. The rest are 60 by 60 from width*2, with height unused. Every
                // branch passes color2 before color1.
                if (type.equals(labels[15])) p=new PDFPattern(labels[1]+angle,0F,0F,width,height,color2, color1);
                else if (type.equals(labels[9])) p=new PDFPattern(labels[12],0F,0F,width,height*2,color2,color1);
                else if (type.equals(labels[3])) p=new PDFPattern(labels[13],0F,0F,width*2,width*2,color2,color1);
                else if (type.equals(labels[11])) p=new PDFPattern(labels[7],0F,0F,width+height,width+height,color2,color1);
                else if (type.equals(labels[2])) p=new PDFPattern(labels[14],0F,0F,width*2,width*2,color2,color1);
                else if (type.equals(labels[10])) p=new PDFPattern(labels[5],0F,0F,width*2,width*2,color2,color1);
                else if (type.equals(labels[4])) p=new PDFPattern(labels[6],0F,0F,width*2,width*2,color2,color1);
            }
            // p stays null when there is no type token or the type matches no branch, and then an
            // IllegalArgumentException carrying the name is thrown.
            try {
                if (p==null) throw new IllegalArgumentException(labels[8]+name+"");
            } catch (NumberFormatException e) { 
                throw e;
            }
            return p;
        }
        // Names without the pattern prefix fall through to the superclass unchanged apart from
        // trimming.
        return super.getPaint(name);
    }
    
    private static final String[] labels = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x39);
        return cs;
    }
    
    private static String decrypt(char[] cs) {
        int l;
        for (int i = 0; i < (l = cs.length); ++i) cs[i] = (char) (cs[i] ^ ((i % 5 == 0) ? 0x59 : (i % 5 == 1) ? 0x45 : (i % 5 == 2) ? 0x64 : (i % 5 == 3) ? 0x15 : 0x39));
        return new String(cs).intern();
    }
}
