package org.galteza.graph2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

import javax.imageio.ImageIO;

import org.galteza.util.Base64;

/**
 * An Output that writes the graph as an SVG document with {@link #writeSVG}. Shapes
 * drawn for a group are put in an element whose id is the group name. Points are
 * flipped into the document, whose Y axis grows downwards.
 */
public class SVGOutput extends FlippedOutput<String[]> {

	/**
	 * Gradients, patterns and clips go into defs while shapes go into body. writeSVG puts defs
	 * first.
	 */
	private final StringBuilder defs = new StringBuilder(), body = new StringBuilder();
	private String background, foreignXML, rootAttributes;
	/**
	 * One counter serves both paint ids ("p") and clip ids ("c"), so ids are unique within the
	 * document.
	 */
	private int ids;

	// The clip attribute
	private String clip = "";
	// The id of the group element that is open, or null
	private String openGroup;

	/**
	 * Create a new SVGOutput. It stores the shapes drawn for each group, for {@link #getTrace}.
	 *
	 * @param width the width of the document in points
	 * @param height the height of the document in points
	 * @param background the paint to fill the document with first, or null for none
	 */
	public SVGOutput(int width, int height, Paint background) {
		super(width, height);
		if (background != null && !isTransparent(background)) {
			this.background = attr("fill", paint(background));
		}
		// Areas must be stored for getTrace to find the paths.
		storeAreas(true);
	}

	/**
	 * Set extra XML for the document.
	 *
	 * @param foreignXML XML to put in the metadata element as it is, or null
	 * @param rootAttributes attributes to put in the root element as they are, as
	 * <code>name="value"</code> text, or null
	 */
	public void setXMLExtras(String foreignXML, String rootAttributes) {
		this.foreignXML = foreignXML;
		this.rootAttributes = rootAttributes;
	}

	/**
	 * Return the line segments stored for the key, as a comma-separated list of numbers,
	 * four for each segment: the two end points ordered by x, with Y growing upwards.
	 * Return null if no path is stored for the key.
	 */
	public String getTrace(String key) {
		Map areas = getAreas();
		Object shape = areas == null ? null : areas.get(key);
		if (!(shape instanceof GeneralPath)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		double[] c = new double[6];
		double x = 0, y = 0;
		// Curves are flattened into lines within 2 units.
		for (PathIterator pi = ((GeneralPath)shape).getPathIterator(null, 2); !pi.isDone(); pi.next()) {
			int type = pi.currentSegment(c);
			if (type == PathIterator.SEG_LINETO) {
				String a = formatNumber(x) + "," + formatNumber(height - y);
				String b = formatNumber(c[0]) + "," + formatNumber(height - c[1]);
				// For a segment from (5,10) to (1,40) in a document 100 high, this gives
				// "1,60,5,90".
				sb.append(sb.length() > 0 ? "," : "").append(x > c[0] ? b + "," + a : a + "," + b);
			}
			// SEG_CLOSE carries no coordinates, so the last point is kept and the closing edge
			// adds no segment.
			if (type != PathIterator.SEG_CLOSE) {
				x = c[0];
				y = c[1];
			}
		}
		return sb.toString();
	}

	/**
	 * Write the SVG document. The writer is flushed but not closed.
	 *
	 * @param out the writer to write to
	 * @param standalone whether to start with an XML declaration
	 */
	public void writeSVG(Writer out, boolean standalone) throws IOException {
		flush();
		StringBuilder sb = new StringBuilder();
		if (standalone) {
			sb.append("<?xml version=\"1.0\"?>\n");
		}
		sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\" width=\"")
			.append(width).append("\" height=\"").append(height).append("\" viewBox=\"0 0 ").append(width).append(' ').append(height).append('"');
		if (rootAttributes != null) {
			sb.append(' ').append(rootAttributes);
		}
		sb.append(">\n");
		if (metadata != null || foreignXML != null) {
			sb.append("<metadata>\n");
			if (metadata != null) {
				sb.append(buildXmp("image/svg+xml")).append('\n');
			}
			if (foreignXML != null) {
				sb.append(foreignXML).append('\n');
			}
			sb.append("</metadata>\n");
		}
		sb.append("<defs>\n").append(defs).append("</defs>\n");
		if (background != null) {
			sb.append("<rect width=\"").append(width).append("\" height=\"").append(height).append('"').append(background).append("/>\n");
		}
		sb.append(body);
		// The last group is still open, because groups close only when the group changes.
		if (openGroup != null) {
			sb.append("</g>\n");
		}
		sb.append("</svg>\n");
		out.write(sb.toString());
		out.flush();
	}

	// Return the paint as an SVG paint value and an opacity (null when opaque), adding any
	// gradient or pattern it needs to the definitions
	private String[] paint(Paint p) {
		if (p instanceof Color) {
			Color c = (Color)p;
			// Opacity is written only below alpha 255. Alpha 128 gives "0.502".
			return new String[] { hex(c), c.getAlpha() < 255 ? formatNumber(c.getAlpha() / 255.0) : null };
		}
		// Every non-colour paint gets a new definition, even when the same paint was converted
		// before.
		String id = "p" + (++ids);
		if (p instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint)p;
			// With no gradient units given, the coordinates are fractions of the shape's bounds,
			// so this runs from the bottom edge to the top.
			if (gp.getPoint1().equals(gp.getPoint2())) {
				// A degenerate gradient runs up the bounds of the shape
				defs.append("<linearGradient id=\"").append(id).append("\" x1=\"0\" y1=\"1\" x2=\"0\" y2=\"0\">");
			} else {
				// A cyclic GradientPaint runs back and forth, which matches SVG "reflect".
				gradient(id, gp.getPoint1(), gp.getPoint2(), gp.isCyclic() ? "reflect" : "pad");
			}
			stop(0, gp.getColor1());
			stop(1, gp.getColor2());
			defs.append("</linearGradient>\n");
		} else if (p instanceof LinearGradientPaint) {
			LinearGradientPaint lp = (LinearGradientPaint)p;
			MultipleGradientPaint.CycleMethod cm = lp.getCycleMethod();
			gradient(id, lp.getStartPoint(), lp.getEndPoint(),
				cm == MultipleGradientPaint.CycleMethod.REFLECT ? "reflect" : cm == MultipleGradientPaint.CycleMethod.REPEAT ? "repeat" : "pad");
			for (int i = 0; i < lp.getColors().length; i++) {
				stop(lp.getFractions()[i], lp.getColors()[i]);
			}
			defs.append("</linearGradient>\n");
		} else if (p instanceof TexturePaint) {
			TexturePaint tp = (TexturePaint)p;
			Rectangle2D r = tp.getAnchorRect();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(tp.getImage(), "png", png);
			} catch (IOException e) {
				// paint declares no checked exception, so the write failure is wrapped.
				throw new UncheckedIOException(e);
			}
			String w = formatNumber(r.getWidth()), h = formatNumber(r.getHeight());
			defs.append("<pattern id=\"").append(id).append("\" patternUnits=\"userSpaceOnUse\" x=\"").append(formatNumber(r.getX()))
				.append("\" y=\"").append(formatNumber(r.getY())).append("\" width=\"").append(w).append("\" height=\"").append(h)
				.append("\"><image width=\"").append(w).append("\" height=\"").append(h)
				.append("\" preserveAspectRatio=\"none\" xlink:href=\"data:image/png;base64,")
				.append(Base64.encode(png.toByteArray())).append("\"/></pattern>\n");
		} else {
			throw new IllegalArgumentException("Unsupported paint " + p);
		}
		return new String[] { "url(#" + id + ")", null };
	}

	private void gradient(String id, Point2D a, Point2D b, String spread) {
		defs.append("<linearGradient id=\"").append(id).append("\" gradientUnits=\"userSpaceOnUse\" x1=\"").append(formatNumber(a.getX()))
			.append("\" y1=\"").append(formatNumber(height - a.getY())).append("\" x2=\"").append(formatNumber(b.getX()))
			.append("\" y2=\"").append(formatNumber(height - b.getY())).append("\" spreadMethod=\"").append(spread).append("\">");
	}

	private void stop(float offset, Color c) {
		defs.append("<stop offset=\"").append(formatNumber(offset)).append("\" stop-color=\"").append(hex(c)).append('"');
		if (c.getAlpha() < 255) {
			defs.append(" stop-opacity=\"").append(formatNumber(c.getAlpha() / 255.0)).append('"');
		}
		defs.append("/>");
	}

	private static String hex(Color c) {
		// The mask drops alpha, which is written as a separate opacity. 0x80FF0000 gives
		// "#ff0000".
		return String.format("#%06x", c.getRGB() & 0xffffff);
	}

	// The attributes that set the fill or stroke ("kind") to the paint value
	private static String attr(String kind, String[] value) {
		// For example, fill with {"#ff0000", "0.502"} gives fill="#ff0000" fill-opacity="0.502".
		return " " + kind + "=\"" + value[0] + "\"" + (value[1] == null ? "" : " " + kind + "-opacity=\"" + value[1] + "\"");
	}

	// Path data of the shape
	private String data(Shape s) {
		StringBuilder sb = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator pi = s.getPathIterator(null); !pi.isDone(); pi.next()) {
			int type = pi.currentSegment(c);
			// The number of coordinates each segment type carries.
			int n = type == PathIterator.SEG_CLOSE ? 0 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CUBICTO ? 6 : 2;
			// This relies on PathIterator numbering MOVETO, LINETO, QUADTO, CUBICTO and CLOSE from
			// 0 to 4 in that order.
			sb.append(sb.length() > 0 ? " " : "").append("MLQCZ".charAt(type));
			for (int i = 0; i < n; i++) {
				sb.append(' ').append(formatNumber(c[i]));
			}
		}
		return sb.toString();
	}

	// Close the open group element if the group changes, and open one for the new group
	private void group(String group) {
		// A group name is cut at its first NUL character, and spaces become '_'. So "a b\0x" gives
		// the id "a_b".
		String id = group == null ? "" : group.indexOf(0) >= 0 ? group.substring(0, group.indexOf(0)) : group;
		id = id.length() == 0 ? null : id.replace(' ', '_');
		// Consecutive shapes of one group share a single element. A null id leaves later shapes
		// outside any group.
		if (id == null ? openGroup != null : !id.equals(openGroup)) {
			if (openGroup != null) {
				body.append("</g>\n");
			}
			if (id != null) {
				body.append("<g id=\"").append(escape(id)).append("\">\n");
			}
			openGroup = id;
		}
	}

	private void shape(String group, Shape s, String attributes) {
		group(group);
		body.append("<path d=\"").append(data(s)).append('"').append(attributes).append(clip).append("/>\n");
	}

	private String strokeWidth(BasicStroke stroke) {
		StringBuilder sb = new StringBuilder(" stroke-width=\"").append(formatNumber(stroke.getLineWidth())).append('"');
		float[] dash = stroke.getDashArray();
		for (int i = 0; dash != null && i < dash.length; i++) {
			sb.append(i > 0 ? "," : " stroke-dasharray=\"").append(formatNumber(dash[i]));
		}
		// The closing quote is needed only when a dash array was opened, as in
		// stroke-dasharray="3,2".
		return sb.append(dash != null ? "\"" : "").toString();
	}

	// ---------------------------------------------------------------------------------------------------
	// Output methods
	// ---------------------------------------------------------------------------------------------------

	String[] convert(Paint p) {
		return paint(p);
	}

	void drawShape(String group, Path2D s, String[] fill, String[] line, BasicStroke stroke) {
		if (fill != null || line != null) {
			// SVG fills by nonzero unless told otherwise, which matches WIND_NON_ZERO.
			shape(group, s, (fill != null ? attr("fill", fill) + (s.getWindingRule() == Path2D.WIND_EVEN_ODD ? " fill-rule=\"evenodd\"" : "")
				: " fill=\"none\"") + (line != null ? attr("stroke", line) + strokeWidth(stroke) : ""));
		}
	}

	/**
	 * The clip applies to every shape and text drawn after it until changed. A null set of points
	 * removes it.
	 */
	void applyClip(Point3D[] points, int len) {
		if (points == null) {
			clip = "";
		} else {
			String id = "c" + (++ids);
			defs.append("<clipPath id=\"").append(id).append("\"><path d=\"")
				.append(data(devicePath(points, len, true))).append("\"/></clipPath>\n");
			clip = " clip-path=\"url(#" + id + ")\"";
		}
	}

	void drawText(String str, Font f, AffineTransform at, Paint p) {
		// Text is never put in a group, so any open group is closed first.
		group(null);
		String name = f.getName();
		// Only the SERIF and MONOSPACED logical names are mapped. Any other font becomes
		// sans-serif.
		String family = name.equals(Font.SERIF) ? "serif" : name.equals(Font.MONOSPACED) ? "monospace" : "sans-serif";
		// A clip on the text element itself would be moved by its transform
		if (clip.length() > 0) {
			body.append("<g").append(clip).append('>');
		}
		double[] t = new double[6];
		// getMatrix fills m00 m10 m01 m11 m02 m12, the same order as SVG's matrix(a b c d e f).
		at.getMatrix(t);
		body.append("<text transform=\"matrix(").append(formatNumber(t[0])).append(' ').append(formatNumber(t[1])).append(' ')
			.append(formatNumber(t[2])).append(' ').append(formatNumber(t[3])).append(' ').append(formatNumber(t[4]))
			.append(' ').append(formatNumber(t[5])).append(")\" font-family=\"").append(family)
			.append("\" font-size=\"").append(formatNumber(f.getSize2D())).append('"').append(attr("fill", paint(p)))
			.append('>').append(escape(str)).append("</text>");
		body.append(clip.length() > 0 ? "</g>\n" : "\n");
	}
}
