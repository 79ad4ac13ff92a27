package org.galteza.graph2;

/**
 * An axis which draws no labels and has no steps
 * @see Axis
 */
public class NullAxis extends Axis {

    public String format(double v) {
        return "";
    }

    public double[] steps(double low, double high) {
        return new double[0];
    }

}
