package org.galteza.graph2;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The superclass of series drawn as one bar, or box, for each category. Each category
 * has a slot along the X axis one unit wide, centred on its position in the order of
 * categories, as a {@link BarAxis} shows them.
 */
public abstract class GeneralBarSeries extends Series {

    /** The width of each bar as a fraction of its slot */
    protected double barwidth = 0.5;
    private double rangewidth = 1;
    private double bardepth = 0.5;
    private final Map values = new LinkedHashMap();
    private List labels;
    private double[] slots;
    private String baseName;
    private final List ranges = new ArrayList();
    private Format labelFormat;

    GeneralBarSeries(String name) {
        super(name);
        baseName = name;
    }

    /**
     * Set a bar for the specified category, running from <code>x</code> to <code>y</code>.
     */
    public void set(String category, double x, double y) {
        setValues(category, new double[] { x, y });
    }

    void setValues(String category, double[] v) {
        for (int i=0;i<v.length;i++) {
            // A value that is not NaN and is not an integer marks Y as floating point: for example
            // 2.5, or 3e9, which lies outside the range of an int.
            if (v[i] != (int)v[i] && v[i] == v[i]) setFloatingPointY();
        }
        // Setting a category again replaces its values, but the category keeps its original place
        // in the order.
        values.put(category, v);
    }

    /**
     * Set the width of each bar as a fraction of the width of its slot.
     */
    public void setBarWidth(double f) {
        barwidth = f;
    }

    /**
     * Set the width of each bar, and the width of the ranges drawn with it, as fractions
     * of the width of a slot.
     */
    public void setBarWidth(double actualfrac, double inrangefrac) {
        barwidth = actualfrac;
        rangewidth = inrangefrac;
    }

    /**
     * Set the width of each bar and of its ranges, and the depth of each bar, as fractions
     * of the width of a slot.
     */
    public void setBarWidth(double actualfrac, double inrangefrac, double depthfrac) {
        setBarWidth(actualfrac, inrangefrac);
        bardepth = depthfrac;
    }

    /**
     * Set the depth of each bar, as a fraction of the width of its slot.
     */
    public void setBarDepth(double f) {
        bardepth = f;
    }

    /**
     * Set the format of the labels that show each bar's value above it (for a box, its
     * middle value), or null, the default, for no labels.
     */
    public void setLabelFormat(Format format) {
        labelFormat = format;
    }

    /**
     * Add a range, drawn as a box or line across this series.
     */
    void addRange(RangeRegion range) {
        ranges.add(range);
    }

    void setParentName(String parentName) {
        // The base name is kept apart, so calling this more than once does not stack up prefixes.
        setName(parentName + baseName);
    }

    /**
     * Note the group this series is drawn in. Nothing is kept: the group names the series.
     */
    void setParent(BarSeriesGroup group) {
    }

    /**
     * Prepare the series for layout. Does nothing by default.
     */
    void prepare() {
    }

    /**
     * Return the categories of this series, in the order they were set.
     */
    Collection getLabels() {
        return values.keySet();
    }

    /**
     * Set the order of the categories along the X axis.
     */
    void setLabels(Collection labels) {
        this.labels = new ArrayList(labels);
    }

    /**
     * Set the slot of each category along the X axis: the start and end of slot <i>k</i>
     * are <code>slots[2k]</code> and <code>slots[2k+1]</code>.
     */
    void layoutBars(double[] slots) {
        // The array is copied, so later changes to the caller's array have no effect here.
        this.slots = slots.clone();
    }

    private int position(Object category) {
        // This returns -1 for a category that is not among the labels; such categories get no bar
        // and no label.
        return (labels != null ? labels : new ArrayList(values.keySet())).indexOf(category);
    }

    double getMinX() {
        return values.isEmpty() ? super.getMinX() : 0;
    }

    double getMaxX() {
        // With labels set, the X range counts the labels, which may number more or fewer than the
        // categories with values.
        return values.isEmpty() ? super.getMaxX() : (labels != null ? labels.size() : values.size()) - 1;
    }

    double getMinY() {
        double min = super.getMinY();
        for (Iterator i=values.values().iterator();i.hasNext();) {
            double[] v = (double[])i.next();
            for (int j=0;j<v.length;j++) if (v[j] < min) min = v[j];
        }
        return min;
    }

    double getMaxY() {
        double max = super.getMaxY();
        for (Iterator i=values.values().iterator();i.hasNext();) {
            double[] v = (double[])i.next();
            for (int j=0;j<v.length;j++) if (v[j] > max) max = v[j];
        }
        return max;
    }

    double getLeftExtent() {
        // Half a slot is allowed on each side, so the first and last bars fit inside the axis.
        return 0.5;
    }

    double getRightExtent() {
        return 0.5;
    }

    double getMaxExtent() {
        return bardepth;
    }

    void drawSeries(BoundedContainer bc, double z, Transform xaxis, Transform yaxis) {
        Style style = getStyle();
        // The bottom of the Y range, including values the superclass holds, is where the style's
        // gradient starts.
        double base = yaxis.transform(getMinY());
        for (Iterator i=values.entrySet().iterator();i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            int k = position(e.getKey());
            if (k < 0) continue;
            double[] slot = slot(k);
            drawBox(bc, (slot[0]+slot[1])/2, slot[1]-slot[0], z, xaxis, yaxis, base, "graph.series."+getName()+'\0'+e.getKey(), (double[])e.getValue(), style);
        }
    }

    // The start and end of the slot of the category at position k
    private double[] slot(int k) {
        // Without a layout, or with one too short, slot k runs from k - 0.5 to k + 0.5: slot 2
        // runs from 1.5 to 2.5.
        return slots != null && 2*k+1 < slots.length ? new double[] { slots[2*k], slots[2*k+1] } : new double[] { k - 0.5, k + 0.5 };
    }

    /**
     * Add a label above each bar showing the value it runs to, or for a box its middle
     * value, if a label format is set.
     */
    void renderLabels(double offset, TransformedGraph tg, Transform xaxis, Transform yaxis) {
        if (labelFormat == null) return;
        for (Iterator i=values.entrySet().iterator();i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            int k = position(e.getKey());
            double[] v = (double[])e.getValue();
            // The second of a bar's two values, the fourth of a box's seven
            double y = v[v.length / 2];
            // A NaN middle value gets no label.
            if (k < 0 || y != y) continue;
            double[] slot = slot(k);
            String s;
            // A java.text Format is not synchronized, so the shared format is locked while it is
            // in use.
            synchronized (labelFormat) {
                s = labelFormat.format(new Double(y));
            }
            tg.add(new Text(s, new Point3D(xaxis.transform((slot[0]+slot[1])/2), yaxis.transform(y), offset), new TextStyle("Default", 10, Style.blackColor, Align.CENTER + Align.BOTTOM)));
        }
    }

    /**
     * Draw the bar for one category.
     * @param x the centre of the category's slot
     * @param w the width of the slot
     * @param z the front of the bar
     * @param base where a gradient in the style starts, along the Y axis
     * @param values the values of the category; a bar runs from the first to the second
     */
    protected void drawBox(BoundedContainer markers, double x, double w, double z, Transform xaxis, Transform yaxis, double base, String name, double[] values, Style style) {
        // A NaN value at either end means the category has no bar.
        if (values[0] != values[0] || values[1] != values[1]) return;
        // The bar is a fraction barwidth of its slot, centred on it: in a slot 1 wide, a barwidth
        // of 0.5 runs from x - 0.25 to x + 0.25.
        Point3D from = new Point3D(xaxis.transform(x - w*barwidth/2), yaxis.transform(values[0]), z);
        Point3D to = new Point3D(xaxis.transform(x + w*barwidth/2), yaxis.transform(values[1]), z + w*bardepth);
        // The style's gradient spans from the base up to the top of the Y range.
        markers.add(new Cuboid(name, from, to, style, (float)base, (float)yaxis.transform(getMaxY())));
    }

    /**
     * Add the ranges of this series.
     */
    void renderRanges(BoundedContainer shapeset, double offset, double thickness, Transform axisA, Transform axisB, BoundingBox bounds) {
        for (int i=0;i<ranges.size();i++) {
            ((RangeRegion)ranges.get(i)).render(shapeset, offset, offset + thickness * rangewidth, axisA, axisB, bounds);
        }
    }
}
