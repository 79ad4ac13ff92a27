// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.awt.Color;

/**
 * The drawing style applied by {@link PDFCanvas#setStyle}: only a fill colour.
 */
public class PDFStyle {

    private Color fillColor;

    public PDFStyle() {
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    Color getFillColor() {
        return fillColor;
    }
}
