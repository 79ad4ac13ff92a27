// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * A font for text drawn on a {@link PDFCanvas}: one of the standard 14 fonts, from
 * {@link #getStandardFont}, or an {@link OpenTypeFont}.
 */
public abstract class PDFFont {

    private static final Map<String, PDFFont> standardFonts = new HashMap<String, PDFFont>();

    /**
     * The font as loaded into a document; called once per document.
     */
    abstract PDFont load(PDDocument doc) throws IOException;

    /**
     * The font used to measure text.
     */
    abstract PDFont metrics();

    /**
     * Return the standard 14 font with the given PDF name (e.g. "Helvetica",
     * "Times-Roman", "Courier"), or null if there is none.
     */
    public static synchronized PDFFont getStandardFont(String name) {
        PDFFont font = standardFonts.get(name);
        if (font == null) {
            for (Standard14Fonts.FontName fn : Standard14Fonts.FontName.values()) {
                if (fn.getName().equals(name)) {
                    font = new StandardFont(fn);
                    standardFonts.put(name, font);
                }
            }
        }
        return font;
    }

    /**
     * Return {minX, minY, maxX, maxY} of the text's box around its baseline origin,
     * Y up: the advance width and the font's descent (negative) and ascent.
     */
    public double[] getBounds(String text, float size) {
        PDFont font = metrics();
        PDFontDescriptor fd = font.getFontDescriptor();
        try {
            double width = font.getStringWidth(encodable(font, text));
            return new double[] { 0, fd.getDescent() * size / 1000, width * size / 1000, fd.getAscent() * size / 1000 };
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The text without the characters the font cannot show.
     */
    static String encodable(PDFont font, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            String ch = new String(Character.toChars(text.codePointAt(i)));
            try {
                font.encode(ch);
                sb.append(ch);
            }
            catch (IllegalArgumentException | IOException e) {
                // no glyph for this character
            }
        }
        return sb.toString();
    }

    /**
     * One of the standard 14 fonts, which are not embedded.
     */
    private static final class StandardFont extends PDFFont {
        private final Standard14Fonts.FontName name;
        private final PDFont metrics;

        StandardFont(Standard14Fonts.FontName name) {
            this.name = name;
            metrics = new PDType1Font(name);
        }

        PDFont load(PDDocument doc) {
            return new PDType1Font(name);
        }

        PDFont metrics() {
            return metrics;
        }
    }
}
