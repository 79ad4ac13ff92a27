/*
 * Orders Number values from largest to smallest by the sign of their double difference.
 */
package org.galteza.graph2;

import java.util.Comparator;

/**
 * Orders numbers from largest to smallest.
 */

class ReverseComparator implements Comparator {

    final Graph graph;

    ReverseComparator(Graph graph) {
        this.graph=graph;
    }

    public int compare(Object o1, Object o2) {
        double d= ((Number)o1).doubleValue() - ((Number)o2).doubleValue();
        // A smaller o1 sorts later; a NaN difference counts as equal.
        return d < 0 ? 1 : d > 0 ? -1 : 0;
    }
}
