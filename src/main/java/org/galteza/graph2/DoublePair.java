/*
 * Immutable pair of doubles for use as a hash key. equals compares both fields with ==, and
 * hashCode folds each value's 64 bits to 32 and combines them as 31 times the first plus the
 * second.
 */
package org.galteza.graph2;

final class DoublePair {
    final double first;
    final double second;
    
    DoublePair(double a, double b) { first=a; second=b; }
    
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals() takes as the same value
        long b1=Double.doubleToLongBits(first+0.0);
        long b2=Double.doubleToLongBits(second+0.0);
        return 31*(int)(b1^(b1>>32)) + (int)(b2^(b2>>32));
    }

    public boolean equals(Object o) {
        return o instanceof DoublePair && ((DoublePair)o).first==first && ((DoublePair)o).second==second;
    }

}
