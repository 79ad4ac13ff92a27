package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLGraphTest {

    static XMLGraph parse(String body) throws Exception {
        XMLGraph x = new XMLGraph();
        x.parse(new InputSource(new StringReader("<axesgraph width='200' height='150' embed='png' alt='A graph'>" + body + "</axesgraph>")));
        return x;
    }

    static BufferedImage draw(String body) throws Exception {
        XMLGraph x = parse(body);
        return Pictures.draw(x.getGraph(), x.getWidth(), x.getHeight());
    }

    static Pictures.TextRecorder texts(String body) throws Exception {
        Pictures.TextRecorder r = new Pictures.TextRecorder(200, 150);
        parse(body).getGraph().draw(r);
        return r;
    }

    @Test
    public void lineSeries() throws Exception {
        XMLGraph x = parse("<lineseries name='A' color='#FF0000' linecolor='#FF0000' linethickness='3' onclick='go()'>"
                           + "<data x='1' y='2'/><data x='2' y='5' href='h.html'/></lineseries>");
        assertEquals(200, x.getWidth());
        assertTrue(Pictures.count(Pictures.draw(x.getGraph(), 200, 150), Color.red) > 200);
        Map m = (Map)x.getActions().get("graph.series.A");
        assertEquals("go()", m.get("onclick"));
        assertEquals("h.html", m.get("href"));
        assertEquals("{embed=png, alt=A graph}", x.getAttributes().toString());
    }

    @Test
    public void axis() throws Exception {
        Pictures.TextRecorder r = texts("<axis pos='bottom' type='bar'/><axis pos='right' type='float' min='0' max='2.5'/>"
                                        + "<barseries yaxis='secondary'><data key='Q1' value='1'/><data key='Q2' value='2'/></barseries>");
        assertTrue(r.texts.contains("Q2"));
        assertTrue(r.texts.contains("2.5"));
        // The right axis labels are right of the middle
        assertTrue(r.origins.get(r.texts.indexOf("2.5")).getX() > 100);
        r = texts("<axis type='date'/><candleseries><data x='2024-01-02' open='1' close='2' min='0' max='3'/></candleseries>");
        assertTrue(r.texts.contains("02-Jan-2024"));
    }

    @Test
    public void barSeries() throws Exception {
        BufferedImage img = draw("<axis type='bar'/><multibarseries name='M'><barseries name='a' color='#0000FF'><data key='Q1' value='3'/></barseries>"
                                 + "<barseries name='b' color='#00FF00'><data key='Q1' min='1' max='2'/></barseries></multibarseries>");
        Rectangle blue = Pictures.bounds(img, Color.blue), green = Pictures.bounds(img, Color.green);
        assertTrue(blue.x + blue.width <= green.x);
        assertTrue(blue.height > green.height * 2);
    }

    @Test
    public void areaSeries() throws Exception {
        BufferedImage img = draw("<areaseries><lineseries color='#FF0000'><data x='0' y='1'/><data x='4' y='1'/></lineseries>"
                                 + "<lineseries color='#0000FF'><data x='0' y='2'/><data x='4' y='2'/></lineseries></areaseries>");
        int red = Pictures.count(img, Color.red), blue = Pictures.count(img, Color.blue);
        assertTrue(red > 2000 && blue > 2000);
    }

    @Test
    public void boxCandleAndBubbleSeries() throws Exception {
        assertTrue(Pictures.count(draw("<boxwhiskerseries color='#FF00FF'><data key='a' min='1' lower='2' middle='3' upper='4' max='5'/></boxwhiskerseries>"), Color.magenta) > 1000);
        assertTrue(Pictures.count(draw("<axis type='date'/><candleseries color='#00FF00'><data x='2024-01-01' open='3' close='1' min='0' max='4'/>"
                                       + "<data x='2024-01-02' open='1' close='3' min='0' max='4'/></candleseries>"), Color.green) > 1000);
        assertTrue(Pictures.count(draw("<bubbleseries color='#00FF00'><data x='1' y='1' radius='0.5'/><data x='2' y='2' xradius='0.5' yradius='0.5'/></bubbleseries>"),
                                  Color.green) > 1000);
    }

    @Test
    public void trendAndFunctionSeries() throws Exception {
        BufferedImage img = draw("<axis type='float'/><axis pos='left' type='float'/><trendseries series='P' linecolor='#FF0000' linethickness='2'/>"
                                 + "<functionseries method='java.lang.Math.sqrt' min='0' max='4' linecolor='#0000FF' linethickness='2'/>"
                                 + "<lineseries name='P'><data x='0' y='0'/><data x='4' y='4'/></lineseries>");
        assertTrue(Pictures.count(img, Color.red) > 100);
        // sqrt rises steeply, then flattens: its top is at the top half of the image
        assertTrue(Pictures.count(img, new Rectangle(100, 0, 100, 75), Color.blue) > 100);
    }

    @Test
    public void metadataAndForeignXML() throws Exception {
        XMLGraph x = parse("<metadata key='Title' value='Sales'/><r:RDF xmlns:r='urn:r'><r:a>b</r:a></r:RDF>");
        Pictures.TextRecorder r = new Pictures.TextRecorder(200, 150);
        x.getGraph().draw(r);
        assertEquals("Sales", r.metadata.get("Title"));
        assertTrue(x.getForeignXML().contains("<r:a>b</r:a>"));
    }

    @Test
    public void errors() throws Exception {
        String[][] cases = { { "<lineseries>", "XML" }, { "<lines/>", "lines" }, { "<axis pos='middle'/>", "middle" },
                             { "<lineseries><data x='a' y='1'/></lineseries>", "\"a\"" }, { "<lineseries color='red'/>", "red" },
                             { "<barseries roundbars='true'/>", "roundbars" }, { "<lineseries><data x='1'/></lineseries>", "y" } };
        for (int i=0;i<cases.length;i++) {
            try {
                parse(cases[i][0]);
                fail(cases[i][0]);
            } catch (SAXException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(cases[i][1]));
            }
        }
    }
}
