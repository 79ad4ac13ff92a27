/*
 * Wraps another Axis and forwards work to it. Each style and label setter updates both this
 * object, through super, and the wrapped axis. Formatting, transforms and the series list come
 * only from the wrapped axis. Step and padding results are computed in the wrapped axis's
 * transformed space and mapped back with inverseTransform.
 */
package org.galteza.graph2;

import java.awt.Paint;
import java.util.ArrayList;

class AxisWrapper extends Axis {

    /**
     * Every delegated call reaches this axis, which the constructor sets.
     */
    protected Axis axis;

    AxisWrapper(Axis axis) {
        this.axis=axis;
    }

    public void setZeroIntersection(boolean intersects) {
        super.setZeroIntersection(intersects);
        axis.setZeroIntersection(intersects);
    }

    public void setToothLength(double length) {
        super.setToothLength(length);
        axis.setToothLength(length);
    }

    public void setSpineStyle(Style style) {
        super.setSpineStyle(style);
        axis.setSpineStyle(style);
    }

    public void setToothTextStyle(TextStyle style) {
        super.setToothTextStyle(style);
        axis.setToothTextStyle(style);
    }

    public void setWallPaint(Paint wallPaint) {
        super.setWallPaint(wallPaint);
        axis.setWallPaint(wallPaint);
    }

    public void setLabel(String label, TextStyle labelstyle) {
        super.setLabel(label,labelstyle);
        axis.setLabel(label,labelstyle);
    }

    /**
     * The bounds are transformed, and the wrapped axis computes steps between them. Each step is
     * then written back into that same returned array after inverseTransform. Because the method
     * is final, subclasses cannot change this round trip.
     */
    public final double[] steps(double lower, double upper) {
        lower=transform(lower);
        upper=transform(upper);
        double[] steps=axis.steps(lower, upper);
        for (int j=0;j<steps.length;j++) steps[j]=inverseTransform(steps[j]);
        return steps;
    }

    public String format(double v) {
        return axis.format(v);
    }

    double transform(double graphValue) {
        return axis.transform(graphValue);
    }

    double inverseTransform(double axisValue) {
        return axis.inverseTransform(axisValue);
    }

    /**
     * Takes the largest lower padding over all series, never less than 0: X padding for BOTTOM,
     * TOP and ZAXIS positions, Y padding otherwise. With transformed steps 0, 10, 20 and paddings
     * 2 and 5, the result is 0 - 5 = -5 before inverseTransform. With no steps it is the
     * transformed data minimum.
     */
    double getLowerPadding() {
        double mostNegative=0;
        for (int j=0;j<getSeries().size();j++) {
            Series s=(Series)getSeries().get(j);
            int k=getPosition();
            double v=(k==BOTTOM || k==TOP || k==ZAXIS) ? s.getLowerPaddingX() : s.getLowerPaddingY();
            if (v>mostNegative) mostNegative=v;
        }
        double[] steps=axis.steps(transform(getDataMinimum()), transform(getDataMaximum()));
        double result = steps.length==0 ? transform(getDataMinimum()) : steps[0]-mostNegative;
        return inverseTransform(result);
    }

    /**
     * Mirrors getLowerPadding at the top end: steps 0, 10, 20 and a largest padding of 3 give 23
     * before inverseTransform.
     */
    double getUpperPadding() {
        double mostPositive=0;
        for (int j=0;j<getSeries().size();j++) {
            Series s=(Series)getSeries().get(j);
            int k=getPosition();
            double v=(k==BOTTOM || k==TOP || k==ZAXIS) ? s.getUpperPaddingX() : s.getUpperPaddingY();
            if (v>mostPositive) mostPositive=v;
        }
        double[] steps=axis.steps(transform(getDataMinimum()), transform(getDataMaximum()));
        double result = steps.length==0 ? transform(getDataMaximum()) : steps[steps.length-1]+mostPositive;
        return inverseTransform(result);
    }

    public void setMaxValue(double maxValue) {
        axis.setMaxValue(maxValue);
        super.setMaxValue(maxValue);
    }

    public void setMinValue(double minValue) {
        axis.setMinValue(minValue);
        super.setMinValue(minValue);
    }

    /**
     * Series are kept only by the wrapped axis, so the padding loops above read its list.
     */
    void addSeries(Series s) {
        axis.addSeries(s);
    }
    
    ArrayList getSeries() {
        return axis.getSeries();
    }

}
