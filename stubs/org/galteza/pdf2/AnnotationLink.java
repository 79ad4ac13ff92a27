// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

/**
 * A link annotation over the bounds of a shape, added to {@link PDFPage#getAnnotations}.
 */
public class AnnotationLink {

    private String contents;
    private PDFAction action;
    private Shape corners;

    public AnnotationLink() {
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setAction(PDFAction action) {
        this.action = action;
    }

    /**
     * Set the area of the link in page co-ordinates; a null shape leaves the link out.
     */
    public void setCorners(Shape corners) {
        this.corners = corners;
    }

    /**
     * The PDFBox annotation, without a border, or null when no corners were set.
     */
    PDAnnotationLink toAnnotation() {
        if (corners == null) {
            return null;
        }
        Rectangle2D r = corners.getBounds2D();
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(new PDRectangle((float)r.getX(), (float)r.getY(), (float)r.getWidth(), (float)r.getHeight()));
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(0);
        link.setBorderStyle(border);
        link.setContents(contents);
        if (action != null) {
            link.setAction(action.toAction());
        }
        return link;
    }
}
