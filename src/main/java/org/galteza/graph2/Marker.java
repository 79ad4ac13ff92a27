/*
 * Builds a marker shape from a resource bundle and draws it through Output. The constructor finds
 * the bundle by its name, then by a prefixed name, and for some names builds a rectangle bundle
 * from the sizes written in the name. From the bundle it reads the label, width, height and
 * optional offsets, which become bounds and a width-based scale. Style is either taken from the
 * bundle flag or set to the default marker style, and draw passes label, anchor, matrix, height,
 * paint and border colour to the output.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Marker is an SVG shape, described by a resource bundle, that can be placed on a Graph.
 */
public class Marker extends AbstractMarker {

    /**
     * Set only by the bundle-based constructor; when false, that constructor applies the default
     * marker style.
     */
    private boolean enabled;
    private double scale;
    private double rotation;
    /**
     * Stored as {minX, minY, maxX, maxY}, so the marker height is bounds[3]-bounds[1].
     */
    private double[] bounds;
    private final String label;
    private Style style;

    private int align = 4352;
    
    
    /**
     * Create a new Marker from a resource bundle name
     * @param name the name of the resource bundle describing the marker
     * @param scale the width the marker's shape is scaled to
     */
    public Marker(String name, double scale) {
	// The bundle is tried by the plain name first, then by the prefixed name, and only then is the
	// name itself parsed as a size.
	ResourceBundle txt;
	try {
	    txt = ResourceBundle.getBundle(name);
        } catch (MissingResourceException e) {
	    try {
		txt = ResourceBundle.getBundle(strings[9]+name);
	    } catch (MissingResourceException e2) {
		if (name.startsWith(strings[8])) {
		    try {
			int x = name.indexOf("");
			if (x<=0)
			    throw new IllegalArgumentException(strings[12]);
			// The half sizes use integer division, so an odd size is truncated: a width of 7 gives
			// a half width of 3.
			final int w2 = Integer.parseInt(name.substring(4, x))/2;
			final int h2 = Integer.parseInt(name.substring(x+1))/2;
			// Bundle describing a rectangle built from the half width and half height in the name
			txt = new ListResourceBundle() {
				protected Object[][] getContents() {
				    // The rectangle's four corners are (-w2,-h2), (w2,-h2), (w2,h2) and (-w2,h2),
				    // so the shape is centred on the origin.
				    return new Object[][] {
					{ shapeStrings[0],   shapeStrings[8] },
					{ shapeStrings[7],     (-w2)+" "+(-h2)+shapeStrings[6]+(w2)+" "+(-h2)+shapeStrings[4]+(w2)+" "+(h2)+shapeStrings[4]+(-w2)+" "+(h2)+shapeStrings[1] },
					{ shapeStrings[9],     shapeStrings[3] },
					{ shapeStrings[2],     shapeStrings[3] },
                                        { "",     shapeStrings[5] },
                                        { "",     shapeStrings[5] },
				    };
				}
			    };
		    } catch (Exception x) {
			// Any failure while parsing the sizes is rethrown with the marker name, and the
			// original exception is kept as the cause.
			throw new IllegalArgumentException(strings[5]+name+"", x);
		    }
		} else {
		    throw new IllegalArgumentException(strings[5]+name+"");
		}
	    }
	}
	// getString throws MissingResourceException if the label key is absent, so a bundle without it
	// fails construction here.
	this.label = txt.getString(strings[7]);

        // Width and height are required and must parse as integers; the two offsets are optional
        // and stay 0 when their keys are missing.
        double x = 0, y = 0, w = Integer.parseInt(txt.getString(strings[13])), h = Integer.parseInt(txt.getString(strings[10]));
        try {
            x = Integer.parseInt(txt.getString(""));
        } catch (MissingResourceException e) {
        }
        try {
            y = Integer.parseInt(txt.getString(""));
        } catch (MissingResourceException e) {
        }
        // For example, x=0, y=0, w=20 and h=10 give bounds {0, -10, 20, 0}.
        this.bounds = new double[] { x, y-h, x+w, y };
	// The scale maps the bundle width onto the requested width: a requested 40 over a width of 20
	// gives 2.
	this.scale = scale / w;

	this.enabled = false;
	try {
	    // The flag is true only when the bundle value equals the expected string exactly; a
	    // missing key leaves it false.
	    enabled = txt.getString(strings[11]).equals(strings[6]);
	} catch (MissingResourceException e) {
	}
	if (!enabled)
	    setStyle(Style.DEFAULT_MARKER);
    }

    /**
     * All state is taken as given, and the bounds array is stored by reference rather than cloned.
     */
    Marker(String name, String label, double scale, Point3D posn, Style style, double[] bounds) {
    	super.setName(name);
        this.label = label;
        this.bounds = bounds;
	this.scale = scale;
	setStyle(style);
        setPosition(posn);
    }
    
    public void setRotate(double rotate) {
        this.rotation = rotate;
    }

    public void setStyle(Style style) {
        // Both the setter and getStyle go through Style.copyUnlessShared, so the stored style is
        // whatever that call returns.
        this.style = Style.copyUnlessShared(style);
    }
    
    Style getStyle() {
        return Style.copyUnlessShared(this.style);
    }

    /**
     * Only fills gaps: with no style it adopts the given one at line thickness 1, and with a style
     * lacking paint it borrows the given style's paint as its colour.
     */
    void initStyle(Style style) {
	if (this.style==null) {
	    this.style = Style.copyUnlessShared(style);
	    this.style.setLineThickness(1);
	} else if (this.style.getPaint()==null) {
	    this.style.setColor(style.getPaint());
	}
    }

    double[] measure(Output output) {
        // A clone is returned so that callers cannot alter the stored bounds.
        return bounds.clone();
    }

    int getAlign() {
        return align;
    }

    double getAngle() {
        return rotation;
    }

    double getLeftPadding() {
        return 0;
    }

    double getRightPadding() {
        return 0;
    }

    double getTopPadding() {
        return 0;
    }

    double getBottomPadding() {
        return 0;
    }

    // Scales the marker so that its height matches the given value
    void setScale(double height) {
        // Unlike the constructor, which scales by width, this scales by height: bounds 10 high and
        // a height of 30 give a scale of 3.
        this.scale = height/(bounds[3]-bounds[1]);
    }

    double getScale() {
        return scale;
    }

    boolean isVisible() {
        return false;
    }

    void setAlign(int align) {
        this.align = align;
    }

    void draw(Output o, Graph g) {
        // The superclass draws first, before this marker's content is output.
        super.draw(o,g);

	Paint p = null;
	java.awt.Color lc = null;
	// With no style the line style is left unchanged, and the paint and border colour are passed
	// as null.
	if (style!=null) {
	    o.setLineStyle(style.getLineThickness(), style.getLineDash(), false);
	    p = style.getPaint();
	    lc = style.getBorderColor();
	}

	o.drawContent(getName(), label, getAnchorPoint(o), matrix, (float)(bounds[3]-bounds[1]), p, lc);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer()
            .append(strings[0]);
        // The name is wrapped only when it is non-null; otherwise nothing is appended for it.
        String names = getName()==null ? "" : strings[4]+getName()+strings[1];
        buf.append(names)
            .append(strings[2])
            .append(label.length()>20 ? strings[3] : label)
            .append("")
            .append(super.toString());
        return buf.toString();
    }

    private static final String[] strings = {
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
    };
    private final static char[] xorChars(String s) {
        final char[] c = s.toCharArray();
        if (c.length==1) c[0] = (char)(c[0] ^ 40);
        return c;
    }
    private final static String decode(final char[] c) {
        for (int j=0,l=c.length; j<l; j++)
            c[j] = (char)(c[j] ^ (j%5==0 ? 84 : (j%5==1 ? 23 : (j%5==2 ? 6 : (j%5==3 ? 54 : 40)))));
        return new String(c).intern();
    }

    // Strings used by the generated rectangle bundle
    private static final String[] shapeStrings = {
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
        decodeShape(xorShapeChars("")),
    };
    private final static char[] xorShapeChars(String s) {
        final char[] c = s.toCharArray();
        if (c.length==1) c[0] = (char)(c[0] ^ 77);
        return c;
    }
    private final static String decodeShape(final char[] c) {
        for (int j=0,l=c.length; j<l; j++)
            c[j] = (char)(c[j] ^ (j%5==0 ? 101 : (j%5==1 ? 61 : (j%5==2 ? 49 : (j%5==3 ? 1 : 77)))));
        return new String(c).intern();
    }
}
