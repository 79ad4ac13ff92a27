package org.galteza.graph2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws a series of Bubbles
 */
public class BubbleSeries extends Series {

    /**
     * Insertion order is kept, so bubbles are drawn in the order they were set.
     */
    private Map sizes;
    private Map styles;
    /**
     * The bounds start at infinity so the first bubble always replaces them. Until then they stay
     * infinite.
     */
    private double minY = Double.POSITIVE_INFINITY;
    private double minX = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;
    private double radiusScale;

    /** Create a new BubbleSeries */
    public BubbleSeries(String name) {
        super(name);
        sizes = new LinkedHashMap();
        styles = new HashMap();
        radiusScale = 1;
    }

    /**
     * Set a bubble at an X and Y coordinate, with a specified radius.
     * @param x the x coordinate of the bubble
     * @param y the y coordinate of the bubble
     * @param r the radius, which must be &gt;= 0
     */
    public void set(double x, double y, double r) {
        set(x, y, r, r, 0, 0);
    }

    /**
     * Set a bubble at an X and Y coordinate, with a specified radius and range.
     * The range and radius must be &gt;= 0.
     * @param x the x coordinate of the bubble
     * @param y the y coordinate of the bubble
     * @param rx the radius along the x axis
     * @param ry the radius along the y axis
     * @param xrange the error range value along the x axis
     * @param yrange the error range value along the y axis
     * @throws IllegalArgumentException if the radius or range arguments are negative
     */
    public void set(double x, double y, double rx, double ry, double xrange, double yrange) {
        if (rx<0 || ry<0 || xrange<0 || yrange<0) {
            throw new IllegalArgumentException("Radius and Range muust be >= 0");
        }
        sizes.put(new DoublePair(x, y), new double[] { rx, ry, xrange, yrange });
        // The bounds grow by the larger of radius and error range. For example, x=5, rx=1 and
        // xrange=3 give minX 2 and maxX 8.
        if (x+rx>maxX) {
            maxX = x+rx;
        }
        if (x-rx<minX) {
            minX = x-rx;
        }
        if (y+ry>maxY) {
            maxY = y+ry;
        }
        if (y-ry<minY) {
            minY = y-ry;
        }
        if (x+xrange>maxX) {
            maxX = x+xrange;
        }
        if (x-xrange<minX) {
            minX = x-xrange;
        }
        if (y+yrange>maxY) {
            maxY = y+yrange;
        }
        if (y-yrange<minY) {
            minY = y-yrange;
        }
    }
    
    /**
     * Sets a style to use for one specific bubble, identified by
     * its X and Y coordinates.
     */
    public void setStyle(double x, double y, Style style) {
        styles.put(new DoublePair(x, y), style);
    }

    @Override
    double getMaxX() {
        return Math.max(super.getMaxX(), maxX);
    }

    @Override
    double getMinX() {
        return Math.min(super.getMinX(), minX);
    }

    @Override
    double getMaxY() {
        return Math.max(super.getMaxY(), maxY);
    }

    @Override
    double getMinY() {
        return Math.min(super.getMinY(), minY);
    }

    @Override
    double getXMargin() {
        // The margin is 1% of the bubble extent, so 2 to 8 gives 0.06.
        return (maxX-minX)*0.01;
    }
    
    @Override
    void drawSeries(BoundedContainer markers, double z, Transform xaxis, Transform yaxis) {
        double boost = 0;
        String name = getName();
        for (Map.Entry mapentry : (Set<Map.Entry>) sizes.entrySet()) {
            DoublePair crd = (DoublePair)mapentry.getKey();
            double x = xaxis.transform(crd.first);
            double y = yaxis.transform(crd.second);
            double[] axisvalues = (double[])mapentry.getValue();
            double valuerx = axisvalues[0];
            double valueRy = axisvalues[1];
            double valuexrange = axisvalues[2];
            double valueyrange = axisvalues[3];
            // A style set for this exact coordinate overrides the series style.
            Style fstyle = (Style)styles.get(crd);
            if (fstyle==null) {
                fstyle = getStyle();
            }
            // Error bars take their colour from the border and keep the bubble's dash pattern.
            Style lstyle = new Style(fstyle.getBorderColor());
            lstyle.setBorderColor(fstyle.getBorderColor()); // a two-point Quad is drawn in its border colour
            lstyle.setLineDash(fstyle.getLineDash());
            markers.add(new Wedge(name, new Point3D(x, y, z+boost/2), valuerx, valueRy, 0, fstyle, 0, 360, radiusScale, false, 0, 0));
            // A range of 0 draws no error bar. The three-argument set always passes zero ranges.
            if (valuexrange!=0) {
                markers.add(new Quad(name, new Point3D(xaxis.transform(crd.first-valuexrange), y, z+boost/2), new Point3D(xaxis.transform(crd.first+valuexrange), y, z+boost/2), lstyle));
            }
            if (valueyrange!=0) {
                markers.add(new Quad(name, new Point3D(x, yaxis.transform(crd.second-valueyrange), z+boost/2), new Point3D(x, yaxis.transform(crd.second+valueyrange), z+boost/2), lstyle));
            }
        }
    }

    @Override
    void addLegendEntry(List rowcollect, TextStyle labelStyle) {
        // The legend marker is a circle sized to the label font.
        Marker marker = new Marker("circle", labelStyle.getFontSize());
        marker.initStyle(getStyle());
        rowcollect.add(new Object[] { marker, new Text(getName(), labelStyle) });
    }    
}
