// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A two-colour pattern fill, usable by every output as a {@link TexturePaint}. The
 * tile is plain: the first colour on its left half, the second on its right half; a
 * null colour leaves its half clear. The type is not used.
 */
public class PDFPattern extends TexturePaint {

    public PDFPattern(String type, float x, float y, int w, int h, Color c1, Color c2) {
        super(tile(w, h, c1, c2), new Rectangle2D.Float(x, y, w, h));
    }

    private static BufferedImage tile(int w, int h, Color c1, Color c2) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (c1 != null) {
            g.setColor(c1);
            g.fillRect(0, 0, w / 2, h);
        }
        if (c2 != null) {
            g.setColor(c2);
            g.fillRect(w / 2, 0, w - w / 2, h);
        }
        g.dispose();
        return image;
    }
}
