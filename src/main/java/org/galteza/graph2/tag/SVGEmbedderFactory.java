/*
 * Creates SVGEmbedder instances for either of two formats. The format equal to entry 0 also turns
 * on browser sniffing, so the two formats differ only in which markup variant the embedder writes.
 * newEmbedder does not check its format; any format other than entry 0 gets sniffing off.
 */
package org.galteza.graph2.tag;

class SVGEmbedderFactory implements EmbedderFactory {
    private static final String[] strings;

    static {
        strings = new String[]{SVGEmbedderFactory.decodeString(SVGEmbedderFactory.decodeChars("")), SVGEmbedderFactory.decodeString(SVGEmbedderFactory.decodeChars(""))};
    }

    @Override
    public boolean matches(String format) {
        return SVGEmbedderFactory.strings[1].equals(format) || SVGEmbedderFactory.strings[0].equals(format);
    }

    @Override
    public Embedder newEmbedder(String format) {
        SVGEmbedder embedder = new SVGEmbedder();
        embedder.setBrowserSniff(SVGEmbedderFactory.strings[0].equals(format));
        return embedder;
    }

    /**
     * XORs a one-character input with 1; key by position 14, 124, 35, 102, 1.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-value repeating key
    private static String decodeString(char[] encodedChars) {
        char[] chrs = encodedChars;
        int l = chrs.length;
        int i = 0;
        while (l > i) {
            chrs[i] = (char) (chrs[i] ^ (char) switch (i % 5) {
                case 0 -> 14;
                case 1 -> 124;
                case 2 -> 35;
                case 3 -> 102;
                default -> 1;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
