package org.galteza.graph2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The superclass of every kind of graph. A graph is drawn onto an {@link Output},
 * such as an {@link ImageOutput}, with {@link #draw}.
 */
public abstract class Graph {

    /** The version of this library */
    public static final String VERSION = "2.0";

    private static String licenseKey;
    private volatile boolean interrupted;
    private Map metadata;

    /**
     * Set the licence key of this library. The key is kept as it is given.
     */
    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    static String getLicenseKey() {
        return licenseKey;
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
        Container root = layout(output);
        List list = new ArrayList();
        root.flatten(list);
        new DepthSortedList(list).draw(null, output, this);
    }

    /**
     * Lay the graph out in the bounds of the output, returning a Container holding the
     * elements to draw, in the output's co-ordinates.
     */
    abstract Container layout(Output output);
}
