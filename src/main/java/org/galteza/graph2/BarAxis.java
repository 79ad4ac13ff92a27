package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes an axis consisting of distinct, named bars along an axis.
 * <p>The names of the bars, in order, form the {@link #setOrder(java.util.List) order}.
 * Each bar is centred around the integer value for its position, so the first
 * bar is centred around <code>0</code>, the second around <code>1</code>, etc.</p>
 */
public class BarAxis extends Axis {

    private List order;
    
    /**
     * Create a new BarAxis
     * @see #setOrder(java.util.List)
     */
    public BarAxis() {
    }

    /**
     * Create a new BarAxis with the specified order.
     * @see #setOrder(java.util.List)
     */
    public BarAxis(String[] order) {
        this(Arrays.asList(order));
    }
    
    /**
     * Create a new BarAxis with the specified order.
     * @see #setOrder(java.util.List)
     */
    public BarAxis(List order) {
        setOrder(order);
    }

    /**
     * Set the labels for the bars, in order. The list may not be null or empty,
     * and duplicates are not permitted.
     * @param order the bars, in order, from left to right.
     */
    public void setOrder(List order) {
        if (order==null) {
            throw new NullPointerException("BarAxis order cannot be null");
        }
        if (order.size()==0) {
            throw new IllegalArgumentException("BarAxis order cannot be empty");
        }
        // A set smaller than the list means at least two entries are equal under equals/hashCode.
        Set set = new HashSet(order);
        if (set.size()!=order.size()) {
            throw new IllegalArgumentException("BarAxis order cannot contain duplicates");
        }
        // The list is copied, so later changes to the caller's list or array do not change the
        // axis.
        this.order = new ArrayList(order);
    }

    // Package private
    List getOrder() { 
        return order;
    }

    /** Returns the label for category v */
    @Override
    public String format(double v) {
        // Values are rounded down, so negative values are outside the bars: -1 gives "Unknown -1".
        int i = (int)Math.floor(v);
        if (i>=0 && i<order.size()) {
            return (String)order.get(i);
        } else {
            return "Unknown "+i;
        }
    }

    @Override
    public double[] steps(double min, double max) {
        // There is one step per whole number in the range. For example, min=-0.5 and max=2.5 give
        // 3 steps: 0, 1 and 2.
        double[] steps = new double[(int)(Math.floor(max)-Math.ceil(min)+1)];
        for (int i=0;i<steps.length;i++) {
            steps[i] = Math.ceil(min)+i;
        }
        return steps;
    }
    
    @Override
    double[] clipSteps(double[] s, double min, double max) {
        // This ignores min and max. It returns s.length+1 boundaries halfway between bar centres,
        // so s of 0, 1 and 2 gives -0.5, 0.5, 1.5 and 2.5.
        double[] steps = new double[s.length+1];
        for (int i=0;i<steps.length;i++) {
            steps[i] = (s.length > 0 ? s[0] : 0)+i-0.5; // To the right of each bar there's a break line
        }
        return steps;
    }
}
