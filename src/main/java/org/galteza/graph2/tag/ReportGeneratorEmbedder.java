/*
 * Renders the graph as a one-page PDF and writes a short piece of page markup that points at it.
 * convert builds the PDF through createPDF, renders it to the image stream, and then writes the
 * markup to the page writer. createPDF registers each page resource as an OpenType font on a
 * PDFOutput bound to a canvas. The graph then draws onto that output, and the canvas is placed on
 * a single page the same size as the graph.
 */
package org.galteza.graph2.tag;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.galteza.graph2.PDFOutput;
import org.galteza.pdf2.OpenTypeFont;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;

class ReportGeneratorEmbedder extends Embedder {
    /**
     * Entry 1 is the MIME type, entries 5, 2, 4 and 3 frame the markup in createHTML, and entry 0
     * begins the font-load error message.
     */
    private static final String[] strings;

    static {
        strings = new String[]{ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars("")), ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars("")), ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars("")), ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars("")), ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars("")), ReportGeneratorEmbedder.decodeString(ReportGeneratorEmbedder.decodeChars(""))};
    }

    @Override
    public String getMIMEType() {
        return ReportGeneratorEmbedder.strings[1];
    }


    @Override
    public void convert() throws IOException {
        // The PDF is rendered to the image stream before the markup goes to the page writer;
        // neither output depends on the other.
        PDF pdf = this.createPDF();
        pdf.render(this.getImageOutputStream());
        this.createHTML(this.getPageWriter());
    }

    protected void createHTML(Writer w) throws IOException {
        // Table fragments interleaved with width, height and image path, in that order.
        w.write(ReportGeneratorEmbedder.strings[5] + this.getWidth() + ReportGeneratorEmbedder.strings[2] + this.getHeight() + ReportGeneratorEmbedder.strings[4] + this.getImagePath() + ReportGeneratorEmbedder.strings[3]);
    }

    protected PDF createPDF() {
        PDFCanvas canvas = new PDFCanvas(this.getWidth(), this.getHeight());
        PDFOutput output = new PDFOutput(canvas);
        // A null resource map skips font registration entirely.
        Map pageResources = this.getPageResources();
        if (pageResources != null) {
            // Raw types: each key must be a String and each value a URL, or the assignments below
            // throw ClassCastException.
            Iterator<Map.Entry> iter = pageResources.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, URL> en = iter.next();
                String name = en.getKey();
                URL url = en.getValue();
                try {
                    output.setFont(name, new OpenTypeFont(url.openStream(), 2));
                } catch (IOException e) {
                    // An I/O failure becomes an unchecked IllegalStateException naming the URL, so
                    // convert's callers get a runtime error and the remaining fonts are not
                    // loaded.
                    IllegalStateException iex = new IllegalStateException(ReportGeneratorEmbedder.strings[0] + url + "");
                    try {
                        iex.initCause(e);
                    } catch (Throwable t) {
                        // the cause could not be attached; throw without it
                    }
                    throw iex;
                }
            }
        }
        PDF pdf = new PDF();
        // One page with the same width and height as the canvas.
        PDFPage page = pdf.newPage(this.getWidth(), this.getHeight());
        // The graph draws only after every font is set on the output, and the finished canvas is
        // then placed on the page at the origin at full size.
        this.getGraph().draw(output);
        page.drawCanvas(canvas, 0.0f, 0.0f, this.getWidth(), this.getHeight());
        return pdf;
    }

    /**
     * XORs a one-character input with 41 before decodeString runs; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 41);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-value repeating key
    private static String decodeString(char[] encodedChars) {
        char[] chrs = encodedChars;
        int l = chrs.length;
        int i = 0;
        while (l > i) {
            // Position key: index 0 uses 13, 1 uses 104, 2 uses 115, 3 uses 16, and 4 uses 41,
            // repeating every five characters.
            chrs[i] = (char) (chrs[i] ^ (char) switch (i % 5) {
                case 0 -> 13;
                case 1 -> 104;
                case 2 -> 115;
                case 3 -> 16;
                default -> 41;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
