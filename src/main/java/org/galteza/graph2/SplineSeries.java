package org.galteza.graph2;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.galteza.util.Matrix;

/**
 * A {@link FunctionLineSeries} that calculates its function based on
 * the curved spline specified in the constructor.
 * If the matrix specified in the constructor is <tt>null</tt>, then a linear
 * plot is used.
 * <p>
 * This class is a good way to smooth out irregular lines.
 */
public class SplineSeries extends FunctionLineSeries {

    /** The Catmull-Rom spline matrix */
    public static final double[][] CATMULLROM_SPLINE = { { -0.5, 1.5, -1.5, 0.5 }, 
                                                         { 1.0, -2.5, 2.0, -0.5 }, 
                                                         { -0.5, 0.0, 0.5, 0.0 }, 
                                                         { 0.0, 1.0, 0.0, 0.0 } };

    /** The B-Spline matrix */
    public static final double[][] B_SPLINE = { { -0.1666666716337204, 0.5, -0.5, 0.1666666716337204 }, 
                                                { 0.5, -1.0, 0.5, 0.0 }, 
                                                { -0.5, 0.0, 0.5, 0.0 }, 
                                                { 0.1666666716337204, 0.6666666865348816, 0.1666666716337204, 0.0 } };

    private final Matrix basis;
    /**
     * Sorted by x, so control points come out in order; setting an x that is already present
     * replaces its y.
     */
    private SortedMap points;
    private double[] xs;
    private double[] ys;
    private double slope, intercept;

    /**
     * Create a <tt>SplineSeries</tt> with the title <tt>name</tt> and the
     * spline coefficients specified in <tt>basis</tt>.
     * If <tt>basis</tt> is <tt>null</tt>, a linear plot will be performed
     * @param name the title of this series
     * @param basis a 4xN spline matrix
     */
    public SplineSeries(String name,double[][] basis) {
        super(name);
        if (basis!=null)
            this.basis = new Matrix(basis);
        else
            this.basis = null;
        if (basis!=null && this.basis.getRows()!=4)
            throw new IllegalArgumentException("Matrix must have 4 rows");
        this.points = new TreeMap();
        // Infinite starting bounds make the first set() replace both minx and maxx.
        super.minx = Double.POSITIVE_INFINITY;
        super.maxx = Double.NEGATIVE_INFINITY;
    }

    public void set(double x, double y) {
        if (getLineSeries()!=null)
            throw new IllegalStateException("Data is taken from LineSeries");
        if (Double.isNaN(x) || Double.isInfinite(x) || 
            Double.isNaN(y) || Double.isInfinite(y))
            throw new IllegalArgumentException("X and Y must be real numbers");
        // The int cast also changes whole values beyond int range, so those are flagged as
        // floating point too.
        if (x!=(int)x)
             setFloatingPointX(); // hint
        if (x<super.minx)
            super.minx = x;
        if (x>super.maxx)
            super.maxx = x;
        if (y!=(int)y && (y==y))
             setFloatingPointY(); // hint
        points.put(new Double(x), new Double(y));
    }

    @Override
    public void complete() {
        super.complete();
        if (getLineSeries()!=null) {
            // set() refuses points while a LineSeries is attached, so its data replaces the map
            // rather than mixing with it.
            points = getLineSeries().getData();
        }
        // If we're not using splines, just do linear regression
        if (basis==null) {
            double sx=0, sy=0, sx2=0, sy2=0, sxy=0;
            int n = points.size();
            for (Object o : points.entrySet()) {
                double x = ((Double)((Map.Entry)o).getKey()).doubleValue();
                double y = ((Double)((Map.Entry)o).getValue()).doubleValue();
                sx  += x;
                sy  += y;
                sx2 += x * x;
                sy2 += y * y;
                sxy += x * y;
            }
            // Least-squares fit. For (0,1),(1,3),(2,5): sx=3, sy=9, sx2=5, sxy=13, so
            // slope=(13-9)/(5-3)=2 and intercept=3-1*2=1. With all x equal the denominator is
            // zero.
            this.slope = (sxy-((sx*sy)/n))/(sx2-((sx*sx)/n));
            this.intercept = (sy/n) - (sx/n)*slope;
        } else {
            xs = new double[points.size()+2];
            ys = new double[points.size()+2];
            int ct = 0;
            for (Object o : points.entrySet()) {
                xs[ct+1] = ((Double)((Map.Entry)o).getKey()).doubleValue();
                ys[ct+1] = ((Double)((Map.Entry)o).getValue()).doubleValue();
                ct++;
            }
            if (ct==0) return; // No points: func gives NaN everywhere
            // Extrapolate one extra control point at each end
            xs[0] = xs[1] - (xs[ct==1?1:2] - xs[1]);
            // Each end is mirrored through its neighbour, so xs 1,2,4 become 0,1,2,4,6. With one
            // point the index falls back to 1 and both pads equal that point.
            ys[0] = ys[1] - (ys[ct==1?1:2] - ys[1]);
            xs[xs.length-1] = xs[xs.length-2] + (xs[xs.length-2] - xs[ct==1?1:(xs.length-3)]);
            ys[ys.length-1] = ys[ys.length-2] + (ys[ys.length-2] - ys[ct==1?1:(ys.length-3)]);
        }
    }

    @Override
    public double func(double x) {
        if (basis==null) {
            return x * slope + intercept;
        }
        // With 4 rows the upper bound is xs.length-2, the last real point, so x outside the data
        // range gives NaN.
        if (x<xs[1] || x > xs[xs.length-basis.getRows()+2])
           return Double.NaN;
        // Segment i spans xs[i]..xs[i+1] and reads control points i-1..i+2, which the padding
        // supplies at both ends.
        for (int i=1;i<xs.length-basis.getRows()+2;i++) {
            if (x<=xs[i+1])
                return evaluateSegment(x, i);
        }
        return Double.NaN;
    }

    private double evaluateSegment(double x, int segment) {
        // Local parameter in 0..1: x=3 between 2 and 4 gives d=0.5.
        double d = (x - xs[segment])/(xs[segment+1] - xs[segment]);
        Matrix s = new Matrix(1, basis.getRows());
        for (int i=0;i<basis.getRows();i++) {
            // For 4 rows s is [d^3, d^2, d, 1].
            s.set(0, i, Math.pow(d,basis.getRows()-i-1));
        }
        Matrix c = new Matrix(basis.getRows(),2);
        for (int i=0;i<basis.getRows();i++) {
            c.set(i, 0, xs[i+segment-1]);
            c.set(i, 1, ys[i+segment-1]);
        }
        Matrix ret = s.mul(basis).mul(c);
        // Column 1 holds y. d is taken as linear in x, and the x column is not read.
        return ret.get(0,1);
    }
}
