package org.galteza.graph2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A line series whose values are calculated by a function, {@link #func}, between
 * a minimum and a maximum X value. Subclasses may take the points they fit their
 * function to from a {@link LineSeries}, which they read again on {@link #complete}.
 */
public abstract class FunctionLineSeries extends AbstractLineSeries {

    /** The range of X values the function is drawn over */
    double minx = Double.NaN, maxx = Double.NaN;
    private LineSeries lineSeries;
    private int steps = 100;

    public FunctionLineSeries(String name) {
        super(name);
    }

    /**
     * Return the Y value for the specified X value, or NaN where the function has none.
     */
    public abstract double func(double x);

    /**
     * Set the range of X values the function is drawn over.
     */
    public void setRange(double min, double max) {
        minx = min;
        maxx = max;
    }

    /**
     * Set the number of equal steps the range of X values is divided into: the function is
     * taken at <code>steps</code> + 1 values of X. The default is 100.
     * @throws IllegalArgumentException if <code>steps</code> is less than 1
     */
    public void setSteps(int steps) {
        if (steps < 1) throw new IllegalArgumentException("steps " + steps);
        this.steps = steps;
    }

    /**
     * Take the values this series is based on from a LineSeries. Its data is read
     * again each time this series is completed.
     */
    public void setLineSeries(LineSeries series) {
        lineSeries = series;
    }

    LineSeries getLineSeries() {
        return lineSeries;
    }

    /**
     * Complete the series. If its values are taken from a LineSeries, the range of X
     * values becomes the range of that series.
     */
    public void complete() {
        // The range is taken from a series only when it has values; otherwise the range set by
        // setRange stays.
        if (lineSeries != null && lineSeries.hasValues()) {
            minx = lineSeries.getMinX();
            maxx = lineSeries.getMaxX();
        }
    }

    /**
     * Return the function's points: the function sampled at evenly spaced X values
     * across its range.
     */
    Iterator entries() {
        TreeMap points = new TreeMap();
        // x == x is false only for NaN, so sampling needs both ends of the range to have been set.
        if (minx == minx && maxx == maxx) {
            for (int i=0;i<=steps;i++) {
                // The last X is maxx itself, which the sum may overshoot by a rounding error
                double x = i == steps ? maxx : minx + (maxx - minx) * i / steps;
                // The points are keyed by X, so if minx equals maxx every sample has the same key
                // and only the last one is kept.
                points.put(new Double(x), new Double(func(x)));
            }
        }
        return points.entrySet().iterator();
    }

    double getMinX() {
        // The function's range widens the X extent of the series' own data, but never narrows it.
        return minx == minx ? Math.min(super.getMinX(), minx) : super.getMinX();
    }

    double getMaxX() {
        return maxx == maxx ? Math.max(super.getMaxX(), maxx) : super.getMaxX();
    }

    double getMinY() {
        double min = super.getMinY();
        // The function is sampled again on every call. A NaN value fails every comparison, so it
        // is ignored.
        for (Iterator i=entries();i.hasNext();) {
            double y = ((Double)((Map.Entry)i.next()).getValue()).doubleValue();
            if (y < min) min = y;
        }
        return min;
    }

    double getMaxY() {
        double max = super.getMaxY();
        for (Iterator i=entries();i.hasNext();) {
            double y = ((Double)((Map.Entry)i.next()).getValue()).doubleValue();
            if (y > max) max = y;
        }
        return max;
    }
}
