package org.galteza.graph2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;

/**
 * An abstract <code>Output</code> class. This is the interface used by 
 * Graph&#39;s drawing methods, and you should not need to access it yourself
 * unless you are developing your own subclass of {@link org.galteza.graph2.Graph} or
 * {@link AbstractSurface}.
 * 
 * The only method you should need to call is {@link #getAreas}, once you have 
 * called {@link #storeAreas} <code>true</code>.
 */
public abstract class Output {

	// Get the color to use as black
	Color getForegroundColor() {
		return Color.black;
	}

	// Get the color to use as white
	Color getBackgroundColor() {
		return Color.white;
	}

   protected
   Output() {
   }

	protected Map metadata;
	void setMetadata(Map metadata) { this.metadata = metadata; }
	final Paint resolvePaint(Paint paint) {
		if (paint == Style.blackColor) {
			paint = getForegroundColor();
		}
		if (paint == Style.whiteColor) {
			paint = getBackgroundColor();
		}
		return paint;
	}

	boolean isTransparent(Paint paint) {
		return (paint instanceof Color && ((Color)paint).getAlpha() == 0);
	}
	// Reusable buffer that receives the pending points when they are flushed
	private Point3D[] pendingPoints = new Point3D[0];

   // The maybe-null polygon that is currently in force for clipping
	private Point3D[] sharedPoints = null;
	// Keep a copy of the points for clipping, but only if they all lie at the same depth
	void setPoints(Point3D[] points, int len) {
		if (len > 0) {
			for (int ix=1;ix<len;ix++) {
				// Points more than 0.0001 apart in Z disable clipping. The clip polygon is only
				// kept when every point lies at one depth.
				if (Math.abs(points[ix].getZ() - points[0].getZ()) > 0.0001) {
					sharedPoints = null;
					return;
				}
			}
			sharedPoints = new Point3D[len];
			System.arraycopy(points, 0, sharedPoints, 0, len);
		}
		else {
			sharedPoints = null;
		}
	}
	
	// Whether the clipping polygon is currently applied
	private boolean clipping;
	void setClipping(boolean b) {
		if (!clipping && b) {
			if (sharedPoints != null) {
				// Pending segments are drawn before the clip changes, so they get the clip that
				// was in force when they were added. The same holds before the paint or line style
				// changes.
				flush();
				applyClip(sharedPoints, sharedPoints.length);
				// The flag is only set when a clip polygon exists, so asking to clip without one
				// leaves clipping off.
				clipping = b;
			}
		}
		else if (clipping && !b) {
			flush();
			applyClip(null, 0);
			clipping = b;
		}
	}
	
	// Subclasses only receive calls to these methods when they need to be changed
	final void setPaint(Paint paint) {
		paint = resolvePaint(paint);
		// Comparing after resolving the placeholders means the subclass is only called when the
		// actual colour changes.
		if (!paint.equals(currentPaint)) {
			flush();
			doSetPaint(paint);
			currentPaint = paint;
		}
	}
	private Paint currentPaint;
	
	
	private double currentWidth;
	private double[] currentDash;
	final void setLineStyle(double width, double[] dash, boolean reset) {
		if (width != currentWidth || !Arrays.equals(currentDash, dash)) {
			flush();
			currentWidth = width;
			// The caller's array is copied, so changing it afterwards cannot hide the next style
			// change from Arrays.equals.
			currentDash = dash.clone();
			float[] floatDash = new float[dash.length];
			boolean solid = true;
			for (int i=0; i<dash.length; i++) {
				floatDash[i] = (float)dash[i];
				solid &= dash[i] == 0;
			}
			// A dash of zeros only is drawn solid
			applyLineStyle((float)width, solid ? new float[0] : floatDash, reset);
		}
	}
	
	// Points of the pending path, drawn to the target drawing area by flush()
	private final ArrayList pendingOps = new ArrayList(20);
	final void flush() {
		int len = pendingOps.size();
		if (len>0) {
			// toArray reuses pendingPoints when it is large enough, so len, not the array length,
			// marks the valid points. Entries past len may be left over from earlier flushes.
			pendingPoints = (Point3D[])pendingOps.toArray(pendingPoints);
			pendingOps.clear();
			strokePoints(currentGroup, pendingPoints, len);
		}
	}

	/**
	 * Fill a polygon, after drawing any pending line segments.
	 */
	final void fillPolygon(String group, Point3D[] points, int len) {
		flush();
		fillPoints(group, points, len);
	}

	// ---------------------------------------------------------------------------------------------------
	// Abstract methods
	// ---------------------------------------------------------------------------------------------------
	/**
	 * Create a Canvas for drawing onto this output
	 */
	abstract Canvas createGraphics();

	/**
	 * Return the area of the output that the graph is drawn into, in output co-ordinates
	 * (Y growing upwards, as for the points passed to the other methods).
	 */
	abstract java.awt.geom.Rectangle2D getBounds();

	// Called by setPaint only when the paint changes, with the black and white placeholders already resolved
	abstract void doSetPaint(Paint paint);
	
	abstract void applyLineStyle(float width, float[] dash, boolean reset);

	/**
	 * Apply a set of 3D co-ordinates as the clipping path, or remove clipping if <code>points</code> is null
	 */
	abstract void applyClip(Point3D[] points, int len);
	
	/**
	 * Fill a set of points. The points might not be clipped - this is the subclasses responsibility.
   *
   * @param group an optional "group", guaranteed to have a constant value across consecutive calls within an object.
	 */
	abstract void fillPoints(String group, Point3D[] points, int len);
	
	/**
	 * Stroke a set of points (with no fill). The points might not be clipped - this is the subclasses responsibility.
   *
   * @param group an optional "group", guaranteed to have a constant value across consecutive calls within an object.
	 */
	abstract void strokePoints(String group, Point3D[] points, int len);

  /**
   * Set whether the output should apply hinting or not.
   *
   * <p>Subclasses not supporting this hint should just ignore it.
   */
  void setHinted(boolean hinted) {
  }

	/**
	 * Add a line segment to the pending path. If it joins onto the end of the existing path, 
	 * then simply append it to the end of the current path to be drawn later. Otherwise, you must
	 * draw the existing path immediately, then call addSegment recursively to add the segment.
	 */
	final void addSegment(String group, Point3D p1, Point3D p2) {
		if (pendingOps.size() == 0) {
			currentGroup = group;
			pendingOps.add(p1);
			pendingOps.add(p2);
		}
		else if ((group == null && currentGroup == null) || (group != null && group.equals(currentGroup))) {
			int end = pendingOps.size() - 1;
			if (pendingOps.get(0).equals(p1)) {
				// Extend the pending polyline at whichever end shares a point with the new
				// segment. Prepending keeps the point list in path order, so A-B then C-A gives
				// C,A,B.
				pendingOps.add(0, p2);
			}
			else if (pendingOps.get(0).equals(p2)) {
				pendingOps.add(0, p1);
			}
			else if (pendingOps.get(end).equals(p1)) {
				pendingOps.add(p2);
			}
			else if (pendingOps.get(end).equals(p2)) {
				pendingOps.add(p1);
			}
			else {
				// The segment touches neither end, so the current path is drawn first. The
				// recursive call then starts a new path, because the list is empty after flush().
				flush();
				addSegment(group, p1, p2);
			}
		}
		else {
			// A change of group ends the path, so a group is never mixed within one strokePoints
			// call.
			flush();
			addSegment(group, p1, p2);
		}
	}
	private String currentGroup;
	
	abstract double[] measureText(String str, String font, float size, List<String> backupFonts);
	abstract void drawText(String str, String font, Point3D origin, double[] m, TextStyle ts);
	abstract void setShading(String group, Paint fill, Paint line);
	
	abstract void lineTo(double x, double y);
	abstract void moveTo(double x, double y);
	abstract void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y);
	abstract void setRgb(float r, float g, float b, boolean fill);
	abstract void setCmyk(float c, float m, float y, float k, boolean fill);
	abstract void paintPath(boolean fill, boolean stroke, boolean nonzero);
	abstract void setLineWidth(float width);
	abstract void closePath();
	abstract void finish();

	/**
	 * Utility method for formatting floating point numbers.
	 */
	final String formatNumber(double x) {
		// Values that round to zero at three decimals print as "0", which avoids output such as "-0".
		if (x < .0005 && x > -.0005) {
			return "0";
		} else {
			String s = numberFormat.format(x);
			while(s.charAt(s.length()-1) == '0') s = s.substring(0, s.length()-1);
			if (s.charAt(s.length()-1) == '.') s = s.substring(0, s.length()-1);
			return s;
		}
	}
	/**
	 * The US symbols force '.' as the decimal separator whatever the default locale is.
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("#0.000", new java.text.DecimalFormatSymbols(java.util.Locale.US));

	/**
	 * Draw the contents of a PDF content stream.
	 */
	void drawContent(String group, String cs, Point3D rel, AffineTransform3D aff, float pageHeight, Paint shadingFill, Color shadingLine) {
		flush();
		setShading(group, shadingFill, shadingLine);
		java.util.StringTokenizer st = new java.util.StringTokenizer(cs);
		// Operands are pushed until an operator pops them, so they are popped in reverse order: y
		// before x.
		java.util.Stack stack = new java.util.Stack();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("m")) {
				// The y operand is shifted by rel and then by -pageHeight; for example, with y=10,
				// rel y=5 and pageHeight=100, y becomes -85.
				double y = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x = Float.parseFloat((String)stack.pop()) + rel.getX();
				Point3D p = new Point3D(x,y);
				p.transform(aff);
				moveTo(p.getX(), p.getY());
			}
			else if (token.equals("l")) {
				double y = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x = Float.parseFloat((String)stack.pop()) + rel.getX();
				Point3D p = new Point3D(x,y);
				p.transform(aff);
				lineTo(p.getX(), p.getY());
			}
			else if (token.equals("re")) {
				// The width and height of "re" are relative sizes, so rel and pageHeight are not
				// added to them.
				double y2 = Float.parseFloat((String)stack.pop());
				double x2 = Float.parseFloat((String)stack.pop());
				double y1 = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x1 = Float.parseFloat((String)stack.pop()) + rel.getX();
				Point3D[] p = new Point3D[] {
					new Point3D(x1, y1),
					new Point3D(x1, y1 + y2),
					new Point3D(x1 + x2, y1 + y2),
					new Point3D(x1 + x2, y1)
				};
				for (int i=0; i<4; i++) {
					p[i].transform(aff);
				}
				moveTo(p[0].getX(), p[0].getY());
				lineTo(p[1].getX(), p[1].getY());
				lineTo(p[2].getX(), p[2].getY());
				lineTo(p[3].getX(), p[3].getY());
				// The rectangle is closed by returning to its first corner with lineTo rather than
				// closePath.
				lineTo(p[0].getX(), p[0].getY());
			}
			else if (token.equals("c")) {
				double y3 = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x3 = Float.parseFloat((String)stack.pop()) + rel.getX();
				double y2 = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x2 = Float.parseFloat((String)stack.pop()) + rel.getX();
				double y1 = Float.parseFloat((String)stack.pop()) + rel.getY() - pageHeight;
				double x1 = Float.parseFloat((String)stack.pop()) + rel.getX();
				Point3D p1 = new Point3D(x1,y1);
				Point3D p2 = new Point3D(x2,y2);
				Point3D p3 = new Point3D(x3,y3);
				p1.transform(aff);
				p2.transform(aff);
				p3.transform(aff);
				curveTo(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
			}
			else if (token.equals("RG") || token.equals("rg")) {
				float b = Float.parseFloat((String)stack.pop());
				float g = Float.parseFloat((String)stack.pop());
				float r = Float.parseFloat((String)stack.pop());
				setRgb(r, g, b, token.equals("rg"));
			}
			else if (token.equals("k") || token.equals("K")) {
				float k = Float.parseFloat((String)stack.pop());
				float y = Float.parseFloat((String)stack.pop());
				float m = Float.parseFloat((String)stack.pop());
				float c = Float.parseFloat((String)stack.pop());
				setCmyk(c, m, y, k, token.equals("k"));
			}
			else if (token.equals("w")) {
				setLineWidth(Float.parseFloat((String)stack.pop()));
			}
			else if (token.equals("h")) {
				closePath();
			}
			else if (token.equals("b") || token.equals("S") || token.equals("f") || token.equals("b*") || token.equals("f*")) {
				// Every operator ending in '*' fills and uses the even-odd rule. "S" is the only
				// stroke-only operator here.
				boolean fill = (token.equals("b") || token.equals("f") || token.endsWith("*"));
				boolean stroke = (token.equals("b") || token.equals("b*") || token.equals("S"));
				paintPath(fill, stroke, !token.endsWith("*"));
			}
			else {
				try {
					// Any token that is not an operator must parse as a number, or the content is
					// rejected with an IllegalArgumentException.
					Float.parseFloat(token);	
					stack.push(token);
				}
				catch (Exception e) {
					throw new IllegalArgumentException("Unknown operator '"+token+"'");
				}
			}
		}
		// finish() is only reached when every token was processed. An exception from a bad
		// operator or an empty stack skips it.
		finish();
	}

	String buildXmp(String format) {
		String datestring = null;
		try {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			java.util.Date now = cal.getTime();
			int tzoffset = cal.get(java.util.Calendar.ZONE_OFFSET);
			// The daylight saving offset is added only while daylight time is in force, giving the
			// offset in use now.
			if (cal.getTimeZone().inDaylightTime(now)) tzoffset += cal.get(java.util.Calendar.DST_OFFSET);
			// The offset is in minutes from here on. For example, -300 gives "-05:00" after the
			// sign and padding steps.
			tzoffset /= 60000;
			datestring = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now);
			datestring += tzoffset == 0 ? "Z" : tzoffset > 0 ? "+" : "-";
			if (tzoffset < 0) tzoffset = -tzoffset;
			// Hours get a leading zero below 600 minutes. For example, 330 gives "05:30".
			if (tzoffset != 0) datestring += (tzoffset < 600 ? "0" : "") + (tzoffset / 60) + ":" + (tzoffset % 60 < 10 ? "0" : "") + (tzoffset % 60);
		}
		catch (Exception e) {
		}
		// metadata must be set before this is called.
		String author = escape((String)metadata.get("Author"));
		String title = escape((String)metadata.get("Title"));
		String desc = escape((String)metadata.get("Description"));
		String lang = escape((String)metadata.get("Language"));
		String rights = escape((String)metadata.get("Copyright"));
		String dcstring = "";
		String dcattr = "dc:date='"+datestring+"'";
		if (lang != null) dcattr += " dc:language='"+lang+"'";
		if (format != null) dcattr += " dc:format='"+format+"'";
		if (author!=null) dcstring += " <dc:creator>"+author+"</dc:creator>\n";
		if (title!=null)  dcstring += " <dc:title>"+title+"</dc:title>\n";
		if (desc!=null)   dcstring += " <dc:description>"+desc+"</dc:description>\n";
		if (rights!=null) dcstring += " <dc:rights>"+rights+"</dc:rights>\n";
		String s = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>\n";
		if (dcstring.length() > 0) {
			s += "<rdf:Description about='' xmlns:dc='http://purl.org/dc/elements/1.1/' "+dcattr+">\n"+dcstring+"</rdf:Description>\n";
		}
		else {
			s += "<rdf:Description about='' xmlns:dc='http://purl.org/dc/elements/1.1/' "+dcattr+"/>\n";
		}
		s += "</rdf:RDF>";
		return s;
	}

	/**
	 * Return the font registered for the family, in lower case, else for the first backup font
	 * that has one, or null.
	 */
	static <F> F registeredFont(Map<String, F> fonts, String family, List<String> backupFonts) {
		F font = fonts.get(family);
		for (int i = 0; font == null && backupFonts != null && i < backupFonts.size(); i++) {
			font = fonts.get(backupFonts.get(i));
		}
		return font;
	}

	/**
	 * Return the logical font, Font.SERIF, Font.MONOSPACED or Font.SANS_SERIF, that stands in for
	 * a family, in lower case, that no font is registered for.
	 */
	static String logicalFont(String family) {
		return family.startsWith("times") || family.equals("serif") ? Font.SERIF
			: family.startsWith("courier") || family.equals("monospaced") ? Font.MONOSPACED : Font.SANS_SERIF;
	}

	// Escape text for an XML attribute or element, apostrophes and non-ASCII characters included; null stays null
	static String escape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(c -> {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default:
				if (c > 126) {
					sb.append("&#").append(c).append(';');
				} else {
					sb.append((char)c);
				}
			}
		});
		return sb.toString();
	}

	// Static support methods
	static final void cmykToRgb(float cyan,float magenta,float yellow,float black,float[] result) {
		// Each RGB component is one minus the ink plus black coverage. For example, c=0.5 and
		// k=0.2 give 1-(0.4+0.2)=0.4.
		result[0] = 1f-(cyan   * (1f - black) + black);
		result[1] = 1f-(magenta* (1f - black) + black);
		result[2] = 1f-(yellow * (1f - black) + black);
	}
	
	/**
	 * Return a map of all the Shapes which have been drawn to the graphics package so far, 
	 * for use in creating HTML imagemaps or suchlike. Areas are only stored once
	 * {@link #storeAreas} has been called with a <code>true</code> parameter; until then
	 * this method returns null.
	 *
	 * @return a Map mapping id Strings to Shapes, or null if areas are not being stored
	 * @see #storeAreas
	 */
	public Map getAreas() {
		return (areaStore != null) ? areaStore.getShapes() : null;
	}
	
	public void storeAreas(boolean store) { // passing true starts storing areas
		// Passing false does not stop storing, and passing true again discards the stored areas.
		if (store) areaStore = new ShapeLayers();
	}
	
	// Are we currently storing areas?
	boolean hasAreas() {
		return areaStore != null;
	}
	
	void addArea(String id, Shape shape) {
		if (areaStore != null) areaStore.addShape(id, shape);
	}
	private ShapeLayers areaStore;
	
}
