/*
 * Draws several line series as filled 3D areas, one band per series, each band stacked on the sum
 * of the ones before it unless pre-accumulated values are declared. Axis attachment, layout,
 * labels and legend entries are passed on to each child, and the X ranges are merged over all
 * children. The Y range is computed lazily from the stacked values and cached. drawSeries walks
 * the children in insertion order, reusing each band's outline as the floor of the next, and
 * addMarkers lifts each child's markers by the same running sum.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A series consisting of a group of {@link AbstractLineSeries}, drawn as
 * filled areas which are stacked on top of each other by default.
 *
 * @see AbstractLineSeries
 */
public class AreaSeries extends Series {

	/**
	 * Child series in insertion order; this order sets both stacking and depth.
	 */
	private List lineSeries = new ArrayList();
	/**
	 * When true, each child's value is added to the values of all earlier children at the same x.
	 */
	private boolean stacked=true;
	/**
	 * Cached Y range; NaN means not yet computed, and nothing here resets it once set.
	 */
	private double maximum, minimum=Double.NaN;

	public AreaSeries(String s) {
		super(s);
		maximum = Double.NaN;
	}

	/**
	 * Each child gets an evenly spaced depth offset, for example with three children: depth, depth
	 * + 1/3, depth + 2/3.
	 */
	void layoutSeries(Map map, double depth) {
		for (int i=0;i<lineSeries.size();i++)
			((AbstractLineSeries)lineSeries.get(i)).layoutSeries(map, depth + (float) i/(float)lineSeries.size());
	}

	/**
	 * Passing true means the data already holds running totals, so stacking is turned off.
	 */
	public void setPreAccumulated(boolean flag) {
		stacked = !flag;
	}

	/**
	 * Rejects a series already present (by equals) and links it to this parent before adding it.
	 */
	public void add(AbstractLineSeries ls) {
		if (lineSeries.contains(ls))
			throw new IllegalArgumentException(strings[0]);
		ls.setParentSeries(this);
		lineSeries.add(ls);
	}

	/**
	 * Returns the first child whose name equals s, or null when none match.
	 */
	Series findSeries(String s) {
		for (int i=0;i<lineSeries.size();i++) {
			AbstractLineSeries ls = (AbstractLineSeries)lineSeries.get(i);
			if (ls.getName().equals(s))
				return ls;
		}
		return null;
	}

	void attachAxes(AxesGraph g, int i) {
		super.attachAxes(g, i);
		for (int j=0;j<lineSeries.size();j++)
			((AbstractLineSeries)lineSeries.get(j)).attachAxes(g, i);
	}

	/**
	 * Over no children the result stays positive infinity; getMaxX likewise gives negative
	 * infinity.
	 */
	double getMinX() {
		double min = Double.POSITIVE_INFINITY;
		for (int i=0;i<lineSeries.size();i++) {
			double d = ((AbstractLineSeries)lineSeries.get(i)).getMinX();
			if (d < min)
				min = d;
		}
		return min;
	}

	double getMaxX() {
		double max = Double.NEGATIVE_INFINITY;
		for (int i=0;i<lineSeries.size();i++) {
			double d = ((AbstractLineSeries)lineSeries.get(i)).getMaxX();
			if (d > max)
				max = d;
		}
		return max;
	}

	/**
	 * getMinY tests minimum and getMaxY tests maximum, but both call the same computation, which
	 * fills in both.
	 */
	double getMinY() {
		if (Double.isNaN(minimum))
			computeExtrema();
		return minimum;
	}

	double getMaxY() {
		if (Double.isNaN(maximum))
			computeExtrema();
		return maximum;
	}

	private void computeExtrema() {
		maximum = Double.NEGATIVE_INFINITY;
		// The lower bound starts at the matching axis minimum, so the range is never raised above
		// it by the data.
		minimum = getAxesGraph().getAxis(isPrimaryAxis()?Axis.LEFT:Axis.RIGHT).getMinValue();
		// An axis minimum at or above Double.MAX_VALUE is treated as unset and replaced by 0.
		if (minimum >= Double.MAX_VALUE)
			minimum = 0;
		// Every data point of every child is scanned with its stacked value; with no children
		// maximum stays negative infinity.
		for (int i=0;i<lineSeries.size();i++) {
			Iterator seriesitr = ((AbstractLineSeries)lineSeries.get(i)).entries();
			while (seriesitr.hasNext()) {
				Map.Entry me = (Map.Entry)seriesitr.next();
				double xval = ((Double)me.getKey()).doubleValue();
				double yval = stack(i, xval, ((Double)me.getValue()).doubleValue());
				if (yval > maximum)
					maximum = yval;
				if (yval < minimum)
					minimum = yval;
			}
		}
	}

	// The value y of line series i at x, with the series before it added when they are stacked
	private double stack(int i, double x, double y) {
		// For example i = 2 with func values 3 and 4 at x for the first two children and y = 5
		// gives 12; with stacking off it stays 5.
		if (stacked) {
			for (int j = 0; j < i; j++)
				y += ((AbstractLineSeries)lineSeries.get(j)).func(x);
		}
		return y;
	}

	/**
	 * Largest child extent, never below 0; it is used as the depth of every band.
	 */
	double getMaxExtent() {
		double d = 0;
		for (int i=0;i<lineSeries.size();i++) {
			double d2 = ((AbstractLineSeries)lineSeries.get(i)).getMaxExtent();
			if (d2 > d)
				d = d2;
		}
		return d;
	}

	/**
	 * Each band is drawn as a top surface of quads between consecutive points, a transparent
	 * outline, a front polygon between this outline and the previous one, and an end cap. Requires
	 * each child to have at least one entry, since the first next() is called unchecked.
	 */
	void drawSeries(BoundedContainer b, double start, Transform xform, Transform yform) {
		List lastline = null;
		List newline = null;
		double extent = getMaxExtent();
		for (int i=0;i<lineSeries.size();i++) {
			AbstractLineSeries ls = (AbstractLineSeries)lineSeries.get(i);
			// Before the first child the floor is a flat line from min X to max X at min Y.
			if (lastline == null) {
				lastline = new ArrayList(2);
				lastline.add(new Point3D(xform.transform(getMinX()), yform.transform(getMinY()), start));
				lastline.add(new Point3D(xform.transform(getMaxX()), yform.transform(getMinY()), start));
			}
			// newline keeps the outline of the previous series, lastline collects this one's
			newline = lastline;
			lastline = new ArrayList();
			String s = getName() + "" + ls.getName();
			Style style = ls.getStyle();
			Iterator seriesiter = ls.entries();
			Map.Entry entry = (Map.Entry)seriesiter.next();
			float minval = (float)getMinY();
			// The gradient top is the larger of the data maximum and the axis maximum.
			float maxval = Math.max((float)getMaxY(), (float)getAxesGraph().getAxis(isPrimaryAxis()?Axis.LEFT:Axis.RIGHT).getMaxValue());

			double lastx = xform.transform(((Double)entry.getKey()).doubleValue());
			double lasty = yform.transform(stack(i, ((Double)entry.getKey()).doubleValue(), ((Double)entry.getValue()).doubleValue()));
			while (seriesiter.hasNext()) {
				entry = (Map.Entry)seriesiter.next();
				double newx = xform.transform(((Double)entry.getKey()).doubleValue());
				double newy = yform.transform(stack(i, ((Double)entry.getKey()).doubleValue(), ((Double)entry.getValue()).doubleValue()));
				// A NaN in any of the four coordinates skips this segment, but lastx and lasty
				// still advance, leaving a gap.
				if (!Double.isNaN(lastx + lasty + newx + newy)) {
					Style fillStyle = new Style(style);
					fillStyle.ensureSolidColor();
					// Border 1 is dropped except on the final segment and border 3 except on the
					// first, so adjacent quads share no drawn edge.
					if (seriesiter.hasNext())
						fillStyle.getBorders().clear(1);
					if (lastline.size() != 0)
						fillStyle.getBorders().clear(3);

					// p1 and p2 lie at the back depth, p3 and p4 at the front depth start.
					Point3D p1 = new Point3D(lastx, lasty, start + extent);
					Point3D p2 = new Point3D(newx, newy, start + extent);
					Point3D p3 = new Point3D(newx, newy, start);
					Point3D p4 = new Point3D(lastx, lasty, start);

					if (lastline.size() == 0)
						lastline.add(p4);

					// The outline gets its first point once, then the right end of each drawn
					// segment.
					lastline.add(p3);
					Quad shape = new Quad(strings[2] + s + '\0' + strings[1], p1, p2, p3, p4, fillStyle);
					GradientAxis axis = new GradientAxis(new Point3D(lastx, lasty, 0), new Point3D(lastx, lasty, getMaxExtent()));
					shape.setGradient(minval, maxval, axis);
					b.add(shape);
				}
				lastx = newx;
				lasty = newy;
			}
			// Transparent polygon of this band's outline, drawn without visible style.
			b.add(new Quad(strings[3] + s, (Point3D[])lastline.toArray(new Point3D[0]), Style.transparent));
			// Forward along this band's outline, then backward along the previous one, closes the
			// region between them.
			List front = new ArrayList(lastline.size() + newline.size());
			front.addAll(lastline);
			for (int j = newline.size() - 1; j >= 0; j--)
				front.add(newline.get(j));
			Style frontStyle = new Style(style);
			// One border per edge; the last three are cleared so the edges running along the lower
			// outline are not outlined.
			frontStyle.getBorders().resize(front.size());
			frontStyle.getBorders().setAll();
			frontStyle.getBorders().clear(front.size()-3);
			frontStyle.getBorders().clear(front.size()-2);
			frontStyle.getBorders().clear(front.size()-1);
			Quad shape = new Quad(strings[2] + s + '\0' + strings[5], (Point3D[])front.toArray(new Point3D[0]), frontStyle);
			GradientAxis axis = new GradientAxis(new Point3D(getMinX(), minval), new Point3D(getMaxX(), minval));
			shape.setGradient(minval, maxval, axis);
			b.add(shape);

			// The end cap joins the last points of both outlines across the band's depth.
			Point3D p1 = (Point3D)lastline.get(lastline.size()-1);
			Point3D p2 = (Point3D)newline.get(newline.size()-1);
			Point3D p3 = new Point3D(p1.getX(), p1.getY(), start+extent);
			Point3D p4 = new Point3D(p2.getX(), p2.getY(), start+extent);
			// True unless lasty is NaN.
			if (lasty == lasty) {
				shape = new Quad(strings[2] + s + '\0' + strings[4], p1, p3, p4, p2, style);
				axis = new GradientAxis(new Point3D(lastx, lasty, 0), new Point3D(lastx, lasty, getMaxExtent()));
				shape.setGradient(minval, maxval, axis);
				b.add(shape);
			}
		}
	}

	void addLegendEntry(List l, TextStyle ts) {
		for (int i=0;i<lineSeries.size();i++)
			((AbstractLineSeries)lineSeries.get(i)).addLegendEntry(l, ts);
	}

	void renderLabels(double offset, TransformedGraph tg, Transform xform, Transform yform) {
		super.renderLabels(offset, tg, xform, yform);
		for (int i=0;i<lineSeries.size();i++)
			((AbstractLineSeries)lineSeries.get(i)).renderLabels(offset, tg, xform, yform);
	}

	/**
	 * Markers use the child's raw Y plus func(x) of each child listed before it, and sit slightly
	 * in front of the bands: start 0, end 10 gives z = -0.2.
	 */
	void addMarkers(BoundedContainer gob, double start, double end, Transform xform, Transform yform, BoundingBox parentbb) {
		super.addMarkers(gob, start, end, xform, yform, parentbb);
		// Copy walked for the preceding children; the inner loop stops at the marker's own series.
		List preseries = new ArrayList(lineSeries);
		Iterator seriesiter = lineSeries.iterator();
		while (seriesiter.hasNext()) {
			Series ls = (Series)seriesiter.next();
			Iterator mapiter = ls.markers.entrySet().iterator();
			while (mapiter.hasNext()) {
				Map.Entry entry = (Map.Entry)mapiter.next();
				AbstractMarker m = (AbstractMarker)entry.getKey();
				double[] point = (double[])entry.getValue();
				double ypos = point[1];
				Iterator iter = preseries.iterator();
				while (iter.hasNext()) {
					AbstractLineSeries s = (AbstractLineSeries)iter.next();
					if (s == ls)
						break;
					ypos += s.func(point[0]);
				}
				m.setPosition(new Point3D(xform.transform(point[0]), yform.transform(ypos), start - (end-start)/50));
				if (m instanceof Marker)
					((Marker)m).initStyle(getStyle());
				gob.add(m);
			}
		}
	}

	private static char[] toXorChars(String s) {
		char[] ac = s.toCharArray();
		if (ac.length == 1) {
			ac[0] ^= 88;
		}
		return ac;
	}

	private static String decodeString(char[] ac) {
		for (int i1 = 0; i1 < ac.length; i1++) {
        ac[i1] = (char)(ac[i1] ^ (char)((i1 % 5) == 0 ? 95: (i1 % 5) == 1 ? 81: (i1 % 5) == 2 ? 41: (i1 % 5) == 3 ? 61: 88));
		}
		return new String(ac).intern();
	}
	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
    };

}
