package org.galteza.graph2.tag;

/**
 * Each setter records its value unchanged as an attribute of the "trendseries" element through
 * a().
 */
public class TagTrendSeries extends TagSeries {
    public TagTrendSeries() {
        super("trendseries");
    }

    public void setDepth(String depth) {
        a("depth",depth);
    }
    
    public void setSeries(String series) {
        a("series",series);
    }

    /**
     * The event handler attributes from onclick to onkeyup are stored as script strings, without
     * any checking.
     */
    public void setOnclick(String onclick) {
        a("onclick",onclick);
    }

    public void setOndblclick(String ondblclick) {
        a("ondblclick",ondblclick);
    }

    public void setOnmousedown(String onmousedown) {
        a("onmousedown",onmousedown);
    }

    public void setOnmouseup(String onmouseup) {
        a("onmouseup",onmouseup);
    }

    public void setOnmouseover(String onmouseover) {
        a("onmouseover",onmouseover);
    }

    public void setOnmousemove(String onmousemove) {
        a("onmousemove",onmousemove);
    }

    public void setOnmouseout(String onmouseout) {
        a("onmouseout",onmouseout);
    }

    public void setOnkeypress(String onkeypress) {
        a("onkeypress",onkeypress);
    }

    public void setOnkeydown(String onkeydown) {
        a("onkeydown",onkeydown);
    }

    public void setOnkeyup(String onkeyup) {
        a("onkeyup",onkeyup);
    }

    /** 
     * URL to activate when this item is clicked.
     */
    public void setHref(String href) {
        // The href and target attributes are stored exactly like the handlers. Any use of them
        // happens outside this class.
        a("href",href);
    }

    /**
     * Target window to load the <code>href</code> document into.
     */
    public void setTarget(String target) {
        a("target",target);
    }

    public void setTitle(String title) {
        a("title",title);
    }
}
