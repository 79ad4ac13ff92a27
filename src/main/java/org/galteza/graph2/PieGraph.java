package org.galteza.graph2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;

/**
 * A pie graph. Each slice is set with a key, which labels it, and a value; the slices go
 * clockwise from the top in the order they were first set. The pie may be given depth, so
 * it is drawn as a disc seen from above at an angle, a hole in the middle (a doughnut), and
 * its smallest slices may be gathered into one.
 * <p>Distances are fractions of the radius of the pie and angles are degrees clockwise
 * from the top.</p>
 */
public class PieGraph extends Graph {

    /** The colours of the slices that were given no style, in turn */
    private static final Color[] COLORS = {
        new Color(0xE04040), new Color(0x4060D0), new Color(0x40B040), new Color(0xF0C030),
        new Color(0x9050C0), new Color(0x40C0C0), new Color(0xF08030), new Color(0xA0A0A0) };

    /** How far a pie with depth is tilted back from facing the viewer, in degrees */
    private static final double TILT = 60;

    /**
     * Keys keep the order they were first set in, so a slice set again keeps its place and colour.
     */
    private final Map slices = new LinkedHashMap();
    private final Map styles = new HashMap();
    private final List markers = new ArrayList();
    private double depth, sliceSize = 5, otherPercent, doughnut;
    private String otherName;
    private TextStyle labelStyle = new TextStyle("Default", 10, Style.blackColor);

    /**
     * Create a new, empty PieGraph.
     */
    public PieGraph() {
    }

    /**
     * Set the value of the slice with this key. A key set again keeps its place.
     */
    public void set(String key, double value) {
        set(key, value, 0);
    }

    /**
     * Set the value of the slice with this key, and move the slice out from the middle of
     * the pie by <code>extend</code>, a fraction of the radius. A key set again keeps its place.
     */
    public void set(String key, double value, double extend) {
        // Each value is {value, extend}.
        slices.put(key, new double[] { value, extend });
    }

    /**
     * Set the style the slice with this key is filled and outlined in. A slice with no style
     * takes the next of eight colours, outlined in black.
     */
    public void setStyle(String key, Style style) {
        styles.put(key, style);
    }

    /**
     * Set the style of the labels naming the slices. The default is the 10 point "Default" font in black.
     */
    public void setLabelStyle(TextStyle style) {
        labelStyle = style;
    }

    /**
     * Give the pie depth: its thickness as a fraction of its radius. A pie with depth is seen from
     * above at an angle. The default is 0, a flat pie.
     */
    public void setDepth(double depth) {
        this.depth = depth;
    }

    /**
     * Set the number of degrees of arc drawn as one straight edge. The default is 5.
     */
    public void setSliceSize(double degrees) {
        sliceSize = degrees;
    }

    /**
     * Gather the slices smaller than <code>percent</code> percent of the whole into one slice,
     * last, with the key <code>name</code>. The default is 0, which gathers none.
     */
    public void setOther(String name, double percent) {
        otherName = name;
        otherPercent = percent;
    }

    /**
     * Cut a hole in the middle of the pie, its radius <code>percent</code> percent of the
     * radius of the pie. The default is 0, no hole.
     */
    public void setDoughnut(double percent) {
        doughnut = percent;
    }

    /**
     * Place a marker, a {@link Text} label or an {@link Image} on the top of the pie,
     * <code>distance</code> from its middle (1 is on the edge) at <code>angle</code> degrees
     * clockwise from the top, aligned to that point as its own alignment says.
     */
    public void addMarker(AbstractMarker marker, double distance, double angle) {
        markers.add(new Object[] { marker, new double[] { distance, angle } });
    }

    Container layout(Output out) {
        // The slices to draw, as keys and their values, extends and colours (the order they were set
        // in), with the small ones gathered last
        List keys = new ArrayList(), values = new ArrayList();
        double total = 0, other = 0, reach = 1, n = 0;
        for (Iterator i=slices.values().iterator();i.hasNext();) {
            // Negative values count as 0 in the total.
            total += Math.max(0, ((double[])i.next())[0]);
        }
        for (Iterator i=slices.entrySet().iterator();i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            double[] v = (double[])e.getValue();
            // Compared without division. For example, a total of 200 at 5 percent gathers values
            // under 10. Negative values are gathered too but add 0.
            if (v[0] * 100 < otherPercent * total) {
                other += Math.max(0, v[0]);
            } else {
                keys.add(e.getKey());
                // n is the place in set order, so a slice keeps its colour however many earlier
                // slices were gathered.
                values.add(new double[] { v[0], v[1], n });
                // reach is at least 1 and covers the furthest extended slice.
                reach = Math.max(reach, 1 + v[1]);
            }
            n++;
        }
        // The gathered slice is added only if it has a positive sum. Its colour comes from the
        // place after every set slice.
        if (other > 0) {
            keys.add(otherName);
            values.add(new double[] { other, 0, n });
        }
        double tilt = depth > 0 ? TILT : 0;
        // ry is the half-height as drawn: the tilted circle plus half the depth seen at the tilt.
        // Both are 0 and reach when flat.
        double rx = reach, ry = reach * -Wedge.negCosDeg(tilt) + depth / 2 * Wedge.sinDeg(tilt);
        Rectangle2D bounds = out.getBounds(), plot = bounds;
        Container root = null;
        // At most four passes. Each shrinks the plot by what overhung the bounds, and the loop
        // stops early once shrink returns null.
        for (int pass=0;pass<4 && plot != null;pass++) {
            root = new Container();
            TransformedGraph tg = new TransformedGraph(root);
            tg.setTransform(view(plot, rx, ry, tilt));
            build(tg, out, keys, values, total);
            // The overhang is taken from area(), the part of the plot the circle really uses.
            plot = shrink(bounds, area(plot, rx, ry), root.getBoundingBox(out));
        }
        return root;
    }

    // Add the slices, their labels and the markers, in graph space: a pie of radius 1 round the origin
    private void build(TransformedGraph tg, Output out, List keys, List values, double total) {
        Point3D centre = new Point3D(0, 0, 0);
        List labels = new ArrayList();
        double angle = 0;
        for (int i=0;i<keys.size();i++) {
            double[] v = (double[])values.get(i);
            // A zero total gives NaN, and NaN, zero and negative sweeps are all skipped by the
            // next line.
            double sweep = v[0] / total * 360;
            if (!(sweep > 0)) continue;
            double mid = angle + sweep / 2;
            Point3D origin = Wedge.polarPoint(centre, mid, v[1], 0, false);
            String key = (String)keys.get(i);
            Style style = (Style)styles.get(key);
            // Unstyled slices cycle through the eight colours by their place in set order.
            if (style == null) style = new Style(COLORS[(int)v[2] % COLORS.length]);
            tg.add(new Wedge("graph.series." + key, origin, 1, 1, depth, style, angle, angle + sweep, sliceSize, false, doughnut, 0));
            if (labelStyle != null && key != null) {
                // The label is out from the top edge of the slice; in front, out from its bottom edge
                double s = Wedge.sinDeg(mid), c = -Wedge.negCosDeg(mid);
                Text t = new Text(key, labelStyle);
                // Within 0.01 of the top or bottom the label is centred. Past 0.7 it sits above or
                // below the pie.
                t.setAlign((s > 0.01 ? Align.LEFT : s < -0.01 ? Align.RIGHT : Align.CENTER) + (c > 0.7 ? Align.BOTTOM : c < -0.7 ? Align.TOP : Align.MIDDLE));
                // Labels sit 1.15 radii out. Those in front (c < 0) are level with the bottom
                // face, the rest with the top face.
                t.setPosition(Wedge.polarPoint(origin, mid, 1.15, c < 0 ? -depth / 2 : depth / 2, false));
                // The end point is on the rim of the top face.
                t.setEndPoint(Wedge.polarPoint(origin, mid, 1, depth / 2, false));
                tg.add(t);
                labels.add(t);
            }
            angle += sweep;
        }
        // Markers sit on the top face. Only the labels below are moved apart.
        addMarkers(tg, markers, depth / 2);
        new MarkerOverlapResolver().resolveOverlaps(out, labels);
    }

    /**
     * The transform from graph space, where the graph is a circle round the origin in the X-Y
     * plane reaching <code>rx</code> across and <code>ry</code> up and down as drawn, into the
     * middle of the plot area, tilted back <code>tilt</code> degrees about the X axis.
     */
    static AffineTransform3D view(Rectangle2D plot, double rx, double ry, double tilt) {
        // Half the smaller fit. For example, a 400 by 300 plot with rx 1 and ry 0.75 gives s =
        // 200.
        double s = Math.min(plot.getWidth() / rx, plot.getHeight() / ry) / 2;
        return new AffineTransform3D(
            s, 0, 0, plot.getCenterX(),
            0, s * -Wedge.negCosDeg(tilt), -s * Wedge.sinDeg(tilt), plot.getCenterY(),
            0, s * Wedge.sinDeg(tilt), s * -Wedge.negCosDeg(tilt), 0);
    }

    /**
     * The part of the plot area that {@link #view} draws the circle in.
     */
    static Rectangle2D area(Rectangle2D plot, double rx, double ry) {
        double s = Math.min(plot.getWidth() / rx, plot.getHeight() / ry) / 2;
        return new Rectangle2D.Double(plot.getCenterX() - s * rx, plot.getCenterY() - s * ry, 2 * s * rx, 2 * s * ry);
    }

    /**
     * Place the markers, each an array of the marker and its distance and angle, at the height
     * <code>height</code> above the X-Y plane of graph space.
     */
    static void addMarkers(TransformedGraph tg, List markers, double height) {
        for (int i=0;i<markers.size();i++) {
            AbstractMarker m = (AbstractMarker)((Object[])markers.get(i))[0];
            double[] v = (double[])((Object[])markers.get(i))[1];
            // The angle is v[1] and the distance is v[0], the reverse of their order in the array.
            m.setPosition(Wedge.polarPoint(new Point3D(0, 0, 0), v[1], v[0], height, false));
            tg.add(m);
        }
    }
}
