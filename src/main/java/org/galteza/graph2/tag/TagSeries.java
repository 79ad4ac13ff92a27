package org.galteza.graph2.tag;

/**
 * The superclass of the series tags: the attributes every series has. The line
 * thickness is set by {@link Tag#setLinethickness}.
 */
@SuppressWarnings("serial")
public class TagSeries extends Tag {
    public TagSeries(String element) {
        super(element);
    }

    /**
     * The name of the series, by which the key, trend and function series refer to it
     */
    public void setName(String name) {
        // Other series find this series by this name, so names should differ within one graph.
        setAttribute("name", name);
    }

    /**
     * Colour to fill the series with
     */
    public void setColor(String color) {
        setAttribute("color", color);
    }

    /**
     * Colour of the lines
     */
    public void setLinecolor(String linecolor) {
        setAttribute("linecolor", linecolor);
    }

    /**
     * Length of on and off dashes in the lines
     */
    public void setDash(String dash) {
        setAttribute("dash", dash);
    }

    /**
     * The Y axis the series is measured against: "primary" (the left axis, the default)
     * or "secondary" (the right axis)
     */
    public void setYaxis(String yaxis) {
        // The value is stored as given, without being checked against "primary" or "secondary".
        setAttribute("yaxis", yaxis);
    }
}
