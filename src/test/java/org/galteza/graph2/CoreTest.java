/*
 * Checks core drawing by rendering graphs and inspecting the pixels by colour or the recorded text
 * positions. It also checks text padding, Style copying and equality, line-style change detection,
 * and hash codes against equals. Further tests draw graphs that have no axes and a graph turned by
 * 90 degrees.
 */
package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class CoreTest {

    /**
     * Two series over x 0 to 9 with a yellow back wall, so the plot area can be found as the
     * bounds of the yellow pixels.
     */
    static AxesGraph lineGraph() {
        AxesGraph g = new AxesGraph();
        NumericAxis x = NumericAxis.getIntegerAxis(), y = NumericAxis.getIntegerAxis();
        y.setLabel("Value", new TextStyle("Default", 12, Color.black));
        g.setAxis(Axis.BOTTOM, x);
        g.setAxis(Axis.LEFT, y);
        Color[] colors = { Color.red, Color.blue };
        for (int i=0;i<2;i++) {
            LineSeries s = new LineSeries("s" + i);
            // At j = 9 the red series is 81 and the blue one 35: red rises from 0 and blue falls
            // from 80.
            for (int j=0;j<10;j++) s.set(j, i == 0 ? j * j : 80 - 5 * j);
            Style st = new Style(colors[i]);
            st.setBorderColor(colors[i]);
            st.setLineThickness(2);
            s.setStyle(st);
            g.addSeries(s);
        }
        g.setBackWallPaint(Color.yellow);
        return g;
    }

    @Test
    public void lineGraphToPNG() throws Exception {
        BufferedImage img = Pictures.draw(lineGraph(), 400, 300);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        Rectangle plot = Pictures.bounds(img, Color.yellow);
        assertTrue(Pictures.count(img, plot, Color.red) > 100);
        assertTrue(Pictures.count(img, plot, Color.blue) > 100);
        // The red series rises to the right, the blue one falls: compare the left quarters of the plot
        Rectangle topLeft = new Rectangle(plot.x, plot.y, plot.width / 4, plot.height / 2);
        Rectangle bottomLeft = new Rectangle(plot.x, plot.y + plot.height / 2, plot.width / 4, plot.height / 2);
        assertTrue(Pictures.count(img, bottomLeft, Color.red) > Pictures.count(img, topLeft, Color.red));
        assertTrue(Pictures.count(img, topLeft, Color.blue) > Pictures.count(img, bottomLeft, Color.blue));
        // The background shows outside the plot area, where the axis labels are
        assertTrue(Pictures.count(img, new Rectangle(0, 0, plot.x, 300), Color.white) > 1000);
        assertEquals(0, Pictures.count(img, new Rectangle(0, 0, plot.x, 300), Color.yellow));
    }

    @Test
    public void drawingTwiceGivesTheSameLabels() throws Exception {
        AxesGraph g = lineGraph();
        // The same graph is recorded twice, so a layout change left behind by the first draw would
        // move the label in the second.
        Pictures.TextRecorder a = Pictures.record(g, 400, 300), b = Pictures.record(g, 400, 300);
        int i = a.texts.indexOf("Value");
        assertEquals(a.origins.get(i), b.origins.get(b.texts.indexOf("Value")));
    }

    @Test
    public void topPaddingIsAboveText() {
        TextStyle ts = new TextStyle("Default", 10, Color.black, Align.TOP + Align.LEFT);
        // With TOP alignment, the 10 points of padding must lie between the position and the text,
        // so the text starts 10 below the box's top edge at y 0.
        ts.setPaddingTop(10);
        Text t = new Text("x", ts);
        t.setPosition(new Point3D(0, 0, 0));
        ImageOutput out = new ImageOutput(100, 100, null);
        assertEquals(0, t.getBoundingBox(out).getMaxY(), 1e-9);
        assertEquals(-10, t.getAnchorPoint(out).getY() + t.measure(out)[3], 1e-9);
    }

    @Test
    public void styleFaults() {
        double[] dash = { 4, 2 };
        Style s = new Style(Color.red);
        s.setLineDash(dash);
        // Changing the caller's array afterwards must not reach the style, which still reports 4.
        dash[0] = -1;
        assertEquals(4, s.getLineDash()[0], 0);
        // A dash makes styles unequal in both directions, and a null paint differs from red.
        assertFalse(s.equals(new Style(Color.red)));
        assertFalse(new Style(Color.red).equals(s));
        assertFalse(new Style(Color.red).equals(new Style((Paint)null)));
    }

    @Test
    public void changedDashReachesOutput() {
        final int[] calls = new int[1];
        // Counts how often the line style is really applied to the output.
        ImageOutput out = new ImageOutput(10, 10, null) {
            void applyLineStyle(float width, float[] d, boolean reset) {
                calls[0]++;
                super.applyLineStyle(width, d, reset);
            }
        };
        double[] dash = { 4, 2 };
        out.setLineStyle(1, dash, false);
        // The same array is changed in place, so the second call must still be seen as a new dash
        // and applied: 2 calls.
        dash[0] = 8;
        out.setLineStyle(1, dash, false);
        assertEquals(2, calls[0]);
    }

    @Test
    public void hashCodesFollowEquals() {
        // Pairs differing in one value, or with equal halves such as (1,1) and (2,2), must hash
        // apart.
        assertNotEquals(new DoublePair(1, 2).hashCode(), new DoublePair(1, 3).hashCode());
        assertNotEquals(new DoublePair(1, 1).hashCode(), new DoublePair(2, 2).hashCode());
        // 0.0 == -0.0, so the two pairs are equal and one finds the other as a key
        Map bubbles = new HashMap();
        bubbles.put(new DoublePair(0.0, 1), "a");
        assertEquals("a", bubbles.get(new DoublePair(-0.0, 1)));
        Set planes = new HashSet();
        // These contexts differ only by 0.00001 and count as equal, so their hash codes must match
        // and the set keeps one.
        planes.add(new RenderContext(0, 0, 1, 5));
        planes.add(new RenderContext(0, 0, 1, 5.00001));
        assertEquals(1, planes.size());
    }

    /**
     * The timeout fails the test if drawing without axis values never ends.
     */
    @Test(timeout = 20000)
    public void axesWithoutValuesDraw() throws Exception {
        AxesGraph g = new AxesGraph();
        g.addSeries(Pictures.line("r", Color.red, 0, 1, 1, 3), false);
        assertTrue(Pictures.count(Pictures.draw(g, 200, 150), Color.red) > 50);
        // A graph with no series and no axes must draw without failing.
        Pictures.draw(new AxesGraph(), 200, 150);
    }

    @Test
    public void turnedGraphPutsLabelsBesideTheirAxes() throws Exception {
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.BOTTOM, new BarAxis(new String[] { "alpha", "beta" }));
        NumericAxis y = NumericAxis.getIntegerAxis();
        y.setLabel("Value", new TextStyle("Default", 12, Color.black));
        g.setAxis(Axis.LEFT, y);
        BarSeries b = new BarSeries("b");
        b.set("alpha", 3);
        b.set("beta", 7);
        g.addSeries(b);
        // Turning by 90 degrees moves the category axis to the left and the value axis to the top.
        g.setRotation(90);
        g.setBackWallPaint(Color.yellow);
        Pictures.TextRecorder r = Pictures.record(g, 400, 300);
        Rectangle plot = Pictures.bounds(Pictures.read(r), Color.yellow);
        // The categories run down the left side, left of the plot; the values along the top
        double[] box = r.measureText("alpha", "default", 10, null);
        // The right edge of "alpha", its origin plus the measured width, must not pass the left of
        // the plot.
        assertTrue(r.origins.get(r.texts.indexOf("alpha")).getX() + box[2] <= plot.x);
        // 300 minus the recorded y gives the image row; the "7" label must lie above the plot.
        assertTrue(300 - r.origins.get(r.texts.indexOf("7")).getY() < plot.y);
        // The title of the value axis lies across the top
        assertEquals(0, r.matrices.get(r.texts.indexOf("Value"))[1], 1e-9);
    }
}
