package org.galteza.graph2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * An axis which displays numeric values, using a NumberFormat of your choice to
 * render the labels.
 * <p>There are static functions provided to get NumericAxis instances for the most
 * common cases. If you require unusual behaviour you can use one of the constructors 
 */
public class NumericAxis extends Axis {

    private NumberFormat numberFormat;
    private final int targetCount;

    private boolean stretchEnds;
    private boolean integerLabels;
    
    public static final NumericAxis getIntegerAxis() {
        NumberFormat nf = createIntegerFormat();
        return new NumericAxis(nf);
    }

    static NumberFormat createIntegerFormat() {
        NumberFormat nf = NumberFormat.getInstance();            
        nf.setMaximumFractionDigits(0);
        if (nf instanceof DecimalFormat)
            ((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(false);
        nf.setParseIntegerOnly(true);
        return nf;
    }

    public static final NumericAxis getFloatingPointAxis() {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return new NumericAxis(nf);
    }

    /**
     * Returns an Axis which displays currency values.
     *
     * @param locale the locale for the currency, or null for the default locale
     */
    public static final NumericAxis getCurrencyAxis(Locale locale) {
        if (locale==null)
            locale=Locale.getDefault();
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        return new NumericAxis(nf);
    }

    /**
     * Create a new NumericAxis corresponding to the given NumberFormat.
     * @param nf the NumberFormat to use for labels on this axis
     */
    public NumericAxis(NumberFormat nf) {
        this(nf, DENSITY_NORMAL);
    }

    /**
     * Create a new NumericAxis corresponding to the given NumberFormat.
     * @param nf the NumberFormat to use for labels on this axis
     * @param targetcount the approximate number of steps to divide the axis range into
     */
    public NumericAxis(NumberFormat nf, int targetcount) {
        setNumberFormat(nf);
        this.targetCount = targetcount;
        this.stretchEnds = true;
    }

    /**
     * Set the NumberFormat used to create the labels on this axis, and record
     * whether it only displays integers.
     * @param nf a number format
     */
    void setNumberFormat(NumberFormat nf) {
        this.numberFormat = nf;
        this.integerLabels = nf == null ? false : format(1d).equals(format(1.4));
    }
    
    /**
     * Return true if the set NumberFormat only displays integers
     * @return true if the labels are all integers
     */
    boolean isIntegerLabels() {
        return integerLabels;
    }

    public String format(double n) {
        if (n==-0.0) n=0.0;
        synchronized(numberFormat) {
            return numberFormat.format(n);
        }
    }

    /**
     * Set whether the first and last steps on the axis are rounded outwards to a multiple
     * of the step size (the default), or placed exactly at the ends of the range.
     * @param stretch whether to stretch the ends
     */
    public void setStretchEnds(boolean stretch) {
        this.stretchEnds=stretch;
    }

    public double[] steps(double low, double high) {
        double step = niceStep(low, high);
        double[] steps;
        if (integerLabels)
            step = Math.ceil(step);
        if (step==0) {
            steps = new double[1];
            steps[0] = low;
        } else {
            // Round off
            double low2 = Math.floor(low/step)*step;
            double high2 = Math.ceil(high/step)*step;
            // If the ends are very close to the labels, suppress outermost label.
            if (!stretchEnds && (low2+step)-low < low-low2)
                low2 += step;
            if (!stretchEnds && high-high2+step < high2-high)
                high2 -= step;
            steps = new double[(int)Math.floor(((high2+step/5)-low2)/step)+1];
            for (int i=0; i<steps.length; i++) {
                steps[i] = low2+step*i;
                if (integerLabels) steps[i] = Math.floor(steps[i]);
            }
            if (!stretchEnds) {
                steps[0] = low;
                steps[steps.length-1] = high;
            }
        }
        return steps;
    }

    // Picks a rounded step size dividing the range into roughly targetCount steps,
    // eg for a range from 0..111 the step value will be 10.

    private double niceStep(double low, double high) {
        double diff = Math.abs(high-low);
        if (diff==0) return 0;
        diff /= targetCount;
        double f = 1;
        while (diff<1) { diff *= 10; f *= 10; }
        while (diff>10) { diff /= 10; f /= 10; }
        return niceSteps[(int)Math.round(diff)]/f;
    }

    private static final double[] niceSteps = new double[] {0d, 1d, 2d, 5d, 5d, 5d, 5d, 5d, 10d, 10d, 10d };

}
