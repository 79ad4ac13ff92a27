package org.galteza.graph2;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;

/**
 * A graph that draws its series against axes: an X axis along the bottom (or top),
 * a primary Y axis on the left and a secondary one on the right. The graph may be
 * given depth, so each series is drawn behind the one before it, and may be rotated,
 * for example by 90 degrees to draw horizontal bars.
 */
public class AxesGraph extends Graph {

    private final Axis[] axes = new Axis[5];
    private final List series = new ArrayList();
    private final List primary = new ArrayList();
    private double rotation;
    private double horizontalScale, verticalScale;
    private Paint backWallPaint;

    /**
     * Create a new, empty AxesGraph.
     */
    public AxesGraph() {
    }

    /**
     * Set the axis at a position: {@link Axis#BOTTOM}, {@link Axis#TOP}, {@link Axis#LEFT},
     * {@link Axis#RIGHT} or {@link Axis#ZAXIS}. An axis can be used at one position only.
     */
    public void setAxis(int position, Axis axis) {
        axis.attach(position);
        axis.markDefined();
        axes[position] = axis;
    }

    /**
     * Return the axis at the position, creating a numeric axis there if none was set.
     */
    Axis getAxis(int position) {
        if (axes[position] == null) {
            boolean fp = false;
            for (int i=0;i<series.size();i++) {
                Series s = (Series)series.get(i);
                fp |= (position == Axis.BOTTOM || position == Axis.TOP) ? s.isFloatingPointX() : s.isFloatingPointY();
            }
            axes[position] = fp ? NumericAxis.getFloatingPointAxis() : NumericAxis.getIntegerAxis();
            axes[position].attach(position);
        }
        return axes[position];
    }

    /**
     * Return the axis the X values of the series are measured against: the bottom axis,
     * or the top axis if only that was set.
     */
    Axis getXAxis() {
        return getAxis(axes[Axis.BOTTOM] == null && axes[Axis.TOP] != null ? Axis.TOP : Axis.BOTTOM);
    }

    /**
     * Add a series, measured against the left axis.
     */
    public void addSeries(Series s) {
        addSeries(s, true);
    }

    /**
     * Add a series, measured against the left axis if <code>primary</code> is true,
     * otherwise against the right axis.
     */
    public void addSeries(Series s, boolean primary) {
        series.add(s);
        this.primary.add(Boolean.valueOf(primary));
    }

    /**
     * Return the series with the specified name, including series within other series,
     * or null if there is none.
     */
    public Series getSeries(String name) {
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            if (s.getName().equals(name)) return s;
            Series f = s.findSeries(name);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Rotate the graph clockwise by 0, 90, 180 or 270 degrees. A rotation of 90
     * degrees draws the X axis down the left side, as for horizontal bars.
     */
    public void setRotation(double degrees) {
        rotation = degrees;
    }

    double getRotation() {
        return rotation;
    }

    /**
     * Give the graph depth: the back of the graph is moved to the right by this fraction
     * of the width of the graph. The default is 0, a flat graph.
     */
    public void setHorizontalScale(double scale) {
        horizontalScale = scale;
    }

    /**
     * Give the graph depth: the back of the graph is moved up by this fraction of the
     * height of the graph. The default is 0, a flat graph.
     */
    public void setVerticalScale(double scale) {
        verticalScale = scale;
    }

    /**
     * Set the paint of the wall behind the series, or null for none.
     */
    public void setBackWallPaint(Paint paint) {
        backWallPaint = paint;
    }

    Container layout(Output out) {
        prepare();
        Rectangle2D bounds = out.getBounds();
        Rectangle2D plot = bounds;
        Container root = null;
        // Labels are measured in points, so the plot area shrinks by as much as the
        // labels reach outside the bounds, and the graph is laid out again
        for (int pass=0;pass<4;pass++) {
            root = new Container();
            build(root, plot, out);
            BoundingBox bb = root.getBoundingBox(out);
            if (bb == null) break;
            double l = Math.max(0, bounds.getMinX() - bb.getMinX()), r = Math.max(0, bb.getMaxX() - bounds.getMaxX());
            double b = Math.max(0, bounds.getMinY() - bb.getMinY()), t = Math.max(0, bb.getMaxY() - bounds.getMaxY());
            if (l + r + b + t < 0.5) break;
            plot = new Rectangle2D.Double(plot.getX() + l, plot.getY() + b, Math.max(1, plot.getWidth() - l - r), Math.max(1, plot.getHeight() - b - t));
        }
        return root;
    }

    // Complete the series, attach them to their axes and give each its place
    private void prepare() {
        for (int i=0;i<axes.length;i++) {
            if (axes[i] != null) axes[i].getSeries().clear();
        }
        List categories = new ArrayList();
        Axis x = getXAxis();
        if (x instanceof BarAxis && ((BarAxis)x).getOrder() != null) {
            categories.addAll(((BarAxis)x).getOrder());
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            s.complete();
            s.attachAxes(this, ((Boolean)primary.get(i)).booleanValue() ? Axis.LEFT : Axis.RIGHT);
            if (s instanceof GeneralBarSeries) {
                for (Iterator j=((GeneralBarSeries)s).getLabels().iterator();j.hasNext();) {
                    Object c = j.next();
                    if (!categories.contains(c)) categories.add(c);
                }
            }
        }
        if (x instanceof BarAxis && ((BarAxis)x).getOrder() == null && !categories.isEmpty()) {
            ((BarAxis)x).setOrder(categories);
        }
        Map labelvals = new HashMap();
        double[] slots = new double[categories.size() * 2];
        for (int k=0;k<categories.size();k++) {
            labelvals.put(categories.get(k), new Double(k));
            slots[2*k] = k - 0.5;
            slots[2*k+1] = k + 0.5;
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            if (s instanceof GeneralBarSeries) {
                ((GeneralBarSeries)s).prepare();
                ((GeneralBarSeries)s).setLabels(categories);
                ((GeneralBarSeries)s).layoutBars(slots);
            }
            s.layoutSeries(labelvals, i);
        }
    }

    // The depth of one series along the Z axis
    private double getSlotDepth() {
        double d = 0;
        for (int i=0;i<series.size();i++) {
            d = Math.max(d, ((Series)series.get(i)).getMaxExtent());
        }
        return d > 0 ? d * 1.5 : 1;
    }

    private void build(Container root, Rectangle2D plot, Output out) {
        Axis x = getXAxis();
        Axis left = getAxis(Axis.LEFT);
        double slot = getSlotDepth();
        double zmax = Math.max(1, series.size()) * slot;
        Axis z = axes[Axis.ZAXIS];
        if (z != null) {
            zmax = Math.max(zmax, z.transform(z.getUpperPadding()));
        }
        double x0 = x.transform(x.getLowerPadding()), x1 = x.transform(x.getUpperPadding());
        TransformedGraph primaryGraph = transformed(root, plot, x, left, zmax);
        TransformedGraph secondaryGraph = axes[Axis.RIGHT] == null ? primaryGraph : transformed(root, plot, x, axes[Axis.RIGHT], zmax);

        if (backWallPaint != null) {
            double y0 = left.transform(left.getLowerPadding()), y1 = left.transform(left.getUpperPadding());
            primaryGraph.add(new Quad("wall.back", new Point3D(x0, y0, zmax), new Point3D(x0, y1, zmax), new Point3D(x1, y1, zmax), new Point3D(x1, y0, zmax), new Style(backWallPaint)));
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            boolean p = s.isPrimaryAxis();
            TransformedGraph tg = p ? primaryGraph : secondaryGraph;
            Axis y = p ? left : axes[Axis.RIGHT];
            double start = s.getOffset() * slot;
            s.drawSeries(tg, start, x, y);
            if (s instanceof GeneralBarSeries) {
                ((GeneralBarSeries)s).renderRanges(tg, start, s.getMaxExtent(), x, y, null);
            }
            s.addMarkers(tg, start, start + slot, x, y, null);
            s.renderLabels(start, tg, x, y);
        }
        for (int pos=0;pos<axes.length;pos++) {
            Axis a = axes[pos];
            if (a == null || !(a.isDefined() || a.hasData())) continue;
            Axis other = (pos == Axis.LEFT || pos == Axis.RIGHT || pos == Axis.ZAXIS) ? (pos == Axis.ZAXIS ? left : x) : left;
            TransformedGraph tg = pos == Axis.RIGHT ? secondaryGraph : pos == Axis.TOP && a != x ? transformed(root, plot, a, left, zmax) : primaryGraph;
            double depth = pos == Axis.ZAXIS ? x1 : 0;
            double breadth = pos == Axis.ZAXIS ? x0 : zmax;
            a.drawAxis(tg, other, depth, breadth, a.getLowerPadding(), a.getUpperPadding(), out, this);
        }
    }

    // A TransformedGraph that maps values on the X and Y axes, and depth, into the plot area
    private TransformedGraph transformed(Container root, Rectangle2D plot, Axis xaxis, Axis yaxis, double zmax) {
        double x0 = xaxis.transform(xaxis.getLowerPadding()), x1 = xaxis.transform(xaxis.getUpperPadding());
        double y0 = yaxis.transform(yaxis.getLowerPadding()), y1 = yaxis.transform(yaxis.getUpperPadding());
        if (!(x1 > x0)) x1 = x0 + 1;
        if (!(y1 > y0)) y1 = y0 + 1;
        double w = plot.getWidth(), h = plot.getHeight();
        double fw = w * (1 - horizontalScale), fh = h * (1 - verticalScale);
        double ax = 1 / (x1 - x0), cx = -x0 * ax, ay = 1 / (y1 - y0), cy = -y0 * ay;
        // The unit square is turned clockwise: u' = pu*u + pv*v + pc, v' = qu*u + qv*v + qc
        int r = ((int)Math.round(rotation / 90) % 4 + 4) % 4;
        double[][] turns = { { 1, 0, 0, 0, 1, 0 }, { 0, 1, 0, -1, 0, 1 }, { -1, 0, 1, 0, -1, 1 }, { 0, -1, 1, 1, 0, 0 } };
        double[] q = turns[r];
        AffineTransform3D t = new AffineTransform3D(
            fw * q[0] * ax, fw * q[1] * ay, w * horizontalScale / zmax, plot.getX() + fw * (q[0] * cx + q[1] * cy + q[2]),
            fh * q[3] * ax, fh * q[4] * ay, h * verticalScale / zmax, plot.getY() + fh * (q[3] * cx + q[4] * cy + q[5]),
            0, 0, Math.max(w, h) / zmax, 0);
        TransformedGraph tg = new TransformedGraph(root);
        tg.setTransform(t);
        return tg;
    }
}
