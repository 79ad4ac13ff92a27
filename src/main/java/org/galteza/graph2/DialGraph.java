package org.galteza.graph2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A dial graph: a round face with scales of labels round it and needles pointing from
 * its middle, like a gauge or a clock.
 * <p>Distances and widths are fractions of the radius of the face and angles are degrees
 * clockwise from the top.</p>
 */
public class DialGraph extends Graph {

    private Style style;
    private double sliceSize = 5;
    private final List labels = new ArrayList();
    private final List needles = new ArrayList();
    private final List markers = new ArrayList();

    /**
     * Create a new DialGraph with a white face outlined in black.
     */
    public DialGraph() {
        style = new Style(Color.white);
    }

    /**
     * Set the style the face of the dial is filled and outlined in.
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Set the number of degrees of arc drawn as one straight edge. The default is 5.
     */
    public void setSliceSize(double degrees) {
        sliceSize = degrees;
    }

    /**
     * Add a scale of labels: the values from <code>startValue</code> to <code>endValue</code>,
     * every <code>step</code>, at angles spread evenly from <code>startAngle</code> (for
     * <code>startValue</code>) to <code>endAngle</code> (for <code>endValue</code>), each
     * centred <code>distance</code> from the middle of the dial.
     * @param format the format of the values
     * @param rotate if true each label is turned with its angle, so its top faces out
     * @param style the style of the labels; its alignment is not used
     * @throws IllegalArgumentException if <code>step</code> does not lead from the start value to the end value
     */
    public void addLabels(double startAngle, double endAngle, double startValue, double endValue, double step, double distance, NumberFormat format, boolean rotate, TextStyle style) {
        // The ratio is the number of steps: 0 to 100 with a step of 10 gives 10. A negative ratio,
        // or NaN from 0 / 0, is rejected.
        if (!((endValue - startValue) / step >= 0)) {
            throw new IllegalArgumentException("step " + step);
        }
        labels.add(new Object[] { new double[] { startAngle, endAngle, startValue, endValue, step, distance }, format, Boolean.valueOf(rotate), style });
    }

    /**
     * Add a needle, pointing from the middle of the dial at <code>angle</code>. It runs from
     * <code>start</code> (which may be negative, behind the middle) through <code>waist</code>
     * to <code>end</code>, and is <code>startWidth</code>, <code>waistWidth</code> and
     * <code>endWidth</code> wide at those points. The needles are drawn in the order they are added.
     * @param arrow if true the needle ends in an arrow head, a triangle with its point at
     * <code>end</code>, twice <code>endWidth</code> across and as long
     * @param style the style the needle is filled and outlined in
     */
    public void addNeedle(double angle, double start, double waist, double end, double startWidth, double waistWidth, double endWidth, boolean arrow, Style style) {
        List p = new ArrayList();
        if (arrow) {
            // The point is at the end. The barbs lie 2 * endWidth back, endWidth to each side, and
            // the shaft stops where the head begins: an end of 0.9 with a width of 0.05 puts the
            // barbs and the shaft's end at 0.8.
            p.add(new double[] { end, 0 });
            p.add(new double[] { end - 2 * endWidth, endWidth });
            end -= 2 * endWidth;
        }
        p.add(new double[] { end, endWidth / 2 });
        p.add(new double[] { waist, waistWidth / 2 });
        p.add(new double[] { start, startWidth / 2 });
        // The other side, back to the end
        for (int i=p.size()-1;i>=(arrow ? 1 : 0);i--) {
            double[] q = (double[])p.get(i);
            p.add(new double[] { q[0], -q[1] });
        }
        // The points are along the needle, then across it; build turns them to the angle.
        needles.add(new Object[] { new Double(angle), p, style });
    }

    /**
     * Place a marker, a {@link Text} label or an {@link Image} on the dial,
     * <code>distance</code> from its middle (1 is on the edge) at <code>angle</code> degrees
     * clockwise from the top, aligned to that point as its own alignment says.
     */
    public void addMarker(AbstractMarker marker, double distance, double angle) {
        markers.add(new Object[] { marker, new double[] { distance, angle } });
    }

    Container layout(Output out) {
        Rectangle2D bounds = out.getBounds(), plot = bounds;
        Container root = null;
        // As in AxesGraph, up to four passes shrink the plot to fit what was drawn.
        for (int pass=0;pass<4 && plot != null;pass++) {
            root = new Container();
            TransformedGraph tg = new TransformedGraph(root);
            tg.setTransform(PieGraph.view(plot, 1, 1, 0));
            build(tg);
            plot = shrink(bounds, PieGraph.area(plot, 1, 1), root.getBoundingBox(out));
        }
        return root;
    }

    // Add the face, the labels, the needles and the markers, in graph space: a face of radius 1 round the origin
    private void build(TransformedGraph tg) {
        Point3D centre = new Point3D(0, 0, 0);
        // The face has radius 1, so a distance of 1 is on its edge.
        tg.add(new Wedge("graph.face", centre, 1, 1, 0, style, 0, 0, sliceSize, false, 0, 0));
        for (int i=0;i<labels.size();i++) {
            Object[] l = (Object[])labels.get(i);
            double[] v = (double[])l[0];
            // The 1e-9 makes a quotient such as 2.9999999999999996 count as 3 steps, so the end
            // value still gets its label. Equal start and end values give a single label.
            for (int j=0;j<=(int)Math.floor((v[3] - v[2]) / v[4] + 1e-9);j++) {
                double value = v[2] + j * v[4];
                // Equal start and end values put the label at the start angle instead of dividing
                // by zero. For 0 to 100 over -120 to 120 degrees, the value 25 sits at -60.
                double angle = v[3] == v[2] ? v[0] : v[0] + (value - v[2]) / (v[3] - v[2]) * (v[1] - v[0]);
                // The style is copied so that setting the alignment and rotation leaves the
                // caller's style unchanged.
                TextStyle ts = new TextStyle((TextStyle)l[3]);
                ts.setAlign(Align.CENTER + Align.MIDDLE);
                if (((Boolean)l[2]).booleanValue()) ts.setRotate(angle);
                String s;
                // NumberFormat is not thread-safe, so graphs that share one format across threads
                // take turns using it.
                synchronized (l[1]) {
                    s = ((NumberFormat)l[1]).format(value);
                }
                tg.add(new Text(s, Wedge.polarPoint(centre, angle, v[5], 0, false), ts));
            }
        }
        for (int i=0;i<needles.size();i++) {
            Object[] n = (Object[])needles.get(i);
            double a = ((Double)n[0]).doubleValue();
            List p = (List)n[1];
            Point3D[] pts = new Point3D[p.size()];
            for (int j=0;j<pts.length;j++) {
                double[] q = (double[])p.get(j);
                // Each needle lies a little in front of the face and of the needles before it
                pts[j] = new Point3D(Wedge.sinDeg(a) * q[0] - Wedge.negCosDeg(a) * q[1], -Wedge.negCosDeg(a) * q[0] - Wedge.sinDeg(a) * q[1], -0.01 * (i + 1));
            }
            tg.add(new Quad("graph.needle", pts, (Style)n[2]));
        }
        PieGraph.addMarkers(tg, markers, 0);
    }
}
