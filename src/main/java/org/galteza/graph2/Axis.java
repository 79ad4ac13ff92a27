package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

/**
 * This class represents the scale of an axis, with values increasing from one side
 * of the graph to the other. An axis must be attached to one of the edges or sides
 * of the graph.
 */
public abstract class Axis extends Transform {
    
    /** Specifies a normal density of steps as returned by {@link steps} */
    public static final int DENSITY_NORMAL = 10;
    /** Specifies a sparser density of steps as returned by {@link steps} */
    public static final int DENSITY_SPARSE = 5;
    /** Specifies a minimal density of steps as returned by {@link steps} */
    public static final int DENSITY_MINIMAL = 2;
    
    // Others may rely on these values staying the same
    /** Indicates the left hand side of the graph. This value will never change */
    public static final int LEFT = 2;
    /** Indicates the right hand side of the graph. This value will never change */
    public static final int RIGHT = 3;
    /** Indicates the bottom of the graph. This value will never change */
    public static final int BOTTOM = 1;
    /** Indicates the top of the graph. This value will never change */
    public static final int TOP = 0;
    /** Indicates the Z axis. This value will never change */
    public static final int ZAXIS = 4;
    
    /**
     * These start at the opposite extremes so that any real value replaces them and hasData can
     * tell they were never set.
     */
    private double maxValue = -Double.MAX_VALUE;    // Maximum range value, may be specified explicitly by setMaxValue
    private double minValue = Double.MAX_VALUE;     // Minimum range value, may be specified explicitly by setMinValue
    private int position = -1;
    private boolean zeroIntersection;
    private boolean defined;
    private ArrayList series;
    private Object wallPaint;
    protected Style spinestyle;
    private TextStyle toothTextStyle, labelTextStyle;
    private double toothLength = 0.01;
    private String label;
    
    protected Axis() {
    	series = new ArrayList();
    }

    final void markDefined() {
        defined = true;
    }

    final boolean isDefined() {
        return defined;
    }

    /**
     * An axis can be attached to one side only; attaching it again throws. The default spine and
     * tooth text styles are set only after the position is known, because the tooth text defaults
     * depend on it.
     */
    void attach(int orientation) {
        if (position != -1)
            throw new IllegalStateException("This axis has already been used on the "+getPositionName());
        position = orientation;
        if (spinestyle == null)
            setSpineStyle(new Style(Style.blackColor));
        if (toothTextStyle == null)
            setToothTextStyle(new TextStyle("Default", 10.0, Style.blackColor));
    }

    /**
     * Specifies that this axis crosses the other axis at the value zero, rather than
     * at the lower or upper boundary of the other axis.
     * @param intersects <code>true</code> to have the axis cross at the zero point, <code>false</code> not to. Default is <code>false</code>
     */
    public void setZeroIntersection(boolean intersects) {
    	zeroIntersection = intersects;
    }
    
    boolean isZeroIntersection() {
    	return zeroIntersection;
    }
    
    /**
     * Set the paintable used for the main spine or line of this axis and for its teeth
     */
    public void setSpineStyle(Style spinestyle) {
        this.spinestyle = Style.copyUnlessShared(spinestyle);
    }

    /**
     * Set the length of the axis' teeth.
     * @param toothlength The length of a tooth, relative to the range of the other axis.
     * For example, a value of 0.01 means a tooth is 1% of that range.
     */
    public void setToothLength(double toothlength) {
        this.toothLength = toothlength;
    }

    /**
     * Set the style used for the labels on the axis' teeth.
     * If the alignment does not specify a horizontal or vertical alignment, a default
     * is chosen according to the side of the chart the axis is attached to.
     */
    public void setToothTextStyle(TextStyle toothTextStyle) {
    	// Any alignment not given explicitly is chosen so the text faces away from the side the
    	// axis is on, e.g. right-aligned on the left axis. This uses the current position, so a
    	// style set before attach gets the defaults for an unattached axis.
    	int align = toothTextStyle.getAlign();
    	if (!Align.hasHorizontal(align)) {
    		if (position == LEFT) {
    			align = Align.withRight(align);
    		} else if (position == RIGHT || position == ZAXIS) {
    			align = Align.withLeft(align);
    		} else {
    			align = Align.withCenter(align);
    		}
    	}
        if (!Align.hasVertical(align)) {
        	if (position == TOP) {
    			align = Align.withBottom(align);
        	} else if (position == BOTTOM) {
    			align = Align.withTop(align);
        	} else {
        		align = Align.withMiddle(align);
        	}
        }
    	// The style passed in is copied, so later changes to it do not affect this axis.
    	this.toothTextStyle = new TextStyle(toothTextStyle);
        // Only one side gets the default 5 unit padding, the side facing the axis, and only when
        // the caller has not set that padding.
        if ((position == RIGHT || position == ZAXIS) && !toothTextStyle.hasPaddingLeft())
        	this.toothTextStyle.setPaddingLeft(5.0);
        else if (position == LEFT && !toothTextStyle.hasPaddingRight())
        	this.toothTextStyle.setPaddingRight(5.0);
        else if (position == TOP && !toothTextStyle.hasPaddingBottom())
        	this.toothTextStyle.setPaddingBottom(5.0);
        else if (position == BOTTOM && !toothTextStyle.hasPaddingTop())
        	this.toothTextStyle.setPaddingTop(5.0);
        this.toothTextStyle.setAlign(align);
        this.toothTextStyle.normalizeRotation();
    }

    /**
     * Set the paintable used for the wall area this axis is attached to, or null
     * for no wall. A "wall" only ever makes sense in a three-dimensional chart, if
     * <code>style</code> is an instance of {@link StripedPaint} then the custom
     * alternating stripes defined in that class will be used to draw the wall.
     */
    public void setWallPaint(Paint style) {
        this.wallPaint = style;
    }

    /**
     * Set the wall area this axis is attached to to be drawn as alternating stripes
     * of the specified paints, separated by lines of the specified color and dash pattern.
     * A "wall" only ever makes sense in a three-dimensional chart.
     */
    public void setWallPaint(Paint paints[], Color linecolor, double dash[]) {
        StripedPaint sp = new StripedPaint();
        sp.setFillPaint(paints);
        sp.setLineColor(linecolor);
        sp.setDash(dash);
        setWallPaint(sp);
    }
    
    /**
     * Set the style used to draw A Wall with. This is only appropriate for
     * three-dimensional charts. 
     */
    public void setWallPaint(StripedPaint sp) {
        this.wallPaint = sp;
    }

    /**
     * Calculate the steps for this axis's values between the specified minimum and maximum.
     */
    public abstract double[] steps(double min, double max);
    
    // Extend "steps" so that it starts at min and ends at max, where it doesn't already.
    double[] clipSteps(double[] steps, double min, double max) {
        // An empty array is returned unchanged; otherwise a step is added at either end that does
        // not reach min or max, e.g. steps 2,4,6 with min 1 and max 6 become 1,2,4,6.
        if (steps.length > 0) {
            boolean a = steps[0] > min;
            boolean b = steps[steps.length-1] < max;
            if (a || b) {
                double[] r = new double[steps.length + (a ? 1 : 0) + (b ? 1 : 0)];
                System.arraycopy(steps, 0, r, (a ? 1 : 0), steps.length);
                if (a)
                    r[0] = min;
                if (b)
                    r[r.length - 1] = max;
                return r;
            }
        }
        return steps;
    }
    
    /** 
     * Format this value for display on the axis next to the teeth.
     */
    public abstract String format(double d);

    /**
     * Create a tick label for the step, using the appropriate format.
     * Called by {@link #drawAxis} - this method may also be overridden
     * to return a custom text marker for a tick label. The default implementation
     * calls {@link format}.
     */
    AbstractMarker createTickLabel(double step) {
        return new Text(format(step), toothTextStyle);
    }
    /**
     * Set the text label to display alongside the axis, and the style to display it in.
     */
    public void setLabel(String label, TextStyle style) {
    	this.label = label;
    	labelTextStyle = new TextStyle(style);
    }
    
    // Linear by default; subclasses may override these, e.g. for a logarithmic axis
    @Override
    double transform(double d) {
        return d;
    }
    @Override
    double inverseTransform(double d) {
        return d;
    }
    @Override
    String transformLabel(String s) {
        return s;
    }

    /** Return the lower boundary of the axis, including any padding required by the series */
    double getLowerPadding() {
        double min = getDataMinimum(), max = getDataMaximum();
        // An axis with no values at all spans 0 to 1
        if (min > max)
            return 0;
        // The padding is the largest one asked for by any series, read from the X values for the
        // top, bottom and Z axes and from the Y values for the left and right axes.
        double a = 0.0;
        for (int i=0;i<getSeries().size();i++) {
        	Series s = (Series)getSeries().get(i);
            double b = (position == BOTTOM || position == TOP || position == ZAXIS) ? s.getLowerPaddingX() : s.getLowerPaddingY();
            if (b > a)
                a = b;
        }
        double b = min;
        double steps[] = steps(b, max);
        // The boundary is the lower of the data minimum and the first step, less the largest
        // series padding.
        if (steps.length == 0)
            return b - a;
        else
            return Math.min(b, steps[0]) - a;
    }
    /** Return the upper boundary of the axis, including any padding required by the series */
    double getUpperPadding() {
        double min = getDataMinimum(), max = getDataMaximum();
        if (min > max)
            return 1;
        double a = 0.0;
        for (int i=0;i<getSeries().size();i++) {
        	Series s = (Series)getSeries().get(i);
            double b = (position == BOTTOM || position == TOP || position == ZAXIS) ? s.getUpperPaddingX() : s.getUpperPaddingY();
            if (b > a)
                a = b;
        }
        double b = max;
        double[] steps = steps(min, b);
        // With no steps the maximum is extended by the series padding, and by 1 if the axis would
        // have zero length; if there is only one step and the result equals it, it is also
        // extended by 1, so the axis never has zero length.
        if (steps.length == 0) {
            b += a;
            if (b == getLowerPadding())
                b += 1;
        } else {
            b = Math.max(b, steps[steps.length-1]) + a;
            if (steps.length == 1 && b == steps[0])
                b += 1;
        }
        return b;
    }
    
    
    boolean hasData() {
    	// An axis has data when explicit minimum and maximum values are both set and at least one
    	// series is attached, or when any attached series has values.
    	boolean hasdata = (series.size() > 0 && minValue != Double.MAX_VALUE && maxValue != -Double.MAX_VALUE);
        for (int i=0;i<series.size();i++)
      		hasdata |= ((Series)series.get(i)).hasValues();
        return hasdata;
    }
    
    /**
     * Draw the axis spine, teeth, tick labels and axis label into the marker list.
     * @param se the {@link BoundedContainer} to add the markers to
     * @param axis the other axis - unless this axis uses {@link setZeroIntersection}, this axis
     * crosses it at its {@link getUpperPadding} or {@link getLowerPadding}
     * @param vStart the start of the value range on the axis
     * @param vEnd the end of the value range on the axis
     */
    void drawAxis(BoundedContainer se, Axis axis, double depth, double breadth, double vStart, double vEnd, Output out, AxesGraph graph) {
        // The crossing point on the other axis: zero when zero intersection is set, otherwise its
        // lower boundary for the bottom, left and Z axes and its upper boundary for the top and
        // right axes.
        double acrossv = (isZeroIntersection()) ? 0.0 : (position == ZAXIS || position == BOTTOM || position == LEFT) ? axis.getLowerPadding() : axis.getUpperPadding();
        double across = axis.transform(acrossv);		// Cross along this point on the "across" axis
        // Tooth length is a fraction of the other axis' transformed span; with the default 0.01
        // and a span of 0 to 200 a tooth is 2 units long. Z axis teeth run across the X axis,
        // whose span is from breadth to depth.
        double tlength = (position == ZAXIS ? depth - breadth : axis.transform(axis.getUpperPadding()) - axis.transform(axis.getLowerPadding())) * toothLength;
        double[] steps = steps(getDataMinimum(), getDataMaximum());
        double extraSpace = 0.0;

        vStart = transform(vStart);		// Transform, because some axes might want to plot LOGARITHMICALLY
        vEnd = transform(vEnd);
        if (wallPaint != null)
            drawWall(se, across, depth, breadth, vStart, vEnd, steps);
        
        Point3D from, to;
        if (position == TOP || position == BOTTOM) {
            from = new Point3D(vStart, across, depth);
            to = new Point3D(vEnd, across, depth);
        } else if (position == RIGHT || position == LEFT) {
            from = new Point3D(across, vStart, depth);
            to = new Point3D(across, vEnd, depth);
       } else {
        	from = new Point3D(depth, across, vStart);
        	to = new Point3D(depth, across, vEnd);
        }
        if (!from.equals(to)) {
            se.add(new Quad("axis."+getPositionName(), from, to, spinestyle));
        }
        // On a turned graph the tick labels lie on the side the axis is turned to, so their
        // alignment and paddings turn with it; the field is put back after the labels.
        TextStyle unturned = toothTextStyle;
        toothTextStyle = turn(toothTextStyle, (int)graph.getRotation());
        double stringLength = 0.0;
        // When the alignment needs a width, the widest tick label is measured first so that every
        // label can be padded out to it and the labels line up in a column.
        if (Align.needsWidth(toothTextStyle.getAlign())) {
            for (int i=0;i<steps.length;i++) {
                // Steps that transform to NaN, such as values a logarithmic transform cannot map,
                // get neither a tooth nor a label.
                if (!Double.isNaN(transform(steps[i]))) {
		            AbstractMarker text = createTickLabel(steps[i]);
		            text.setPosition(new Point3D(0.0, 0.0));
		            stringLength = Math.max(stringLength, text.getBoundingBox(out).getWidth());
                }
            }
        }
        for (int i=0;i<steps.length;i++) {
            Point3D pfrom = null, pto = null;
            double value = transform(steps[i]);
            if (!Double.isNaN(value)) {
	            if (position == LEFT) {
	                pfrom = new Point3D(across, value, depth);
	                pto = new Point3D(across - tlength, value, depth);
	            } else if (position == RIGHT) {
	                pfrom = new Point3D(across, value, depth);
	                pto = new Point3D(across + tlength, value, depth);
	            } else if (position == TOP) {
	                pfrom = new Point3D(value, across, depth);
	                pto = new Point3D(value, across + tlength, depth);
	            } else if (position == BOTTOM) {
	                pfrom = new Point3D(value, across, depth);
	                pto = new Point3D(value, across - tlength, depth);
	            } else if (position == ZAXIS) {
	                pfrom = new Point3D(depth, across, value);
	                pto = new Point3D(depth + tlength, across, value);
	            }
	            // A zero tooth length, or one that collapses to a point, draws no tooth, but the
	            // label is still placed at the tooth's end.
	            if (tlength != 0.0 && !pfrom.equals(pto)) {
	                se.add(new Quad(null, pfrom, pto, spinestyle));
	            }
	            AbstractMarker text = createTickLabel(steps[i]);
	            text.setAlign(toothTextStyle.getAlign());
	            text.setPosition(pto);
	            double width = text.getBoundingBox(out).getWidth();
	            // The tooth text style is swapped out for a padded copy only for this label and
	            // put back afterwards, because createTickLabel reads the field; the extra padding
	            // is the gap between this label and the widest, e.g. widest 40, this 25, so 15 is
	            // added.
	            if (stringLength > 0) {
	            	TextStyle o = toothTextStyle;
	            	toothTextStyle = new TextStyle(toothTextStyle);
	            	double extrapad = stringLength - width;
	            	if (Align.isLeft(toothTextStyle.getAlign()))
	            		toothTextStyle.setPaddingLeft(toothTextStyle.getPaddingLeft() + extrapad);
	            	else if (Align.isRight(toothTextStyle.getAlign()))
	            		toothTextStyle.setPaddingRight(toothTextStyle.getPaddingRight() + extrapad);
	                text = createTickLabel(steps[i]);
	                text.setAlign(toothTextStyle.getAlign());
	                text.setPosition(pto);
	                width = text.getBoundingBox(out).getWidth();
	                toothTextStyle = o;
	            }
	            double height = text.getBoundingBox(out).getHeight();
	            double sin = Math.sin(graph.getRotation() * Math.PI / 180);
	            double cos = Math.cos(graph.getRotation() * Math.PI / 180);
	            // Records how far the rotated label reaches away from the axis, so the axis label
	            // can be padded past the largest of them.
	            double reach = (position == LEFT || position == RIGHT || position == ZAXIS) ? (width * cos + height * sin) : (width * sin + height * cos);
	            if (reach > extraSpace)
	                extraSpace = reach;
	            se.add(text);
            }
        }
        toothTextStyle = unturned;
        if (label != null && this.labelTextStyle != null) {
            // A copy is changed, so drawing the axis again starts from the same style
            TextStyle labelTextStyle = new TextStyle(this.labelTextStyle);
            Point3D loc = null;
            int align = labelTextStyle.getAlign();
            double pos = (vEnd + vStart) / 2.0;
            int degrees = (int)graph.getRotation();
            if (Align.isLeft(align)) {
            	// At a rotation of 180 degrees left and right swap on screen, so the edge
            	// alignment is flipped to keep the label at the intended end of the axis.
            	labelTextStyle.setAlign(align = (degrees == 180) ? Align.withRight(align) : Align.withLeft(align));
            	pos = vStart;
            } else if (Align.isRight(align)) {
        		labelTextStyle.setAlign(align = (degrees == 180) ? Align.withLeft(align) : Align.withRight(align));
            	pos = vEnd;
            }
            if (position == LEFT) {
                loc = new Point3D(across - tlength, pos, depth);
        		// Labels on the vertical sides are turned by 90 degrees so they run along the
        		// axis.
        		labelTextStyle.setRotate(labelTextStyle.getRotate() - 90.0f);
            } else if (position == BOTTOM) {
                loc = new Point3D(pos, across - tlength, depth);
            } else if (position == RIGHT) {
                loc = new Point3D(across + tlength, pos, depth);
        		labelTextStyle.setRotate(labelTextStyle.getRotate() - 90.0f);
            } else if (position == TOP) {
                loc = new Point3D(pos, across + tlength, depth);
            } else {
        		// For the Z axis the label sits at the end of the teeth, halfway along the axis.
        		loc = new Point3D(depth + tlength, across, pos);
            }
            
            // On a graph turned by 90 degrees the side axes lie across it and the others upright
            if (degrees % 180 != 0)
            	labelTextStyle.setRotate(labelTextStyle.getRotate() + (position == LEFT || position == RIGHT ? 90.0f : -90.0f));

            // In this section, we mess about to get the label to be at the top/bottom of the graph,
            // and centered. This is where the labels are usually drawn.
            // First, turn the position around if the graph is rotated by 90 degrees
            int newposition = position;
            // When the graph is rotated by 90 degrees each side moves one place round, so the
            // label padding and alignment below follow the side it actually appears on.
            if (degrees == 90) {
	            if (newposition == LEFT) newposition = TOP;
	            else if (newposition == BOTTOM) newposition = LEFT;
	            else if (newposition == TOP) newposition = RIGHT;
	            else if (newposition == RIGHT) newposition = BOTTOM;
            }
            if (newposition == BOTTOM) {
	           	// The padding keeps the label clear of the tick labels: the largest tick label
	           	// extent plus a 4 unit gap.
	           	labelTextStyle.setPaddingTop(labelTextStyle.getPaddingTop() + extraSpace + 4.0);
	           	if (!Align.hasVertical(align))
	           		labelTextStyle.setAlign(align = Align.withTop(align));
            	if (!Align.hasHorizontal(align))
            		labelTextStyle.setAlign(Align.withCenter(align));
            } else if (newposition == TOP) {
            	labelTextStyle.setPaddingBottom(labelTextStyle.getPaddingBottom() + extraSpace + 4.0);
            	if (!Align.hasVertical(align))
            		labelTextStyle.setAlign(align = Align.withBottom(align));
            	if (!Align.hasHorizontal(align))
            		labelTextStyle.setAlign(Align.withCenter(align));
            } else if (newposition == RIGHT) {
	           	labelTextStyle.setPaddingTop(labelTextStyle.getPaddingTop() + extraSpace + 4.0);
	           	if (!Align.hasVertical(align))
	           		labelTextStyle.setAlign(align = Align.withTop(align));
            	if (!Align.hasHorizontal(align))
            		labelTextStyle.setAlign(Align.withCenter(align));
            } else if (newposition == LEFT) {
            	labelTextStyle.setPaddingBottom(labelTextStyle.getPaddingBottom() + extraSpace + 4.0);
            	if (!Align.hasVertical(align))
            		labelTextStyle.setAlign(align = Align.withBottom(align));
            	if (!Align.hasHorizontal(align))
            		labelTextStyle.setAlign(Align.withCenter(align));
            } else {
            	// The Z axis label goes to the right of its tick labels
            	labelTextStyle.setPaddingLeft(labelTextStyle.getPaddingLeft() + extraSpace + 4.0);
            	if (!Align.hasVertical(align))
            		labelTextStyle.setAlign(align = Align.withMiddle(align));
            	if (!Align.hasHorizontal(align))
            		labelTextStyle.setAlign(Align.withLeft(align));
            }
            se.add(new Text(label, loc, labelTextStyle));
        }
    }
    
    /**
     * Return the style turned clockwise with the graph by a multiple of 90 degrees: each quarter
     * turn moves the alignment and the paddings of the top side to the right side, the right to
     * the bottom, the bottom to the left and the left to the top.
     */
    private static TextStyle turn(TextStyle ts, int degrees) {
        int quarters = ((degrees / 90) % 4 + 4) % 4;
        if (quarters == 0)
            return ts;
        ts = new TextStyle(ts);
        for (int i=0;i<quarters;i++) {
            int a = ts.getAlign(), turned = 0;
            if (Align.isLeft(a)) turned += Align.TOP; else if (Align.isRight(a)) turned += Align.BOTTOM; else if (Align.isCenter(a)) turned += Align.MIDDLE;
            if (Align.isTop(a)) turned += Align.RIGHT; else if (Align.isBottom(a)) turned += Align.LEFT; else if (Align.isMiddle(a)) turned += Align.CENTER;
            float top = ts.getPaddingTop(), right = ts.getPaddingRight(), bottom = ts.getPaddingBottom(), left = ts.getPaddingLeft();
            ts.setAlign(turned);
            ts.setPaddingRight(top);
            ts.setPaddingBottom(right);
            ts.setPaddingLeft(bottom);
            ts.setPaddingTop(left);
        }
        return ts;
    }

    private final void drawWall(BoundedContainer se, double across, double depth, double breadth, double vStart, double vEnd, double[] steps) {
        // Walls for the left and right axes lie in the plane of constant across value and run from
        // depth to breadth; the others lie across the horizontal plane.
        boolean backwall = (position == LEFT || position == RIGHT);
        if (wallPaint instanceof StripedPaint) {
            StripedPaint sp = (StripedPaint)wallPaint;
            sp.setAxis(position);
            sp.setAlternateAxis(-1);
            // The steps are extended to the full value range so the stripes cover the whole wall;
            // vStart and vEnd are transformed already, and addStripes transforms what it is given.
            steps = clipSteps(steps, inverseTransform(vStart), inverseTransform(vEnd));
            sp.addStripes(se, across, steps, new double[] {depth, breadth}, this, null, "wall." + getPositionName(), backwall ? 0 : 1);
        } else {
            Point3D e1, e2, e3, e4;
            if (backwall) {
                e1 = new Point3D(across, vStart, depth);
                e2 = new Point3D(across, vEnd, depth);
                e3 = new Point3D(across, vEnd, breadth);
                e4 = new Point3D(across, vStart, breadth);
            } else {
                e1 = new Point3D(vStart, across, breadth);
                e2 = new Point3D(vEnd, across, breadth);
                e3 = new Point3D(vEnd, across, depth);
                e4 = new Point3D(vStart, across, depth);
            }
            se.add(new Quad("wall."+getPositionName(), e1, e2, e3, e4, new Style((Paint)wallPaint)));
        }
    }
    /**
     * Return the name of this axis position as a String
     */
    final String getPositionName() {
        // Indexed directly by position, so it relies on TOP, BOTTOM, LEFT, RIGHT and ZAXIS being 0
        // to 4; an unattached axis, position -1, throws here.
        String[] s = { "top", "bottom", "left", "right", "z" };
        return s[getPosition()];
    }
    
    /**
     * Return the position of this axis. Will be one of the values LEFT, RIGHT, TOP, BOTTOM, ZAXIS.
     * If not used, will be -1
     */
    int getPosition() { 
        return position; 
    }
    
    double getDataMinimum() {
        // The explicit minimum only widens the range: any series value below it wins. With no
        // explicit value it starts at Double.MAX_VALUE, so the result stays there when no series
        // has values.
        double min = minValue;
        for (int i=0;i<getSeries().size();i++) {
        	Series s = (Series)getSeries().get(i);
            double d = (position == BOTTOM || position == TOP || position == ZAXIS) ? s.getMinX() : s.getMinY();
            if (d < min)
                min = d;
        } 
        return min;
    }
    double getDataMaximum() {
        // Same rule for the maximum, starting from -Double.MAX_VALUE when unset.
        double max = maxValue;
        for (int i=0;i<getSeries().size();i++) {
        	Series s = (Series)getSeries().get(i);
            double d = (position == BOTTOM || position == TOP || position == ZAXIS) ? s.getMaxX() : s.getMaxY();
            if (d > max)
                max = d;
        } 
        return max;
    }

    /**
     * Set the minimum value for this axis. Values of any {@link Series} below it still extend the range
     */
    public void setMinValue(double min) { 
        this.minValue = min; 
    }
    double getMinValue() { 
        return minValue; 
    }
    
    /**
     * Set the maximum value for this axis. Values of any {@link Series} above it still extend the range
     */
    public void setMaxValue(double max) { 
        this.maxValue = max; 
    }
    double getMaxValue() {
        return maxValue;
    }
    void addSeries(Series s) {
        series.add(s);
    }
    
    ArrayList getSeries() {
    	return series;
    }
    
    @Override
    public String toString() {
        return "<axis class="+(getClass().toString().substring(getClass().toString().lastIndexOf('.')+1))+" def="+defined+" pos="+position+" series="+series+">";
    }

}
