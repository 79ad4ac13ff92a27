package org.galteza.graph2;

import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The superclass of every kind of graph. A graph is drawn onto an {@link Output},
 * such as an {@link ImageOutput}, with {@link #draw}.
 */
public abstract class Graph {

    /** The version of this library */
    public static final String VERSION = "2.0";

    /**
     * Static, so one key is shared by every graph.
     */
    private static String licenseKey;
    /**
     * Volatile, so a call to interrupt() from another thread is seen by the thread that is
     * drawing.
     */
    private volatile boolean interrupted;
    private Map metadata;

    /**
     * Set the licence key of this library. The key is kept as it is given.
     */
    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    /**
     * Stop drawing this graph. A drawing in progress stops before its next element.
     */
    public void interrupt() {
        interrupted = true;
    }

    boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Set an item of the metadata stored with the graph in outputs that hold it, such as
     * "Title", "Author", "Description", "Language" or "Copyright".
     */
    public void setMetaData(String key, String value) {
        if (metadata == null) {
            // Keys keep the order they were first set in. Setting a key again replaces its value.
            metadata = new LinkedHashMap();
        }
        metadata.put(key, value);
    }

    /**
     * Draw the graph onto the output.
     */
    public void draw(Output output) {
        if (metadata != null) {
            output.setMetadata(metadata);
        }
        layout(output).draw(output, this);
    }

    /**
     * Lay the graph out in the bounds of the output, returning a Container holding the
     * elements to draw, in the output's co-ordinates.
     */
    abstract Container layout(Output output);

    /**
     * Return the plot area for the next pass of a layout: <code>plot</code>, the area the
     * graph was laid out in, less whatever of the box <code>bb</code> of the layout sticks out
     * of the bounds; or null when nothing does. Labels are measured in points, so they do
     * not shrink with the plot area.
     */
    static Rectangle2D shrink(Rectangle2D bounds, Rectangle2D plot, BoundingBox bb) {
        if (bb == null) return null;
        double l = Math.max(0, bounds.getMinX() - bb.getMinX()), r = Math.max(0, bb.getMaxX() - bounds.getMaxX());
        double b = Math.max(0, bounds.getMinY() - bb.getMinY()), t = Math.max(0, bb.getMaxY() - bounds.getMaxY());
        // A total overhang under half a unit counts as fitting, which ends the layout passes.
        if (l + r + b + t < 0.5) return null;
        // For example, a plot 100 wide with the box 10 past the left edge and 5 past the right
        // becomes x+10 and 85 wide. The minimum of 1 keeps the area from collapsing.
        return new Rectangle2D.Double(plot.getX() + l, plot.getY() + b, Math.max(1, plot.getWidth() - l - r), Math.max(1, plot.getHeight() - b - t));
    }
}
