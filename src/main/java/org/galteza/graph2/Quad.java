package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.ShadablePaintFactory;
import org.galteza.util.SuperBitSet;

/**
 * A flat polygon in three dimensions, or a line when it has two points. Edge <i>i</i>
 * runs from point <i>i</i> to point <i>i+1</i>, and is drawn when bit <i>i</i> of the
 * style's borders is set. The points and the style are copied when the Quad is created,
 * as callers share them between shapes.
 */
class Quad extends GraphElement {

    private final Point3D[] points;
    private final Style style;
    private Point3D gradientStart, gradientEnd;
    private float gradientStartT, gradientEndT;
    private BoundingBox box;
    private RenderContext plane;
    private boolean oneSided;

    Quad(String name, Point3D a, Point3D b, Point3D c, Point3D d, Style style) {
        this(name, new Point3D[] { a, b, c, d }, style);
    }

    Quad(String name, Point3D a, Point3D b, Style style) {
        this(name, new Point3D[] { a, b }, style);
    }

    Quad(String name, Point3D[] pts, Style style) {
        setName(name);
        points = new Point3D[pts.length];
        for (int i=0;i<pts.length;i++) {
            points[i] = new Point3D(pts[i]);
        }
        this.style = Style.copyUnlessShared(style);
        SuperBitSet edges = this.style.getBorders();
        if (!this.style.isTransparent() && edges.size() != pts.length) {
            // A style with every border set keeps every border on a polygon with more sides
            boolean all = edges.allSet();
            edges.resize(pts.length);
            if (all) edges.setAll();
        }
    }

    /**
     * Return the style of this Quad, which changes how this Quad (only) is drawn.
     */
    Style getStyle() {
        return style;
    }

    /**
     * Set the point used to decide the order in which this Quad is drawn.
     */
    void setCentre(Point3D p) {
        centroid = new Point3D(p);
    }

    /**
     * Draw this Quad only when its points run clockwise as drawn, as the outside of a solid
     * does where it faces the viewer. A face turned away is hidden by the faces in front of it.
     */
    void setOneSided() {
        oneSided = true;
    }

    /**
     * Return the point used to decide the order in which this Quad is drawn: the
     * point given to {@link #setCentre}, or else the mean of its points.
     */
    Point3D getReferencePoint() {
        // The mean is worked out once. After that, transform moves it with the points. With no
        // points every coordinate is NaN.
        if (centroid == null) {
            double x = 0, y = 0, z = 0;
            for (int i=0;i<points.length;i++) {
                x += points[i].getX();
                y += points[i].getY();
                z += points[i].getZ();
            }
            centroid = new Point3D(x / points.length, y / points.length, z / points.length);
        }
        return centroid;
    }

    /**
     * Lay the paint of this Quad across it as a gradient: the start of the paint is at
     * the Y value <code>startT</code> and its end at <code>endT</code>, at the X and Z
     * position where <code>axis</code> starts. NaN values mean no gradient.
     */
    void setGradient(float startT, float endT, GradientAxis axis) {
        // A value differs from itself only when it is NaN. So a NaN bound, or equal bounds, leaves
        // any earlier gradient as it was.
        if (startT == startT && endT == endT && startT != endT) {
            Point3D o = axis.getOrigin();
            // Both gradient points share the axis origin's X and Z, so the gradient runs along Y.
            gradientStart = new Point3D(o.getX(), startT, o.getZ());
            gradientEnd = new Point3D(o.getX(), endT, o.getZ());
            gradientStartT = startT;
            gradientEndT = endT;
        }
    }

    BoundingBox getBoundingBox(Output output) {
        // The box is kept until transform clears it.
        if (box == null) {
            box = new BoundingBox(points);
        }
        return box;
    }

    void transform(AffineTransform3D tx) {
        for (int i=0;i<points.length;i++) {
            points[i].transform(tx);
        }
        if (centroid != null) centroid.transform(tx);
        if (gradientStart != null) {
            gradientStart.transform(tx);
            gradientEnd.transform(tx);
        }
        // The cached box and plane describe the old positions, so they are dropped and rebuilt on
        // demand.
        box = null;
        plane = null;
    }

    RenderContext createContext() {
        if (plane == null) {
            // Try each later point until two edges are not parallel. For (0,0),(1,0),(2,0),(2,1),
            // point 2 gives a zero normal, and point 3 gives one along Z.
            for (int i=2;i<points.length && plane == null;i++) {
                GradientAxis n = GradientAxis.cross(new GradientAxis(points[0], points[1]), new GradientAxis(points[1], points[i]));
                if (n.getLength() > 1e-9) {
                    plane = new RenderContext(n, points[0]);
                }
            }
            // A line, or points all in a row, has no plane of its own, so a plane with normal (0,
            // 0, 1) at the reference point's Z is used.
            if (plane == null) {
                plane = new RenderContext(0, 0, 1, -getReferencePoint().getZ());
            }
        }
        return plane;
    }

    boolean isVisible() {
        return style.getVisible();
    }

    void draw(Output out, Graph g) {
        // && binds before ||. A positive area means the points run anticlockwise as drawn, so a
        // one-sided face is turned away and skipped.
        if (!isVisible() || oneSided && getArea() > 1e-9) return;
        int n = points.length;
        Paint paint = style.getPaint();
        // A line, or a polygon seen edge on with almost no area, is not filled. Its borders are
        // still drawn.
        if (n > 2 && paint != null && Math.abs(getArea()) > 1e-9) {
            // The gradient is laid across the Quad before it is shaded, so the shading applies to
            // the placed gradient.
            out.setPaint(shade(gradient(out.resolvePaint(paint))));
            out.fillPolygon(getName(), points, n);
        }
        Color line = style.getBorderColor();
        if (line != null) {
            out.setPaint(line);
            out.setLineStyle(style.getLineThickness(), style.getLineDash(), false);
            SuperBitSet edges = style.getBorders();
            // A line has a single edge. Going round to n would draw it a second time, from the
            // last point back to the first.
            for (int i=0;i<(n == 2 ? 1 : n);i++) {
                // Edges of zero length are skipped.
                if (edges.get(i) && !points[i].equals(points[(i+1)%n])) {
                    out.addSegment(getName(), points[i], points[(i+1)%n]);
                }
            }
        }
    }

    // The area of the polygon as drawn, ignoring Z: negative when its points run clockwise
    private double getArea() {
        double a = 0;
        for (int i=0;i<points.length;i++) {
            Point3D p = points[i], q = points[(i+1)%points.length];
            // Shoelace sum. For (0,0),(1,0),(1,1),(0,1) it totals 2, giving area 1. The sign is
            // positive because the points run anticlockwise with Y up.
            a += p.getX() * q.getY() - q.getX() * p.getY();
        }
        return a / 2;
    }

    // Turn a gradient paint into one laid between the gradient points of this Quad
    private Paint gradient(Paint paint) {
        // Without a gradient span, a multi-stop paint is drawn as its last colour alone.
        if (gradientStart == null || gradientStart.equals(gradientEnd)) {
            return paint instanceof MultiStopPaint ? ((MultiStopPaint)paint).getLastColor() : paint;
        }
        Point2D p1 = new Point2D.Double(gradientStart.getX(), gradientStart.getY());
        Point2D p2 = new Point2D.Double(gradientEnd.getX(), gradientEnd.getY());
        if (paint instanceof GradientPaint) {
            GradientPaint gp = (GradientPaint)paint;
            return new GradientPaint(p1, gp.getColor1(), p2, gp.getColor2());
        }
        if (paint instanceof MultiStopPaint) {
            // The stops are values on the same scale as the gradient's start and end
            MultiStopPaint mp = (MultiStopPaint)paint;
            double[] stops = mp.getStops();
            Color[] colors = mp.getColors();
            float[] fractions = new float[stops.length];
            for (int i=0;i<stops.length;i++) {
                // For a gradient from 0 to 10, stops 2, 5 and 12 give fractions 0.2, 0.5 and 1. A
                // stop of -3 gives 0.
                float f = (float)Math.max(0, Math.min(1, (stops[i] - gradientStartT) / (gradientEndT - gradientStartT)));
                // Fractions must increase, so a stop at the same place moves on a little
                fractions[i] = i > 0 && f <= fractions[i-1] ? Math.min(1, fractions[i-1] + 1e-6f) : f;
            }
            // The nudge can fail only where fractions reach 1, so checking the last pair covers
            // every pair. LinearGradientPaint needs two or more strictly increasing fractions.
            if (stops.length < 2 || fractions[stops.length-1] <= fractions[stops.length-2]) {
                return mp.getLastColor();
            }
            return new LinearGradientPaint(p1, p2, fractions, colors);
        }
        return paint;
    }


    // Faces that lean away from the viewer are drawn darker, those facing up lighter
    private Paint shade(Paint paint) {
        RenderContext c = createContext();
        // Tilting toward Y gives a positive s and tilting toward X a negative one. Values within
        // 0.001 of zero leave the paint unchanged.
        double s = 0.15 * Math.abs(c.getNy()) - 0.15 * Math.abs(c.getNx());
        if (Math.abs(s) < 0.001) return paint;
        return ShadablePaintFactory.getInstance(paint).getShaded((float)s, 0f, 1f);
    }

    GraphElement[] getChildren(RenderContext rc) {
        boolean front = false, back = false;
        for (int i=0;i<points.length;i++) {
            // Side 1 is in front of the plane, 2 is behind it, and 0 is on it. Points on the plane
            // count for neither side.
            int side = rc.sideOf(points[i]);
            front |= side == 1;
            back |= side == 2;
        }
        // A Quad with no point behind the plane goes wholly in front. This includes one lying in
        // the plane.
        if (!back) return new GraphElement[] { this, null };
        if (!front) return new GraphElement[] { null, this };
        return new GraphElement[] { split(rc, 1), split(rc, 2) };
    }

    // The part of this Quad on one side of the plane, or on it
    private Quad split(RenderContext rc, int keep) {
        java.util.List pts = new java.util.ArrayList();
        SuperBitSet edges = style.getBorders();
        // Each edge adds at most its start point and one crossing point.
        SuperBitSet kept = new SuperBitSet(points.length * 2);
        for (int i=0;i<points.length;i++) {
            Point3D p = points[i], q = points[(i+1)%points.length];
            int sp = rc.sideOf(p), sq = rc.sideOf(q);
            // Points on the plane are kept in both halves, so the halves meet along it.
            if (sp == keep || sp == 0) {
                if (edges.get(i)) kept.set(pts.size());
                pts.add(p);
            }
            // An edge is cut only when its ends lie strictly on opposite sides.
            if (sp != 0 && sq != 0 && sp != sq) {
                // The edge from the crossing point keeps its border only on the kept side
                if (sq == keep && edges.get(i)) kept.set(pts.size());
                pts.add(rc.intersect(p, q));
            }
        }
        kept.resize(pts.size());
        Style s = Style.copyUnlessShared(style);
        if (!s.isTransparent()) s.setBorders(kept);
        Quad quad = new Quad(getName(), (Point3D[])pts.toArray(new Point3D[0]), s);
        quad.setDepth(getDepth());
        // Both halves use the whole Quad's reference point, so they keep the whole Quad's drawing
        // order.
        quad.centroid = getReferencePoint();
        return quad;
    }
}
