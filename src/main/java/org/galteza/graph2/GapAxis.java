package org.galteza.graph2;

import java.awt.Paint;

/**
 * An axis scale representing piecewise linear scaling.
 * This is used to represent data on a graph where part of the range of the axis represents a large range of values, and part to represent much smaller ranges. <p>
 * What this means is that one axis will represent all points up to (or over) a certain value. From this point, there is a "gap" on the axis, and then the axis is continued, with a much higher scale, for the remainder of the points.
 */

public class GapAxis extends AxisWrapper {

    /**
     * Both bounds are stored exactly as given; nothing here checks that gapStart is less than
     * gapEnd.
     */
    private double gapStart,gapEnd;
    private double dividerSize;

    /**
     * Create an AxisScale which separates a graph in two at a particular set of values.
     * Any point between <code>gapStart</code> and <code>gapEnd</code> will be displayed at
     * the same location as <code>gapStart</code> will, after <code>gapEnd</code> the range
     * of the axis is continued on from <code>gapStart</code>.
     * By default, a divider (a pair of wavy lines) is drawn to indicate the location of the gap.
     */
    public GapAxis(Axis axis, double gapStart, double gapEnd) {
        super(axis);
        this.gapEnd=gapEnd;
        this.gapStart=gapStart;
        // Starts with a 10-point divider; a size of 0 turns the divider off.
        setDividerSize(10);
    }

    @Override
    double inverseTransform(double d) {
        // Values up to gapStart are left unchanged, and anything above it is shifted by the gap
        // width. For example, with gapStart 10 and gapEnd 100, 5 maps to 5 and 150 maps to 240.
        return (d <= gapStart) ? d : (d + (gapEnd-gapStart));
    }

    @Override
    String transformLabel(String s) {
        // Builds a text form of the same expression that inverseTransform computes, so the two must be
        // changed together.
        return "(" + s + ")<=" + gapStart + " ? (" + s + ") : (" + s + ")+" + (gapEnd-gapStart);
    }

    @Override
    double transform(double d) {
        // Maps a value to its position. Any value strictly inside the gap collapses to
        // gapStart. With 10 and 100, 50 gives 10 and 150 gives 60.
        if (d <= gapStart)
            return d;
        else if (d < gapEnd)
            return gapStart;
        else
            return d - (gapEnd - gapStart);
    }

    /** Set the size, in points, of the divider that separates the two graphs */
    public void setDividerSize(int size) {
        // Valid sizes run from 0 to 50 inclusive; anything outside that range is rejected before
        // the field changes.
        if (size < 0 || size > 50) throw new IllegalArgumentException("Size must be between 0 and 50");
        this.dividerSize = size;
    }

    @Override
    void drawAxis(BoundedContainer list, Axis axis, double depth, double breadth, double vStart, double vEnd, Output output, AxesGraph graph) {
        // No divider marker is added when the size is 0, but the axis's own markers are still
        // added below.
        if (dividerSize>0) {
            int side = getPosition();
            double gapvalue;
            // A zero-based scale puts the divider at 0. Otherwise it goes at the lower padding for
            // sides 1, 2 and 4, and at the upper padding for the rest.
            if (isZeroIntersection()) {
                gapvalue = 0;
            } else if (side == ZAXIS || side == BOTTOM || side== LEFT) {
                gapvalue = axis.getLowerPadding();
            } else {
                gapvalue = axis.getUpperPadding();
            }

            double pos = axis.transform(gapvalue);
            Style s = new Style((Paint)null);
            s.setBorderColor(spinestyle.getBorderColor());
            // Sides 2 and 3 place the divider along one coordinate, and sides 0 and 1 along the
            // other. The two branches swap which coordinate gets pos and which gets the gap.
            if (side == RIGHT || side== LEFT) list.add(new Marker("gap","-0.5 0 m -0.15 -1 0.15 1 0.5 0 c S", dividerSize, new Point3D(pos, transform(gapStart), depth), s, new double[] {-0.5,-0.75, 0.5,-0.25}));
            if (side == BOTTOM || side== TOP) list.add(new Marker("gap","0 0.75 m -1 1.1 1 1.4 0 1.75 c S", dividerSize, new Point3D(transform(gapStart), pos, depth), s, new double[] {-0.25,-0.25, 0.25,0.75}));
        }
        // Always called, so the regular axis markers appear with or without a divider.
        super.drawAxis(list, axis, depth, breadth, vStart, vEnd, output, graph);
    }

    @Override
    double getMinValue() {
        double min = super.getMinValue();
        // A minimum that falls inside the gap is pulled down to gapStart, so the range begins at
        // the edge of the gap.
        if (min > gapStart && min < gapEnd) min = gapStart;
        return min;
    }

    @Override
    double getMaxValue() {
        double max = super.getMaxValue();
        // A maximum that falls inside the gap is pushed out to gapEnd.
        if (max > gapStart && max < gapEnd) max = gapEnd;
        return max;
    }
}
