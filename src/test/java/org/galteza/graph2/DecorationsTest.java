/*
 * Checks where decorations land on an AxesGraph: markers, images, text labels and the resolving of
 * their overlaps and leaders, boxes, lines, stripes, the key, and SVG metadata. Most tests draw a
 * graph with integer axes and a yellow back wall, then find the plot area as the bounds of the
 * yellow pixels. They compare where a coloured shape or a recorded text lands with the pixel that
 * at() computes for the values.
 */
package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class DecorationsTest {

    static AxesGraph graph() {
        // One gray line from (0,0) to (10,10), a colour apart from the ones the tests search for.
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.BOTTOM, NumericAxis.getIntegerAxis());
        g.setAxis(Axis.LEFT, NumericAxis.getIntegerAxis());
        LineSeries s = new LineSeries("s");
        s.set(0, 0);
        s.set(10, 10);
        Style st = new Style(Color.gray);
        st.setBorderColor(Color.gray);
        s.setStyle(st);
        g.addSeries(s);
        g.setBackWallPaint(Color.yellow);
        return g;
    }

    // The pixel where the values fall, in the plot area shown by the yellow wall
    static double[] at(AxesGraph g, Rectangle plot, double vx, double vy) {
        Axis x = g.getXAxis(), y = g.getAxis(Axis.LEFT);
        // Linear map from the axis's padded range: with padding 0 to 10, value 3 gives 0.3, so x
        // is plot.x plus 0.3 of the width.
        double fx = (vx - x.getLowerPadding()) / (x.getUpperPadding() - x.getLowerPadding());
        double fy = (vy - y.getLowerPadding()) / (y.getUpperPadding() - y.getLowerPadding());
        // Image rows grow downward, so y is flipped: value 7 gives fy 0.7 and lands 0.3 of the
        // height below the top.
        return new double[] { plot.x + fx * plot.width, plot.y + (1 - fy) * plot.height };
    }

    // A square 10 points wide at scale 1, centred on its position
    static Marker square(Color c) {
        return new Marker("sq", "0 0 10 10 re f", 1, new Point3D(0, 0, 0), new Style(c), new double[] { 0, -10, 10, 0 });
    }

    /**
     * Only the width is checked for size, with 2 pixels of slack for antialiasing.
     */
    static void assertCentre(double[] p, Rectangle r, double size) {
        assertEquals(p[0], r.getCenterX(), 2);
        assertEquals(p[1], r.getCenterY(), 2);
        assertEquals(size, r.width, 2);
    }

    @Test
    public void marker() throws Exception {
        AxesGraph g = graph();
        g.addMarker(square(Color.red), 3, 7);
        BufferedImage img = Pictures.draw(g, 400, 300);
        assertCentre(at(g, Pictures.bounds(img, Color.yellow), 3, 7), Pictures.bounds(img, Color.red), 10);
    }

    @Test
    public void image() throws Exception {
        // A solid green 8 by 8 image, so at scale 1 its drawn bounds should be 8 wide and centred
        // on (6,4).
        BufferedImage green = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = green.createGraphics();
        gr.setColor(Color.green);
        gr.fillRect(0, 0, 8, 8);
        AxesGraph g = graph();
        g.addMarker(new Image(green), 6, 4);
        BufferedImage img = Pictures.draw(g, 400, 300);
        assertCentre(at(g, Pictures.bounds(img, Color.yellow), 6, 4), Pictures.bounds(img, Color.green), 8);
    }

    @Test
    public void label() throws Exception {
        AxesGraph g = graph();
        // LEFT and BOTTOM alignment start the text at the point's x, just above its y.
        g.addMarker(new Text("Hi", new TextStyle("Default", 12, Color.black, Align.LEFT + Align.BOTTOM)), 2, 8);
        Pictures.TextRecorder out = Pictures.record(g, 400, 300);
        double[] p = at(g, Pictures.bounds(Pictures.read(out), Color.yellow), 2, 8);
        Point3D o = out.origins.get(out.texts.indexOf("Hi"));
        assertEquals(p[0], o.getX(), 1.5);
        // The baseline is above the point by the descent
        assertTrue(300 - o.getY() < p[1] && 300 - o.getY() > p[1] - 5);
    }

    @Test
    public void overlappingLabelsTurnApart() throws Exception {
        AxesGraph g = graph();
        // Two equal centred labels on the same point overlap completely and must be moved apart.
        TextStyle ts = new TextStyle("Default", 12, Color.black, Align.CENTER + Align.MIDDLE);
        g.addMarker(new Text("aaaa", ts), 5, 5);
        g.addMarker(new Text("bbbb", ts), 5, 5);
        Pictures.TextRecorder out = Pictures.record(g, 400, 300);
        double x = at(g, Pictures.bounds(Pictures.read(out), Color.yellow), 5, 5)[0];
        double w = new Text("bbbb", ts).measure(out)[2];
        double a = out.origins.get(out.texts.indexOf("aaaa")).getX(), b = out.origins.get(out.texts.indexOf("bbbb")).getX();
        // After resolving, "aaaa" starts at or right of the point and "bbbb" ends at or left of
        // it, each within 1.5 pixels.
        assertTrue(a >= x - 1.5 && b + w <= x + 1.5);
    }

    /**
     * The timeout fails the test if resolving the overlaps never finishes.
     */
    @Test(timeout=10000)
    public void labelTurnedOnAnotherLabelsPointIsDrawn() throws Exception {
        // The turned label's edge runs through the point of the first: a leader of no length
        AxesGraph g = graph();
        g.addMarker(new Text("aaaa", new TextStyle("Default", 12, Color.black, Align.CENTER + Align.MIDDLE)), 4, 6);
        g.addMarker(new Text("bbbb", new TextStyle("Default", 12, Color.black, Align.CENTER + Align.MIDDLE)), 3, 5);
        TextStyle turned = new TextStyle("Default", 12, Color.black, Align.CENTER + Align.BOTTOM);
        turned.setRotate(45);
        g.addMarker(new Text("cccc", turned), 4, 6);
        assertTrue(Pictures.record(g, 400, 300).texts.contains("cccc"));
    }

    @Test
    public void nudgedLabelsCanBeRestored() {
        Text[] t = new Text[2];
        for (int i=0;i<2;i++) {
            TextStyle ts = new TextStyle("Default", 10, Color.black, Align.CENTER + Align.MIDDLE);
            // Rotations of 85 and 95 degrees with the same position and end point make the two
            // labels overlap.
            ts.setRotate(85 + 10 * i);
            t[i] = new Text("label", ts);
            t[i].setPosition(new Point3D(50, 50, 0));
            t[i].setEndPoint(new Point3D(50, 50, 0));
        }
        new MarkerOverlapResolver().resolveOverlaps(new ImageOutput(100, 100, null), java.util.Arrays.asList(t));
        // The resolver must have moved the first label more than 5 points vertically, so the
        // restore below is tested against a real change.
        assertTrue(Math.abs(t[0].getPosition().getY() - 50) > 5);
        t[0].restorePosition();
        assertEquals(50, t[0].getPosition().getY(), 1e-9);
    }

    // A label at (x, y) with a leader from (ex, ey)
    static Text leader(double ex, double ey, double x, double y) {
        // Setting the end point apart from the position gives the label a leader back to its
        // marker.
        Text t = new Text("label", new TextStyle("Default", 12, Color.black, Align.CENTER + Align.TOP));
        t.setPosition(new Point3D(x, y, 0));
        t.setEndPoint(new Point3D(ex, ey, 0));
        return t;
    }

    @Test(timeout=10000)
    public void labelJustPast180CrossedByALeaderIsTurnedOnce() {
        // Labels at 33, 180.3 and 262 degrees round their points: none between 90 and 180, and the
        // leader of the last crosses the box of the one just past 180
        Text[] t = { leader(300, 300, 310, 310), leader(100, 100, 99.9, 80), leader(140, 76, 20, 60) };
        new MarkerOverlapResolver().resolveOverlaps(new ImageOutput(400, 400, null), java.util.Arrays.asList(t));
        // Like the labels past 180, it is turned to the left of its point
        assertTrue(Align.isRight(t[1].getAlign()));
    }

    @Test
    public void leaderLengthFollowsTheMarker() {
        // From (0,0) to (3,4) the leader is 5; moving the label to (6,8) makes it 10.
        Text t = leader(0, 0, 3, 4);
        assertEquals(5, t.getLeaderLength(), 1e-9);
        t.setPosition(new Point3D(6, 8, 0));
        assertEquals(10, t.getLeaderLength(), 1e-9);
        // An end point of (6,0) leaves a straight drop of 8 to (6,8).
        t.setEndPoint(new Point3D(6, 0, 0));
        assertEquals(8, t.getLeaderLength(), 1e-9);
        // Scaling by 2 moves both ends, doubling 8 to 16.
        t.transform(new org.galteza.util.AffineTransform3D(2, 0, 0, 2, 0, 0));
        assertEquals(16, t.getLeaderLength(), 1e-9);
    }

    @Test
    public void boxAndLine() throws Exception {
        AxesGraph g = graph();
        // The box spans x 2 to 4 and y 2 to 6; because y is flipped, (2,6) maps to its top left
        // pixel and (4,2) to its bottom right.
        g.addBox(null, 2, 2, 4, 6, new Style(Color.green));
        Style line = new Style((Paint)null);
        line.setBorderColor(Color.blue);
        // With NaN for both y values the line covers the whole height of the plot, as the checks
        // below require.
        g.addLine(null, 7, Double.NaN, 7, Double.NaN, line);
        BufferedImage img = Pictures.draw(g, 400, 300);
        Rectangle plot = Pictures.bounds(img, Color.yellow), box = Pictures.bounds(img, Color.green), blue = Pictures.bounds(img, Color.blue);
        double[] a = at(g, plot, 2, 6), b = at(g, plot, 4, 2);
        assertEquals(a[0], box.x, 2);
        assertEquals(a[1], box.y, 2);
        assertEquals(b[0], box.getMaxX(), 2);
        assertEquals(b[1], box.getMaxY(), 2);
        // The line runs up the whole plot area at x = 7
        assertEquals(at(g, plot, 7, 0)[0], blue.getCenterX(), 1.5);
        assertEquals(plot.height, blue.height, 3);
    }

    @Test
    public void stripesAcrossTheLeftAxis() throws Exception {
        AxesGraph g = graph();
        // The plot area is found before the stripes are added, since the stripes may cover the
        // yellow wall.
        Rectangle plot = Pictures.bounds(Pictures.draw(g, 400, 300), Color.yellow);
        StripedPaint sp = new StripedPaint();
        sp.setFillPaint(new Paint[] { Color.green, Color.magenta });
        sp.setAxis(Axis.LEFT);
        g.addStripes(sp);
        BufferedImage img = Pictures.draw(g, 400, 300);
        Rectangle r = Pictures.bounds(img, Color.green).union(Pictures.bounds(img, Color.magenta));
        assertEquals(plot.x, r.x, 2);
        assertEquals(plot.getMaxX(), r.getMaxX(), 2);
        assertEquals(plot.y, r.y, 2);
        assertEquals(plot.getMaxY(), r.getMaxY(), 2);
        // Going down the right of the plot, the colours alternate
        int changes = 0;
        boolean last = false;
        for (int y=r.y;y<r.getMaxY();y++) {
            // Scans one column at nine tenths of the width, skipping any pixel that is neither
            // stripe colour.
            int rgb = img.getRGB(r.x + r.width * 9 / 10, y);
            if (Pictures.near(rgb, Color.green) || Pictures.near(rgb, Color.magenta)) {
                boolean green = Pictures.near(rgb, Color.green);
                if (y > r.y && green != last) changes++;
                last = green;
            }
        }
        // At least 3 changes mean at least 4 bands down the plot.
        assertTrue(changes >= 3);
    }

    @Test
    public void key() throws Exception {
        AxesGraph g = graph();
        g.setKey(new TextStyle("Default", 10, Color.black));
        g.addKeyItem("s", square(Color.red), 0);
        Pictures.TextRecorder out = Pictures.record(g, 400, 300);
        BufferedImage img = Pictures.read(out);
        // Beside the plot area, on the right: the marker, then the name of the series
        Rectangle plot = Pictures.bounds(img, Color.yellow), red = Pictures.bounds(img, Color.red);
        Point3D o = out.origins.get(out.texts.indexOf("s"));
        // Left to right: plot, then the red marker, then the series name, all within the 400-pixel
        // width.
        assertTrue(plot.getMaxX() < red.x && red.getMaxX() < o.getX() && o.getX() < 400);
        assertEquals(10, red.width, 1);
        // Unplaced, the key is centred on the middle row of the 300-pixel image.
        assertEquals(150, red.getCenterY(), 2);
        // Placed: its top left corner at (20, 20), and the plot area takes the whole width
        g.setKeyPosition(20, 20);
        out = Pictures.record(g, 400, 300);
        o = out.origins.get(out.texts.indexOf("s"));
        assertEquals(20 + 4 + 10 + 5, o.getX(), 0.5);
        // A placed key no longer takes width beside the plot, so the plot grows by more than 20.
        assertTrue(Pictures.bounds(Pictures.read(out), Color.yellow).getMaxX() > plot.getMaxX() + 20);
    }

    @Test
    public void metadataIsEscaped() throws Exception {
        AxesGraph g = graph();
        g.setMetaData("Title", "A & B <C>");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed to look the title up by its Dublin Core namespace.
        f.setNamespaceAware(true);
        String title = f.newDocumentBuilder().parse(new ByteArrayInputStream(svg(g).getBytes("UTF-8")))
            .getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title").item(0).getTextContent();
        // The ampersand and angle brackets must come back unchanged after the SVG is parsed.
        assertEquals("A & B <C>", title);
    }

    @Test
    public void metadataDateHasTheOffsetOfItsZone() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            AxesGraph g = graph();
            g.setMetaData("Title", "T");
            // Takes the single-quoted value of the dc:date attribute out of the SVG.
            String date = svg(g).replaceAll("(?s).*dc:date='([^']*)'.*", "$1");
            // Kolkata is 5 hours 30 minutes ahead of UTC, which is 19800 seconds.
            assertEquals(19800, java.time.OffsetDateTime.parse(date).getOffset().getTotalSeconds());
        } finally {
            // Restores the default zone so later tests are not affected.
            java.util.TimeZone.setDefault(zone);
        }
    }

    static String svg(AxesGraph g) throws Exception {
        // Draws the graph at 400 by 300 on white and returns the SVG text.
        SVGOutput out = new SVGOutput(400, 300, Color.white);
        g.draw(out);
        StringWriter w = new StringWriter();
        out.writeSVG(w, true);
        return w.toString();
    }
}
