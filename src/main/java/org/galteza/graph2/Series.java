package org.galteza.graph2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of data to draw on an {@link AxesGraph}. Each kind of series draws its data in
 * its own way: as lines, areas, bars, bubbles and so on.
 */
public abstract class Series {

    private String name;
    /**
     * A series is drawn in black until setStyle is called.
     */
    private Style style = new Style(Style.blackColor);
    private AxesGraph graph;
    private boolean primary = true;
    private boolean floatingPointX, floatingPointY;
    private double offset;

    /**
     * The markers placed on this series, each mapped to its x and y values.
     */
    Map markers = new LinkedHashMap();

    Series(String name) {
        this.name = name;
    }

    /**
     * Return the name of this series.
     */
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Set the style this series is drawn in.
     */
    public void setStyle(Style style) {
        // Copied in and out, so changes to the caller's style and the returned style never reach
        // this series.
        this.style = new Style(style);
    }

    /**
     * Return a copy of the style this series is drawn in.
     */
    Style getStyle() {
        return new Style(style);
    }

    /**
     * Place a marker on this series at the specified values.
     */
    public void addMarker(AbstractMarker marker, double x, double y) {
        markers.put(marker, new double[] { x, y });
    }

    /**
     * Prepare the data of this series before it is laid out. Does nothing by default.
     */
    public void complete() {
    }

    /**
     * Attach this series to a graph: the series is added to the graph's bottom (or top)
     * axis and to the axis on the side <code>axisref</code>, {@link Axis#LEFT} or {@link Axis#RIGHT}.
     */
    void attachAxes(AxesGraph g, int axisref) {
        graph = g;
        // Any axisref other than Axis.RIGHT counts as the primary axis.
        primary = axisref != Axis.RIGHT;
        g.getXAxis().addSeries(this);
        g.getAxis(axisref).addSeries(this);
    }

    AxesGraph getAxesGraph() {
        return graph;
    }

    /**
     * Is this series measured against the left axis, rather than the right one?
     */
    boolean isPrimaryAxis() {
        return primary;
    }

    /**
     * Set the position of this series along the depth of the graph, in units of one series.
     * @param labelvals maps each category to its position along the X axis
     */
    void layoutSeries(Map labelvals, double offset) {
        this.offset = offset;
    }

    double getOffset() {
        return offset;
    }

    /**
     * Return the series with the specified name within this series, or null.
     */
    Series findSeries(String name) {
        return null;
    }

    /**
     * Add the shapes that draw this series.
     * @param z the position of this series along the depth of the graph
     */
    abstract void drawSeries(BoundedContainer bc, double z, Transform xaxis, Transform yaxis);

    /**
     * Add the markers placed on this series, in front of it.
     */
    void addMarkers(BoundedContainer gob, double start, double end, Transform xform, Transform yform, BoundingBox parentbb) {
        for (java.util.Iterator i = markers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            AbstractMarker m = (AbstractMarker)entry.getKey();
            double[] point = (double[])entry.getValue();
            // With start 0 and end 10 the marker sits at Z -0.2, just in front of the series since
            // Z grows away from the viewer.
            m.setPosition(new Point3D(xform.transform(point[0]), yform.transform(point[1]), start - (end-start)/50));
            // Only a Marker takes the series' style. Other markers keep their own.
            if (m instanceof Marker)
                ((Marker)m).initStyle(getStyle());
            gob.add(m);
        }
    }

    /**
     * Add the labels that show the values of this series, once the graph is laid out.
     * A series has no value labels unless it overrides this.
     */
    void renderLabels(double offset, TransformedGraph tg, Transform xaxis, Transform yaxis) {
    }

    /**
     * Add the rows of the key for this series to the list: each row is an array of a marker
     * and a {@link Text}. A series has no row unless it overrides this.
     */
    void addLegendEntry(List rows, TextStyle style) {
    }

    /**
     * Return the depth of this series in the third dimension, in units of the X axis.
     */
    double getMaxExtent() {
        return 0;
    }

    double getMinX() {
        // An empty range is +infinity to -infinity, so taking min and max over several series
        // ignores this one.
        return Double.POSITIVE_INFINITY;
    }

    double getMaxX() {
        return Double.NEGATIVE_INFINITY;
    }

    double getMinY() {
        return Double.POSITIVE_INFINITY;
    }

    double getMaxY() {
        return Double.NEGATIVE_INFINITY;
    }

    /** How far the drawing of each point reaches to the left of its X value */
    double getLeftExtent() {
        return 0;
    }

    /** How far the drawing of each point reaches to the right of its X value */
    double getRightExtent() {
        return 0;
    }

    /** The space to leave at either end of the X axis */
    double getXMargin() {
        return 0;
    }

    double getLowerPaddingX() {
        // The padding is the reach of each point's drawing plus the margin at the axis ends.
        return getLeftExtent() + getXMargin();
    }

    double getUpperPaddingX() {
        return getRightExtent() + getXMargin();
    }

    double getLowerPaddingY() {
        return 0;
    }

    double getUpperPaddingY() {
        return 0;
    }

    boolean hasValues() {
        // True only after a subclass gives a real range. The defaults, or NaN, give false.
        return getMinX() <= getMaxX();
    }

    /**
     * Return the ID under which the output stores the areas of this series' shapes, which
     * the embedders use to find the series' actions.
     */
    String getAreaId() {
        // The ID ties stored areas to this series, so series names must differ for their areas to
        // stay apart.
        return "graph.series." + getName();
    }

    /**
     * Return the script function that the PNG and SVG embedders write for this series, so a
     * page can turn a position on the image back into the series' values, or null when the
     * series has none. The embedders' script is made of hidden strings, so no series has one.
     */
    public String outputToSeriesFunction() {
        return null;
    }

    /**
     * Does this series draw a continuous line through its values?
     */
    boolean isContinuous() {
        return false;
    }

    /** Note that the X values of this series are not all whole numbers */
    void setFloatingPointX() {
        floatingPointX = true;
    }

    /** Note that the Y values of this series are not all whole numbers */
    void setFloatingPointY() {
        floatingPointY = true;
    }

    boolean isFloatingPointX() {
        return floatingPointX;
    }

    boolean isFloatingPointY() {
        return floatingPointY;
    }
}
