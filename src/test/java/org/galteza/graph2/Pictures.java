package org.galteza.graph2;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helpers: draw a graph to a PNG and look at its pixels, or record the text drawn.
 */
public class Pictures {

    /** A style of the fill and border colours, with lines 3 points thick */
    static Style style(Color fill, Color border) {
        // The fill and border colours are set separately, so tests can tell a series' fill from
        // its outline.
        Style s = new Style(fill);
        s.setBorderColor(border);
        s.setLineThickness(3);
        return s;
    }

    /** A line series through the points (x, y, x, y...), in the colour */
    static LineSeries line(String name, Color c, double... xy) {
        LineSeries s = new LineSeries(name);
        // The values are read in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last x.
        for (int i=0;i<xy.length;i+=2) s.set(xy[i], xy[i+1]);
        s.setStyle(style(c, c));
        return s;
    }

    /** Draw the graph onto a white image of the given size and read the PNG back. */
    public static BufferedImage draw(Graph g, int width, int height) throws IOException {
        ImageOutput out = new ImageOutput(width, height, Color.white);
        g.draw(out);
        return read(out);
    }

    /** Draw the graph onto a TextRecorder of the given size. */
    static TextRecorder record(Graph g, int width, int height) {
        TextRecorder r = new TextRecorder(width, height);
        g.draw(r);
        return r;
    }

    static BufferedImage read(ImageOutput out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.writePNG(bytes, 0);
        return ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * Alpha is ignored, and the summed difference of red, green and blue must stay under 40. For
     * example, (230, 20, 10) is 25 + 20 + 10 = 55 from red, so it is not near it.
     */
    static boolean near(int rgb, Color c) {
        Color p = new Color(rgb, true);
        return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 40;
    }

    /** The number of pixels close to the colour within the rectangle (image co-ordinates, y down). */
    static int count(BufferedImage img, Rectangle r, Color c) {
        int n = 0;
        // The rectangle is clipped to the image, so a rectangle partly or wholly outside it counts
        // only the pixels inside, possibly none.
        for (int y=Math.max(0, r.y);y<Math.min(img.getHeight(), r.y+r.height);y++) {
            for (int x=Math.max(0, r.x);x<Math.min(img.getWidth(), r.x+r.width);x++) {
                if (near(img.getRGB(x, y), c)) n++;
            }
        }
        return n;
    }

    public static int count(BufferedImage img, Color c) {
        return count(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()), c);
    }

    /** The smallest rectangle holding every pixel close to the colour, or null if there is none. */
    static Rectangle bounds(BufferedImage img, Color c) {
        Rectangle r = null;
        for (int y=0;y<img.getHeight();y++) {
            for (int x=0;x<img.getWidth();x++) {
                if (near(img.getRGB(x, y), c)) {
                    // Each matching pixel grows the rectangle to cover it.
                    if (r == null) r = new Rectangle(x, y, 1, 1); else r.add(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return r;
    }

    /** An ImageOutput that records each piece of text drawn and where (output co-ordinates, y up). */
    static class TextRecorder extends ImageOutput {
        final List<String> texts = new ArrayList<String>();
        final List<Point3D> origins = new ArrayList<Point3D>();
        final List<double[]> matrices = new ArrayList<double[]>();

        TextRecorder(int width, int height) {
            super(width, height, Color.white);
        }

        void drawText(String str, String font, Point3D origin, double[] m, TextStyle ts) {
            texts.add(str);
            // Stored as new objects, not as the caller's own origin and matrix.
            origins.add(new Point3D(origin));
            matrices.add(m.clone());
            // Still drawn, so the image read back from the recorder holds the text too.
            super.drawText(str, font, origin, m, ts);
        }
    }
}
