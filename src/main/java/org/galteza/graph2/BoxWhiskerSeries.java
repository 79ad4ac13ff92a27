package org.galteza.graph2;

import java.awt.Color;

/**
 * Draw a Box and Whisker series
 * <p>A Box and Whisker Plot plots, for each X point, a box made of
 * a lower and upper part with whiskers extending to the minimum and maximum values.</p>
 * <p>A BoxWhiskerSeries is a customized form of GeneralBarSeries -
 * several new methods have been added that allow you to set the new values.</p>
 * <p>Points whose values are all NaN are skipped.</p> 
 */ 
public class BoxWhiskerSeries extends GeneralBarSeries {

    // The widths are *fractions* of the *bar* width
    private double waistWidth;
    /**
     * A serif width of 0 means no serif is drawn.
     */
    private double serifWidth;
    private double whiskerWidth;
    /**
     * A shoulder or waist width of 0 falls back to the bar width when drawing.
     */
    private double shoulderWidth;
    
    /** New BoxWhiskerSeries */
    public BoxWhiskerSeries(String name) {
        super(name);
        // By default the box takes 0.75 of the space given to each point.
        this.setBarWidth(0.75f);
    }
    
    /**
     *  Set the name, minimum, lower, middle, upper and maximum values that together
     *  describe a box. The lower value is used for both the bottom and lower values
     *  of the box, and the upper value for both the upper and top values.
     *  @param name label or name for the point
     *  @param min the minimum, or lowest value
     *  @param lower the bottom of the box
     *  @param middle the middle value
     *  @param upper the top of the box
     *  @param max the maximum, or highest value
     */
    public void set(String name, double min, double lower, double middle, double upper, double max) {
        set(name, min, lower, lower, middle, upper, upper, max);
    }
    
    /**
     *  Set the name and the values that together describe a box. Either all or
     *  none of the values may be NaN, and each value must be no larger than the next.
     *  @param name label or name for the point
     *  @param min the minimum, the end of the lower whisker
     *  @param bottom the bottom of the box
     *  @param lower the lower shoulder of the box
     *  @param middle the middle, or waist, of the box
     *  @param upper the upper shoulder of the box
     *  @param top the top of the box
     *  @param max the maximum, the end of the upper whisker
     */
    public void set(String name, double min, double bottom, double lower, double middle, double upper, double top, double max) {
        // If any argument is NaN, the product is NaN, so this branch covers the all-NaN and mixed
        // cases.
        if (Double.isNaN(min*bottom*lower*middle*upper*top*max)) {
            // x==x is false only for NaN, so any true test here means some but not all values are
            // NaN.
            if (min==min || bottom==bottom || lower==lower || middle==middle || upper==upper || top==top || max==max) {
                throw new IllegalArgumentException("One but not all of the arguments is NaN");
            }
        } else if (min>bottom || bottom>lower || lower>middle || middle>upper || upper>top || top>max) {
            // Ordering is checked only when no value is NaN, since comparisons with NaN are always
            // false.
            throw new IllegalArgumentException("Requires min <= bottom <= lower <= middle <= upper <= top <= max");
        }
        // The index order here (0=min to 6=max) is the layout drawBox reads.
        setValues(name, new double[] { min, bottom, lower, middle, upper, top, max });
    }

    /**
     * Set the width of the box waist as a fraction of the overall bar width.
     * By default the width is 0, which means the waist is the same width
     * as the bar.
     */
    public void setWaistWidth(double width) {
        // Zero is accepted and means "same as the bar" in drawBox, not "no width".
        if (width<0 || width>1) {
            throw new IllegalArgumentException(""+width);
        }
        waistWidth = width;
    }
 
    /**
     * Set the width of the box shoulders as a fraction of the overall bar width.
     * By default the width is 0, which means the shoulders are the same width
     * as the bar.
     */
    public void setShoulderWidth(double width) {
        if (width<0 || width>1) {
            throw new IllegalArgumentException(""+width);
        }
        shoulderWidth = width;
    }
 
    /**
     * Set the width of the whisker waists as a fraction of the overall bar
     * width. By default the width is 0, which means the whisker is a single
     * line rather than a waist.
     */
    public void setWhiskerWidth(double width) {
        if (width<0 || width>1) {
            throw new IllegalArgumentException(""+width);
        }
        whiskerWidth = width;
    }

    /**
     * Set the width of the lines on the end of whisker waists, as a fraction
     * of the overall bar width. By default the width is 0, which means that
     * no serif is drawn.
     */
    public void setSerifWidth(double width) {
        if (width<0 || width>1) {
            throw new IllegalArgumentException(""+width);
        }
        serifWidth = width;
    }

    /**
     * values holds min, bottom, lower, middle, upper, top and max, as stored by set.
     */
    @Override
    protected void drawBox(BoundedContainer markers, double x, double w, double z, Transform xaxis, Transform yaxis, double base, String name, double[] values, Style style) {
        // set allows all or none of the values to be NaN, so testing the first one is enough.
        if (values[0]==values[0]) { // Skip points whose values are NaN
            // This is half the box width in axis units. With w=1 and barwidth=0.75, b is 0.375 on
            // each side of x.
            double b = w*barwidth/2;
            // For example, with b=0.375 and a waist width of 0.5, the waist is 0.1875 either side of x.
            // A waist width of 0 uses the full bar width instead.
            double waistW = b*((waistWidth==0) ? 1 : waistWidth);
            double shoulderW = b*((shoulderWidth==0) ? 1 : shoulderWidth);
            // Serif and whisker widths have no fallback. Zero gives no serif and a single-line
            // whisker.
            double serifW = b*(serifWidth);
            double whiskerW = b*(whiskerWidth);
            // Whiskers and serifs use the border colour, or the fill paint when no border colour
            // is set.
            Style line = new Style(style.getBorderColor() == null ? style.getPaint() : style.getBorderColor());
            line.setLineThickness(style.getLineThickness());
            if (line.getPaint() instanceof Color) line.setBorderColor((Color)line.getPaint()); // a two-point Quad is drawn in its border colour
            // A whisker is drawn only when it has length. The top whisker runs from the box top
            // out to max.
            if (values[5]!=values[6]) {
                drawWhisker(markers, whiskerW, serifW, x, values[5], values[6], name, "top", style, line, z, xaxis, yaxis);
            }
            if (values[0]!=values[1]) {
                // The arguments are reversed so that the serif is drawn at min, the far end.
                drawWhisker(markers, whiskerW, serifW, x, values[1], values[0], name, "bottom", style, line, z, xaxis, yaxis);
            }
            Point3D[] seg = new Point3D[6];
            // The lower half is traced from bottom through the shoulder to the waist and back. It
            // is skipped when bottom equals middle.
            if (values[1]!=values[3]) {
                seg[0] = new Point3D(xaxis.transform(x-b), yaxis.transform(values[1]), z);
                seg[1] = new Point3D(xaxis.transform(x-shoulderW), yaxis.transform(values[2]), z);
                seg[2] = new Point3D(xaxis.transform(x-waistW), yaxis.transform(values[3]), z);
                seg[3] = new Point3D(xaxis.transform(x+waistW), yaxis.transform(values[3]), z);
                seg[4] = new Point3D(xaxis.transform(x+shoulderW), yaxis.transform(values[2]), z);
                seg[5] = new Point3D(xaxis.transform(x+b), yaxis.transform(values[1]), z);
                markers.add(new Quad("graph.series."+name+'\0'+"lower", seg, style));
            }
            // The upper half goes from the waist through the shoulder to top. It is skipped when
            // top equals middle.
            if (values[5]!=values[3]) {
                seg[0] = new Point3D(xaxis.transform(x-waistW), yaxis.transform(values[3]), z);
                seg[1] = new Point3D(xaxis.transform(x-shoulderW), yaxis.transform(values[4]), z);
                seg[2] = new Point3D(xaxis.transform(x-b), yaxis.transform(values[5]), z);
                seg[3] = new Point3D(xaxis.transform(x+b), yaxis.transform(values[5]), z);
                seg[4] = new Point3D(xaxis.transform(x+shoulderW), yaxis.transform(values[4]), z);
                seg[5] = new Point3D(xaxis.transform(x+waistW), yaxis.transform(values[3]), z);
                markers.add(new Quad("graph.series."+name+'\0'+"upper", seg, style));
            }
        }
    }

    /**
     * value is the end touching the box and valueend the far end, which gets the serif. min and
     * max order the points the same way for both whiskers.
     */
    private void drawWhisker(BoundedContainer markers, double whiskerW, double serifW, double x, double value, double valueend, String name, String part, Style style, Style line, double z, Transform xaxis, Transform yaxis) {
        Point3D p1 = new Point3D(xaxis.transform(x-whiskerW), yaxis.transform(Math.min(value,valueend)), z);
        Point3D p2 = new Point3D(xaxis.transform(x-whiskerW), yaxis.transform(Math.max(value,valueend)), z);
        // With zero width, x-whiskerW is just x, so this draws a single centred line in the line
        // style.
        if (whiskerW==0) { // Not a waist
            markers.add(new Quad("graph.series."+name+'\0'+part, p1, p2, line));
        } else {
            Point3D p3 = new Point3D(xaxis.transform(x+whiskerW), yaxis.transform(Math.max(value,valueend)), z);
            Point3D p4 = new Point3D(xaxis.transform(x+whiskerW), yaxis.transform(Math.min(value,valueend)), z);
            // A whisker with width is a four-point outline drawn in the box's own style.
            markers.add(new Quad("graph.series."+name+'\0'+part, p1, p2, p3, p4, style));
        }
        if (serifWidth!=0) {
            Point3D s1 = new Point3D(xaxis.transform(x-serifW), yaxis.transform(valueend), z);
            Point3D s2 = new Point3D(xaxis.transform(x+serifW), yaxis.transform(valueend), z);
            markers.add(new Quad("graph.series."+name+'\0'+part+"serif", s1, s2, line));
        }
    }

}
