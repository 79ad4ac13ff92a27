/*
 * Wraps another axis and passes values through a signed logarithm in the chosen base, with a
 * signed power as the inverse. Zero maps to zero both ways, and a negative value takes the negated
 * result of its magnitude.
 */
package org.galteza.graph2;

/**
 * An Axis which wraps another Axis, so that the coordinates are interpreted according to a log scale.
 */
public class LogAxis extends AxisWrapper {

    private double base;

    public LogAxis(Axis parent) {
        this(parent, 10);
    }

    public LogAxis(Axis parent, double base) {
        super(parent);
        // The base must be positive and not 1, because the log of 1 is 0 and transform divides by
        // it.
        if (base<=0 || base==1)
            throw new IllegalArgumentException(strings[0]);
        this.base = base;
    }

    /**
     * For example, with base 10, v=2 gives 100 and v=-2 gives -100.
     */
    double inverseTransform(double v) {
        if (v==0)
            return 0;
        else if (v<0)
            return -Math.pow(base, -v);
        else
            return Math.pow(base, v);
        }

    String transformLabel(String format) {
        return ""+format+strings[1]+format+strings[6]+base+strings[4]+format+strings[3]+base+strings[2]+format+strings[5];
    }
    
    /**
     * For example, with base 10, v=1000 gives 3, v=-1000 gives -3 and v=0.01 gives -2.
     */
    double transform(double v) {
        if (v==0)
            return 0;
        v = v>0 ? Math.log(v) : -Math.log(-v);
        // A base of e uses 1 directly instead of computing log(e).
        double logBase = base==Math.E ? 1 : Math.log(base);      // A.K.A. Math.log(Math.E);
        return v/logBase;
    }

    private static final String[] strings = {
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
    };
    private final static char[] xorChars(String s) {
        final char[] c = s.toCharArray();
        if (c.length==1) c[0] = (char)(c[0] ^ 105);
        return c;
    }
    private final static String decode(final char[] c) {
        for (int j=0,l=c.length; j<l; j++)
            c[j] = (char)(c[j] ^ (j%5==0 ? 62 : (j%5==1 ? 17 : (j%5==2 ? 18 : (j%5==3 ? 54 : 105)))));
        return new String(c).intern();
    }

}
