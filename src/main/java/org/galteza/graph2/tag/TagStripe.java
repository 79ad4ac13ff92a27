package org.galteza.graph2.tag;

/**
 * Each setter records its value unchanged as an attribute of the "stripe" element through setAttribute().
 */
public class TagStripe extends Tag {
    public TagStripe() { 
        super("stripe");
    }

    /**
     * Colour to fill the gap between each line.
     */
    public void setFill(String fill) {
        setAttribute("fill",fill);
    }

    /**
     * Colour of the lines.
     */
    public void setLine(String line) {
        setAttribute("line",line);
    }

    /**
     * Length of on and off dashes in the lines
     */
    public void setDash(String dash) {
        setAttribute("dash",dash);
    }

    /**
     * Sets the <code>linethickness</code> attribute.
     */
    @Override
    public void setLinethickness(String linethickness) {
        // This overrides the inherited setter but stores the same attribute name.
        setAttribute("linethickness",linethickness);
    }

    /**
     * ID of axis used by the stripe
     */
    public void setAxis(String axis) {
        setAttribute("axis",axis);
    }

    /**
     * Sets the <code>altaxis</code> attribute.
     */
    public void setAltaxis(String altaxis) {
        setAttribute("altaxis",altaxis);
    }

    /**
     * Whether to draw a line around the stripe.
     */
    public void setBoxed(String boxed) {
        setAttribute("boxed",boxed);
    }

    /**
     * Sets the <code>lineaxes</code> attribute.
     */
    public void setLineaxes(String lineaxes) {
        setAttribute("lineaxes",lineaxes);
    }
}
