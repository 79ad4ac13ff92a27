package org.galteza.graph2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An Output that draws the graph into a bitmap with Java2D, to be written as a PNG
 * image with {@link #writePNG}. Points are flipped into the image, whose Y axis
 * grows downwards; stored areas are in image pixels.
 */
public class ImageOutput extends FlippedOutput<Paint> {

	private final BufferedImage image;
	private final Graphics2D g;
	private int left, right, top, bottom;

	/**
	 * Create a new ImageOutput.
	 *
	 * @param width the width of the image in pixels
	 * @param height the height of the image in pixels
	 * @param background the paint to fill the image with first, or null to leave it transparent
	 */
	public ImageOutput(int width, int height, Paint background) {
		super(width, height);
		// ARGB, so the pixels stay transparent when no background is given.
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		if (background != null) {
			Rectangle2D r = new Rectangle2D.Double(0, 0, width, height);
			g.setPaint(devicePaint(background, r));
			g.fill(r);
		}
	}

	/**
	 * Set the margins around the graph, in pixels. The image keeps its size: the graph
	 * is laid out in what is left inside the margins.
	 */
	public void setMargin(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Register a font for a family name, as used in the text styles of the graph.
	 */
	public void setFont(String family, Font font) {
		fonts.put(family.toLowerCase(), font);
	}

	/**
	 * Return the full height of the image in pixels, margins included.
	 */
	public int getImageHeight() {
		return height;
	}

	/**
	 * Write the image as a PNG. The stream is not closed.
	 *
	 * @param out the stream to write to
	 * @param bits 0 to write a full colour image, or 1 to 256 to write an indexed image
	 * with at most that many colours
	 */
	public void writePNG(OutputStream out, int bits) throws IOException {
		flush();
		// 0 writes the ARGB image unchanged. Any other value reduces it to an indexed palette
		// first.
		ImageIO.write(bits == 0 ? image : quantize(bits), "png", out);
	}

	// Turn a paint in output space into one in image space, laying a degenerate gradient
	// vertically over the shape's bounds
	private Paint devicePaint(Paint p, Shape shape) {
		if (p instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint)p;
			Point2D a = gp.getPoint1(), b = gp.getPoint2();
			// Both points equal: the gradient runs up the shape's bounds. Colour 1 is at maxY, the
			// bottom in image space.
			if (a.equals(b)) {
				Rectangle2D r = shape.getBounds2D();
				return new GradientPaint(0, (float)r.getMaxY(), gp.getColor1(), 0, (float)r.getMinY(), gp.getColor2());
			}
			// Y is flipped against the full image height. For example, with height 200, y 50
			// becomes 150.
			return new GradientPaint((float)a.getX(), (float)(height - a.getY()), gp.getColor1(),
				(float)b.getX(), (float)(height - b.getY()), gp.getColor2(), gp.isCyclic());
		}
		if (p instanceof LinearGradientPaint) {
			LinearGradientPaint lp = (LinearGradientPaint)p;
			Point2D a = lp.getStartPoint(), b = lp.getEndPoint();
			return new LinearGradientPaint(new Point2D.Double(a.getX(), height - a.getY()),
				new Point2D.Double(b.getX(), height - b.getY()), lp.getFractions(), lp.getColors(),
				lp.getCycleMethod(), lp.getColorSpace(), lp.getTransform());
		}
		return p;
	}

	private void fill(Paint p, Shape s) {
		g.setPaint(devicePaint(p, s));
		g.fill(s);
	}

	// Reduce the image to at most max colours by median cut over the four channels
	private BufferedImage quantize(int max) {
		int w = image.getWidth(), h = image.getHeight();
		int[] px = image.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < px.length; i++) {
			// Every fully transparent pixel becomes 0, so they share one palette entry whatever
			// their RGB.
			if ((px[i] >>> 24) == 0) px[i] = 0;
		}
		int[] sorted = px.clone();
		// Sorted, so colors[] below is ascending, which binarySearch needs.
		Arrays.sort(sorted);
		int n = 0;
		int[] colors = new int[sorted.length], counts = new int[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			// colors[0..n) holds each distinct pixel once, and counts[] holds how many pixels have
			// it.
			if (n == 0 || colors[n - 1] != sorted[i]) colors[n++] = sorted[i];
			counts[n - 1]++;
		}
		int[] order = new int[n];
		for (int i = 0; i < n; i++) order[i] = i;
		// Each box is {start, end, widest channel range, that channel} over order[]
		List<int[]> boxes = new ArrayList<int[]>();
		boxes.add(box(colors, order, 0, n));
		// Splitting stops at max boxes, or when no box holds two or more colours.
		while (boxes.size() < max) {
			int[] best = null;
			for (int[] b : boxes) {
				// The box split next is the one with the widest range in a single channel. Two
				// distinct colours always differ somewhere, so that range is at least 1.
				if (b[1] - b[0] > 1 && (best == null || b[2] > best[2])) best = b;
			}
			if (best == null) break;
			// Channel 0 is alpha (shift 24), then red, green and blue (shift 0).
			int shift = 24 - 8 * best[3];
			long[] keys = new long[best[1] - best[0]];
			for (int i = best[0]; i < best[1]; i++) {
				// The channel value sits above the colour index, so sorting the longs orders by
				// channel. The index in the low bits is recovered by the int cast.
				keys[i - best[0]] = ((long)((colors[order[i]] >>> shift) & 0xff) << 32) | order[i];
			}
			Arrays.sort(keys);
			long total = 0, sum = 0;
			for (int i = best[0]; i < best[1]; i++) {
				order[i] = (int)keys[i - best[0]];
				total += counts[order[i]];
			}
			// The split falls at the pixel-weighted median. It lies between start+1 and end-1, so
			// both halves are never empty.
			int split = best[0] + 1;
			for (int i = best[0]; i < best[1] - 1; i++) {
				sum += counts[order[i]];
				split = i + 1;
				if (sum * 2 >= total) break;
			}
			boxes.remove(best);
			boxes.add(box(colors, order, best[0], split));
			boxes.add(box(colors, order, split, best[1]));
		}
		int size = boxes.size();
		byte[][] palette = new byte[4][size];
		int[] index = new int[n];
		for (int b = 0; b < size; b++) {
			int[] box = boxes.get(b);
			long[] total = new long[5];
			for (int i = box[0]; i < box[1]; i++) {
				int c = colors[order[i]], k = counts[order[i]];
				index[order[i]] = b;
				for (int ch = 0; ch < 4; ch++) total[ch] += (long)((c >>> (24 - 8 * ch)) & 0xff) * k;
				total[4] += k;
			}
			// Each palette entry is the pixel-weighted mean of its box. total[4] is at least 1.
			for (int ch = 0; ch < 4; ch++) palette[ch][b] = (byte)Math.round((double)total[ch] / total[4]);
		}
		// For example, 3 colours give 2 bits, 10 give 4, and 17 to 256 give 8.
		int depth = size <= 2 ? 1 : size <= 4 ? 2 : size <= 16 ? 4 : 8;
		// IndexColorModel takes alpha last, and palette[0] is alpha.
		IndexColorModel cm = new IndexColorModel(depth, size, palette[1], palette[2], palette[3], palette[0]);
		BufferedImage out = new BufferedImage(w, h, depth == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm);
		for (int i = 0; i < px.length; i++) {
			// Every pixel is found, because colors[] holds each value px has after the transparent
			// pixels were zeroed.
			px[i] = index[Arrays.binarySearch(colors, 0, n, px[i])];
		}
		out.getRaster().setSamples(0, 0, w, h, 0, px);
		return out;
	}

	private static int[] box(int[] colors, int[] order, int start, int end) {
		// The range starts at -1, so a box whose channels are all equal still picks channel 0.
		int[] b = { start, end, -1, 0 };
		for (int ch = 0; ch < 4; ch++) {
			int min = 255, max = 0;
			for (int i = start; i < end; i++) {
				int v = (colors[order[i]] >>> (24 - 8 * ch)) & 0xff;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			if (max - min > b[2]) {
				b[2] = max - min;
				b[3] = ch;
			}
		}
		return b;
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
		if (line != null) {
			g.setPaint(devicePaint(line, s));
			g.setStroke(stroke);
			g.draw(s);
		}
	}

	Canvas createGraphics() {
		return new Canvas(g);
	}

	Rectangle2D getBounds() {
		// The bottom margin comes first because output Y grows upwards. Points are flipped into
		// the image afterwards.
		return new Rectangle2D.Double(left, bottom, width - left - right, height - top - bottom);
	}

	void setHinted(boolean hinted) {
		// Flushed before the hint changes, so pending drawing is not given the new setting.
		flush();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hinted ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	void applyClip(Point3D[] points, int len) {
		// Null clears the clip.
		g.setClip(points == null ? null : devicePath(points, len, true));
	}

	void drawText(String str, Font f, AffineTransform at, Paint p) {
		// Solid colours are drawn as text. Other paints must be moved into image space with
		// devicePaint, so their glyph outlines are filled instead.
		if (p instanceof Color) {
			// A copy of g, so the transform and font do not stay on g.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.transform(at);
			g2.setFont(f);
			g2.setPaint(p);
			g2.drawString(str, 0, 0);
			g2.dispose();
		} else {
			// Other paints are laid out in image space, so the glyph outlines are filled there
			fill(p, at.createTransformedShape(f.createGlyphVector(FRC, str).getOutline()));
		}
	}
}
