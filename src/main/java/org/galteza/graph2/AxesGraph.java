package org.galteza.graph2;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;

/**
 * A graph that draws its series against axes: an X axis along the bottom (or top),
 * a primary Y axis on the left and a secondary one on the right. The graph may be
 * given depth, so each series is drawn behind the one before it, and may be rotated,
 * for example by 90 degrees to draw horizontal bars.
 */
public class AxesGraph extends Graph {

    /**
     * Indexed by the position constants, so BOTTOM, TOP, LEFT, RIGHT and ZAXIS must lie in 0 to 4.
     * A position left null is filled by getAxis when it is first read.
     */
    private final Axis[] axes = new Axis[5];
    private final List series = new ArrayList();
    /**
     * Parallel to series: entry i says whether series i is measured against the left axis.
     * addSeries keeps the two lists the same length.
     */
    private final List primary = new ArrayList();
    private double rotation;
    private double horizontalScale, verticalScale;
    private Paint backWallPaint;
    private final List markers = new ArrayList();
    private final List regions = new ArrayList();
    private final List stripes = new ArrayList();
    private TextStyle keyStyle;
    private final List keyItems = new ArrayList();
    /**
     * NaN means no position was set; addKey tests this with keyX == keyX, which is false only for
     * NaN.
     */
    private double keyX = Double.NaN, keyY = Double.NaN;
    private int keyAlign;
    /**
     * In the order left, right, top, bottom, as setKeyMargin stores them.
     */
    private double[] keyMargin = { 4, 4, 4, 4 };
    private double keyPadding = 4, keyBoxRatio = 1, keyMaxWidth, keyHorizontalAdvance, keyVerticalAdvance;

    /**
     * Create a new, empty AxesGraph.
     */
    public AxesGraph() {
    }

    /**
     * Set the axis at a position: {@link Axis#BOTTOM}, {@link Axis#TOP}, {@link Axis#LEFT},
     * {@link Axis#RIGHT} or {@link Axis#ZAXIS}. An axis can be used at one position only.
     */
    public void setAxis(int position, Axis axis) {
        axis.attach(position);
        // Marked so that build draws the axis even when no series has data on it.
        axis.markDefined();
        axes[position] = axis;
    }

    /**
     * Return the axis at the position, creating a numeric axis there if none was set.
     */
    Axis getAxis(int position) {
        // The axis is created once. It is floating point if any series present at that time has
        // floating-point values along it; with no series, it is an integer axis. It is not marked
        // defined, so it is drawn only when it has data.
        if (axes[position] == null) {
            boolean fp = false;
            for (int i=0;i<series.size();i++) {
                Series s = (Series)series.get(i);
                fp |= (position == Axis.BOTTOM || position == Axis.TOP) ? s.isFloatingPointX() : s.isFloatingPointY();
            }
            axes[position] = fp ? NumericAxis.getFloatingPointAxis() : NumericAxis.getIntegerAxis();
            axes[position].attach(position);
        }
        return axes[position];
    }

    /**
     * Return the axis the X values of the series are measured against: the bottom axis,
     * or the top axis if only that was set.
     */
    Axis getXAxis() {
        // Top is used only when bottom is unset and top is set; otherwise bottom is used, and
        // created if needed.
        return getAxis(axes[Axis.BOTTOM] == null && axes[Axis.TOP] != null ? Axis.TOP : Axis.BOTTOM);
    }

    /**
     * Add a series, measured against the left axis.
     */
    public void addSeries(Series s) {
        addSeries(s, true);
    }

    /**
     * Add a series, measured against the left axis if <code>primary</code> is true,
     * otherwise against the right axis.
     */
    public void addSeries(Series s, boolean primary) {
        series.add(s);
        this.primary.add(Boolean.valueOf(primary));
    }

    /**
     * Return the series with the specified name, including series within other series,
     * or null if there is none.
     */
    public Series getSeries(String name) {
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            // The first match in the order the series were added wins, and a series is checked
            // before the series inside it.
            if (s.getName().equals(name)) return s;
            Series f = s.findSeries(name);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Rotate the graph clockwise by 0, 90, 180 or 270 degrees. A rotation of 90
     * degrees draws the X axis down the left side, as for horizontal bars.
     */
    public void setRotation(double degrees) {
        rotation = degrees;
    }

    double getRotation() {
        return rotation;
    }

    /**
     * Give the graph depth: the back of the graph is moved to the right by this fraction
     * of the width of the graph. The default is 0, a flat graph.
     */
    public void setHorizontalScale(double scale) {
        horizontalScale = scale;
    }

    /**
     * Give the graph depth: the back of the graph is moved up by this fraction of the
     * height of the graph. The default is 0, a flat graph.
     */
    public void setVerticalScale(double scale) {
        verticalScale = scale;
    }

    /**
     * Set the paint of the wall behind the series, or null for none.
     */
    public void setBackWallPaint(Paint paint) {
        backWallPaint = paint;
    }

    /**
     * Place a marker, a {@link Text} label or an {@link Image} on the graph, at the value
     * <code>x</code> on the X axis and <code>y</code> on the left axis, aligned to that point
     * as its own alignment says. Where labels overlap, the leftmost is turned to the left of
     * its point and the rightmost to the right.
     */
    public void addMarker(AbstractMarker marker, double x, double y) {
        // The marker's alignment is saved here and set again on each layout pass, so a turn made
        // by the overlap resolver in an earlier pass does not carry over.
        markers.add(new Object[] { marker, new double[] { x, y, marker.getAlign() } });
    }

    /**
     * Draw a box from <code>x1</code> to <code>x2</code> on the X axis and from <code>y1</code>
     * to <code>y2</code> on the left axis, filled and outlined in the style. A value that is NaN
     * reaches to the end of its axis, so a box with NaN for <code>x1</code> and <code>x2</code>
     * is a band across the whole graph.
     * @param name the name of the box in image maps, or null
     */
    public void addBox(String name, double x1, double y1, double x2, double y2, Style style) {
        regions.add(new RangeRegion(name, x1, y1, x2, y2, true, style));
    }

    /**
     * Draw a line from (<code>x1</code>, <code>y1</code>) to (<code>x2</code>, <code>y2</code>),
     * in values on the X axis and the left axis, with the border colour, thickness and dash of
     * the style. A value that is NaN reaches to the end of its axis: for a line up the graph at
     * the value <code>x</code>, use <code>addLine(name, x, NaN, x, NaN, style)</code>. A style
     * with a fill paint draws the line as a strip through the depth of the graph.
     * @param name the name of the line in image maps, or null
     */
    public void addLine(String name, double x1, double y1, double x2, double y2, Style style) {
        regions.add(new RangeRegion(name, x1, y1, x2, y2, false, style));
    }

    /**
     * Draw stripes across the back of the graph, between the steps of the axis that
     * {@link StripedPaint#setAxis} names: {@link Axis#BOTTOM} or {@link Axis#TOP} for the X axis,
     * {@link Axis#LEFT} or {@link Axis#RIGHT}. Stripes along the X axis run up the left axis,
     * or the right one if that is their alternate axis ({@link StripedPaint#setAlternateAxis}).
     */
    public void addStripes(StripedPaint stripes) {
        this.stripes.add(stripes);
    }

    /**
     * Show a key naming the series in this text style, or null (the default) for no key.
     * Unless {@link #setKeyPosition} places it, the key takes room beside the plot area.
     */
    public void setKey(TextStyle style) {
        keyStyle = style;
    }

    /**
     * Place the key with the point that {@link #setKeyAlign} names at (<code>x</code>,
     * <code>y</code>): points from the bottom left corner of the graph, upwards. NaN, the
     * default, puts the key beside the plot area instead.
     */
    public void setKeyPosition(double x, double y) {
        keyX = x;
        keyY = y;
    }

    /**
     * Set the alignment of the key, a sum of {@link Align} constants. Beside the plot area,
     * LEFT or RIGHT put the key on that side, at its TOP, MIDDLE or BOTTOM; otherwise the key
     * goes above (TOP) or below the plot area. At a position set with {@link #setKeyPosition}, the
     * alignment names the point of the key that is there. The default is RIGHT+MIDDLE beside
     * the plot area and TOP+LEFT at a position.
     */
    public void setKeyAlign(int align) {
        keyAlign = align;
    }

    /**
     * Set the space around the key beside the plot area, in points. The default is 4 on each side.
     */
    public void setKeyMargin(double left, double right, double top, double bottom) {
        keyMargin = new double[] { left, right, top, bottom };
    }

    /**
     * Set the space between the edge of the key and its items, in points. The default is 4.
     */
    public void setKeyPadding(double padding) {
        keyPadding = padding;
    }

    /**
     * Set the height of the marker of each item in the key, as a multiple of the font size of
     * the key. The default is 1.
     */
    public void setKeyBoxRatio(double ratio) {
        keyBoxRatio = ratio;
    }

    /**
     * Set the widest the key may be, in points: its items are laid in rows of as many as fit.
     * The default, 0, puts each item on a row of its own.
     */
    public void setKeyMaxWidth(double width) {
        keyMaxWidth = width;
    }

    /**
     * Set the distance from the start of one item in the key to the start of the next in the
     * same row, in points. The default, 0, is the width of the widest item plus the font size.
     */
    public void setKeyHorizontalAdvance(double advance) {
        keyHorizontalAdvance = advance;
    }

    /**
     * Set the distance from one row of the key to the next, in points. The default, 0, is 1.2
     * times the height of a row.
     */
    public void setKeyVerticalAdvance(double advance) {
        keyVerticalAdvance = advance;
    }

    /**
     * Add an item to the key. Once items are added, the key shows them in order instead of a
     * row for each series.
     * @param series the name of the series the item shows
     * @param marker the marker drawn before the name, coloured as the series unless it has a fill
     * of its own; or null for the series' own marker
     * @param size the height of the marker in points, or 0 for the size set with {@link #setKeyBoxRatio}
     */
    public void addKeyItem(String series, AbstractMarker marker, double size) {
        keyItems.add(new Object[] { series, marker, new Double(size) });
    }

    /**
     * The key takes its room first. Then up to four passes build the graph into the plot area, and
     * shrink narrows it to fit the drawn bounding box within bounds. The key is added after the
     * passes, so shrink never measures it.
     */
    Container layout(Output out) {
        prepare();
        List key = new ArrayList();
        Rectangle2D bounds = addKey(key, out, out.getBounds());
        Rectangle2D plot = bounds;
        Container root = null;
        for (int pass=0;pass<4 && plot != null;pass++) {
            root = new Container();
            build(root, plot, out);
            plot = shrink(bounds, plot, root.getBoundingBox(out));
        }
        for (int i=0;i<key.size();i++) {
            root.add((GraphElement)key.get(i));
        }
        return root;
    }

    // Complete the series, attach them to their axes and give each its place
    private void prepare() {
        // Each layout attaches the series afresh, so the lists are cleared to keep a series from
        // being attached twice.
        for (int i=0;i<axes.length;i++) {
            if (axes[i] != null) axes[i].getSeries().clear();
        }
        // A ZAxis labels the slots of the series along the depth, one unit each
        ZAxis z = axes[Axis.ZAXIS] instanceof ZAxis ? (ZAxis)axes[Axis.ZAXIS] : null;
        if (z != null) z.clearSteps();
        List categories = new ArrayList();
        Axis x = getXAxis();
        // An order set on the bar axis comes first. Labels from the series that are not in it
        // follow, in the order they are first seen.
        if (x instanceof BarAxis && ((BarAxis)x).getOrder() != null) {
            categories.addAll(((BarAxis)x).getOrder());
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            s.complete();
            s.attachAxes(this, ((Boolean)primary.get(i)).booleanValue() ? Axis.LEFT : Axis.RIGHT);
            if (z != null) z.addStep(s.getName(), 1);
            if (s instanceof GeneralBarSeries) {
                for (Iterator j=((GeneralBarSeries)s).getLabels().iterator();j.hasNext();) {
                    Object c = j.next();
                    if (!categories.contains(c)) categories.add(c);
                }
            }
        }
        // The order is filled only when none was set. On later layouts, the stored order is read
        // back above instead.
        if (x instanceof BarAxis && ((BarAxis)x).getOrder() == null && !categories.isEmpty()) {
            ((BarAxis)x).setOrder(categories);
        }
        Map labelvals = new HashMap();
        // Category k has the value k, and its slot spans k - 0.5 to k + 0.5. With three
        // categories, the slots are -0.5 to 0.5, 0.5 to 1.5 and 1.5 to 2.5.
        double[] slots = new double[categories.size() * 2];
        for (int k=0;k<categories.size();k++) {
            labelvals.put(categories.get(k), new Double(k));
            slots[2*k] = k - 0.5;
            slots[2*k+1] = k + 0.5;
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            if (s instanceof GeneralBarSeries) {
                ((GeneralBarSeries)s).prepare();
                ((GeneralBarSeries)s).setLabels(categories);
                ((GeneralBarSeries)s).layoutBars(slots);
            }
            s.layoutSeries(labelvals, i);
        }
    }

    // The depth of one series along the Z axis
    private double getSlotDepth() {
        double d = 0;
        for (int i=0;i<series.size();i++) {
            d = Math.max(d, ((Series)series.get(i)).getMaxExtent());
        }
        // The slot is the deepest series extent times 1.5: an extent of 0.8 gives 1.2. With no
        // series, or all extents 0, it is 1, so zmax is never 0.
        return d > 0 ? d * 1.5 : 1;
    }

    private void build(Container root, Rectangle2D plot, Output out) {
        Axis x = getXAxis();
        Axis left = getAxis(Axis.LEFT);
        double slot = getSlotDepth();
        // There is at least one slot even with no series, so transformed never divides by zero.
        double zmax = Math.max(1, series.size()) * slot;
        double x0 = x.transform(x.getLowerPadding()), x1 = x.transform(x.getUpperPadding());
        TransformedGraph primaryGraph = transformed(root, plot, x, left, zmax);
        TransformedGraph secondaryGraph = axes[Axis.RIGHT] == null ? primaryGraph : transformed(root, plot, x, axes[Axis.RIGHT], zmax);

        if (backWallPaint != null) {
            double y0 = left.transform(left.getLowerPadding()), y1 = left.transform(left.getUpperPadding());
            // The back wall lies in the plane at depth zmax, behind every series, and spans the
            // padded ranges of X and the left axis.
            primaryGraph.add(new Quad("wall.back", new Point3D(x0, y0, zmax), new Point3D(x0, y1, zmax), new Point3D(x1, y1, zmax), new Point3D(x1, y0, zmax), new Style(backWallPaint)));
        }
        for (int i=0;i<series.size();i++) {
            Series s = (Series)series.get(i);
            boolean p = s.isPrimaryAxis();
            TransformedGraph tg = p ? primaryGraph : secondaryGraph;
            Axis y = p ? left : axes[Axis.RIGHT];
            // A series starts at its offset times the slot depth.
            double start = s.getOffset() * slot;
            s.drawSeries(tg, start, x, y);
            if (s instanceof GeneralBarSeries) {
                ((GeneralBarSeries)s).renderRanges(tg, start, s.getMaxExtent(), x, y, valueRange(x, y));
            }
            s.addMarkers(tg, start, start + slot, x, y, null);
            s.renderLabels(start, tg, x, y);
        }
        addDecorations(primaryGraph, secondaryGraph, x, left, zmax, out);
        for (int pos=0;pos<axes.length;pos++) {
            Axis a = axes[pos];
            // An axis is skipped if it is neither set with setAxis nor has data, or if its data
            // range is empty, with the minimum above the maximum.
            if (a == null || !(a.isDefined() || a.hasData()) || a.getDataMinimum() > a.getDataMaximum()) continue;
            // The left and right axes are drawn against X; the other axes are drawn against the
            // left axis.
            Axis other = pos == Axis.LEFT || pos == Axis.RIGHT ? x : left;
            // The buckets of the Z axis, from 0 to its upper padding, span the slots of the series
            TransformedGraph tg = pos == Axis.RIGHT ? secondaryGraph : pos == Axis.TOP && a != x ? transformed(root, plot, a, left, zmax) : pos == Axis.ZAXIS ? transformed(root, plot, x, left, a.transform(a.getUpperPadding())) : primaryGraph;
            double depth = pos == Axis.ZAXIS ? x1 : 0;
            double breadth = pos == Axis.ZAXIS ? x0 : zmax;
            a.drawAxis(tg, other, depth, breadth, a.getLowerPadding(), a.getUpperPadding(), out, this);
        }
    }

    // A TransformedGraph that maps values on the X and Y axes, and depth, into the plot area
    private TransformedGraph transformed(Container root, Rectangle2D plot, Axis xaxis, Axis yaxis, double zmax) {
        double x0 = xaxis.transform(xaxis.getLowerPadding()), x1 = xaxis.transform(xaxis.getUpperPadding());
        double y0 = yaxis.transform(yaxis.getLowerPadding()), y1 = yaxis.transform(yaxis.getUpperPadding());
        // The test also catches NaN. An empty, reversed or NaN range is widened to one unit, so
        // the scales below stay finite.
        if (!(x1 > x0)) x1 = x0 + 1;
        if (!(y1 > y0)) y1 = y0 + 1;
        double w = plot.getWidth(), h = plot.getHeight();
        // The front face takes (1 - scale) of the plot, and the rest is used for depth. With a
        // width of 400 and a horizontal scale of 0.25, the front is 300 wide, and the back is
        // moved 100 to the right at depth zmax.
        double fw = w * (1 - horizontalScale), fh = h * (1 - verticalScale);
        // These map the padded range onto 0 to 1: u = ax * value + cx.
        double ax = 1 / (x1 - x0), cx = -x0 * ax, ay = 1 / (y1 - y0), cy = -y0 * ay;
        // The unit square is turned clockwise: u' = pu*u + pv*v + pc, v' = qu*u + qv*v + qc
        int r = ((int)Math.round(rotation / 90) % 4 + 4) % 4;
        // For r = 1 the row gives u' = v and v' = 1 - u, so X values run down the side.
        double[][] turns = { { 1, 0, 0, 0, 1, 0 }, { 0, 1, 0, -1, 0, 1 }, { -1, 0, 1, 0, -1, 1 }, { 0, -1, 1, 1, 0, 0 } };
        double[] q = turns[r];
        // Depth has its own row, scaled so that 0 to zmax maps to 0 to the larger of the width and
        // height.
        AffineTransform3D t = new AffineTransform3D(
            fw * q[0] * ax, fw * q[1] * ay, w * horizontalScale / zmax, plot.getX() + fw * (q[0] * cx + q[1] * cy + q[2]),
            fh * q[3] * ax, fh * q[4] * ay, h * verticalScale / zmax, plot.getY() + fh * (q[3] * cx + q[4] * cy + q[5]),
            0, 0, Math.max(w, h) / zmax, 0);
        TransformedGraph tg = new TransformedGraph(root);
        tg.setTransform(t);
        return tg;
    }

    // The values the X axis and the axis y cover, for the ends of ranges that were not given
    private static BoundingBox valueRange(Axis x, Axis y) {
        return new BoundingBox(new Point3D(x.getLowerPadding(), y.getLowerPadding(), 0), new Point3D(x.getUpperPadding(), y.getUpperPadding(), 0));
    }

    // Add the stripes, boxes, lines and markers placed on the graph
    private void addDecorations(TransformedGraph primaryGraph, TransformedGraph secondaryGraph, Axis x, Axis left, double zmax, Output out) {
        for (int i=0;i<stripes.size();i++) {
            StripedPaint sp = (StripedPaint)stripes.get(i);
            boolean across = sp.getAxis() == Axis.LEFT || sp.getAxis() == Axis.RIGHT;
            // Stripes use the right axis only when one is set; otherwise they fall back to the
            // left axis.
            boolean right = axes[Axis.RIGHT] != null && (sp.getAxis() == Axis.RIGHT || !across && sp.getAlternateAxis() == Axis.RIGHT);
            Axis y = right ? axes[Axis.RIGHT] : left;
            Axis a = across ? y : x, b = across ? x : y;
            // An axis with no data gets no stripes.
            if (a.getDataMinimum() > a.getDataMaximum()) continue;
            double[] steps = a.clipSteps(a.steps(a.getDataMinimum(), a.getDataMaximum()), a.getLowerPadding(), a.getUpperPadding());
            double[] range = { b.getLowerPadding(), b.getUpperPadding() };
            // The stripes lie on the back of the graph, the plane at depth zmax
            sp.addStripes(right ? secondaryGraph : primaryGraph, zmax, across ? range : steps, across ? steps : range, x, y, null, 2);
        }
        BoundingBox range = valueRange(x, left);
        for (int i=0;i<regions.size();i++) {
            ((RangeRegion)regions.get(i)).render(primaryGraph, 0, zmax, x, left, range);
        }
        List labels = new ArrayList();
        for (int i=0;i<markers.size();i++) {
            AbstractMarker m = (AbstractMarker)((Object[])markers.get(i))[0];
            double[] v = (double[])((Object[])markers.get(i))[1];
            // Markers are placed at depth 0, the front plane.
            Point3D p = new Point3D(x.transform(v[0]), left.transform(v[1]), 0);
            m.setAlign((int)v[2]);
            m.setPosition(p);
            if (m instanceof Text) {
                m.setEndPoint(new Point3D(p));
                labels.add(m);
            }
            primaryGraph.add(m);
        }
        // Of labels that overlap, the resolver turns the first to the right of its point and the
        // last to the left, so it is given them from right to left
        Collections.sort(labels, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(((AbstractMarker)b).getPosition().getX(), ((AbstractMarker)a).getPosition().getX());
            }
        });
        new MarkerOverlapResolver().resolveOverlaps(out, labels);
    }

    // The rows of the key, each an array of a marker and a Text, with the markers sized
    private List getKeyRows() {
        List rows = new ArrayList();
        for (int i=0;i<(keyItems.isEmpty() ? series.size() : keyItems.size());i++) {
            int n = rows.size();
            // The default size is computed for each item, and a positive size given with the item
            // overrides it.
            double size = keyBoxRatio * keyStyle.getFontSize();
            if (keyItems.isEmpty()) {
                ((Series)series.get(i)).addLegendEntry(rows, keyStyle);
            } else {
                Object[] item = (Object[])keyItems.get(i);
                // This is null for an unknown name. An item with a marker then keeps the marker's
                // own style, and an item without a marker adds no row.
                Series s = getSeries((String)item[0]);
                AbstractMarker m = (AbstractMarker)item[1];
                if (((Double)item[2]).doubleValue() > 0) size = ((Double)item[2]).doubleValue();
                if (m != null) {
                    if (m instanceof Marker && s != null) ((Marker)m).initStyle(s.getStyle());
                    rows.add(new Object[] { m, new Text((String)item[0], keyStyle) });
                } else if (s != null) {
                    s.addLegendEntry(rows, keyStyle);
                }
            }
            // n marks where this item's rows start, so only the rows it added are scaled.
            for (int j=n;j<rows.size();j++) {
                Object m = ((Object[])rows.get(j))[0];
                if (m instanceof Marker) ((Marker)m).setScale(size);
            }
        }
        return rows;
    }

    // Lay the key out into the list, in output space, beside the plot area or where
    // setKeyPosition put it, and return the area left for the rest of the graph
    private Rectangle2D addKey(List key, Output out, Rectangle2D bounds) {
        // getKeyRows reads the font size of keyStyle, so it is called only when a style is set.
        List rows = keyStyle == null ? new ArrayList() : getKeyRows();
        if (rows.isEmpty()) return bounds;
        // The widest marker and text, and the height of a row
        double mw = 0, tw = 0, lh = 0;
        for (int i=0;i<rows.size();i++) {
            for (int j=0;j<2;j++) {
                AbstractMarker m = (AbstractMarker)((Object[])rows.get(i))[j];
                // Each marker is measured at the origin with the alignment it is drawn with, so
                // the widths do not depend on its position.
                m.setAlign(j == 0 ? Align.CENTER + Align.MIDDLE : Align.LEFT + Align.MIDDLE);
                m.setPosition(new Point3D(0, 0, 0));
                BoundingBox b = m.getBoundingBox(out);
                if (j == 0) mw = Math.max(mw, b.getMaxX() - b.getMinX()); else tw = Math.max(tw, b.getMaxX() - b.getMinX());
                lh = Math.max(lh, b.getMaxY() - b.getMinY());
            }
        }
        // The item width is the marker, a gap of half the font size, then the text. With a
        // 12-point font, a marker 12 wide and text 60 wide, iw is 78 and ha is 90.
        double gap = keyStyle.getFontSize() / 2, iw = mw + gap + tw;
        double ha = keyHorizontalAdvance > 0 ? keyHorizontalAdvance : iw + keyStyle.getFontSize();
        double va = keyVerticalAdvance > 0 ? keyVerticalAdvance : lh * 1.2;
        // The first column takes iw and each further column takes ha. With a max width of 300,
        // padding of 4, iw of 78 and ha of 90, (300 - 8 - 78) / 90 is 2.37, giving 3 columns. The
        // count is never more than the number of rows, and never less than 1.
        int cols = keyMaxWidth > 0 ? Math.max(1, Math.min(rows.size(), (int)((keyMaxWidth - 2 * keyPadding - iw) / ha) + 1)) : 1;
        // The number of rows is rounded up: 7 items in 3 columns make 3 rows.
        double w = 2 * keyPadding + (cols - 1) * ha + iw, h = 2 * keyPadding + ((rows.size() + cols - 1) / cols - 1) * va + lh;
        boolean placed = keyX == keyX && keyY == keyY;
        int align = keyAlign != 0 ? keyAlign : placed ? Align.TOP + Align.LEFT : Align.RIGHT + Align.MIDDLE;
        double x, y;
        Rectangle2D rest = bounds;
        if (placed) {
            x = bounds.getX() + keyX;
            y = bounds.getY() + keyY;
        } else if (Align.isLeft(align) || Align.isRight(align)) {
            double room = w + keyMargin[0] + keyMargin[1];
            x = Align.isLeft(align) ? bounds.getMinX() + keyMargin[0] : bounds.getMaxX() - keyMargin[1];
            // Y grows upwards here, so the top of the bounds is its maximum Y.
            y = Align.isTop(align) ? bounds.getMaxY() - keyMargin[2] : Align.isBottom(align) ? bounds.getMinY() + keyMargin[3] : bounds.getCenterY();
            // The key's width and margins are taken from its side; what is left is never less than
            // 1 wide.
            rest = new Rectangle2D.Double(bounds.getX() + (Align.isLeft(align) ? room : 0), bounds.getY(), Math.max(1, bounds.getWidth() - room), bounds.getHeight());
        } else {
            // Above or below the plot area, the key is always centred across it.
            align = Align.isTop(align) ? Align.TOP : Align.BOTTOM;
            double room = h + keyMargin[2] + keyMargin[3];
            x = bounds.getCenterX();
            y = Align.isTop(align) ? bounds.getMaxY() - keyMargin[2] : bounds.getMinY() + keyMargin[3];
            rest = new Rectangle2D.Double(bounds.getX(), bounds.getY() + (Align.isTop(align) ? 0 : room), bounds.getWidth(), Math.max(1, bounds.getHeight() - room));
        }
        // The top left corner of the key
        double left = Align.isLeft(align) ? x : Align.isRight(align) ? x - w : x - w / 2;
        double top = Align.isTop(align) ? y : Align.isBottom(align) ? y + h : y + h / 2;
        for (int i=0;i<rows.size();i++) {
            Object[] row = (Object[])rows.get(i);
            // Items fill each row from left to right. iy is the middle of the row, lh / 2 below
            // the row's top.
            double ix = left + keyPadding + (i % cols) * ha, iy = top - keyPadding - (i / cols) * va - lh / 2;
            ((AbstractMarker)row[0]).setPosition(new Point3D(ix + mw / 2, iy, 0));
            ((AbstractMarker)row[1]).setPosition(new Point3D(ix + mw + gap, iy, 0));
            for (int j=0;j<2;j++) {
                // Measuring also sets the matrix a marker is drawn with
                ((AbstractMarker)row[j]).getBoundingBox(out);
                key.add(row[j]);
            }
        }
        return rest;
    }
}
