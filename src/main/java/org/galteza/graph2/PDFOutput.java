package org.galteza.graph2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFFont;

/**
 * An {@link Output} that draws onto a {@link PDFCanvas}, for PDF documents. The points
 * passed to it are already in PDF space (Y up, in points), so they are drawn unchanged,
 * and the stored areas are in the same space.
 */
public class PDFOutput extends Output {

	private final PDFCanvas canvas;
	// Fonts registered with setFont, by lower-case name
	private final Map<String, PDFFont> fonts = new HashMap<String, PDFFont>();
	// The paint and line style Output believes are current, re-applied after a restore
	private Paint paint;
	private float lineWidth = 1;
	private float[] dash = new float[0];
	private boolean clipped;
	// The state of marker content: its path, fill (null = no fill) and line colour
	private String contentGroup;
	private Path2D.Double path;
	private Paint contentFill;
	private Color contentLine;

	/**
	 * Create an output drawing onto the canvas.
	 */
	public PDFOutput(PDFCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Set the font used for text in the named font family.
	 */
	public void setFont(String name, PDFFont font) {
		fonts.put(name.toLowerCase(), font);
	}

	Canvas createGraphics() {
		return null;
	}

	Rectangle2D getBounds() {
		// The whole canvas, origin at the bottom left. There are no margins.
		return new Rectangle2D.Double(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	void doSetPaint(Paint paint) {
		this.paint = paint;
		// A degenerate GradientPaint sets nothing here. It is applied per shape, once bounds are
		// known.
		applyPaint(paint, null);
	}

	/**
	 * Set the fill and stroke paint of the canvas. A GradientPaint whose points coincide
	 * is laid vertically over the bounds, and only set when bounds are given.
	 */
	private void applyPaint(Paint p, Rectangle2D bounds) {
		if (p instanceof Color) {
			// The colour is set for both filling and stroking.
			canvas.setColor((Color)p, true);
			canvas.setColor((Color)p, false);
		}
		else if (p instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint)p;
			Point2D p1 = gp.getPoint1(), p2 = gp.getPoint2();
			if (p1.equals(p2)) {
				if (bounds == null) {
					// Without bounds the canvas keeps its previous paint.
					return;
				}
				// Colour 1 is at minY, the bottom in PDF's Y-up space, matching the bottom-up
				// gradient of ImageOutput.
				p1 = new Point2D.Double(bounds.getX(), bounds.getMinY());
				p2 = new Point2D.Double(bounds.getX(), bounds.getMaxY());
			}
			canvas.setGradient((float)p1.getX(), (float)p1.getY(), (float)p2.getX(), (float)p2.getY(),
					new float[] { 0, 1 }, new Color[] { gp.getColor1(), gp.getColor2() });
		}
		else if (p instanceof LinearGradientPaint) {
			LinearGradientPaint lg = (LinearGradientPaint)p;
			// The gradient's transform is applied to its end points, since the canvas takes only
			// the two points.
			Point2D p1 = lg.getTransform().transform(lg.getStartPoint(), null);
			Point2D p2 = lg.getTransform().transform(lg.getEndPoint(), null);
			canvas.setGradient((float)p1.getX(), (float)p1.getY(), (float)p2.getX(), (float)p2.getY(), lg.getFractions(), lg.getColors());
		}
		else if (p instanceof TexturePaint) {
			// The anchor is in device space (Y down)
			TexturePaint tp = (TexturePaint)p;
			Rectangle2D a = tp.getAnchorRect();
			// Flipped so the anchor's bottom edge is the PDF y. For example, with height 800, y
			// 100 and h 50, it becomes 650.
			canvas.setTexture(tp.getImage(), new Rectangle2D.Double(a.getX(), canvas.getHeight() - a.getY() - a.getHeight(), a.getWidth(), a.getHeight()));
		}
	}

	private static boolean isDegenerate(Paint p) {
		return p instanceof GradientPaint && ((GradientPaint)p).getPoint1().equals(((GradientPaint)p).getPoint2());
	}

	void applyLineStyle(float width, float[] dash, boolean reset) {
		// Kept so applyClip can restore the style after canvas.restore().
		lineWidth = width;
		this.dash = dash;
		applyLine();
	}

	private void applyLine() {
		canvas.setLineWidth(lineWidth);
		canvas.setDash(dash, 0);
	}

	void applyClip(Point3D[] points, int len) {
		// Only one clip is kept saved. A PDF clip can only be narrowed within a saved state, so
		// the old one is restored away first.
		if (clipped) {
			// Restoring drops the paint and line style set since the clip, so they are set again
			canvas.restore();
			clipped = false;
			if (paint != null) {
				applyPaint(paint, null);
			}
			applyLine();
		}
		if (points != null) {
			canvas.save();
			canvas.clip(polygon(points, len, true), false);
			clipped = true;
		}
	}

	void fillPoints(String group, Point3D[] points, int len) {
		drawPoints(group, polygon(points, len, true), true);
	}

	void strokePoints(String group, Point3D[] points, int len) {
		drawPoints(group, polygon(points, len, false), false);
	}

	// Fill the shape, or stroke it, in the current paint
	private void drawPoints(String group, Shape s, boolean fill) {
		// The area is recorded even when the paint is transparent.
		if (!isTransparent(paint)) {
			// A degenerate gradient is laid over each shape's own bounds.
			if (isDegenerate(paint)) {
				applyPaint(paint, s.getBounds2D());
			}
			canvas.drawShape(s, fill, !fill, false);
		}
		addArea(group, s);
	}

	private static Path2D.Double polygon(Point3D[] points, int len, boolean close) {
		Path2D.Double p = new Path2D.Double();
		// len must be at least 1.
		p.moveTo(points[0].getX(), points[0].getY());
		for (int i = 1; i < len; i++) {
			p.lineTo(points[i].getX(), points[i].getY());
		}
		if (close) {
			p.closePath();
		}
		return p;
	}

	/**
	 * Return the registered font for the family or one of the backup fonts, else the
	 * standard 14 font matching the family.
	 */
	private PDFFont getFont(String family, List<String> backupFonts) {
		String name = family.toLowerCase();
		PDFFont font = registeredFont(fonts, name, backupFonts);
		if (font == null) {
			String logical = logicalFont(name);
			// Unregistered families fall back to the standard 14 font matching their logical
			// family: Times-Roman for serif, Courier for monospaced, Helvetica otherwise.
			font = PDFFont.getStandardFont(logical.equals(Font.SERIF) ? "Times-Roman" : logical.equals(Font.MONOSPACED) ? "Courier" : "Helvetica");
		}
		return font;
	}

	double[] measureText(String str, String font, float size, List<String> backupFonts) {
		return getFont(font, backupFonts).getBounds(str, size);
	}

	void drawText(String str, String font, Point3D origin, double[] m, TextStyle ts) {
		flush();
		Paint color = resolvePaint(ts.getTextColor());
		if (isTransparent(color)) {
			return;
		}
		AffineTransform at = new AffineTransform(m[0], m[1], m[2], m[3], origin.getX(), origin.getY());
		PDFFont pf = getFont(font, ts.getBackupFonts());
		Rectangle2D bounds = null;
		// A degenerate gradient spans the text's box, given as {x0, y0, x1, y1}, mapped by the
		// text transform.
		if (isDegenerate(color)) {
			double[] box = pf.getBounds(str, ts.getFontSize());
			bounds = at.createTransformedShape(new Rectangle2D.Double(box[0], box[1], box[2] - box[0], box[3] - box[1])).getBounds2D();
		}
		// Saved and restored, so the text paint does not replace the paint Output believes is
		// current.
		canvas.save();
		applyPaint(color, bounds);
		canvas.drawText(pf, ts.getFontSize(), at, str);
		canvas.restore();
	}

	/**
	 * Start marker content. The graphics state is saved here and restored by finish().
	 */
	void setShading(String group, Paint fill, Paint line) {
		// Paired with the restore in finish(). Every setShading needs one finish.
		canvas.save();
		contentGroup = group;
		contentFill = resolvePaint(fill);
		// The line paint must resolve to a Color or null. Any other paint fails this cast.
		contentLine = (Color)resolvePaint(line);
		if (contentFill != null) {
			applyPaint(contentFill, null);
		}
		if (contentLine != null) {
			canvas.setColor(contentLine, false);
		}
	}

	void moveTo(double x, double y) {
		// The path starts at the first moveTo. lineTo, curveTo and closePath need a moveTo before
		// them.
		if (path == null) {
			path = new Path2D.Double();
		}
		path.moveTo(x, y);
	}

	void lineTo(double x, double y) {
		path.lineTo(x, y);
	}

	void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
		path.curveTo(cx1, cy1, cx2, cy2, x, y);
	}

	void closePath() {
		path.closePath();
	}

	void setRgb(float r, float g, float b, boolean fill) {
		Color c = new Color(r, g, b);
		canvas.setColor(c, fill);
		if (fill) {
			contentFill = c;
		}
		else {
			contentLine = c;
		}
	}

	void setCmyk(float c, float m, float y, float k, boolean fill) {
		float[] rgb = new float[3];
		// The canvas gets CMYK. The RGB copy is kept so transparency and degenerate tests work on
		// content colours.
		cmykToRgb(c, m, y, k, rgb);
		canvas.setCMYK(c, m, y, k, fill);
		if (fill) {
			contentFill = new Color(rgb[0], rgb[1], rgb[2]);
		}
		else {
			contentLine = new Color(rgb[0], rgb[1], rgb[2]);
		}
	}

	void setLineWidth(float width) {
		canvas.setLineWidth(width);
	}

	void paintPath(boolean fill, boolean stroke, boolean nonzero) {
		// Only a visible fill or line is painted.
		boolean f = fill && contentFill != null && !isTransparent(contentFill);
		boolean st = stroke && contentLine != null && !isTransparent(contentLine);
		if (path != null && (f || st)) {
			if (f && isDegenerate(contentFill)) {
				applyPaint(contentFill, path.getBounds2D());
				// The line colour is set again after the gradient, so a stroke keeps contentLine.
				if (contentLine != null) {
					canvas.setColor(contentLine, false);
				}
			}
			// The last argument selects the even-odd rule when nonzero is false.
			canvas.drawShape(path, f, st, !nonzero);
		}
		// The area is stored whenever fill or stroke was asked for, even if nothing visible was
		// drawn.
		if (path != null && (fill || stroke)) {
			addArea(contentGroup, path);
		}
		// Each painted path is dropped, so the next one starts with moveTo.
		path = null;
	}

	void finish() {
		path = null;
		canvas.restore();
	}
}
