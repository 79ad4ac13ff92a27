package org.galteza.graph2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Output onto a device whose Y axis grows downwards, of a fixed size: points are
 * flipped into it, shapes are drawn with a paint kept in the device's own form (P), lines
 * with a BasicStroke, and text is measured with AWT fonts.
 */
abstract class FlippedOutput<P> extends Output {

	/**
	 * The context every output measures text with: antialiased, with fractional metrics.
	 */
	static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	final int width, height;
	// The registered fonts, keyed by lower-case family name
	final Map<String, Font> fonts = new HashMap<String, Font>();
	// The current paint, or null when it is transparent
	private P paint;
	/**
	 * The default line is 1 wide, with butt caps, miter joins and a miter limit of 4.
	 */
	private BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4);

	// State of the marker content drawn by drawContent
	private Path2D.Double path = new Path2D.Double();
	private String contentGroup;
	private P contentFill, contentLine;
	private BasicStroke contentStroke;

	FlippedOutput(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Return the paint in the form the device draws with.
	 */
	abstract P convert(Paint p);

	/**
	 * Draw the shape, in device space, filled with the fill and then stroked with the line
	 * and stroke. Either paint may be null, for no fill or no line.
	 */
	abstract void drawShape(String group, Path2D s, P fill, P line, BasicStroke stroke);

	// The paint in the device's form, or null when there is none or it is transparent
	private P keep(Paint p) {
		// A transparent paint becomes null, so drawShape skips that fill or line.
		return p == null || isTransparent(p) ? null : convert(p);
	}

	/**
	 * Return the font to use for the family name given by a text style: a font registered
	 * under that name, else the first registered backup font, else a logical font.
	 *
	 * @param family the family name, in any case
	 * @param backupFonts the lower-case names of the backup fonts, or null
	 * @param size the font size in points
	 */
	Font findFont(String family, List<String> backupFonts, float size) {
		String name = family.toLowerCase();
		Font font = registeredFont(fonts, name, backupFonts);
		// A logical font is made at size 1, and every font is then derived at the requested size.
		return (font == null ? new Font(logicalFont(name), Font.PLAIN, 1) : font).deriveFont(size);
	}

	/**
	 * Draw the text in the font and a paint that is not transparent, mapped into the device by at.
	 */
	abstract void drawText(String str, Font f, AffineTransform at, Paint p);

	/**
	 * Return the path through the first len points, flipped into the device.
	 */
	Path2D.Double devicePath(Point3D[] points, int len, boolean close) {
		Path2D.Double p = new Path2D.Double();
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				// The first point starts the path; when len is 0 the path is empty, apart from the
				// close.
				p.moveTo(points[i].getX(), height - points[i].getY());
			} else {
				p.lineTo(points[i].getX(), height - points[i].getY());
			}
		}
		if (close) {
			p.closePath();
		}
		return p;
	}

	// ---------------------------------------------------------------------------------------------------
	// Output methods
	// ---------------------------------------------------------------------------------------------------

	Canvas createGraphics() {
		return null;
	}

	Rectangle2D getBounds() {
		return new Rectangle2D.Double(0, 0, width, height);
	}

	void doSetPaint(Paint paint) {
		this.paint = keep(paint);
	}

	void applyLineStyle(float width, float[] dash, boolean reset) {
		// An empty dash array means a solid line; BasicStroke needs null for that, because it
		// rejects an empty array.
		stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, dash.length == 0 ? null : dash, 0);
	}

	void drawText(String str, String font, Point3D origin, double[] m, TextStyle ts) {
		flush();
		Paint p = resolvePaint(ts.getTextColor());
		if (!isTransparent(p)) {
			// Text space is y-up and the device y-down, so the Y terms of the matrix change sign
			drawText(str, findFont(font, ts.getBackupFonts(), ts.getFontSize()),
				new AffineTransform(m[0], -m[1], -m[2], m[3], origin.getX(), height - origin.getY()), p);
		}
	}

	void fillPoints(String group, Point3D[] points, int len) {
		Path2D.Double p = devicePath(points, len, true);
		drawShape(group, p, paint, null, stroke);
		addArea(group, p);
	}

	void strokePoints(String group, Point3D[] points, int len) {
		Path2D.Double p = devicePath(points, len, false);
		drawShape(group, p, null, paint, stroke);
		addArea(group, p);
	}

	double[] measureText(String str, String font, float size, List<String> backupFonts) {
		// The box relative to the baseline origin, with Y growing upwards
		Rectangle2D b = findFont(font, backupFonts, size).getStringBounds(str, FRC);
		// For example, bounds whose Y runs from -9 to 3 in AWT's downward axis are returned with Y
		// from -3 to 9.
		return new double[] { b.getMinX(), -b.getMaxY(), b.getMaxX(), -b.getMinY() };
	}

	void setShading(String group, Paint fill, Paint line) {
		contentGroup = group;
		contentFill = keep(resolvePaint(fill));
		contentLine = keep(resolvePaint(line));
		// The content's stroke starts as the current one; setLineWidth changes only its width.
		contentStroke = stroke;
		path = new Path2D.Double();
	}

	void moveTo(double x, double y) {
		path.moveTo(x, height - y);
	}

	void lineTo(double x, double y) {
		path.lineTo(x, height - y);
	}

	void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
		path.curveTo(cx1, height - cy1, cx2, height - cy2, x, height - y);
	}

	void closePath() {
		path.closePath();
	}

	void setRgb(float r, float g, float b, boolean fill) {
		// The components run from 0 to 1, and Color rejects anything outside that range. These
		// colours skip the transparency check and are always opaque.
		P c = convert(new Color(r, g, b));
		if (fill) {
			contentFill = c;
		} else {
			contentLine = c;
		}
	}

	void setCmyk(float c, float m, float y, float k, boolean fill) {
		float[] rgb = new float[3];
		cmykToRgb(c, m, y, k, rgb);
		setRgb(rgb[0], rgb[1], rgb[2], fill);
	}

	void setLineWidth(float width) {
		BasicStroke s = contentStroke;
		contentStroke = new BasicStroke(width, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase());
	}

	void paintPath(boolean fill, boolean stroke, boolean nonzero) {
		// The winding rule is set again for each paint, since the same path object is reused.
		path.setWindingRule(nonzero ? Path2D.WIND_NON_ZERO : Path2D.WIND_EVEN_ODD);
		drawShape(contentGroup, path, fill ? contentFill : null, stroke ? contentLine : null, contentStroke);
		// An area is recorded only when something was painted.
		if (fill || stroke) {
			addArea(contentGroup, path);
		}
		// The path is discarded after each paint, whether or not anything was drawn.
		path = new Path2D.Double();
	}

	void finish() {
		// Every shape is drawn with its own paint and stroke, so only the path is left to clear
		path = new Path2D.Double();
	}
}
