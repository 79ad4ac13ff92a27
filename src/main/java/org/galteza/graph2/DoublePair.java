package org.galteza.graph2;

final class DoublePair {
    final double first;
    final double second;
    
    DoublePair(double a, double b) { first=a; second=b; }
    
    public int hashCode() {
        long b1=Double.doubleToLongBits(first);
        long b2=Double.doubleToLongBits(second);
        return (int)(b1^(b1>>32)^b2^(b2>>32));
    }

    public boolean equals(Object o) {
        return o instanceof DoublePair && ((DoublePair)o).first==first && ((DoublePair)o).second==second;
    }

}
