package org.galteza.graph2;

import static org.galteza.graph2.Pictures.line;
import static org.galteza.graph2.Pictures.style;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Date;

import org.junit.Test;

/**
 * Each kind of series drawn on an AxesGraph, its colour checked where its data says it goes;
 * then the faults found in drawing them.
 */
public class SeriesTest {

    /**
     * The wall gets a colour no series uses, so its bounds locate the plot area.
     */
    static final Color WALL = new Color(255, 255, 190), RED = Color.red, BLUE = Color.blue;
    AxesGraph g;
    BufferedImage img;
    Rectangle front; // the plot area at the front of the graph, in pixels

    /** A numeric axis reaching at least to max, so the wall shows beside an area */
    static Axis upTo(double max) {
        Axis a = NumericAxis.getIntegerAxis();
        a.setMaxValue(max);
        return a;
    }

    static AxesGraph graph(Series s, Axis bottom) {
        AxesGraph g = new AxesGraph();
        if (bottom != null) g.setAxis(Axis.BOTTOM, bottom);
        g.addSeries(s);
        return g;
    }

    /** Draw the graph with the given depth, finding the plot area from the back wall */
    void draw(AxesGraph graph, double depth) throws Exception {
        g = graph;
        g.setBackWallPaint(WALL);
        g.setHorizontalScale(depth);
        g.setVerticalScale(depth);
        img = Pictures.draw(g, 400, 300);
        Rectangle w = Pictures.bounds(img, WALL);
        // The front lies left of and below the back wall by its width or height times depth / (1 -
        // depth). At depth 0.2 that is a quarter, so a 200 pixel wide wall puts the front 50
        // pixels left. At depth 0 the front is the wall. With no wall in the image this throws.
        front = new Rectangle(w.x - (int)(w.width * depth / (1 - depth)), w.y + (int)(w.height * depth / (1 - depth)), w.width, w.height);
    }

    static int pos(Axis a, double v, int length) {
        // Positions are taken after the axis transform, between the padded ends, so log axes map
        // too. With lo 0 and hi 20, v = 5 gives a quarter of the length.
        double lo = a.transform(a.getLowerPadding()), hi = a.transform(a.getUpperPadding());
        return (int)Math.round((a.transform(v) - lo) / (hi - lo) * length);
    }

    int col(double x) {
        return front.x + pos(g.getAxis(Axis.BOTTOM), x, front.width);
    }

    int row(double y) {
        // Rows run down the image, so values are measured up from the bottom of the front.
        return front.y + front.height - pos(g.getAxis(Axis.LEFT), y, front.height);
    }

    /** Is the colour within a pixel of (x, y)? */
    boolean at(Color c, int x, int y) {
        // A 3 by 3 window allows one pixel of rounding either way.
        return Pictures.count(img, new Rectangle(x - 1, y - 1, 3, 3), c) > 0;
    }

    /** The colour runs up the column at x from the value bottom to the value top, and no further */
    void column(Color c, double x, double bottom, double top) {
        // The colour must be present 2 pixels inside each end and absent 4 pixels beyond it.
        assertTrue(at(c, col(x), row(top) + 2) && at(c, col(x), row(bottom) - 2));
        assertFalse(at(c, col(x), row(top) - 4) || at(c, col(x), row(bottom) + 4));
    }

    /** The width of the colour along a row */
    int width(Color c, int y) {
        Rectangle r = null;
        for (int x=0;x<img.getWidth();x++) {
            // Measured from the first to the last pixel of the colour on the row, gaps included. A
            // row without the colour throws.
            if (at(c, x, y)) r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        }
        return r.width;
    }

    @Test
    public void areaStacksEachLineOnTheOnesBelow() throws Exception {
        // When pre-accumulated, l2 is given as 15, already summed; otherwise its 5 is stacked on
        // 10. Both must draw 10 to 15.
        for (int pre=0;pre<2;pre++) {
            AreaSeries a = new AreaSeries("a");
            a.setPreAccumulated(pre == 1);
            a.add(line("l1", RED, 0, 10, 4, 10));
            a.add(line("l2", BLUE, 0, 5 + 10 * pre, 4, 5 + 10 * pre));
            // The x axis runs past the data's 4, so the wall shows beside the area.
            draw(graph(a, upTo(6)), 0);
            column(RED, 2, 0, 10);
            column(BLUE, 2, 10, 15);
        }
    }

    @Test
    public void barsReachTheirValuesFlatWithDepthAndTurned() throws Exception {
        for (int d=0;d<2;d++) {
            BarSeries b = new BarSeries("b");
            b.set("a", 10);
            b.set("b", 20);
            b.set("c", -5);
            b.setStyle(style(RED, BLUE));
            draw(graph(b, new BarAxis()), d * 0.2);
            // The end of the front of each bar is at its value
            assertTrue(at(BLUE, col(0), row(10)) && at(RED, col(0), row(5)) && at(BLUE, col(1), row(20)));
            assertTrue(at(BLUE, col(2), row(-5)) && at(RED, col(2), row(-2.5)));
            // Only flat bars are checked for no fill past their ends, since with depth the top
            // face shows there.
            assertTrue(d == 1 || !at(RED, col(0), row(10) - 4) && !at(RED, col(2), row(-5) + 4));
        }
        // Turned by 90 degrees, the categories run down the left side and the values to the right
        BarSeries b = new BarSeries("b");
        b.set("a", 10);
        b.set("b", 20);
        b.setStyle(style(RED, RED));
        AxesGraph turned = graph(b, new BarAxis());
        turned.setRotation(90);
        draw(turned, 0);
        Axis left = g.getAxis(Axis.LEFT);
        // Turned, category positions are measured down from the top of the front using its height,
        // and values across using its width.
        int y = front.y + pos(g.getAxis(Axis.BOTTOM), 0, front.height), x = front.x + pos(left, 10, front.width);
        assertTrue(at(RED, x - 2, y) && !at(RED, x + 3, y));
        assertTrue(at(RED, front.x + pos(left, 20, front.width) - 2, front.y + pos(g.getAxis(Axis.BOTTOM), 1, front.height)));
    }

    @Test
    public void multiBarSeriesPutsItsBarsSideBySide() throws Exception {
        MultiBarSeries m = new MultiBarSeries("m");
        BarSeries b1 = new BarSeries("x"), b2 = new BarSeries("y");
        b1.set("a", 10);
        b2.set("a", 20);
        b1.setStyle(style(RED, RED));
        b2.setStyle(style(BLUE, BLUE));
        m.add(b1);
        m.add(b2);
        draw(graph(m, new BarAxis()), 0);
        // The two bars of category 0 sit either side of it, at -0.1 and 0.1.
        column(RED, -0.1, 0, 10);
        column(BLUE, 0.1, 0, 20);
        assertFalse(at(RED, col(0.1), row(5)) || at(BLUE, col(-0.1), row(5)));
    }

    @Test
    public void boxWhiskerSeriesDrawsItsBoxAndWhiskers() throws Exception {
        BoxWhiskerSeries s = new BoxWhiskerSeries("s");
        // The box runs from 4 to 8 and the whiskers beyond it to 2 and 10.
        s.set("a", 2, 4, 6, 8, 10);
        s.setStyle(style(RED, BLUE));
        draw(graph(s, new BarAxis()), 0);
        column(RED, -0.2, 4, 8);
        // The whiskers are drawn in the border colour
        assertTrue(at(BLUE, col(0), row(9)) && at(BLUE, col(0), row(3)) && !at(RED, col(0), row(9)));
    }

    @Test
    public void candleSeriesDrawsBoxesAndWicks() throws Exception {
        CandleSeries s = new CandleSeries("s");
        // The second candle is a day of milliseconds later. The test places it at x + 86400,
        // taking axis units as seconds.
        Date d = new Date(1262304000000L);
        // Opening 20, closing 12, low 8 and high 22, as the checks below read them.
        s.set(d, 20, 12, 8, 22);
        s.set(new Date(d.getTime() + 86400000L), 10, 20, 5, 25);
        s.setStyle(style(RED, BLUE));
        draw(graph(s, new DateAxis()), 0);
        double x = DateAxis.toDouble(d);
        // Closing below its opening, the candle is filled; its wicks are in the border colour
        column(RED, x, 12, 20);
        assertTrue(at(BLUE, col(x), row(21)) && at(BLUE, col(x), row(9)));
        // The second candle closes above its opening, so it is not filled.
        assertFalse(at(RED, col(x + 86400), row(15)));
    }

    @Test
    public void bubbleSeriesDrawsEllipsesAndErrorBars() throws Exception {
        BubbleSeries s = new BubbleSeries("s");
        s.set(2, 2, 1);
        s.set(8, 4, 0.5, 0.5, 1.5, 2);
        s.setStyle(style(RED, BLUE));
        draw(graph(s, null), 0);
        // The bubble of radius 1 is filled at 0.8 from its centre and not at 1.2.
        assertTrue(at(RED, col(2), row(2)) && at(RED, col(2.8), row(2)) && at(RED, col(2), row(1.2)));
        assertFalse(at(RED, col(3.2), row(2)) || at(RED, col(2), row(3.2)));
        assertTrue(at(BLUE, col(9.3), row(4)) && at(BLUE, col(8), row(5.8)) && !at(BLUE, col(9.8), row(4)));
    }

    @Test
    public void splineAndTrendSeriesFollowTheirPoints() throws Exception {
        // A Catmull-Rom spline passes through its control points, so the curve meets each point of
        // the line series.
        SplineSeries s = new SplineSeries("s", SplineSeries.CATMULLROM_SPLINE);
        s.setLineSeries(line("l", Color.green, 0.1, 1, 0.9, 4, 1.7, 2));
        s.setStyle(style(RED, RED));
        TrendSeries t = new TrendSeries("t");
        t.set(0, 1);
        t.set(1, 3);
        t.set(2, 5);
        t.setStyle(style(BLUE, BLUE));
        AxesGraph ag = graph(s, null);
        ag.addSeries(t);
        draw(ag, 0);
        assertTrue(at(RED, col(0.1), row(1)) && at(RED, col(0.9), row(4)) && at(RED, col(1.7), row(2)));
        // The points 1, 3 and 5 lie on y = 2x + 1, so the trend passes through 4 at x = 1.5.
        assertTrue(at(BLUE, col(0), row(1)) && at(BLUE, col(1.5), row(4)) && at(BLUE, col(2), row(5)));
    }

    // Faults

    @Test
    public void boxWidthsAreFractionsOfTheBarWidth() throws Exception {
        // Half the bar, not half the slot
        BoxWhiskerSeries s = new BoxWhiskerSeries("s");
        s.set("a", 2, 4, 6, 8, 10);
        s.setWaistWidth(0.5);
        s.setStyle(style(RED, BLUE));
        draw(graph(s, new BarAxis()), 0);
        // Row 6 crosses the waist and row 4 the full-width edge of the box, so their ratio is the
        // waist width.
        assertEquals(0.5, width(BLUE, row(6)) / (double)width(BLUE, row(4)), 0.05);
    }

    @Test
    public void errorBarsAndStackedAreasFollowALogAxis() throws Exception {
        BubbleSeries s = new BubbleSeries("s");
        s.set(5, 100, 0.5, 0.05, 1, 50);
        s.setStyle(style(RED, BLUE));
        AxesGraph ag = graph(s, null);
        ag.setAxis(Axis.LEFT, new LogAxis(NumericAxis.getFloatingPointAxis()));
        draw(ag, 0);
        // The error range is added to the value before it is mapped, so is the stack below a line
        assertTrue(at(BLUE, col(5), row(148)) && at(BLUE, col(5), row(51)) && !at(BLUE, col(5), row(160)));

        AreaSeries a = new AreaSeries("a");
        a.add(line("l1", RED, 0, 10, 4, 10));
        a.add(line("l2", BLUE, 0, 90, 4, 90));
        ag = graph(a, upTo(6));
        LogAxis y = new LogAxis(NumericAxis.getFloatingPointAxis());
        // The range 1 to 1000 keeps the bottom of the area off zero, which a log axis cannot show.
        y.setMinValue(1);
        y.setMaxValue(1000);
        ag.setAxis(Axis.LEFT, y);
        draw(ag, 0);
        column(RED, 2, 1, 10);
        // The second line's 90 stacks on 10 to reach 100.
        column(BLUE, 2, 10, 100);
    }

    @Test
    public void stackedAreaAxisReachesTheHighestLine() throws Exception {
        AreaSeries a = new AreaSeries("a");
        a.add(line("l1", RED, 0, 10, 4, 10));
        a.add(line("l2", BLUE, 0, 12, 4, 12));
        // 10 + 12 = 22 is the highest total. The negative line brings the top back to 19, but the
        // axis must still reach 22.
        a.add(line("l3", Color.green, 0, -3, 4, -3));
        draw(graph(a, upTo(6)), 0);
        column(Color.green, 2, 19, 22);
        // inside the plot area, not above it
        assertTrue(at(WALL, col(2), row(22) - 4));
    }

    @Test
    public void trendSeriesRereadsItsRangeAndEmptySeriesDrawNothing() throws Exception {
        TrendSeries t = new TrendSeries("t");
        t.setLineSeries(line("l", Color.green, 0, 0, 4, 4));
        t.setStyle(style(RED, RED));
        AxesGraph ag = graph(t, null);
        ag.addSeries(line("flat", BLUE, 0, 0, 4, 0));
        ag.addSeries(new TrendSeries("empty"));
        // Empty series must draw without throwing.
        ag.addSeries(new SplineSeries("empty", SplineSeries.B_SPLINE));
        draw(ag, 0);
        // Drawn again over the range of its new line series, and the empty series draw nothing
        t.setLineSeries(line("l", Color.green, 0, 0, 2, 2));
        draw(ag, 0);
        assertTrue(at(RED, col(1), row(1)) && !at(RED, col(3), row(3)) && at(BLUE, col(3), row(0)));
    }

    /**
     * Bounded in time, so a loop that never ends fails the test instead of hanging it.
     */
    @Test(timeout=10000)
    public void peakThinnedToTwoPointsDraws() throws Exception {
        // No point lies between its neighbours, and the only triple ends at the last point
        LineSeries s = line("s", RED, 0, 0, 1, 5, 2, 0);
        s.setMaxDataPoints(2);
        draw(graph(s, null), 0);
        assertEquals(2, s.getData().size());
    }

    @Test
    public void barsWithDepthDrawOnlyTheirFrontTopAndRightInTheStylesColour() throws Exception {
        // A hidden face drawn after a face in front of it would show its edges through that face
        final int[] faces = { 0 };
        // Counts each filled polygon. Two bars, each with a front, top and right face, make 6.
        ImageOutput out = new ImageOutput(400, 300, Color.white) {
            void fillPoints(String group, Point3D[] points, int len) {
                faces[0]++;
                super.fillPoints(group, points, len);
            }
        };
        BarSeries b = new BarSeries("b");
        b.set("a", 1);
        b.set("b", 20);
        AxesGraph ag = graph(b, new BarAxis());
        ag.setHorizontalScale(0.2);
        ag.setVerticalScale(0.2);
        ag.draw(out);
        assertEquals(6, faces[0]);
        // The default style's black is shaded, not the colour that stands for it
        img = Pictures.read(out);
        for (int x=0;x<img.getWidth();x++) {
            for (int y=0;y<img.getHeight();y++) {
                Color c = new Color(img.getRGB(x, y));
                assertTrue(c.getRed() - c.getGreen() < 40);
            }
        }
    }

    @Test
    public void wedgeLeavesTheCallersStyleAlone() {
        Style s = style(RED, BLUE);
        s.setLineDash(new double[] { 2, 2 });
        // Only the constructor is run; the style's dash must still have its two entries
        // afterwards.
        new Wedge("w", new Point3D(0, 0, 0), 1, 1, 1, s, 0, 90, 10, false, 0, 0);
        assertEquals(2, s.getLineDash().length);
    }

    @Test
    public void lineRunsAroundAGapKeepTheirEnds() throws Exception {
        // The NaN at x = 3 splits the line into runs 0 to 2 and 4 to 6.
        LineSeries s = line("s", RED, 0, 5, 1, 5, 2, 5, 3, Double.NaN, 4, 5, 5, 5, 6, 5);
        s.setStyle(style(RED, BLUE));
        AxesGraph ag = graph(s, null);
        ag.setAxis(Axis.LEFT, upTo(10));
        draw(ag, 0.2);
        // The end of the run before the gap and the start of the one after it are outlined
        for (int x=2;x<=4;x+=2) {
            // A 5 by 5 box just right of and above each run end, at x = 2 and x = 4, where the
            // depth puts the outline.
            assertTrue(Pictures.count(img, new Rectangle(col(x) + 1, row(5) - 6, 5, 5), BLUE) > 0);
        }
    }
}
