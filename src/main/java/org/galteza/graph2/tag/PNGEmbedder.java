/*
 * Renders a graph to a PNG bitmap and writes the HTML that shows it, with an image map built from
 * the areas recorded while drawing and, for line series, script data. convert drives the work: it
 * collects tag attributes, has createImageOutput draw the graph into an ImageOutput that stores
 * areas, and streams the PNG through writeBitmap. It then turns each matching area into map
 * entries and script text and hands both to createHTML. The hasActions flag is shared state:
 * addSeriesToAreaMap sets it and createHTML reads it, so the area loop has to finish before the
 * HTML is written. All literal text comes from the strings table, built once when the class loads.
 */
package org.galteza.graph2.tag;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galteza.graph2.AbstractLineSeries;
import org.galteza.graph2.AxesGraph;
import org.galteza.graph2.ImageOutput;
import org.galteza.graph2.Series;

/**
 * Embedder that writes the graph as a PNG image and writes the HTML to display it,
 * with an image map for any actions set on the graph.
 */
public class PNGEmbedder extends Embedder {

    /**
     * Set to true by addSeriesToAreaMap whenever an area has at least one action; nothing resets
     * it, so a reused instance keeps writing script once any earlier conversion found actions.
     */
    private boolean hasActions = false;

    public String getMIMEType() {
	return strings[36];
    }

    /**
     * Order matters here: the image must be drawn before getAreas is read, and every area must
     * pass through addSeriesToAreaMap before createHTML checks hasActions.
     */
    public void convert() throws IOException {
	StringBuffer objectTag = new StringBuffer();
	HashMap map = new HashMap();
	StringBuffer javascript = new StringBuffer();
	
	int width = getWidth();
	int height = getHeight();
	
	// The tag gets the unscaled width and height, even when a dpi attribute makes the bitmap
	// itself larger.
	objectTag.append(strings[33] + width + strings[26] + height + "");
	for (Iterator e = getAttributes().iterator(); e.hasNext(); ) {
	    String name = (String)e.next();
	    String value = getAttribute(name);
	    // Four attributes are consumed by the image set-up rather than copied onto the tag: the
	    // dpi and background read in createImageOutput, the compression read in writeBitmap, and
	    // strings[32].
	    if (name.equals(strings[29])) {
		continue;	// Dealt with in createImageOutput
	    } else if (name.equals(strings[32])) {
		continue;
	    } else if (name.equals(strings[24])) {
		continue;	// Dealt with in writeBitmap
	    } else if (name.equals(strings[28])) {
		continue;	// Dealt with in createImageOutput
	    }
	    objectTag.append(" " + name + strings[30] + value + strings[34]);
	}
	
	ImageOutput io = createImageOutput();
	writeBitmap(io, getImageOutputStream());
	Map areas = io.getAreas();
	
	for (Iterator i = areas.entrySet().iterator(); i.hasNext(); ) {
	    Map.Entry me = (Map.Entry)i.next();
	    String id = (String)me.getKey();
	    // Only areas whose id begins with one of three prefixes are processed; others recorded
	    // during drawing, such as the clip paths addSeriesToScript looks up, are skipped here.
	    if (id.startsWith(strings[35]) || id.startsWith(strings[25]) || id.startsWith(strings[31])) {
		Area a = (Area)me.getValue();
		Series s = null;
		String seriesId = null;
		// For the strings[27] prefix, everything after the first 13 characters is the series id,
		// looked up on the graph, which must then be an AxesGraph or the cast fails; for other
		// prefixes s stays null, so addSeriesToScript writes nothing and only map entries are
		// made.
		if (id.startsWith(strings[27])) {
		    seriesId = id.substring(13);
		    s = ((AxesGraph)getGraph()).getSeries(seriesId);
		}
		
		addSeriesToScript(a, id, areas, s, seriesId, javascript);
		addSeriesToAreaMap(a, id, areas, s, seriesId, map);
	    }
	}
	
	StringBuffer script = finalizeScript(javascript);
	
	createHTML(map, script, objectTag, getPageWriter());
    }
    
    // Some hooks for subclasses - override me
    // -----------------------------------------------------------------------
    
    /**
     * Create the final HTML objects. This can be overridden to change
     * the way the HTML image is represented in the page. The default implementation
     * writes the image map, any script and the image tag to the writer.
     */
    protected void createHTML(Map areaMap, StringBuffer js, StringBuffer objectTag, Writer writer) throws IOException {
	// The map element is written only when some area had actions, and its name, strings[57] plus
	// the embedder id, is reused below to link the image to it.
	String mapName = null;
	if (!areaMap.isEmpty()) {
	    mapName = strings[57] + getId();
	    writer.write(strings[60] + mapName + strings[58]);
	    for (Iterator i = areaMap.entrySet().iterator(); i.hasNext(); ) {
		Map.Entry me = (Map.Entry)i.next();
		String path = (String)me.getKey();
		Map attributes = (Map)me.getValue();
		// Each key is the coordinate string of one subpath; its attribute map, shared by all
		// subpaths of the same area, supplies the action attributes.
		writer.write(strings[65] + path + "");
		for (Iterator j = attributes.entrySet().iterator(); j.hasNext(); ) {
		    Map.Entry e = (Map.Entry)j.next();
		    Object key = e.getKey();
		    Object val = e.getValue();
		    writer.write(" " + key + strings[30] + val + "");
		}
		writer.write(strings[67]);
	    }
	    writer.write(strings[68]);
	}
	// Script is written only when an action was found and addSeriesToScript produced text.
	if (hasActions) {
	    if (js.length() > 0) {
		writer.write(strings[59]);
		writer.write(strings[66]);
		writer.write(js.toString());
		writer.write(strings[62]);
		writer.write(strings[63]);
	    }
	}
	// The image tag carries the image path, then the map reference when a map was written, then
	// the attributes gathered by convert.
	writer.write(strings[64] + getImagePath() + strings[34]);
	if (mapName != null) {
	    writer.write(strings[61] + mapName + strings[34]);
	}
	writer.write(objectTag.toString());
	writer.write(strings[56]);
    }
    
    /**
     * Create the ImageOutput
     */
    protected ImageOutput createImageOutput() throws IOException {
	// The multiplier scales the bitmap and margins relative to 72 dpi; a dpi of 144 gives 2.0, so
	// a 300 by 200 graph becomes 600 by 400. A non-integer dpi is ignored and leaves the
	// multiplier at 1.
	float multiplier = 1.0F;
	// Scale the output by the given dots per inch, relative to 72
	try {
	    if (getAttribute(strings[29]) != null) {
		float dpi = Integer.parseInt(getAttribute(strings[29]));
		multiplier = dpi / 72.0F;
	    }
	} catch (NumberFormatException e) {
	}
	Paint background = getPaint(getAttribute(strings[28]));
	int width = Math.round(getWidth() * multiplier);
	int height = Math.round(getHeight() * multiplier);
	// Falls back to white when the background attribute does not resolve to a paint.
	ImageOutput io = new ImageOutput(width, height, background!=null ? background : Color.white);
	
	int top=0, left=0, bottom=0, right=0;
	
	// The shared margin is applied first so the per-side attributes after it can override single
	// sides. Scaled values are truncated: a margin of 5 at 100 dpi is 5 × 1.389 = 6.94, giving 6;
	// unlike the dpi, a non-integer margin throws NumberFormatException out of this method.
	if (getAttribute(strings[52]) != null) {
	    bottom = right = top = left = (int)(Integer.parseInt(getAttribute(strings[52])) * multiplier);
	}
	if (getAttribute(strings[55]) != null) {
	    left = (int)(Integer.parseInt(getAttribute(strings[55])) * multiplier);
	}
	if (getAttribute(strings[51]) != null) {
	    top = (int)(Integer.parseInt(getAttribute(strings[51])) * multiplier);
	}
	if (getAttribute(strings[54]) != null) {
	    right = (int)(Integer.parseInt(getAttribute(strings[54])) * multiplier);
	}
	if (getAttribute(strings[53]) != null) {
	    bottom = (int)(Integer.parseInt(getAttribute(strings[53])) * multiplier);
	}
	io.setMargin(left, right, top, bottom);
	
	// Area storage has to be on before draw, otherwise convert finds no areas to map.
	io.storeAreas(true);
	// Register any fonts with the output
	for (Iterator i = getFonts().iterator(); i.hasNext(); ) {
	    String family = (String)i.next();
	    Font font = getFont(family);
	    if (font != null) {
		io.setFont(family, font);
	    }
	}
	
	getGraph().draw(io);
	return io;
    }

    /**
     * Write the bitmap to the supplied OutputStream as a PNG.
     */
    protected void writeBitmap(ImageOutput io, OutputStream out) throws IOException {
	// Compression defaults to 0 when the attribute is absent; a non-integer value throws
	// NumberFormatException.
	int compression = 0;
	if (getAttribute(strings[24]) != null) {
	    compression = Integer.parseInt(getAttribute(strings[24]));
	}
	io.writePNG(out, compression);
    }

    // Utility methods mostly for addSeriesToAreaMap
    // -----------------------------------------------------------------------
    
    private static PathIterator wrapIterator(final PathIterator i) {
	// Makes a flattened iterator report done at the end of the current subpath: the first isDone
	// only allocates a buffer and returns false, and later calls return true once the underlying
	// segment is SEG_CLOSE. Because the wrapper stops on the close segment without consuming it,
	// the loop in addSeriesToAreaMap steps past it to the next subpath.
	return new PathIterator() {
	    private double coords[];

	    public int currentSegment(double[] coords) { return i.currentSegment(coords); }
	    public int getWindingRule() { return i.getWindingRule(); }
	    public int currentSegment(float[] coords) { return i.currentSegment(coords); }
	    public boolean isDone() { 
		if (i.isDone()) {
		    return true;
		} else if (coords == null) {
		    coords = new double[6];
		    return false;
		} else {
		    int type = currentSegment(coords);
		    return type == (PathIterator.SEG_CLOSE);
		}
	    }
	    public void next() { i.next(); }
	};
    }
    
    /**
     * Builds one string from the first point of each segment, which for a flattened path is its
     * only point, rounding each value and appending strings[9]. The last two characters are then
     * dropped, so the iterator must yield at least one segment or setLength gets a negative length
     * and throws.
     */
    protected static final String createPathString(PathIterator i) {
	StringBuffer sb = new StringBuffer();
	double coords[] = new double[6];
	while (!i.isDone()) {
	    i.currentSegment(coords);
	    sb.append(Math.round(coords[0]) + "" + Math.round(coords[1]) + strings[9]);
	    i.next();
	}
	sb.setLength(sb.length() - 2);
	return sb.toString();
    }

    /**
     * Substitution happens only for types starting with strings[42], or equal to strings[45] with
     * a value starting with strings[44], and only when a series id is known. Each of the four
     * replacements rewrites a token outside quoted text into text combining the embedder id and
     * the series id.
     */
    protected String fixActionString(String type, String seriesName, String str) {
	// Substitute the series-specific values into the action
	if (type.startsWith(strings[42]) || (type.equals(strings[45]) && str.startsWith(strings[44]))) {
	    if (seriesName != null) {
		String id = getId();
		str = replaceOutsideQuotes(str, strings[47], strings[50] + id + strings[48] + seriesName + strings[37]);
		str = replaceOutsideQuotes(str, strings[38], strings[50] + id + strings[48] + seriesName + strings[49]);
		str = replaceOutsideQuotes(str, strings[39], strings[50] + id + strings[48] + seriesName + strings[41]);
		str = replaceOutsideQuotes(str, strings[46], strings[50] + id + strings[48] + seriesName + strings[40]);
	    }
	}
	return str.replace("", strings[43]);
    }
    
    /**
     * Add a Series to the map. The actions for the indicated area are added to the
     * supplied map, keyed on the path string of each of the area's subpaths.
     */
    protected void addSeriesToAreaMap(Area a, String id, Map areas, Series s, String seriesId, Map map) {
	// Each key in ACTIONS with a value for this area id is fixed up and collected; the same value
	// map is then stored under the path string of each subpath, so areas with identical rounded
	// paths replace each other's entry.
	Map mapValues = new HashMap();
	for (Iterator i = ACTIONS.iterator(); i.hasNext(); ) {
	    String key = (String)i.next();
	    String value = getAction(id, key);
	    if (value != null) {
		mapValues.put(key, fixActionString(key, seriesId, value));
	        hasActions = true;
	    }
	}
	if (!mapValues.isEmpty()) {
	    // Flatness 2 turns curves into line segments, so each segment carries one point in its
	    // first two coordinates.
	    for (PathIterator pi=a.getPathIterator(null, 2); !pi.isDone(); pi.next()) {
		PathIterator pi2 = wrapIterator(pi);
		map.put(createPathString(pi2), mapValues);
	    }
	}
    }
    
    /**
     * Add a Series to the script. This simply writes strings in such a way
     * that {@link #finalizeScript(StringBuffer)} will be able to turn them into a valid
     * script.
     */
    protected void addSeriesToScript(Area a, String id, Map areas, Series s, String seriesId, StringBuffer script) {
	// Script is produced only for line series that return a function and whose clip path was
	// stored under strings[5] plus the area id; anything else leaves the buffer untouched.
	if (s instanceof AbstractLineSeries) {
            String function = s.outputToSeriesFunction();
	    GeneralPath clip = (GeneralPath)areas.get(strings[5] + id);
	    if (function != null && clip != null) {
                int height = getHeight();
		script.append(strings[10] + seriesId + strings[12]);	
		script.append(strings[13]);
		float path1[] = new float[6];
		float path2[] = new float[6];
		boolean moveTo = true;
                // path1 and path2 are swapped each step so path2 holds the previous segment's
                // coordinates; on the first segment it is still all zeros.
                for (PathIterator pi=clip.getPathIterator(null, 2); !pi.isDone(); pi.next()) {
		    float coord[] = path2;
		    path2 = path1;
		    path1 = coord;
		    // At each move after the first a separator is written, then the previous point and the
		    // move point ordered by x, with y flipped against the unscaled height. With height
		    // 200, previous point (40, 10) and a move to (20, 30), the values written are 20, 170,
		    // 40, 190.
		    if (pi.currentSegment(path1) == PathIterator.SEG_MOVETO) {
			if (moveTo == true) {
			    moveTo = false;
			} else {
			    script.append(strings[9]);
			}
			// Write the two points ordered by x
                	if (path2[0] > path1[0]) {
			    script.append(path1[0] + "" + (height - path1[1]) + "" + path2[0] + "" + (height - path2[1]));
			} else {
			    script.append(path2[0] + "" + (height - path2[1]) + "" + path1[0] + "" + (height - path1[1]));
			}
		    }
                }
		script.append(strings[4]);
		// The function text is split at its first newline into a prefix and a body without its
		// final character: "a\nbc}" gives prefix "a" and body "bc". The function must contain a
		// newline, otherwise substring gets an end index of -1 and throws.
		if (!moveTo) {
		    String prefix = function.substring(0, function.indexOf('\n'));
		    String body = function.substring(function.indexOf('\n') + 1, function.length()-1);
		    script.append(strings[0]);
		    script.append(strings[8]);
		    script.append(strings[7]);
		    script.append(strings[3] + prefix + strings[6]);
		    script.append(strings[1]);
		    script.append(strings[3] + body + strings[6]);
		    script.append(strings[2]);
		    script.append(strings[11]);
		}
	    }
	}
    }
    
    /**
     * Finalize the script by wrapping it in the set-up code it needs. An empty
     * script is returned unchanged.
     */
    protected StringBuffer finalizeScript(StringBuffer js) {
	// Non-empty script is wrapped in set-up code that uses the embedder id twice; an empty buffer
	// is returned as is, so createHTML's length check still skips the script.
	if (js.length() > 0) {
	    StringBuffer c = new StringBuffer();
	    c.append(strings[14] + getId() + strings[19]);
	    c.append(strings[16]);
	    c.append(strings[17]);
	    c.append(strings[22]);
	    c.append(strings[18] + getId() + strings[23]);
	    c.append(strings[15]);
	    c.append(strings[20]);
	    c.append(strings[21]);
	    c.append(strings[2]);
	    c.append(strings[11]);
	    c.append(js);
	    c.append("");
	    return c;
	} else {
	    return js;
	}
    }

    // Decoding of the string constants
    private static char[] decode(String in) {
	// A one-character input has that character XORed with 31; longer inputs pass through
	// unchanged.
	char[] s = in.toCharArray();
	if (s.length == 1) s[0] ^= 31;
	return s;
    }

    /**
     * XORs each character in place with a five-character key, cycling through it, and interns the
     * result.
     */
    private static String decode(char[] in) {
	String key = "YBQ{\037";
	int l = in.length;
	char[] out = in;
	for (int i=0; i<l; i++) {
	    out[i] ^= key.charAt(i % key.length());
	}
	return new String(out).intern();
    }

    /**
     * Entries are referenced by index throughout the class, so reordering or removing one means
     * renumbering every use.
     */
    private static final String[] strings = {
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
    };
}
