package org.galteza.graph2;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A TrendSeries draws a straight line (y = ax + b) that best fits the supplied points.
 * If a LineSeries is set, the data of that series is used instead, and is read again
 * each time the series is completed.
 */
public class TrendSeries extends FunctionLineSeries {
	private SortedMap points;
    double minX = Double.MAX_VALUE, maxX = - Double.MAX_VALUE;
    private double slope, intercept;

    public TrendSeries(String title) {
    	super(title);
    	points = new TreeMap();
    	}
    
    /**
     * Set the values of the trendline. Values must be reals and cannot be NaN or Infinity.
     * If an x value occurs more than once the last value set will be used.
     */
    public void set(double x, double y) {
        if (getLineSeries()!=null) {
        	throw new IllegalStateException("Data is taken from LineSeries");
        } else {
        	if (points==null) {
        		points = new TreeMap();
        	}
        	if (Double.isNaN(x) || Double.isInfinite(x) ||
        		Double.isNaN(y) || Double.isInfinite(y)) {
        		throw new IllegalArgumentException("X and Y must be real numbers");
        	} else {
        		// The TreeMap is keyed by x, so a repeated x replaces the earlier y and entries
        		// iterate in ascending x.
        		points.put(new Double(x),new Double(y));
        	}
        }
    }
    
    @Override
    public void complete() {
    	super.complete();
    	if (getLineSeries()!=null) {
    		// Data is taken again on every completion and replaces anything stored earlier.
    		points = getLineSeries().getData();
    	}
        // Least squares fit of a straight line
        double sx=0, sy=0, sxx=0, sxy=0;
        int n=0;
        minX = Double.MAX_VALUE;
        maxX = - Double.MAX_VALUE;
        for (Map.Entry e : (Set<Map.Entry>) points.entrySet()) {
            double x = ((Double)e.getKey()).doubleValue(), y = ((Double)e.getValue()).doubleValue();
            sx += x;
            sy += y;
            sxx += x * x;
            sxy += x * y;
            n ++;
            if (x < minX) {
            	minX = x;
            }
            if (x > maxX) {
            	maxX = x;
            }
        }
        // Least squares fit. For (0,1), (1,3), (2,5): n=3, sx=3, sy=9, sxx=5, sxy=13, so
        // slope=(39-27)/(15-9)=2 and intercept=(9-6)/3=1.
        slope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
        intercept = (sy - slope * sx) / n;
        if (n > 0) {
            // The line is drawn across the range of the points it fits
            minx = minX;
            maxx = maxX;
        }
    }

    @Override
    public double func(double x) {
    	// The line is drawn only across the fitted x range. Before complete runs, the initial
    	// bounds make every x fall outside it.
    	if (x<minX || x>maxX) {
    		return Double.NaN;
    	} else {
    		return x * slope + intercept;
    	}
    }
}
