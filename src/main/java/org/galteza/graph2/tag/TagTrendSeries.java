/*
 * Builds a "trendseries" element by recording each property as an attribute of the same name. On
 * top of what TagSeries provides, it adds a depth, the series it refers to, script event handlers,
 * a link with its target window, and a title.
 */
package org.galteza.graph2.tag;

/**
 * Each setter records its value unchanged as an attribute of the "trendseries" element through
 * setAttribute().
 */
public class TagTrendSeries extends TagSeries {
    public TagTrendSeries() {
        super("trendseries");
    }

    public void setDepth(String depth) {
        setAttribute("depth",depth);
    }
    
    /**
     * The series value is kept as plain text, and this class does no lookup of the named series.
     */
    public void setSeries(String series) {
        setAttribute("series",series);
    }

    /**
     * The on* setters below hold script text for the matching mouse and keyboard events, passed
     * through exactly as given.
     */
    public void setOnclick(String onclick) {
        setAttribute("onclick",onclick);
    }

    public void setOndblclick(String ondblclick) {
        setAttribute("ondblclick",ondblclick);
    }

    public void setOnmousedown(String onmousedown) {
        setAttribute("onmousedown",onmousedown);
    }

    public void setOnmouseup(String onmouseup) {
        setAttribute("onmouseup",onmouseup);
    }

    public void setOnmouseover(String onmouseover) {
        setAttribute("onmouseover",onmouseover);
    }

    public void setOnmousemove(String onmousemove) {
        setAttribute("onmousemove",onmousemove);
    }

    public void setOnmouseout(String onmouseout) {
        setAttribute("onmouseout",onmouseout);
    }

    public void setOnkeypress(String onkeypress) {
        setAttribute("onkeypress",onkeypress);
    }

    public void setOnkeydown(String onkeydown) {
        setAttribute("onkeydown",onkeydown);
    }

    public void setOnkeyup(String onkeyup) {
        setAttribute("onkeyup",onkeyup);
    }

    /** 
     * URL to activate when this item is clicked.
     */
    public void setHref(String href) {
        setAttribute("href",href);
    }

    /**
     * Target window to load the <code>href</code> document into.
     */
    public void setTarget(String target) {
        setAttribute("target",target);
    }

    /**
     * The title is stored the same way as href and target, through the shared setAttribute call.
     */
    public void setTitle(String title) {
        setAttribute("title",title);
    }
}
