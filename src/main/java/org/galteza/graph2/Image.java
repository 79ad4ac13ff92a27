package org.galteza.graph2;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * An Image which can be drawn on the graph as a marker.
 *
 * <p>The image is never rotated or scaled by the marker settings.
 *
 * <p>The image will be scaled to fit the allocated bounding box
 */
public class Image extends AbstractMarker {

    private BufferedImage image;
    private int align=4352;
    private double paddingLeft, paddingRight, paddingTop, paddingBottom;

    /**
     * Construct a new image from an input stream that can be read by
     * {@link javax.imageio.ImageIO}.
     */
    public Image(InputStream is) throws IOException {
        image = ImageIO.read(is);
    }

    /**
     * Construct a new image from a file
     *
     * @param filename the filename to read from.
     * @exception IllegalArgumentException if the file can't be read
     */
    public Image(String filename) {
        try {
            image = ImageIO.read(new File(filename));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Construct a new image from a URL
     * 
     * @param url the url to read from
     * @exception IllegalArgumentException if the URL can't be read
     */
    public Image(URL url) {
        try {
            image = ImageIO.read(url);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Construct a new image from an existing BufferedImage
     */
    public Image(BufferedImage image) {
        this.image = image;
    }

    double[] measure(Output output) {
        return new double[] { 0,0,image.getWidth(),image.getHeight() };
    }

    void draw(Output output, Graph graph) {
        super.draw(output, graph);
        output.setHinted(false);
        BoundingBox bb = getBoundingBox(output);
        Point3D[] pts = new Point3D[4];
        double x = bb.getMinX()+paddingLeft;
        double y = bb.getMinY()+paddingBottom;
        double right = bb.getMaxX()-paddingRight;
        double top = bb.getMaxY()-paddingTop;
        double z = bb.getMinZ();
        pts[0] = new Point3D(x,y,z);
        pts[1] = new Point3D(x,top,z);
        pts[2] = new Point3D(right,top,z);
        pts[3] = new Point3D(right,y,z);
        double pageheight;
        if (output instanceof ImageOutput) {
            pageheight = ((ImageOutput)output).getImageHeight();
        } else {
            pageheight = output.getBounds().getHeight();
        }
        Rectangle2D.Double anchor = new Rectangle2D.Double(x,pageheight-top,right-x,top-y);
        output.setPaint(new TexturePaint(image, anchor));
        output.fillPolygon(getName(), pts, 4);
    }
    
    void setAlign(int align) {
        this.align = align;
    }

    int getAlign() {
        return align;
    }

    double getAngle() {
        return 0;
    }
    
    double getLeftPadding() {
        return paddingLeft;
    }
    
    double getRightPadding() {
        return paddingRight;
    }

    double getBottomPadding() {
        return paddingBottom;
    }
    
    double getTopPadding() {
        return paddingTop;
    }

    double getScale() {
        return 1;
    }

    boolean isVisible() {
        return true;
    }

    public void setPaddingLeft(double d) {
        paddingLeft = d;
    }

    public void setPaddingRight(double d) {
        paddingRight = d;
    }
    
    public void setPaddingBottom(double d) {
        paddingBottom = d;
    }
    
    public void setPaddingTop(double d) {
        paddingTop = d;
    }

}
