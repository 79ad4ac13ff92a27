package org.galteza.graph2;

/**
 * A class for transforming numbers to a graph space and back.
 */
abstract class Transform {

    /**
     * A Transform object that performs no transformation on its data
     */
    static final Transform IDENTITY=new Transform() {
        double transform(double d) {
            return d;
        }
        double inverseTransform(double d) {
            return d;
        }
        String transformLabel(String d) {
            return d;
        }
    };

    /**
     * Apply a transform to the specified double
     * @param d a double in original space
     * @return a double in graph space
     */
    abstract double transform(double d);
    
    /**
     * Reverse-apply a transform to the specified double
     * @param d a double in graph space
     * @return a double in original space
     */
    abstract double inverseTransform(double d);
    
    /**
     * Format the specified string
     */
    abstract String transformLabel(String f);
    
}
