/*
 * Accepts either of two fixed format names and creates a FlashEmbedder for the caller. Because
 * equals is called on the constant, a null format returns false.
 */
package org.galteza.graph2.tag;

class FlashEmbedderFactory implements EmbedderFactory {

    public boolean matches(String format) {
        return strings[0].equals(format) || strings[1].equals(format);
    }

    /**
     * The format is ignored, and each call returns a new FlashEmbedder whose fields stay null
     * until init is called.
     */
    public Embedder newEmbedder(String format) {
        return new FlashEmbedder();    
    }
    
    private final static String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars(""))};private static char[] decodeChars(String a){char[] b=a.toCharArray();if(b.length==1){b[0]^=42;};return b;}private static String decodeString(char[] a){for(int i=0,j=(a==null?0:a.length); i < j; i++)a[i]^=(i%5==0?29:(i%5==1?6:(i%5==2?41:(i%5==3?12:42))));return new String(a).intern();}
}
