package org.galteza.graph2.tag;

import static org.junit.Assert.*;

import org.junit.Test;

public class TagTest {
    /** A nested tag writes its element into the enclosing one; the stripe's dash can be set (T1). */
    @Test
    public void writesXML() throws Exception {
        TagTrendSeries series = new TagTrendSeries();
        TagStripe stripe = new TagStripe();
        stripe.setParent(series);
        stripe.setDash("4,2");
        stripe.setFill("a<b&\"c\"");
        series.doStartTag();
        stripe.doStartTag();
        stripe.doEndTag();
        assertEquals("<trendseries><stripe dash=\"4,2\" fill=\"a&lt;b&amp;&quot;c&quot;\"></stripe></trendseries>", series.getXML());
    }
}
