/*
 * Reads graph XML through XMLGraph and checks the result by drawing it to PNG or recording its
 * text. parse() wraps a body in a 200 by 150 axesgraph root with a yellow back wall, which several
 * tests locate with Pictures.bounds to find the plot area. read() takes a whole document, such as
 * a pie or dial graph. draw() and texts() render a parsed body to pixels or to a TextRecorder. The
 * last test feeds bad documents and checks each SAXException names the offending token.
 */
package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLGraphTest {

    static XMLGraph parse(String body) throws Exception {
        // Width and height size the graph; embed and backwallpaint also appear in getAttributes(),
        // as lineSeries shows.
        return read("<axesgraph width='200' height='150' embed='png' backwallpaint='#FFFF00'>" + body + "</axesgraph>");
    }

    static XMLGraph read(String doc) throws Exception {
        XMLGraph x = new XMLGraph();
        // Bad input surfaces as a SAXException from parse, which errors() relies on.
        x.parse(new InputSource(new StringReader(doc)));
        return x;
    }

    static BufferedImage draw(String body) throws Exception {
        XMLGraph x = parse(body);
        // The image takes the size read from the root element.
        return Pictures.draw(x.getGraph(), x.getWidth(), x.getHeight());
    }

    static Pictures.TextRecorder texts(String body) throws Exception {
        // The recorder's size matches the root's 200 by 150.
        return Pictures.record(parse(body).getGraph(), 200, 150);
    }

    @Test
    public void lineSeries() throws Exception {
        // The onclick on the series and the href on one data point both end up in one action map.
        XMLGraph x = parse("<lineseries name='A' color='#FF0000' linecolor='#FF0000' linethickness='3' onclick='go()'>"
                           + "<data x='1' y='2'/><data x='2' y='5' href='h.html'/></lineseries>");
        assertEquals(200, x.getWidth());
        assertTrue(Pictures.count(Pictures.draw(x.getGraph(), 200, 150), Color.red) > 200);
        // Actions are keyed by the series' area id; the map is raw, so its values are read without
        // a type.
        Map m = (Map)x.getActions().get(((AxesGraph)x.getGraph()).getSeries("A").getAreaId());
        assertEquals("go()", m.get("onclick"));
        assertEquals("h.html", m.get("href"));
        // Comparing the string form also fixes the order in which the two entries are listed.
        assertEquals("{embed=png, backwallpaint=#FFFF00}", x.getAttributes().toString());
    }

    @Test
    public void axis() throws Exception {
        // The bar series is drawn against the right axis through yaxis='secondary'; the line
        // series stays on the primary axes.
        Pictures.TextRecorder r = texts("<axis pos='bottom' type='bar'/><axis pos='right' type='float' min='0' max='2.5'/><lineseries><data x='0' y='0'/></lineseries>"
                                        + "<barseries yaxis='secondary'><data key='Q1' value='1'/><data key='Q2' value='2'/></barseries>");
        assertTrue(r.texts.contains("Q2"));
        assertTrue(r.texts.contains("2.5"));
        // The right axis labels are right of the middle
        assertTrue(r.origins.get(r.texts.indexOf("2.5")).getX() > 100);
        r = texts("<axis type='date'/><candleseries><data x='2024-01-02' open='1' close='2' min='0' max='3'/></candleseries>");
        // A date axis labels the candle's day in day, month name, year form.
        assertTrue(r.texts.contains("02-Jan-2024"));
    }

    @Test
    public void datesAreDaysInAnyZone() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // The default zone is JVM-wide, so it is restored in finally to keep other tests
            // unaffected.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
            Pictures.TextRecorder r = texts("<axis type='date'/><lineseries><data x='2024-01-02' y='1'/><data x='2024-01-04' y='2'/></lineseries>");
            // The first label must still be the first data day under a zone other than the
            // default.
            assertEquals("02-Jan-2024", r.texts.get(0));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void barSeries() throws Exception {
        BufferedImage img = draw("<axis type='bar'/><multibarseries name='M'><barseries name='a' color='#0000FF'><data key='Q1' value='3'/></barseries>"
                                 + "<barseries name='b' color='#00FF00'><data key='Q1' min='1' max='2'/></barseries></multibarseries>");
        Rectangle blue = Pictures.bounds(img, Color.blue), green = Pictures.bounds(img, Color.green);
        // Side by side: blue ends at or before green begins.
        assertTrue(blue.x + blue.width <= green.x);
        // Blue runs 0 to 3 and green 1 to 2, heights of 3 and 1 units, so blue is over twice as
        // tall.
        assertTrue(blue.height > green.height * 2);
    }

    @Test
    public void areaSeries() throws Exception {
        BufferedImage img = draw("<areaseries><lineseries color='#FF0000'><data x='0' y='1'/><data x='4' y='1'/></lineseries>"
                                 + "<lineseries color='#0000FF'><data x='0' y='2'/><data x='4' y='2'/></lineseries></areaseries>");
        int red = Pictures.count(img, Color.red), blue = Pictures.count(img, Color.blue);
        // Each of the two stacked lines fills a band under it of over 2000 pixels.
        assertTrue(red > 2000 && blue > 2000);
    }

    @Test
    public void boxCandleAndBubbleSeries() throws Exception {
        assertTrue(Pictures.count(draw("<boxwhiskerseries color='#FF00FF'><data key='a' min='1' lower='2' middle='3' upper='4' max='5'/></boxwhiskerseries>"), Color.magenta) > 1000);
        // The first candle closes below its opening and the second above, so both candle kinds are
        // drawn.
        assertTrue(Pictures.count(draw("<axis type='date'/><candleseries color='#00FF00'><data x='2024-01-01' open='3' close='1' min='0' max='4'/>"
                                       + "<data x='2024-01-02' open='1' close='3' min='0' max='4'/></candleseries>"), Color.green) > 1000);
        // One bubble gives one radius and the other separate x and y radii, so both attribute
        // forms are read.
        assertTrue(Pictures.count(draw("<bubbleseries color='#00FF00'><data x='1' y='1' radius='0.5'/><data x='2' y='2' xradius='0.5' yradius='0.5'/></bubbleseries>"),
                                  Color.green) > 1000);
    }

    @Test
    public void trendAndFunctionSeries() throws Exception {
        // The trend names P before P is declared, yet the test expects it drawn.
        BufferedImage img = draw("<axis type='float'/><axis pos='left' type='float'/><trendseries series='P' linecolor='#FF0000' linethickness='2'/>"
                                 + "<functionseries method='java.lang.Math.sqrt' min='0' max='4' linecolor='#0000FF' linethickness='2'/>"
                                 + "<lineseries name='P'><data x='0' y='0'/><data x='4' y='4'/></lineseries>");
        // The trend of P rises to 4 at the top, sqrt to 2 half way up
        Rectangle red = Pictures.bounds(img, Color.red), blue = Pictures.bounds(img, Color.blue);
        // In the image, y down, sqrt's top at 2 sits lower than the trend's top at 4, and sqrt
        // spans most of the x range.
        assertTrue(blue.y > red.y + 40 && blue.width > 150);
    }

    @Test
    public void metadataAndForeignXML() throws Exception {
        // The RDF element in another namespace is kept as text for getForeignXML rather than
        // rejected.
        XMLGraph x = parse("<lineseries><data x='0' y='0'/></lineseries><metadata key='Title' value='Sales'/><r:RDF xmlns:r='urn:r'><r:a>b</r:a></r:RDF>");
        Pictures.TextRecorder r = Pictures.record(x.getGraph(), 200, 150);
        assertEquals("Sales", r.metadata.get("Title"));
        assertTrue(x.getForeignXML().contains("<r:a>b</r:a>"));
    }

    /**
     * A diagonal from 0 to 10 sets both axes to 0 to 10, so a data value v sits v tenths across
     * the plot, which boxAndLine relies on.
     */
    static final String LINE = "<lineseries linecolor='#808080'><data x='0' y='0'/><data x='10' y='10'/></lineseries>";

    @Test
    public void labelAndImage() throws Exception {
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics gr = red.getGraphics();
        gr.setColor(Color.red);
        gr.fillRect(0, 0, 8, 8);
        File f = File.createTempFile("xmlgraph", ".png");
        // The temporary PNG is removed when the JVM exits and is referenced by its file URI.
        f.deleteOnExit();
        ImageIO.write(red, "png", f);
        XMLGraph x = parse(LINE + "<label x='2' y='8' name='l' onclick='hi()'>Hello</label><image x='8' y='2' src='" + f.toURI() + "'/>");
        Pictures.TextRecorder r = Pictures.record(x.getGraph(), 200, 150);
        Point3D o = r.origins.get(r.texts.indexOf("Hello"));
        // The recorder's origins have y up, so y above 75 puts the label at y 8 in the upper half.
        assertTrue(o.getX() < 100 && o.getY() > 75);
        Rectangle img = Pictures.bounds(Pictures.read(r), Color.red);
        // Image rows run down, so y above 75 puts the picture at y 2 in the lower half; a width of
        // 8 means it is drawn at its natural size.
        assertTrue(img.x > 100 && img.y > 75 && img.width == 8);
        Text t = new Text("", null);
        t.setName("l");
        // The key is taken from a Text named l, so the test follows whatever name a Text gives for
        // l.
        assertEquals("hi()", ((Map)x.getActions().get(t.getName())).get("onclick"));
    }

    @Test
    public void boxAndLine() throws Exception {
        BufferedImage img = draw(LINE + "<box x1='2' x2='4' y1='6' y2='8'/><line x='7'/>");
        Rectangle plot = Pictures.bounds(img, Color.yellow);
        // The vertical line at x 7 lies 7/10 across the yellow plot; in a 150-wide plot that is
        // 105 pixels in.
        int px = plot.x + plot.width * 7 / 10;
        // A 3-pixel strip must be black over nine tenths of the plot height.
        assertTrue(Pictures.count(img, new Rectangle(px - 1, plot.y, 3, plot.height), Color.black) > plot.height * 9 / 10);
        // The box spans x 2 to 4 and y 6 to 8; with y down, y 8 is 2/10 from the top, so its
        // outline is a fifth of the plot each way, padded by 2 pixels on each side.
        Rectangle box = new Rectangle(plot.x + plot.width / 5 - 2, plot.y + plot.height / 5 - 2, plot.width / 5 + 4, plot.height / 5 + 4);
        // Most of the box's outline must be black; the 20 pixels of slack allow for corners and
        // antialiasing.
        assertTrue(Pictures.count(img, box, Color.black) > box.width * 2 + box.height * 2 - 20);
    }

    @Test
    public void lineInsideBarSeries() throws Exception {
        String bars = "<axis pos='bottom' type='bar'/><barseries color='#0000FF'><data key='a' value='2'/><data key='b' value='6'/>";
        BufferedImage without = draw(bars + "</barseries>"), with = draw(bars + "<line y='3'/></barseries>");
        Rectangle plot = Pictures.bounds(with, Color.yellow);
        // A line at y 3 inside the bar series adds black across most of the plot width, measured
        // against the same graph drawn without it.
        assertTrue(Pictures.count(with, Color.black) - Pictures.count(without, Color.black) > plot.width * 8 / 10);
    }

    @Test
    public void stripe() throws Exception {
        // Fills along the left axis alternate red and blue, with green lines between them.
        BufferedImage img = draw(LINE + "<stripe axis='left' fill='#FF0000 #0000FF' line='#00FF00'/>");
        assertTrue(Pictures.count(img, Color.red) > 3000 && Pictures.count(img, Color.blue) > 3000 && Pictures.count(img, Color.green) > 300);
    }

    @Test
    public void pieGraph() throws Exception {
        // At 2 percent, c falls under otherpercent 5 and goes to rest.
        XMLGraph x = read("<piegraph width='200' height='200' otherpercent='5' othername='rest'><data key='a' value='60' onclick='a()'/>"
                          + "<data key='b' value='38'/><data key='c' value='2'/></piegraph>");
        BufferedImage img = Pictures.draw(x.getGraph(), 200, 200);
        // a and b take PieGraph's first two colours, rest (holding c) its fourth
        int a = Pictures.count(img, new Color(0xE04040)), b = Pictures.count(img, new Color(0x4060D0)), rest = Pictures.count(img, new Color(0xF0C030));
        assertEquals(0.6, a / (double)(a + b + rest), 0.02);
        assertEquals(0.38, b / (double)(a + b + rest), 0.02);
        assertEquals(0.02, rest / (double)(a + b + rest), 0.01);
        // Pie actions are keyed by a path built from the data key.
        assertEquals("a()", ((Map)x.getActions().get("graph.series.a")).get("onclick"));
    }

    @Test
    public void dialGraph() throws Exception {
        XMLGraph x = read("<dialgraph width='200' height='200'><needle angle='180' startwidth='0.1'/>"
                          + "<labels startangle='-90' endangle='90' startvalue='0' endvalue='100' step='50' labelformat='0.0'/></dialgraph>");
        Pictures.TextRecorder r = Pictures.record(x.getGraph(), 200, 200);
        // Values 0 to 100 by steps of 50 give three labels in the 0.0 format.
        assertEquals("[0.0, 50.0, 100.0]", r.texts.toString());
        // The needle points down from the middle
        BufferedImage img = Pictures.read(r);
        // Image rows run down, so the strip from 115 to 155 lies below the centre at 100 and the
        // strip from 45 to 85 above it.
        assertTrue(Pictures.count(img, new Rectangle(95, 115, 10, 40), Color.black) > 200);
        assertEquals(0, Pictures.count(img, new Rectangle(95, 45, 10, 40), Color.black));
    }

    @Test
    public void labelFormat() throws Exception {
        Pictures.TextRecorder r = texts("<axis type='bar'/><barseries labelformat='0.0#'><data key='Q1' value='3'/></barseries>"
                                        + "<boxwhiskerseries labelformat='0.00'><data key='Q1' min='1' lower='2' middle='2.5' upper='4' max='5'/></boxwhiskerseries>");
        Point3D bar = r.origins.get(r.texts.indexOf("3.0")), box = r.origins.get(r.texts.indexOf("2.50"));
        // Each above its value: the bar's top is higher than the box's middle
        assertTrue(bar.getY() > box.getY() + 10);
    }

    @Test
    public void dateTopAxis() throws Exception {
        // The X values are read for the bottom axis, a number axis, whatever the top axis is
        XMLGraph x = parse("<axis pos='bottom' type='float'/><axis pos='top' type='date'/><lineseries><data x='1.5' y='2'/></lineseries>");
        // A date top axis must not change how x is read, so 1.5 stays a plain number.
        assertEquals(1.5, ((AxesGraph)x.getGraph()).getSeries("").getMaxX(), 0);
    }

    @Test
    public void errors() throws Exception {
        String[][] cases = { { "<lineseries>", "lineseries" }, { "<lines/>", "lines" }, { "<axis pos='middle'/>", "middle" },
                             { "<lineseries><data x='a' y='1'/></lineseries>", "\"a\"" }, { "<lineseries color='red'/>", "red" },
                             { "<barseries roundbars='true'/>", "roundbars" }, { "<lineseries><data x='1'/></lineseries>", "y" },
                             { "<marker x='1' y='1' type='circle'/>", "circle" }, { "<key align='sideways'/>", "sideways" },
                             { "<key><keyitem/></key>", "series" }, { "<label x='1' y='1' distance='3'>a</label>", "distance" } };
        for (int i=0;i<cases.length;i++) {
            try {
                parse(cases[i][0]);
                // fail throws an AssertionError, which the catch below doesn't take, so a document
                // that parses fails the test.
                fail(cases[i][0]);
            } catch (SAXException e) {
                // Each message must name the token at fault, such as the unknown element, the bad
                // value or the missing attribute.
                assertTrue(e.getMessage(), e.getMessage().contains(cases[i][1]));
            }
        }
    }
}
