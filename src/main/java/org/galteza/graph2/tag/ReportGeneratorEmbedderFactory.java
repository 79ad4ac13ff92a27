/*
 * Supplies ReportGeneratorEmbedder instances for one format, but only when the class named by its
 * first table entry can be loaded. The check runs once, in the constructor, and its result is
 * fixed in a final field. newEmbedder checks neither format nor availability, so callers must call
 * matches first.
 */
package org.galteza.graph2.tag;

class ReportGeneratorEmbedderFactory implements EmbedderFactory {
    private final boolean available;
    private static final String[] strings;

    static {
        strings = new String[]{ReportGeneratorEmbedderFactory.decodeString(ReportGeneratorEmbedderFactory.decodeChars("")), ReportGeneratorEmbedderFactory.decodeString(ReportGeneratorEmbedderFactory.decodeChars(""))};
    }

    ReportGeneratorEmbedderFactory() {
        boolean avail = false;
        try {
            // Any Throwable, including linkage errors, leaves avail false, so a missing class
            // makes matches decline every format instead of failing construction.
            Class.forName(ReportGeneratorEmbedderFactory.strings[0]);
            avail = true;
        } catch (Throwable t) {
            // Ignore
        }
        this.available = avail;
    }

    @Override
    public boolean matches(String format) {
        return this.available && ReportGeneratorEmbedderFactory.strings[1].equals(format);
    }

    @Override
    public Embedder newEmbedder(String format) {
        // The format argument is ignored.
        return new ReportGeneratorEmbedder();
    }

    /**
     * XORs a one-character input with 64; key by position 70, 12, 28, 121, 64.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 64);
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
                case 0 -> 70;
                case 1 -> 12;
                case 2 -> 28;
                case 3 -> 121;
                default -> 64;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
