package org.galteza.graph2;

import java.util.ArrayList;
import java.util.List;

/**
 * An Axis made of labelled buckets of varying width. It is responsible for
 * both working out the positions of buckets and how they are labelled.
 */
public final class ZAxis extends Axis {

    private List entries;
    private static final String prefix;
    
    static {
        String out7 = "";
        prefix = decrypt(toXorChars(out7));
    }
    
    /**
     * Create a new ZAxis, ready to accept buckets
     */
    public ZAxis() {
        super();
        entries=new ArrayList();
    }
    
    boolean isZeroAnchored() { return true; }

    /**
     * Add a bucket to the ZAxis. The bucket will be "tagged" with the specified
     * string, which will be output on the Axis.
     * @param tag the tag the bucket is labelled with
     * @param width the width of the bucket
     */
    void addStep(String tag, double width) {
        entries.add(new Object[] { tag, new Double(width) });
    }

    /**
     * Remove all the buckets, so they can be added again.
     */
    void clearSteps() {
        entries.clear();
    }

    public String format(double v) {
        double z=0;
        for (int j=0;j<entries.size();j++) {
            Object[] o=(Object[])entries.get(j);
            double wid=((Double)o[1]).doubleValue();
            if (Math.abs(z+wid/2-v) < wid/1000) {
                return ((String)o[0]).trim();
            }
            z+=wid;
        }
        return prefix + v;
    }
    
    double getDataMinimum() {
        return ((Double)(((Object[])entries.get(0))[1])).doubleValue()/2;
    }

    double getDataMaximum() {
        double total=0;
        for (int i=0;i<entries.size();i++) {
            total+=((Double)(((Object[])entries.get(i))[1])).doubleValue() / (i==entries.size()-1 ? 2 : 1);
        }
        return total;
    }

    double getLowerPadding() {
        return 0;
    }

    double getUpperPadding() {
        double[] b=clipSteps(null, 0, 0);
        return b[b.length-1];
    }

    boolean isContinuous() {
        return true;
    }

    public double[] steps(double min, double max) {
        double[] s=new double[entries.size()];
        double[] b=clipSteps(null, 0, 0);
        for (int j=0;j<s.length;j++) s[j]=(b[j]+b[j+1])/2;
        return s;
    }

    double[] clipSteps(double[] in, double min, double max) {
        double[] b=new double[entries.size()+1];
        for (int j=0;j<entries.size();j++) {
            double w=((Double)(((Object[])entries.get(j))[1])).doubleValue();
            b[j+1]=b[j]+w;
        }
        return b;
    }
    
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x4c);
        return cs;
    }
    
    private static String decrypt(char[] cs) {
        int l;
        for (int i = 0; i < (l = cs.length); ++i) cs[i] = (char) (cs[i] ^ ((i % 5 == 0) ? 0x65 : (i % 5 == 1) ? 0x12 : (i % 5 == 2) ? 0x68 : (i % 5 == 3) ? 0x4b : 0x4c));
        return new String(cs).intern();
    }

}
