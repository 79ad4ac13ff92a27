package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class AxesTest {

    /**
     * Tests change the JVM default zone. It is saved here and restored after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static Pictures.TextRecorder draw(AxesGraph g) {
        return Pictures.record(g, 400, 300);
    }

    /** A graph of one line from (x0, y0) to (x1, y1) with the axis at the position */
    private static AxesGraph line(int pos, Axis a, double x0, double y0, double x1, double y1) {
        AxesGraph g = new AxesGraph();
        g.setAxis(pos, a);
        g.addSeries(Pictures.line("s", Color.red, x0, y0, x1, y1));
        return g;
    }

    private static void zone(String tz) {
        TimeZone.setDefault(TimeZone.getTimeZone(tz));
    }

    /** The labels longer than 2 characters, with the DateAxis at the bottom from one date to another */
    private static List<String> dateLabels(DateAxis d, String from, String to) {
        List<String> l = new ArrayList<String>();
        // The line runs from Y 1 to Y 2 along the dates. Texts of up to 2 characters are dropped,
        // which leaves the date labels.
        for (String t : draw(line(Axis.BOTTOM, d, DateAxis.toDouble(d.parse(from)), 1, DateAxis.toDouble(d.parse(to)), 2)).texts)
            if (t.length() > 2) l.add(t);
        return l;
    }

    @Test
    public void dateAxisTicksDailyInItsFormat() throws Exception {
        // "2020-01-01Z" is not in the axis' format, so DateParser reads it
        zone("UTC");
        DateAxis d = new DateAxis(new SimpleDateFormat("yyyy/MM/dd"));
        List<String> want = new ArrayList<String>();
        // One label a day from 01 to 11 inclusive: 11 labels.
        for (int i=1;i<=11;i++) want.add(String.format("2020/01/%02d", i));
        assertEquals(want, dateLabels(d, "2020-01-01Z", "2020/01/11"));
    }

    @Test
    public void logAxisLabelsPowersEvenlySpaced() {
        LogAxis a = new LogAxis(NumericAxis.getIntegerAxis());
        Pictures.TextRecorder r = draw(line(Axis.LEFT, a, 0, 10, 1, 10000));
        // The four powers must follow one another in the recorded texts, starting where 10 is.
        int i = r.texts.indexOf(a.format(10));
        assertEquals(Arrays.asList(a.format(10), a.format(100), a.format(1000), a.format(10000)), r.texts.subList(i, i+4));
        double step = r.origins.get(i+1).getY() - r.origins.get(i).getY();
        // A step over 20 pixels keeps the equal-spacing check from passing on labels drawn on top
        // of one another.
        assertTrue(step > 20);
        for (int j=1;j<4;j++) assertEquals(step, r.origins.get(i+j).getY() - r.origins.get(i+j-1).getY(), 0.5);
    }

    private static List<String> barLabels(BarAxis b) {
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.BOTTOM, b);
        BarSeries s = new BarSeries("s");
        s.set("a", 3);
        s.set("b", 5);
        s.set("c", 2);
        g.addSeries(s);
        List<String> l = new ArrayList<String>();
        for (String t : draw(g).texts)
            if (!t.matches("\\d")) l.add(t);
        return l;
    }

    @Test
    public void barAxisLabelsCategories() {
        assertEquals(Arrays.asList("a", "b", "c"), barLabels(new BarAxis()));
    }

    @Test
    public void zAxisLabelsLineUpWithSeriesSlots() throws Exception {
        AxesGraph g = new AxesGraph();
        ZAxis z = new ZAxis();
        z.setLabel("depth", new TextStyle("Default", 10, Color.black));
        g.setAxis(Axis.ZAXIS, z);
        g.setHorizontalScale(0.3);
        Color[] c = { Color.red, Color.blue };
        String[] names = { "front", "back" };
        for (int i=0;i<2;i++) {
            BarSeries s = new BarSeries(names[i]);
            s.set("a", 300);
            s.setStyle(new Style(c[i]));
            g.addSeries(s);
        }
        // The first drawing is discarded; only the second is checked.
        draw(g);
        // Drawn again, the graph still has one bucket a series
        Pictures.TextRecorder r = draw(g);
        BufferedImage img = Pictures.read(r);
        // A series slot moves the bars right by this much; a ZAxis bucket must move its label as far
        double slot = Pictures.bounds(img, Color.blue).getMaxX() - Pictures.bounds(img, Color.red).getMaxX();
        int f = r.texts.indexOf("front"), b = r.texts.indexOf("back");
        assertTrue(slot > 20);
        // Tolerance of 1.5 pixels.
        assertEquals(slot, r.origins.get(b).getX() - r.origins.get(f).getX(), 1.5);
        // The axis label is halfway along, past the tick labels, not put by the range of the Y axis
        double label = r.origins.get(r.texts.indexOf("depth")).getX() - r.origins.get(f).getX() - slot/2;
        // The offset must be wider than the "front" label (element 2 of measureText is the width)
        // yet stay within 100 pixels.
        assertTrue(label > r.measureText("front", "Default", 10, null)[2] && label < 100);
    }

    @Test
    public void gapAxisLeavesOutTheGap() {
        GapAxis a = new GapAxis(NumericAxis.getIntegerAxis(), 10, 100);
        Pictures.TextRecorder r = draw(line(Axis.LEFT, a, 0, 0, 1, 150));
        int i = r.texts.indexOf("10");
        // 10 to 100 is the gap: the label after 10 is 105, and the step across the gap equals the
        // step below it.
        assertEquals(Arrays.asList("5", "10", "105"), r.texts.subList(i-1, i+2));
        double step = r.origins.get(i).getY() - r.origins.get(i-1).getY();
        assertTrue(step > 10);
        assertEquals(step, r.origins.get(i+1).getY() - r.origins.get(i).getY(), 0.5);
    }

    @Test
    public void nullAxisDrawsNoLabelsAndScalesToTheData() throws Exception {
        Pictures.TextRecorder r = draw(line(Axis.LEFT, new NullAxis(), 0, 0, 1, 0.5));
        // Only "0" and "1" are drawn, so the NullAxis adds no text of its own.
        assertEquals(Arrays.asList("0", "1"), r.texts);
        // The line reaches the top of the graph, as it does with a numeric axis
        assertTrue(Pictures.bounds(Pictures.read(r), Color.red).y < 5);
    }

    @Test(timeout=10000)
    public void dateAxisLabelsTicksInTheZoneItPlacesThem() {
        // Without hours, ticks fall on midnight UTC; in New York they were labelled the day before
        SimpleDateFormat utc = new SimpleDateFormat("dd-MMM-yyyy");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String tz : new String[] { "America/New_York", "Asia/Tokyo" }) {
            zone(tz);
            DateAxis d = new DateAxis();
            List<String> l = dateLabels(d, "2020-01-01Z", "2020-01-11Z");
            assertEquals(11, l.size());
            // In a zone west of UTC and one east of it, the first label must be the start date as
            // read in UTC.
            assertEquals(utc.format(d.parse("2020-01-01Z")), l.get(0));
        }
    }

    @Test(timeout=10000)
    public void dateAxisHourWalkEnds() {
        // Hourly steps in a half-hour zone, and daily steps of a format with hours west of UTC, over
        // a change to summer time
        zone("Asia/Kolkata");
        // Asia/Kolkata is 5:30 from UTC, so hourly ticks do not fall on whole UTC hours.
        List<String> l = dateLabels(new DateAxis(new SimpleDateFormat("dd/MM HH")), "2020-01-01 00:00", "2020-01-02 00:00");
        assertEquals("01/01 00", l.get(0));
        assertEquals("02/01 00", l.get(l.size()-1));
        zone("America/New_York");
        l = dateLabels(new DateAxis(new SimpleDateFormat("dd/MM HH:mm")), "2020-03-01 00:00", "2020-03-31 00:00");
        assertEquals(16, l.size());
        // Every label must stay on midnight through the summer time change.
        for (String t : l) assertTrue(t, t.endsWith(" 00:00"));
    }

    @Test
    public void barAxisLabelsFromAnExplicitMinimum() {
        BarAxis b = new BarAxis();
        // A minimum of -0.5 adds no category, but a minimum of -1 adds one labelled "Unknown -1".
        b.setMinValue(-0.5);
        assertEquals(Arrays.asList("a", "b", "c"), barLabels(b));
        b = new BarAxis();
        b.setMinValue(-1);
        assertEquals(Arrays.asList("Unknown -1", "a", "b", "c"), barLabels(b));
    }

    @Test
    public void barAxisWallStripesFollowTheSteps() {
        // Steps -1 to 2, clipped to -1.5 to 2.5, give the clip ends and the points halfway between
        // steps: 5 values.
        assertArrayEquals(new double[] { -1.5, -0.5, 0.5, 1.5, 2.5 }, new BarAxis().clipSteps(new double[] { -1, 0, 1, 2 }, -1.5, 2.5), 0);
    }

    @Test
    public void zAxisLabelsNarrowBuckets() {
        ZAxis z = new ZAxis();
        // Ten buckets of 0.1 fill 0 to 1. Each step must format as its own name, so narrow buckets
        // are still labelled.
        for (int i=0;i<10;i++) z.addStep("s"+i, 0.1);
        double[] s = z.steps(0, 1);
        for (int i=0;i<10;i++) assertEquals("s"+i, z.format(s[i]));
    }

    @Test
    public void logAxisWallStaysInTheGraph() throws Exception {
        LogAxis a = new LogAxis(NumericAxis.getIntegerAxis());
        a.setWallPaint(new Color[] { Color.green, Color.yellow }, Color.black, null);
        AxesGraph g = line(Axis.LEFT, a, 0, 10, 1, 10000);
        g.setHorizontalScale(0.2);
        BufferedImage img = Pictures.read(draw(g));
        // The bottom of the green wall must lie within 4 pixels of the bottom of the line.
        assertEquals(Pictures.bounds(img, Color.red).getMaxY(), Pictures.bounds(img, Color.green).getMaxY(), 4);
    }
}
