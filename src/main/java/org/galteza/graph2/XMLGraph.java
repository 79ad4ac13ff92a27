package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.galteza.util.DateParser;
import org.galteza.util.MethodString;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds a {@link Graph} from its XML form. The elements and attributes are those of the
 * graph tags: each tag class gives one element and each of its setters one attribute, all
 * in lower case and in no namespace. For example:
 * <pre>
 * &lt;axesgraph width="400" height="300"&gt;
 *   &lt;axis pos="left" type="float" min="0"/&gt;
 *   &lt;lineseries name="Sales" color="#FF0000" linethickness="2"&gt;
 *     &lt;data x="1" y="2.5"/&gt;&lt;data x="2" y="4"/&gt;
 *   &lt;/lineseries&gt;
 * &lt;/axesgraph&gt;
 * </pre>
 * <p>The root is <b>axesgraph</b>: <code>width</code> and <code>height</code> (whole pixels,
 * required), <code>horizontalscale</code> and <code>verticalscale</code> (the depth of the
 * graph as fractions of its width and height), <code>backwallpaint</code> (a paint) and
 * <code>embed</code> (the format an embedder writes, e.g. "pdf"). Any other attribute of the
 * root is kept for the embedders. Other kinds of graph (pie and dial graphs) are not read yet.
 * Elements inside the root in another namespace, such as RDF metadata, are kept as they are.</p>
 * <p>Its children, the axes first whatever their place:</p>
 * <ul>
 * <li><b>axis</b>: <code>pos</code> top, bottom (the default), left or right;
 * <code>type</code> integer (the default), float, currency, date, bar (categories), log (a
 * base 10 log scale) or none (no steps or labels); <code>min</code>, <code>max</code>;
 * <code>density</code> normal, sparse or minimal (integer, float, currency, log and date);
 * <code>stretchends</code> (a boolean, or for a date axis the fraction of the plot to add
 * at the ends); <code>barsatnoon</code> and <code>barwidth</code> (seconds, an integer) for
 * a date axis; <code>zerointersection</code>; <code>toothlength</code> (a fraction of the
 * other axis); <code>wallpaint</code> (a paint).</li>
 * <li>Every series: <code>name</code>, <code>color</code> (a paint), <code>linecolor</code>
 * (a colour), <code>linethickness</code>, <code>dash</code>, <code>yaxis</code> primary
 * (the left axis, the default) or secondary (the right axis); then by kind:
 * <b>lineseries</b> <code>depth</code>, <code>maxdatapoints</code>;
 * <b>functionseries</b> <code>depth</code>, <code>min</code>, <code>max</code> (the range of
 * X drawn), <code>series</code> (take the range from that line series instead), and
 * <code>method</code>, a public method with one double parameter returning a number named as
 * {@link MethodString#parseMethod} reads it ("java.lang.Math.sin"): static, or called on the
 * object <code>constructor</code> builds, named as {@link MethodString#parseConstructor}
 * reads it ("new com.example.Poly(1, 2)"); a constructor alone must build a
 * {@link FunctionLineSeries};
 * <b>trendseries</b> <code>depth</code>, <code>series</code> (fit that line series rather
 * than its own data);
 * <b>areaseries</b> <code>preaccumulated</code>, holding lineseries, functionseries and
 * trendseries;
 * <b>barseries</b> <code>barwidth</code>, <code>bardepth</code> (fractions of a slot);
 * <b>multibarseries</b> <code>barwidth</code>, <code>bardepth</code>, holding barseries;
 * <b>boxwhiskerseries</b> <code>barwidth</code>, <code>bardepth</code>,
 * <code>shoulderwidth</code>, <code>waistwidth</code>, <code>whiskerwidth</code>,
 * <code>serifwidth</code>; <b>candleseries</b> <code>barwidth</code> (a fraction of a day);
 * <b>bubbleseries</b>.</li>
 * <li><b>data</b>, inside a series: lineseries and trendseries <code>x</code>,
 * <code>y</code>; barseries <code>key</code> (the category) with <code>value</code> (a bar
 * from 0) or <code>min</code> and <code>max</code>; boxwhiskerseries <code>key</code>,
 * <code>min</code>, <code>lower</code>, <code>middle</code>, <code>upper</code>,
 * <code>max</code>, and optionally <code>bottom</code> and <code>top</code>; candleseries
 * <code>x</code> (a date), <code>open</code>, <code>close</code>, <code>min</code>,
 * <code>max</code>; bubbleseries <code>x</code>, <code>y</code> and <code>radius</code>, or
 * <code>xradius</code> and <code>yradius</code> with optional <code>xrange</code> and
 * <code>yrange</code>.</li>
 * <li><b>metadata</b>: <code>key</code> (such as "Title" or "Author") and
 * <code>value</code>.</li>
 * </ul>
 * <p>Values: numbers as {@link Double#parseDouble} reads them ("NaN" is a gap in a line);
 * booleans "true" or "false"; a dash is its lengths separated by commas or spaces ("4,2");
 * a date as {@link DateParser#parse(String)} reads it ("2024-01-31") and is used for the
 * values measured against a date axis; paints and colours as the resource provider reads
 * them: {@link ResourceProviderBase} reads "#RRGGBB" and "#AARRGGBB".</p>
 * <p>The attributes onclick, ondblclick, onmousedown, onmouseup, onmouseover, onmousemove,
 * onmouseout, onkeypress, onkeydown, onkeyup, href, target, title and alt of a lineseries,
 * functionseries, trendseries or data element are kept as actions for the embedders, by the
 * ID of the series' area ("graph.series." and the name): a data element acts for its series.</p>
 * <p>A malformed document, an unknown element or attribute, a missing value or a bad value
 * gives a SAXException that names it.</p>
 */
public class XMLGraph {

    /** The names of the attributes kept as actions */
    public static final String[] ACTION_NAMES = { "onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover",
        "onmousemove", "onmouseout", "onkeypress", "onkeydown", "onkeyup", "href", "target", "title", "alt" };

    private static final String ACTIONS = " onclick ondblclick onmousedown onmouseup onmouseover onmousemove onmouseout onkeypress onkeydown onkeyup href target title alt";
    private static final String SERIES = "name color linecolor linethickness dash yaxis ";
    private static final double REQUIRED = Double.POSITIVE_INFINITY;

    private Graph graph;
    private int width, height;
    private XMLGraphResourceProvider provider;
    private final Map attributes = new LinkedHashMap();
    private final Map actions = new LinkedHashMap();
    private final Set fonts = new LinkedHashSet();
    private String foreignXML;
    private final Axis[] axes = new Axis[5];
    private final boolean[] dateAxes = new boolean[5];
    private final Map links = new LinkedHashMap();

    /**
     * Create a new XMLGraph, ready to parse a document.
     */
    public XMLGraph() {
    }

    /**
     * Return the resource provider that reads the paints of a graph embedded in the
     * format: a {@link PatternPaintParser} for "pdf", otherwise a {@link ResourceProviderBase}.
     */
    public static XMLGraphResourceProvider getDefaultResourceProvider(String kind) {
        return "pdf".equals(kind) ? new PatternPaintParser() : new ResourceProviderBase();
    }

    /**
     * Read the document and build the graph it describes. The paints are read by the
     * resource provider of the root's <code>embed</code> format.
     * @throws SAXException if the document is malformed or describes no graph
     */
    public void parse(InputSource in) throws SAXException, IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            doc = builder.parse(in);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        Element root = doc.getDocumentElement();
        if (root.getNamespaceURI() != null || !root.getTagName().equals("axesgraph")) {
            throw new SAXException("Unknown graph element <" + root.getTagName() + ">");
        }
        NamedNodeMap map = root.getAttributes();
        for (int i=0;i<map.getLength();i++) {
            Attr a = (Attr)map.item(i);
            if (a.getNamespaceURI() == null && !a.getName().equals("width") && !a.getName().equals("height")) {
                attributes.put(a.getName(), a.getValue());
            }
        }
        width = size(root, "width");
        height = size(root, "height");
        provider = getDefaultResourceProvider((String)attributes.get("embed"));
        AxesGraph g = new AxesGraph();
        graph = g;
        g.setHorizontalScale(number(root, "horizontalscale", 0));
        g.setVerticalScale(number(root, "verticalscale", 0));
        if (root.hasAttribute("backwallpaint")) {
            g.setBackWallPaint(paint(root, "backwallpaint"));
        }
        // The model's text styles use the "Default" font
        fonts.add("default");

        StringWriter foreign = new StringWriter();
        for (Node n=root.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (n instanceof Element && n.getNamespaceURI() == null && ((Element)n).getTagName().equals("axis")) {
                axis(g, (Element)n);
            }
        }
        for (Node n=root.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element)n;
            String tag = e.getTagName();
            if (e.getNamespaceURI() != null) {
                try {
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    t.transform(new DOMSource(e), new StreamResult(foreign));
                } catch (TransformerException x) {
                    throw new SAXException(x);
                }
            } else if (tag.equals("metadata")) {
                check(e, "key value");
                g.setMetaData(need(e, "key"), need(e, "value"));
            } else if (!tag.equals("axis")) {
                Series s = series(g, e, null);
                g.addSeries(s, choice(e, "yaxis", "primary secondary", 0) == 0);
                record(e, s);
            }
        }
        foreignXML = foreign.getBuffer().length() == 0 ? null : foreign.toString();
        for (java.util.Iterator i=links.entrySet().iterator();i.hasNext();) {
            Map.Entry me = (Map.Entry)i.next();
            Element e = (Element)me.getValue();
            Series s = g.getSeries(e.getAttribute("series"));
            if (!(s instanceof LineSeries)) {
                throw bad(e, "series", "no lineseries of that name");
            }
            ((FunctionLineSeries)me.getKey()).setLineSeries((LineSeries)s);
        }
    }

    /**
     * Return the graph built by {@link #parse}.
     */
    public Graph getGraph() {
        return graph;
    }

    /**
     * Return the width of the graph, from the root's width attribute.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Return the height of the graph, from the root's height attribute.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Return the attributes of the root element, by name in document order, except
     * width and height.
     */
    protected Map getAttributes() {
        return attributes;
    }

    /**
     * Return the actions: for the ID of each area that has any, a map of the action
     * names to their values.
     */
    protected Map getActions() {
        return actions;
    }

    /**
     * Return the names of the fonts used by the graph's text, in lower case.
     */
    protected Set getFonts() {
        return fonts;
    }

    /**
     * Return the XML of the elements inside the root in another namespace, or null if
     * there are none.
     */
    protected String getForeignXML() {
        return foreignXML;
    }

    private void axis(AxesGraph g, Element e) throws SAXException {
        check(e, "type pos min max wallpaint zerointersection barsatnoon barwidth stretchends density toothlength");
        int pos = choice(e, "pos", "top bottom left right", Axis.BOTTOM);
        int type = choice(e, "type", "integer float currency date bar log none", 0);
        int density = new int[] { Axis.DENSITY_NORMAL, Axis.DENSITY_SPARSE, Axis.DENSITY_MINIMAL }[choice(e, "density", "normal sparse minimal", 0)];
        if (axes[pos] != null) {
            throw bad(e, "pos", "an axis is already there");
        }
        only(e, "density stretchends", type != 4 && type != 6);
        only(e, "barsatnoon barwidth", type == 3);
        Axis a;
        if (type == 3) {
            DateAxis d = new DateAxis(new SimpleDateFormat("dd-MMM-yyyy"), density);
            d.setStretchEnds(number(e, "stretchends", 0));
            d.setBarsAtNoon(bool(e, "barsatnoon", false));
            d.setBarWidth((int)integer(e, "barwidth", 0));
            a = d;
        } else if (type == 4) {
            a = new BarAxis();
        } else if (type == 6) {
            a = new NullAxis();
        } else {
            NumericAxis n = new NumericAxis(type == 0 ? NumericAxis.createIntegerFormat() : type == 2 ? NumberFormat.getCurrencyInstance() : NumberFormat.getNumberInstance(), density);
            n.setStretchEnds(bool(e, "stretchends", true));
            a = type == 5 ? (Axis)new LogAxis(n) : n;
        }
        dateAxes[pos] = type == 3;
        if (e.hasAttribute("min")) a.setMinValue(value(e, "min", dateAxes[pos]));
        if (e.hasAttribute("max")) a.setMaxValue(value(e, "max", dateAxes[pos]));
        if (e.hasAttribute("wallpaint")) a.setWallPaint(paint(e, "wallpaint"));
        a.setZeroIntersection(bool(e, "zerointersection", false));
        if (e.hasAttribute("toothlength")) a.setToothLength(number(e, "toothlength", 0));
        g.setAxis(pos, a);
        axes[pos] = a;
    }

    // Build a series, add it to the series holding it if any, and give it its data or the series inside it
    private Series series(AxesGraph g, Element e, Series parent) throws SAXException {
        String tag = e.getTagName();
        String name = e.hasAttribute("name") ? e.getAttribute("name") : "";
        if (parent != null && e.hasAttribute("yaxis")) {
            throw bad(e, "yaxis", "a series inside another is measured against its axis");
        }
        boolean xdate = dateAxes[dateAxes[Axis.BOTTOM] || axes[Axis.TOP] == null ? Axis.BOTTOM : Axis.TOP];
        boolean ydate = dateAxes[choice(e, "yaxis", "primary secondary", 0) == 0 ? Axis.LEFT : Axis.RIGHT];
        Series s;
        String data;
        if (tag.equals("lineseries")) {
            check(e, SERIES + "depth maxdatapoints" + ACTIONS);
            LineSeries ls = new LineSeries(name);
            try {
                ls.setMaxDataPoints((int)integer(e, "maxdatapoints", 0));
            } catch (IllegalArgumentException x) {
                throw bad(e, "maxdatapoints", x.getMessage());
            }
            s = ls;
            data = "x y";
        } else if (tag.equals("functionseries")) {
            unsupported(e, "maxdatapoints");
            check(e, SERIES + "depth constructor method series min max" + ACTIONS);
            s = function(e, name);
            ((FunctionLineSeries)s).setRange(value(e, "min", xdate, Double.NaN), value(e, "max", xdate, Double.NaN));
            data = null;
        } else if (tag.equals("trendseries")) {
            check(e, SERIES + "depth series" + ACTIONS);
            s = new TrendSeries(name);
            data = "x y";
        } else if (tag.equals("areaseries")) {
            check(e, SERIES + "preaccumulated");
            AreaSeries as = new AreaSeries(name);
            as.setPreAccumulated(bool(e, "preaccumulated", false));
            s = as;
            data = null;
        } else if (tag.equals("barseries")) {
            unsupported(e, "roundbars labelformat bottombarwidth middlebarwidth topbarwidth");
            check(e, SERIES + "barwidth bardepth");
            s = new BarSeries(name);
            data = "key value min max";
        } else if (tag.equals("multibarseries")) {
            check(e, SERIES + "barwidth bardepth");
            s = new MultiBarSeries(name);
            data = null;
        } else if (tag.equals("boxwhiskerseries")) {
            unsupported(e, "labelformat");
            check(e, SERIES + "barwidth bardepth shoulderwidth waistwidth whiskerwidth serifwidth");
            BoxWhiskerSeries b = new BoxWhiskerSeries(name);
            if (e.hasAttribute("shoulderwidth")) b.setShoulderWidth(number(e, "shoulderwidth", 0));
            if (e.hasAttribute("waistwidth")) b.setWaistWidth(number(e, "waistwidth", 0));
            if (e.hasAttribute("whiskerwidth")) b.setWhiskerWidth(number(e, "whiskerwidth", 0));
            if (e.hasAttribute("serifwidth")) b.setSerifWidth(number(e, "serifwidth", 0));
            s = b;
            data = "key min lower middle upper max bottom top";
        } else if (tag.equals("candleseries")) {
            check(e, SERIES + "barwidth");
            CandleSeries c = new CandleSeries(name);
            try {
                if (e.hasAttribute("barwidth")) c.setBarWidth(number(e, "barwidth", 0));
            } catch (IllegalArgumentException x) {
                throw bad(e, "barwidth", x.getMessage());
            }
            s = c;
            data = "x open close min max";
        } else if (tag.equals("bubbleseries")) {
            check(e, SERIES);
            s = new BubbleSeries(name);
            data = "x y radius xradius yradius xrange yrange";
        } else if (tag.equals("scatterseries")) {
            throw new SAXException("<scatterseries> is not supported: the model has no scatter series");
        } else {
            throw new SAXException("Unknown element <" + tag + "> in <" + ((Element)e.getParentNode()).getTagName() + ">");
        }
        if (s instanceof AbstractLineSeries && e.hasAttribute("depth")) {
            ((AbstractLineSeries)s).setDepth(number(e, "depth", 0));
        }
        if (s instanceof GeneralBarSeries) {
            if (e.hasAttribute("barwidth")) ((GeneralBarSeries)s).setBarWidth(number(e, "barwidth", 0));
            if (e.hasAttribute("bardepth")) ((GeneralBarSeries)s).setBarDepth(number(e, "bardepth", 0));
        }
        if (e.hasAttribute("color") || e.hasAttribute("linecolor") || e.hasAttribute("linethickness") || e.hasAttribute("dash")) {
            Style st = new Style(e.hasAttribute("color") ? paint(e, "color") : Style.blackColor);
            if (e.hasAttribute("linecolor")) st.setBorderColor(color(e, "linecolor"));
            thickness(e, st);
            dash(e, st);
            s.setStyle(st);
        }
        if (e.hasAttribute("series")) {
            links.put(s, e);
        }
        if (parent instanceof AreaSeries) {
            ((AreaSeries)parent).add((AbstractLineSeries)s);
        } else if (parent != null) {
            ((MultiBarSeries)parent).add((BarSeries)s);
        }
        for (Node n=e.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element d = (Element)n;
            String dtag = d.getTagName();
            if (d.getNamespaceURI() == null && data != null && dtag.equals("data")) {
                if (e.hasAttribute("series")) {
                    throw new SAXException("<" + tag + "> takes its data from series \"" + e.getAttribute("series") + "\" and has <data>");
                }
                check(d, data + ACTIONS);
                try {
                    data(s, d, xdate, ydate);
                } catch (IllegalArgumentException x) {
                    throw new SAXException("Bad <data> in <" + tag + ">: " + x.getMessage());
                }
                record(d, s);
            } else if (d.getNamespaceURI() == null && (s instanceof AreaSeries && dtag.matches("lineseries|functionseries|trendseries")
                       || s instanceof MultiBarSeries && dtag.equals("barseries"))) {
                record(d, series(g, d, s));
            } else {
                throw new SAXException("Unknown element <" + dtag + "> in <" + tag + ">");
            }
        }
        return s;
    }

    // Add the values of a data element to the series
    private void data(Series s, Element d, boolean xdate, boolean ydate) throws SAXException {
        if (s instanceof LineSeries) {
            ((LineSeries)s).set(value(d, "x", xdate, REQUIRED), value(d, "y", ydate, REQUIRED));
        } else if (s instanceof TrendSeries) {
            ((TrendSeries)s).set(value(d, "x", xdate, REQUIRED), value(d, "y", ydate, REQUIRED));
        } else if (s instanceof BarSeries) {
            if (d.hasAttribute("value") || !d.hasAttribute("min")) {
                only(d, "min max", false);
                ((BarSeries)s).set(need(d, "key"), value(d, "value", ydate, REQUIRED));
            } else {
                ((BarSeries)s).set(need(d, "key"), value(d, "min", ydate, 0), value(d, "max", ydate, REQUIRED));
            }
        } else if (s instanceof BoxWhiskerSeries) {
            double lower = value(d, "lower", ydate, REQUIRED), upper = value(d, "upper", ydate, REQUIRED);
            ((BoxWhiskerSeries)s).set(need(d, "key"), value(d, "min", ydate, REQUIRED), value(d, "bottom", ydate, lower), lower,
                value(d, "middle", ydate, REQUIRED), upper, value(d, "top", ydate, upper), value(d, "max", ydate, REQUIRED));
        } else if (s instanceof CandleSeries) {
            ((CandleSeries)s).set(DateAxis.toDate(value(d, "x", true, REQUIRED)), value(d, "open", ydate, REQUIRED),
                value(d, "close", ydate, REQUIRED), value(d, "min", ydate, REQUIRED), value(d, "max", ydate, REQUIRED));
        } else {
            double x = value(d, "x", xdate, REQUIRED), y = value(d, "y", ydate, REQUIRED);
            if (d.hasAttribute("radius")) {
                only(d, "xradius yradius xrange yrange", false);
                ((BubbleSeries)s).set(x, y, number(d, "radius", 0));
            } else {
                ((BubbleSeries)s).set(x, y, value(d, "xradius", false, REQUIRED), value(d, "yradius", false, REQUIRED), number(d, "xrange", 0), number(d, "yrange", 0));
            }
        }
    }

    // The function series: a method, a method called on a constructed object, or a constructed series
    private FunctionLineSeries function(Element e, String name) throws SAXException {
        Object target = null;
        if (e.hasAttribute("constructor")) {
            try {
                target = MethodString.parseConstructor(e.getAttribute("constructor"));
            } catch (Exception x) {
                throw bad(e, "constructor", x.toString());
            }
            if (target == null) {
                throw bad(e, "constructor", "no constructor fits");
            }
        }
        if (!e.hasAttribute("method")) {
            if (!(target instanceof FunctionLineSeries)) {
                throw new SAXException("<functionseries> needs a method, or a constructor of a FunctionLineSeries");
            }
            ((FunctionLineSeries)target).setName(name);
            return (FunctionLineSeries)target;
        }
        final Method m;
        try {
            m = MethodString.parseMethod(e.getAttribute("method"), new Class[] { Double.TYPE });
        } catch (NoSuchMethodException x) {
            throw bad(e, "method", x.getMessage());
        }
        Class r = m.getReturnType();
        if (r.isPrimitive() ? r == Void.TYPE || r == Boolean.TYPE || r == Character.TYPE : !Number.class.isAssignableFrom(r)) {
            throw bad(e, "method", "it does not return a number");
        }
        if (!Modifier.isStatic(m.getModifiers()) && !m.getDeclaringClass().isInstance(target)) {
            throw bad(e, "method", "it is not static and the constructor gives no object for it");
        }
        final Object o = target;
        return new FunctionLineSeries(name) {
            public double func(double x) {
                try {
                    return ((Number)m.invoke(o, new Object[] { new Double(x) })).doubleValue();
                } catch (Exception x2) {
                    throw new IllegalStateException(m + ": " + x2, x2);
                }
            }
        };
    }

    // Keep the actions of an element, under the ID of the area of its series
    private void record(Element e, Series s) {
        String id = "graph.series." + s.getName();
        for (int i=0;i<ACTION_NAMES.length;i++) {
            if (e.hasAttribute(ACTION_NAMES[i])) {
                Map m = (Map)actions.get(id);
                if (m == null) actions.put(id, m = new LinkedHashMap());
                m.put(ACTION_NAMES[i], e.getAttribute(ACTION_NAMES[i]));
            }
        }
    }

    // Fail on any attribute not in the list
    private static void check(Element e, String known) throws SAXException {
        NamedNodeMap map = e.getAttributes();
        for (int i=0;i<map.getLength();i++) {
            Attr a = (Attr)map.item(i);
            if (a.getNamespaceURI() == null && (" " + known + " ").indexOf(" " + a.getName() + " ") < 0) {
                throw new SAXException("Unknown attribute " + a.getName() + " of <" + e.getTagName() + ">");
            }
        }
    }

    // Fail on an attribute the tags declare but the model has nothing for
    private static void unsupported(Element e, String names) throws SAXException {
        StringTokenizer st = new StringTokenizer(names);
        while (st.hasMoreTokens()) {
            String a = st.nextToken();
            if (e.hasAttribute(a)) {
                throw new SAXException("Attribute " + a + " of <" + e.getTagName() + "> is not supported");
            }
        }
    }

    // Fail on any of the attributes unless they apply
    private static void only(Element e, String names, boolean applies) throws SAXException {
        StringTokenizer st = new StringTokenizer(names);
        while (!applies && st.hasMoreTokens()) {
            String a = st.nextToken();
            if (e.hasAttribute(a)) {
                throw bad(e, a, "it does not apply here");
            }
        }
    }

    private static SAXException bad(Element e, String name, String why) {
        return new SAXException("Bad value \"" + e.getAttribute(name) + "\" for attribute " + name + " of <" + e.getTagName() + ">" + (why == null ? "" : ": " + why));
    }

    private static String need(Element e, String name) throws SAXException {
        if (!e.hasAttribute(name)) {
            throw new SAXException("<" + e.getTagName() + "> needs attribute " + name);
        }
        return e.getAttribute(name);
    }

    private static double number(Element e, String name, double def) throws SAXException {
        if (!e.hasAttribute(name)) return def;
        try {
            return Double.parseDouble(e.getAttribute(name).trim());
        } catch (NumberFormatException x) {
            throw bad(e, name, null);
        }
    }

    private static long integer(Element e, String name, long def) throws SAXException {
        if (!e.hasAttribute(name)) return def;
        try {
            return Integer.parseInt(e.getAttribute(name).trim());
        } catch (NumberFormatException x) {
            throw bad(e, name, null);
        }
    }

    private static int size(Element e, String name) throws SAXException {
        int v = (int)integer(e, name, -1);
        if (!e.hasAttribute(name)) need(e, name);
        if (v <= 0) throw bad(e, name, null);
        return v;
    }

    // A number, or a date when it is measured against a date axis; a missing value is the default, or an error if REQUIRED
    private static double value(Element e, String name, boolean date, double def) throws SAXException {
        if (!e.hasAttribute(name)) {
            if (def == REQUIRED) need(e, name);
            return def;
        }
        return value(e, name, date);
    }

    private static double value(Element e, String name, boolean date) throws SAXException {
        if (!date) return number(e, name, 0);
        Date d = DateParser.parse(e.getAttribute(name).trim());
        if (d == null) throw bad(e, name, "not a date");
        return DateAxis.toDouble(d);
    }

    private static boolean bool(Element e, String name, boolean def) throws SAXException {
        return choice(e, name, "false true", def ? 1 : 0) == 1;
    }

    // The position of the value in the list of words
    private static int choice(Element e, String name, String words, int def) throws SAXException {
        if (!e.hasAttribute(name)) return def;
        StringTokenizer st = new StringTokenizer(words);
        for (int i=0;st.hasMoreTokens();i++) {
            if (st.nextToken().equals(e.getAttribute(name).trim())) return i;
        }
        throw bad(e, name, "one of " + words);
    }

    private Paint paint(Element e, String name) throws SAXException {
        try {
            return provider.getPaint(e.getAttribute(name));
        } catch (IllegalArgumentException x) {
            throw bad(e, name, x.getMessage());
        }
    }

    private Color color(Element e, String name) throws SAXException {
        Paint p = paint(e, name);
        if (!(p instanceof Color)) throw bad(e, name, "not a colour");
        return (Color)p;
    }

    private static void thickness(Element e, Style s) throws SAXException {
        try {
            if (e.hasAttribute("linethickness")) s.setLineThickness(number(e, "linethickness", 1));
        } catch (IllegalArgumentException x) {
            throw bad(e, "linethickness", x.getMessage());
        }
    }

    private static void dash(Element e, Style s) throws SAXException {
        if (!e.hasAttribute("dash")) return;
        StringTokenizer st = new StringTokenizer(e.getAttribute("dash"), ", ");
        double[] d = new double[st.countTokens()];
        try {
            for (int i=0;i<d.length;i++) d[i] = Double.parseDouble(st.nextToken());
            s.setLineDash(d);
        } catch (IllegalArgumentException x) {
            throw bad(e, "dash", x.getMessage());
        }
    }
}
