package org.galteza.graph2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.galteza.util.AffineTransform3D;

/**
 * A point in three dimensions. X grows to the right, Y grows upwards and Z grows
 * away from the viewer, as in PDF. Points are changed in place by {@link #transform}
 * and {@link #translate}, so a class that keeps a point it was given should copy it.
 */
final class Point3D {

    /**
     * Coordinates are changed in place by transform and translate, so points handed to other
     * objects should be copied.
     */
    private double x, y, z;

    Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    Point3D(double x, double y) {
        this(x, y, 0);
    }

    Point3D(Point3D p) {
        this(p.x, p.y, p.z);
    }

    double getX() { return x; }
    double getY() { return y; }
    double getZ() { return z; }

    /**
     * Apply the transform to this point, changing it in place.
     */
    void transform(AffineTransform3D t) {
        // All three coordinates are read before any is replaced, so each new value comes from the
        // old point.
        double[] out = t.transform(x, y, z, null);
        x = out[0];
        y = out[1];
        z = out[2];
    }

    /**
     * Move this point by the specified vector.
     */
    void translate(GradientAxis v) {
        x += v.getX();
        y += v.getY();
        z += v.getZ();
    }

    public boolean equals(Object o) {
        if (o instanceof Point3D) {
            Point3D p = (Point3D)o;
            // Exact comparison: -0.0 equals 0.0, and a point holding NaN is never equal even to
            // itself.
            return p.x == x && p.y == y && p.z == z;
        }
        return false;
    }

    public int hashCode() {
        // Adding 0.0 makes -0.0 hash like 0.0, as equals treats them as equal
        return Double.hashCode(x + 0.0) * 961 + Double.hashCode(y + 0.0) * 31 + Double.hashCode(z + 0.0);
    }

    public String toString() {
        return "(" + formatNumber(x) + ", " + formatNumber(y) + ", " + formatNumber(z) + ")";
    }

    /**
     * Format a number with up to three decimal places, with trailing zeros removed.
     */
    static String formatNumber(double d) {
        // Locale.US keeps the decimal point a '.' in any default locale. For example, 1.23456
        // gives "1.235" and 2.0 gives "2".
        String s = new DecimalFormat("#0.###", new DecimalFormatSymbols(Locale.US)).format(d);
        // A small negative value such as -0.0001 rounds to "-0", which is shown as "0".
        return s.equals("-0") ? "0" : s;
    }
}
