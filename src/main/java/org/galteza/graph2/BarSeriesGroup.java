/*
 * Makes a group of bar series act as one series. Layout spreads the members across fractions of a
 * single slot. Setters and axis attachment are applied to the group and then passed to each
 * member. Queries combine the members' answers: the union of their labels, the smallest minimum
 * and the largest maximum. Members keep the order they were added in, which fixes their slot
 * offsets and the order of the merged labels.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A bar series made up of other bar series
 */
class BarSeriesGroup extends GeneralBarSeries {

    /**
     * Members in the order they were added; each loop below casts every entry to Series or
     * GeneralBarSeries.
     */
    protected List seriesset;

    /**
     * Create a new group with the given name
     */
    protected BarSeriesGroup(String name) {
        super(name);
	seriesset = new ArrayList();
    }

    // Spreads the member series evenly across one slot
    void layoutSeries(Map labelvals, double startoffset) {
	for (int i=0;i<seriesset.size();i++) {
	    Series s = (Series)seriesset.get(i);
	    // Member i of n starts at startoffset + i/n, so three members with startoffset 2 start at
	    // 2, about 2.333 and about 2.667; the float cast keeps the division from being an integer
	    // one.
	    s.layoutSeries(labelvals, startoffset + (float)i/seriesset.size());
	}
    }

    /**
     * Add a series to the group
     *
     * @exception IllegalArgumentException If the group already contains the series
     */
    public void add(BarSeries series) {
        // A duplicate is refused before any parent fields are set, so a failed add leaves both the
        // group and the series unchanged.
        if (seriesset.contains(series)) throw new IllegalArgumentException(strings);
	series.setParentName(getName());
	series.setParent(this);
	if (!seriesset.contains(series)) seriesset.add(series);
    }

    Series findSeries(String name) {
	// The name searched for is the group's own name followed directly by the argument, so only a
	// member whose full name matches that joined string is found; null means no member matched.
	name=getName() + "" + name;
	for (int i=0; i<seriesset.size(); i++) {
	    Series s = (Series)seriesset.get(i);
	    if (s.getName().equals(name)) return s;
	}
	return null;
    }

    void attachAxes(AxesGraph g, int axisref) {
	// The group is attached first, then every member gets the same axes and axis reference.
	super.attachAxes(g, axisref);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).attachAxes(g, axisref);
	}
    }

    public void setBarWidth(double f) {
	// Each width and depth setter stores the value on the group first and then copies it to every
	// member, so after the call all of them hold the same value.
	super.setBarWidth(f);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).setBarWidth(f);
	}
    }

    public void setBarWidth(double actualfrac, double inrangefrac) {
	super.setBarWidth(actualfrac, inrangefrac);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).setBarWidth(actualfrac,inrangefrac);
	}
    }

    public void setBarWidth(double actualfrac, double inrangefrac, double depthfrac) {
	super.setBarWidth(actualfrac, inrangefrac, depthfrac);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).setBarWidth(actualfrac,inrangefrac,depthfrac);
	}
    }

    public void setBarDepth(double f) {
	super.setBarDepth(f);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).setBarDepth(f);
	}
    }

    void prepare() {
    }

    Collection getLabels() {
	// Builds the union of the members' labels in first-seen order: members with [a, b] and [b, c]
	// give [a, b, c].
	List newlabels = new ArrayList();
	for (int i=0; i<seriesset.size(); i++) {
	    Collection labels = ((GeneralBarSeries)seriesset.get(i)).getLabels();
	    for (Iterator it = labels.iterator(); it.hasNext(); ) {
		String label = (String)it.next();
		if (!newlabels.contains(label)) newlabels.add(label);
	    }
	}
	return newlabels;
    }

    void setLabels(Collection labels) {
	super.setLabels(labels);
	for (int i=0; i<seriesset.size(); i++) {
	    ((GeneralBarSeries)seriesset.get(i)).setLabels(labels);
	}
    }

    double getMinY() {
	// An empty group yields positive infinity here and negative infinity from getMaxY.
	double min = Double.POSITIVE_INFINITY;
	for (int i=0; i<seriesset.size(); i++) {
	    double x = ((GeneralBarSeries)seriesset.get(i)).getMinY();
	    if (x<min) min=x;
	}
	return min;
    }

    double getMaxY() {
	double max = Double.NEGATIVE_INFINITY;
	for (int i=0; i<seriesset.size(); i++) {
	    double x = ((GeneralBarSeries)seriesset.get(i)).getMaxY();
	    if (x>max) max=x;
	}
	return max;
    }

    double getMaxExtent() {
	// Starting at zero means an empty group yields 0, and a negative extent is never returned.
	double max = 0d;
	for (int i=0; i<seriesset.size(); i++) {
	    double x = ((GeneralBarSeries)seriesset.get(i)).getMaxExtent();
	    if (x>max) max=x;
	}
	return max;
    }

    void drawSeries(BoundedContainer shapeset, double seriesoffset, Transform axisA, Transform axisB) {
	// The group draws no bars of its own; every member draws at the same series offset.
	for (int i=0; i<seriesset.size(); i++)
	    ((GeneralBarSeries)seriesset.get(i)).drawSeries(shapeset, seriesoffset, axisA, axisB);
    }

    void renderRanges(BoundedContainer shapeset, double offset, double thickness, Transform axisA, Transform axisB, BoundingBox bounds) {
	super.renderRanges(shapeset, offset, thickness, axisA, axisB, bounds);
	for (int i=0; i<seriesset.size(); i++)
	    ((GeneralBarSeries)seriesset.get(i)).renderRanges(shapeset, offset, thickness, axisA, axisB, bounds);
    }

    /**
     * Only members add legend entries; the group adds none of its own.
     */
    void addLegendEntry(List labels, TextStyle t) {
	for (int i=0; i<seriesset.size(); i++)
	    ((GeneralBarSeries)seriesset.get(i)).addLegendEntry(labels, t);
    }

    void renderLabels(double seriesoffset, TransformedGraph shapeset, Transform axisA, Transform axisB) {
	super.renderLabels(seriesoffset, shapeset, axisA, axisB);
	for (int i=0; i<seriesset.size(); i++)
	    ((GeneralBarSeries)seriesset.get(i)).renderLabels(seriesoffset, shapeset, axisA, axisB);
    }

    private static final String strings = decode(decode(""));


    private static char[] decode(String encoded) {
        char[] out = encoded.toCharArray();
        if (out.length==1) {
            out[0]^=115;
        }
        return out;
    }

    private static String decode(char[] chars) {
        for (int i=0, j=0, len=chars.length, test;i<len;i++,j=i%5) {
            switch(j) {
            case 0: test = 39; break;
            case 1: test = 112; break;
            case 2: test = 22; break;
            case 3: test = 73; break;
            default: test = 115; break;
            }
            chars[i]^=test;
        }
        return new String(chars).intern();
    }
}
