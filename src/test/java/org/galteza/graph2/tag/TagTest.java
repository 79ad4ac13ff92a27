package org.galteza.graph2.tag;

import static org.junit.Assert.*;

import java.awt.Color;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;

import org.galteza.graph2.Pictures;
import org.junit.Test;
import org.xml.sax.InputSource;

public class TagTest {
    /** A nested tag writes its element into the enclosing one; the stripe's dash can be set (T1). */
    @Test
    public void writesXML() throws Exception {
        TagTrendSeries series = new TagTrendSeries();
        TagStripe stripe = new TagStripe();
        // The parent is set by hand, so the stripe's end tag writes into the series.
        stripe.setParent(series);
        stripe.setDash("4,2");
        // The quotes, the ampersand and the less-than must be escaped in the attribute value.
        stripe.setFill("a<b&\"c\"");
        series.doStartTag();
        stripe.doStartTag();
        stripe.doEndTag();
        assertEquals("<trendseries><stripe dash=\"4,2\" fill=\"a&lt;b&amp;&quot;c&quot;\"></stripe></trendseries>", series.getXML());
    }

    /** A page sets the stripe's attributes through the bean setters named as in the TLD: the dash is stored and reaches the stripe. */
    @Test
    public void stripeDashFromPage() throws Exception {
        TagStripe stripe = new TagStripe();
        // Setters are found by bean introspection. A setter whose name differs from the TLD
        // attribute is never called, and the XML check fails.
        for (PropertyDescriptor p : Introspector.getBeanInfo(TagStripe.class).getPropertyDescriptors()) {
            if (p.getName().equals("line")) p.getWriteMethod().invoke(stripe, "#00FF00");
            if (p.getName().equals("dash")) p.getWriteMethod().invoke(stripe, "4,2");
        }
        assertEquals("<stripe dash=\"4,2\" line=\"#00FF00\"></stripe>", stripe.getXML());
        // The dashed stripe must draw under half the green of the solid one, which shows the dash
        // reaches the drawing.
        assertTrue(green(stripe.getXML()) < green("<stripe line='#00FF00'/>") / 2);
    }

    // The green pixels of an axes graph holding the stripe
    private static int green(String stripe) throws Exception {
        EmbeddedXMLGraph g = new EmbeddedXMLGraph();
        g.parse(new InputSource(new StringReader("<axesgraph width='200' height='150'><lineseries><data x='0' y='0'/><data x='10' y='10'/></lineseries>" + stripe + "</axesgraph>")));
        return Pictures.count(Pictures.draw(g.getGraph(), 200, 150), Color.green);
    }
}
