package org.galteza.graph2;

/**
 * A class for transforming numbers to a graph space and back.
 */
abstract class Transform {

    /**
     * A Transform object that performs no transformation on its data
     */
    static final Transform IDENTITY=new Transform() {
        double forward(double d) {
            return d;
        }
        double inverse(double d) {
            return d;
        }
        String format(String d) {
            return d;
        }
    };

    /**
     * Apply a transform to the specified double
     * @param d a double in original space
     * @return a double in graph space
     */
    abstract double forward(double d);
    
    /**
     * Reverse-apply a transform to the specified double
     * @param d a double in graph space
     * @return a double in original space
     */
    abstract double inverse(double d);
    
    /**
     * Format the specified string
     */
    abstract String format(String f);
    
}
