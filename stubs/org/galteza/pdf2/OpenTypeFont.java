// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * An OpenType (TrueType outline) font, embedded as a subset in each document it is used in.
 */
public class OpenTypeFont extends PDFFont {

    private final byte[] data;
    private final PDFont metrics;

    /**
     * Read the font from the stream, which is closed.
     *
     * @param flags not used
     * @throws IOException if the stream cannot be read or holds no usable font
     */
    public OpenTypeFont(InputStream in, int flags) throws IOException {
        try {
            data = in.readAllBytes();
        }
        finally {
            in.close();
        }
        metrics = PDType0Font.load(new PDDocument(), new ByteArrayInputStream(data), false);
    }

    PDFont load(PDDocument doc) throws IOException {
        return PDType0Font.load(doc, new ByteArrayInputStream(data), true);
    }

    PDFont metrics() {
        return metrics;
    }
}
