// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document: a list of pages, written out with {@link #render}.
 */
public class PDF {

    private final List<PDFPage> pages = new ArrayList<PDFPage>();

    public PDF() {
    }

    /**
     * Add a page of the given size in points.
     */
    public PDFPage newPage(float width, float height) {
        PDFPage page = new PDFPage(width, height);
        pages.add(page);
        return page;
    }

    /**
     * Add a page whose size is given as "WIDTHxHEIGHT" in points, e.g. "400x300".
     */
    public PDFPage newPage(String size) {
        int x = size.indexOf('x');
        return newPage(Float.parseFloat(size.substring(0, x)), Float.parseFloat(size.substring(x + 1)));
    }

    /**
     * Write the document to the stream, which is left open. The pages and canvases
     * are built afresh each time, so a PDF may be rendered more than once.
     */
    public void render(OutputStream out) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            Map<Object, Object> cache = new HashMap<Object, Object>();
            for (PDFPage page : pages) {
                page.render(doc, cache);
            }
            doc.save(out);
        }
    }
}
