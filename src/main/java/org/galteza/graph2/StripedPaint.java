package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;

import org.galteza.util.SuperBitSet;

/**
 * A set of rules for marking <tt>StripedPaint</tt> on a {@link Chart}.
 */
public class StripedPaint {
    private Paint[] fillPaints;
    private Color lineColor;
    private int axis;
    /**
     * -1 until setAlternateAxis is called.
     */
    private int alternateAxis=-1;
    /**
     * Bit field where 1 is primary and 2 is secondary. The default 3 means both.
     */
    private int lineAxes=3;
    private double[] dash;
    private double lineThickness;

    /**
     * Create a default <tt>StripedPaint</tt>.
     */
    public StripedPaint() {}

    /**
     * Specify an array of Paints to use as fill colors on the chart,
     * or null for a transparent stripe.
     */
    public void setFillPaint(Paint[] paints) {
        // Shallow copy: later changes to the caller's array don't reach the stripes, but the Paint
        // objects are shared.
        this.fillPaints = paints==null ? null : paints.clone();
    }

    private boolean boxed = true;
    /**
     * [Internal]
     * If boxed, each stripe keeps a border on all four sides, or if not,
     * the borders between neighbouring stripes are removed.
     */
    public void setBoxed(boolean boxed) {
        this.boxed = boxed;
    }

    /**
     * Specify the colour of the outline that surrounds each
     * stripe, or <tt>null</tt> for a borderless stripe.
     */

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Specify on which axes to place the line that
     * surrounds the striped paint. If unspecified by default
     * will be on both axes.
     */
    public void setLineAxes(boolean primary,boolean secondary) {
        this.lineAxes = (primary?1:0)+(secondary?2:0);
    }

    /**
     * Specify the dash pattern of the line
     * drawn around each stripe.
     */
    public void setDash(double[] dash) {
        // An empty pattern is stored as null, so it is handled like no dash in addStripes.
        this.dash = dash==null || dash.length==0 ? null : dash.clone();
    }

    /**
     * Specify the width of the line drawn around each
     * stripe, or zero to leave the width of the style unchanged.
     */
    public void setLineThickness(double lineThickness) {
        this.lineThickness = lineThickness;
    }

    /**
     * Specify the axis to use for the value of the stripe.
     */
    public void setAxis(int axis) {
        this.axis = axis;
    }

    /**
     * Specify the orthogonal axis to use for the value of the stripe.
     */
    public void setAlternateAxis(int altaxis) {
        this.alternateAxis = altaxis;
    }

    int getAxis() {
        return axis;
    }
    int getAlternateAxis() {
        return alternateAxis;
    }


    /**
     * Add one marker for every cell of the grid formed by <tt>xs</tt> and <tt>ys</tt>.
     */
    void addStripes(BoundedContainer markers, double x2, double[] xs, double[] ys, Transform xel, Transform yel, String title, int orientation) {
        // Null elements fall back to DEFAULT for mapping values.
        if (xel==null) xel = Transform.IDENTITY;
        if (yel==null) yel = Transform.IDENTITY;
        // One cell per adjacent pair of boundaries, so an xs or ys with fewer than two values adds
        // nothing.
        for (int i=0;i<ys.length-1;i++) {
            for (int j=0;j<xs.length-1;j++) {
                double x1 = xs[j];
                double x3 = xs[j+1];
                double y1 = ys[i];
                double y3 = ys[i+1];
                Point3D p1 = null;
                Point3D p2 = null;
                Point3D p3 = null;
                Point3D p4 = null;
                // Paints cycle by column, or by row when xs gives a single column. With 3 paints,
                // column 4 gets paint 1. A null or empty array gives a null fill.
                Style style = new Style(fillPaints==null || fillPaints.length<=0 ? null : fillPaints[(xs.length==2?i:j)%fillPaints.length]);
                if (!boxed) {
                    boolean area = orientation==3 || orientation==2;
                    SuperBitSet borders = new SuperBitSet(4);
                    borders.set(0);
                    borders.set(1);
                    borders.set(2);
                    borders.set(3);
                    if (area) {
                        // In area layouts only the first and last row (or column, when axis is not
                        // LEFT or RIGHT) lose a border. Inner cells keep all four.
                        if (orientation==2) {
                            if (i==0) borders.clear(3);
                            if (i==ys.length-2) borders.clear(1);
                        } else {
                            if (this.axis==Axis.LEFT || this.axis==Axis.RIGHT) {
                                if (i==0) borders.clear(0);
                                if (i==ys.length-2) borders.clear(2);
                            } else {
                                if (j==0) borders.clear(1);
                                if (j==xs.length-2) borders.clear(3);
                            }
                        }
                    } else {
                        // Outside area orientations every cell loses one opposite pair: 0 and 2
                        // for orientation 0, otherwise 1 and 3.
                        if (orientation==0) {
                           borders.clear(0);
                           borders.clear(2);
                        } else {
                           borders.clear(1);
                           borders.clear(3);
                        }
                    }
                    style.setBorders(borders);
                }
                // A dash leaves at most border 1 of those already set.
                if (this.dash!=null && this.dash.length>0) {
                    style.setLineDash(this.dash);
                    style.getBorders().clear(0);
                    style.getBorders().clear(2);
                    style.getBorders().clear(3);
                }
                // Corners go round the cell in order. x2 is the fixed coordinate on the third
                // axis, and its slot in the point depends on orientation.
                if (orientation==0) {
                    p1 = new Point3D(x2, xel.transform(x1), yel.transform(y1));
                    p2 = new Point3D(x2, xel.transform(x3), yel.transform(y1));
                    p3 = new Point3D(x2, xel.transform(x3), yel.transform(y3));
                    p4 = new Point3D(x2, xel.transform(x1), yel.transform(y3));
                } else if (orientation==1) {
                    p1 = new Point3D(xel.transform(x1), x2, yel.transform(y1));
                    p2 = new Point3D(xel.transform(x1), x2, yel.transform(y3));
                    p3 = new Point3D(xel.transform(x3), x2, yel.transform(y3));
                    p4 = new Point3D(xel.transform(x3), x2, yel.transform(y1));
                } else if (orientation==3) {
                    p1 = new Point3D(yel.transform(y1), xel.transform(x1), x2);
                    p2 = new Point3D(yel.transform(y1), xel.transform(x3), x2);
                    p3 = new Point3D(yel.transform(y3), xel.transform(x3), x2);
                    p4 = new Point3D(yel.transform(y3), xel.transform(x1), x2);
                } else if (orientation==2) {
                    p1 = new Point3D(xel.transform(x1), yel.transform(y1), x2);
                    p2 = new Point3D(xel.transform(x1), yel.transform(y3), x2);
                    p3 = new Point3D(xel.transform(x3), yel.transform(y3), x2);
                    p4 = new Point3D(xel.transform(x3), yel.transform(y1), x2);
                }
                // Zero keeps the Style's own width.
                if (this.lineThickness!=0)
                    style.setLineThickness(this.lineThickness);
                // Always applied, so a null lineColor is passed on as null.
                style.setBorderColor(this.lineColor);
                // Runs after the unboxed and dash rules, so this clearing adds to theirs. lineAxes
                // 3 clears nothing here, and 0 clears all four.
                if ((lineAxes&2)==0) {
                    style.getBorders().clear(1);
                    style.getBorders().clear(3);
                }
                if ((lineAxes&1)==0) {
                    style.getBorders().clear(0);
                    style.getBorders().clear(2);
                }
                markers.add(new Quad(title, p1, p2, p3, p4, style));
            }
        }
    }

    @Override
    public String toString() {
        // The hash code tells apart instances with equal settings.
        return "{stripe="+lineColor+" axis="+axis+" alt="+alternateAxis+" hash="+hashCode()+"}";
    }
}
