// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;

/**
 * A page of a {@link PDF}, holding the canvases drawn on it and its link annotations.
 */
public class PDFPage {

    private final float width, height;
    private final List<PDFCanvas> canvases = new ArrayList<PDFCanvas>();
    private final List<Matrix> placements = new ArrayList<Matrix>();
    private final List<AnnotationLink> annotations = new ArrayList<AnnotationLink>();

    PDFPage(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Draw the canvas scaled into the rectangle with corners (x1,y1) and (x2,y2).
     */
    public void drawCanvas(PDFCanvas canvas, float x1, float y1, float x2, float y2) {
        canvases.add(canvas);
        placements.add(new Matrix((x2 - x1) / canvas.getWidth(), 0, 0, (y2 - y1) / canvas.getHeight(), x1, y1));
    }

    /**
     * The list of {@link AnnotationLink}s on this page, in page co-ordinates. Links
     * without corners are skipped.
     */
    public List<AnnotationLink> getAnnotations() {
        return annotations;
    }

    void render(PDDocument doc, Map<Object, Object> cache) throws IOException {
        PDPage page = new PDPage(new PDRectangle(width, height));
        doc.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
            for (int i = 0; i < canvases.size(); i++) {
                cs.saveGraphicsState();
                cs.transform(placements.get(i));
                cs.drawForm(canvases.get(i).getForm(doc, cache));
                cs.restoreGraphicsState();
            }
        }
        List<PDAnnotation> links = new ArrayList<PDAnnotation>();
        for (AnnotationLink link : annotations) {
            PDAnnotation a = link.toAnnotation();
            if (a != null) {
                links.add(a);
            }
        }
        page.setAnnotations(links);
    }
}
