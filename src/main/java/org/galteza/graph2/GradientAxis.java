package org.galteza.graph2;

import java.awt.geom.Line2D;

/**
 * A vector in three dimensions, used for plane normals, for the direction of a
 * gradient across a shape and for leader lines. A gradient axis also keeps the
 * point it starts from, so the gradient can be placed on the shape.
 */
final class GradientAxis {

    private double x, y, z;
    private Point3D origin;

    /**
     * Create the vector from one point to another.
     */
    GradientAxis(Point3D from, Point3D to) {
        this(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
        // Only this constructor sets the origin. The component constructor leaves it null, and so
        // does cross().
        origin = new Point3D(from);
    }

    GradientAxis(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    double getX() { return x; }
    double getY() { return y; }
    double getZ() { return z; }

    /**
     * Return the point this vector starts from, or null if it was created from its components.
     */
    Point3D getOrigin() { return origin; }

    static GradientAxis cross(GradientAxis a, GradientAxis b) {
        // Standard cross product, perpendicular to both inputs. For example, cross((1,0,0),
        // (0,1,0)) = (0,0,1).
        return new GradientAxis(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /**
     * Multiply the length of this vector by the specified factor, in place.
     */
    void scale(double f) {
        // A negative factor reverses the direction. The origin does not move.
        x *= f;
        y *= f;
        z *= f;
    }

    double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Return the length of this vector in the X-Y plane, ignoring Z.
     */
    double getLength2D() {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Return the part of the line from <code>from</code> to <code>to</code> that lies
     * outside the rectangle, in the X-Y plane. The line runs from <code>from</code> to
     * the point where it leaves the rectangle; if <code>to</code> lies outside the
     * rectangle, the whole line is returned.
     */
    static Line2D clipToRect(Point3D from, Point3D to, double minX, double minY, double maxX, double maxY) {
        double dx = to.getX() - from.getX(), dy = to.getY() - from.getY();
        // A t of 1 means the line reaches "to". t is never raised above 1, so the result never
        // runs past "to".
        double t = 1;
        // Walk back from "to" along the line while it is inside the rectangle, keeping the
        // smallest parameter at which the line crosses an edge into it.
        if (dx != 0) {
            // Moving in +X the line enters the rectangle at minX, and moving in -X at maxX. Y is
            // handled the same way below.
            t = Math.min(t, edge(from.getX(), dx, dx > 0 ? minX : maxX, from.getY(), dy, minY, maxY));
        }
        if (dy != 0) {
            t = Math.min(t, edge(from.getY(), dy, dy > 0 ? minY : maxY, from.getX(), dx, minX, maxX));
        }
        return new Line2D.Double(from.getX(), from.getY(), from.getX() + dx * t, from.getY() + dy * t);
    }

    // The parameter at which the line a0+da*t reaches "limit", if the other coordinate
    // b0+db*t is then within bmin..bmax; otherwise 1.
    private static double edge(double a0, double da, double limit, double b0, double db, double bmin, double bmax) {
        // da is never zero, because both callers test it first. For example, from (0,0) to (10,0)
        // with X from 5 to 15 gives t = 0.5 and the line (0,0)-(5,0).
        double t = (limit - a0) / da;
        double b = b0 + db * t;
        // A crossing behind "from" or beyond "to", or outside the other pair of edges, is not an
        // entry into the rectangle.
        return (t >= 0 && t <= 1 && b >= bmin && b <= bmax) ? t : 1;
    }
}
