package org.galteza.graph2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import com.flagstone.transform.Background;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.Place2;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.CoordTransform;
import com.flagstone.transform.fillstyle.BitmapFill;
import com.flagstone.transform.fillstyle.FillStyle;
import com.flagstone.transform.fillstyle.Gradient;
import com.flagstone.transform.fillstyle.GradientFill;
import com.flagstone.transform.fillstyle.GradientType;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.linestyle.LineStyle1;
import com.flagstone.transform.util.image.BufferedImageDecoder;

/**
 * An Output that builds a Flash (SWF) movie of one frame, written with {@link #writeFlash}.
 * Each shape drawn becomes a shape of its own, placed above the ones before it. Points are
 * flipped into the movie, whose Y axis grows downwards; text is drawn as glyph outlines,
 * clipping is applied to the shapes themselves, and stored areas are in movie pixels.
 */
public class FlashOutput extends FlippedOutput<Paint> {

	private final Color background;
	// The shape, image and placement tags of the movie, and the next character id
	private final List<MovieTag> tags = new ArrayList<MovieTag>();
	/**
	 * An image used by several texture fills is defined only once; later fills refer to its id.
	 */
	private final Map<BufferedImage, Integer> images = new HashMap<BufferedImage, Integer>();
	/**
	 * Shapes and images take their ids from this one counter, so no two tags share an id.
	 */
	private int nextId = 1;
	private Area clip;

	/**
	 * Create a new FlashOutput.
	 *
	 * @param width the width of the movie in pixels
	 * @param height the height of the movie in pixels
	 * @param background the background colour of the movie, or null for none
	 */
	public FlashOutput(int width, int height, Color background) {
		super(width, height);
		this.background = background;
	}

	/**
	 * Register a font for a family name, as used in the text styles of the graph.
	 */
	public void setFont(String family, Font font) {
		fonts.put(family.toLowerCase(), font);
	}

	/**
	 * Write the movie as an SWF file. The stream is not closed.
	 */
	public void writeFlash(OutputStream out) throws IOException {
		// Called before the tags are copied, so anything it adds to them is written too.
		flush();
		Movie movie = new Movie();
		MovieHeader header = new MovieHeader();
		header.setVersion(8);
		header.setCompressed(true);
		// The frame size is in twips, 20 to a pixel: a 400 by 300 movie is 8000 by 6000.
		header.setFrameSize(new Bounds(0, 0, width * 20, height * 20));
		header.setFrameRate(1);
		header.setFrameCount(1);
		movie.add(header);
		if (background != null) {
			movie.add(new Background(swfColor(background)));
		}
		for (MovieTag tag : tags) {
			movie.add(tag);
		}
		movie.add(ShowFrame.getInstance());
		// The library closes the stream it writes to, so the movie is encoded into a buffer
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			movie.encodeToStream(buf);
		}
		catch (DataFormatException e) {
			// A DataFormatException is wrapped so that callers only have to handle IOException.
			throw new IOException(e);
		}
		buf.writeTo(out);
	}

	private static com.flagstone.transform.datatype.Color swfColor(Color c) {
		return new com.flagstone.transform.datatype.Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	private static int twips(double pixels) {
		// Rounds to the nearest twip: 1.26 pixels is 25.2 twips, which becomes 25.
		return (int)Math.round(pixels * 20);
	}

	/**
	 * Fill the shape (in movie pixels) with the paint, inside the clip.
	 */
	private void fill(Paint p, Shape s) {
		Area a = new Area(s);
		if (clip != null) {
			a.intersect(clip);
		}
		if (!a.isEmpty()) {
			// The fill is laid over the bounds of the clipped area, so a degenerate gradient spans
			// only the part that is shown.
			addShape(a, fillStyle(p, a.getBounds2D()), null);
		}
	}

	private void addShape(Shape s, FillStyle fs, LineStyle1 ls) {
		com.flagstone.transform.util.shape.Canvas c = new com.flagstone.transform.util.shape.Canvas();
		// The coordinates given to the canvas are already in twips.
		c.setPixels(false);
		if (fs != null) {
			c.setFillStyle(fs);
		}
		if (ls != null) {
			c.setLineStyle(ls);
		}
		// The current point and the start of the subpath, in pixels
		double[] p = new double[6];
		double x = 0, y = 0, x0 = 0, y0 = 0;
		for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(p);
			if (type == PathIterator.SEG_MOVETO) {
				c.move(twips(p[0]), twips(p[1]));
				// The start of the subpath is kept so that a close can return the current point to
				// it.
				x0 = p[0];
				y0 = p[1];
			}
			else if (type == PathIterator.SEG_LINETO) {
				c.line(twips(p[0]), twips(p[1]));
			}
			else if (type == PathIterator.SEG_QUADTO) {
				c.curve(twips(p[0]), twips(p[1]), twips(p[2]), twips(p[3]));
			}
			else if (type == PathIterator.SEG_CUBICTO) {
				// SWF curves are quadratic: the cubic is split in half at m, and each half drawn
				// as a quadratic whose control point is (3 * (c1 + c2) - start - end) / 4
				double mx = (x + 3 * p[0] + 3 * p[2] + p[4]) / 8, my = (y + 3 * p[1] + 3 * p[3] + p[5]) / 8;
				double ax = (x + p[0]) / 2, ay = (y + p[1]) / 2, cx = (p[2] + p[4]) / 2, cy = (p[3] + p[5]) / 2;
				double bx = (p[0] + p[2]) / 2, by = (p[1] + p[3]) / 2;
				c.curve(twips((3 * (ax + (ax + bx) / 2) - x - mx) / 4), twips((3 * (ay + (ay + by) / 2) - y - my) / 4), twips(mx), twips(my));
				c.curve(twips((3 * ((bx + cx) / 2 + cx) - mx - p[4]) / 4), twips((3 * ((by + cy) / 2 + cy) - my - p[5]) / 4), twips(p[4]), twips(p[5]));
			}
			else {
				c.close();
				// After a close, the current point is the start of the subpath, so the next
				// segment starts from there.
				p[0] = x0;
				p[1] = y0;
			}
			// This is the index of the segment's end point in p: 0 for move, line and close, 2 for
			// a quadratic and 4 for a cubic.
			int n = type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CUBICTO ? 4 : 0;
			x = p[n];
			y = p[n + 1];
		}
		int id = nextId++;
		// Each shape is placed at a depth equal to its own id, so a later shape lies above the
		// earlier ones.
		tags.add(c.defineTransparentShape(id));
		tags.add(Place2.show(id, id, 0, 0));
	}

	/**
	 * Return the SWF fill for the paint, laying a degenerate gradient over the bounds.
	 */
	private FillStyle fillStyle(Paint p, Rectangle2D bounds) {
		if (p instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint)p;
			Point2D a = gp.getPoint1(), b = gp.getPoint2();
			// With equal end points the gradient has no direction, so it runs up the bounds
			// instead: colour 1 at the bottom and colour 2 at the top.
			if (a.equals(b)) {
				a = new Point2D.Double(bounds.getX(), bounds.getMaxY());
				b = new Point2D.Double(bounds.getX(), bounds.getMinY());
			}
			else {
				// The paint's points are flipped into the movie in the same way as the shapes'
				// points.
				a = new Point2D.Double(a.getX(), height - a.getY());
				b = new Point2D.Double(b.getX(), height - b.getY());
			}
			return gradient(a, b, new float[] { 0, 1 }, new Color[] { gp.getColor1(), gp.getColor2() });
		}
		if (p instanceof LinearGradientPaint) {
			LinearGradientPaint lg = (LinearGradientPaint)p;
			// The paint's own transform is applied before the points are flipped.
			Point2D a = lg.getTransform().transform(lg.getStartPoint(), null);
			Point2D b = lg.getTransform().transform(lg.getEndPoint(), null);
			Color[] colors = lg.getColors();
			if (colors.length > Gradient.MAX_GRADIENTS) {
				// Too many stops for SWF: the colour half way along is used
				return new SolidFill(swfColor(colors[colors.length / 2]));
			}
			return gradient(new Point2D.Double(a.getX(), height - a.getY()), new Point2D.Double(b.getX(), height - b.getY()), lg.getFractions(), colors);
		}
		if (p instanceof TexturePaint) {
			// The anchor is already in movie pixels; a bitmap pixel is one twip
			TexturePaint tp = (TexturePaint)p;
			BufferedImage img = tp.getImage();
			Integer id = images.get(img);
			if (id == null) {
				id = nextId++;
				try {
					BufferedImageDecoder decoder = new BufferedImageDecoder();
					decoder.read(img);
					tags.add(decoder.defineImage(id));
				}
				catch (IOException | DataFormatException e) {
					// Drawing methods declare no checked exceptions, so a failure to encode the
					// image is rethrown unchecked.
					throw new IllegalStateException(e);
				}
				images.put(img, id);
			}
			Rectangle2D r = tp.getAnchorRect();
			// Each axis is scaled so the image fills the anchor rectangle: an 8-pixel-wide image
			// anchored to 4 pixels gives a scale of 10 twips to each bitmap pixel.
			BitmapFill fill = new BitmapFill(false, false, id, new CoordTransform(new float[][] {
				{ (float)(r.getWidth() * 20 / img.getWidth()), 0, twips(r.getX()) },
				{ 0, (float)(r.getHeight() * 20 / img.getHeight()), twips(r.getY()) }, { 0, 0, 1 } }));
			// The fill is tiled, so the image repeats across the whole shape, and it is drawn
			// without smoothing.
			fill.setTiled(true);
			fill.setSmoothed(false);
			return fill;
		}
		// A paint of any other kind is drawn in black.
		return new SolidFill(swfColor(p instanceof Color ? (Color)p : Color.black));
	}

	/**
	 * An SWF linear gradient from a to b, in movie pixels. SWF gradients run from -16384 to
	 * 16384 twips along X, mapped onto the line from a to b.
	 */
	private static FillStyle gradient(Point2D a, Point2D b, float[] fractions, Color[] colors) {
		// The unit gradient, 32768 twips long, is scaled to the length of a to b: from (0,0) to
		// (100,0) gives dx = 2000 / 32768, about 0.061.
		float dx = (float)(b.getX() - a.getX()) * 20 / 32768, dy = (float)(b.getY() - a.getY()) * 20 / 32768;
		// The matrix rotates the gradient onto the direction from a to b and centres it on their
		// midpoint; in that example the midpoint is 50 pixels, or 1000 twips.
		CoordTransform t = new CoordTransform(new float[][] {
			{ dx, -dy, twips((a.getX() + b.getX()) / 2) },
			{ dy, dx, twips((a.getY() + b.getY()) / 2) }, { 0, 0, 1 } });
		List<Gradient> stops = new ArrayList<Gradient>();
		for (int i = 0; i < colors.length; i++) {
			// Fractions from 0 to 1 become SWF ratios from 0 to 255: a fraction of 0.5 becomes
			// 128.
			stops.add(new Gradient(Math.round(fractions[i] * 255), swfColor(colors[i])));
		}
		return new GradientFill(GradientType.LINEAR, t, stops);
	}

	// ---------------------------------------------------------------------------------------------------
	// Output methods
	// ---------------------------------------------------------------------------------------------------

	Paint convert(Paint p) {
		return p;
	}

	void drawShape(String group, Path2D s, Paint fill, Paint line, BasicStroke stroke) {
		if (fill != null) {
			fill(fill, s);
		}
		// A plain, unclipped line of one colour is an SWF line, else its outline is filled
		if (line != null && clip == null && stroke.getDashArray() == null && line instanceof Color) {
			addShape(s, null, new LineStyle1(twips(stroke.getLineWidth()), swfColor((Color)line)));
		}
		else if (line != null) {
			// The stroke's outline is filled as an area, so clipping, dashes and paints other than
			// a plain colour all apply to it.
			fill(line, stroke.createStrokedShape(s));
		}
	}

	void applyClip(Point3D[] points, int len) {
		// The clip points are flipped into movie pixels and closed; a null array removes the clip.
		clip = points == null ? null : new Area(devicePath(points, len, true));
	}

	void drawText(String str, Font f, AffineTransform at, Paint p) {
		// The glyph outlines are filled like any other shape, so the current clip applies to the
		// text too.
		fill(p, at.createTransformedShape(f.createGlyphVector(FRC, str).getOutline()));
	}
}
