package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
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
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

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
 * <p>The root is <b>axesgraph</b>, <b>piegraph</b> or <b>dialgraph</b>, each with
 * <code>width</code> and <code>height</code> (whole pixels, required) and <code>embed</code>
 * (the format an embedder writes, e.g. "pdf"). An axesgraph has <code>horizontalscale</code>
 * and <code>verticalscale</code> (the depth of the graph as fractions of its width and
 * height) and <code>backwallpaint</code> (a paint). Any other attribute of the root is kept
 * for the embedders. Elements inside the root in another namespace, such as RDF metadata,
 * are kept as they are.</p>
 * <p>The children of an axesgraph, the axes first whatever their place, then the rest in order:</p>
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
 * <b>functionseries</b> <code>depth</code>, <code>maxdatapoints</code> (the number of values
 * of X the function is taken at, default 101), <code>min</code>, <code>max</code> (the range of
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
 * <b>barseries</b> <code>barwidth</code>, <code>bardepth</code> (fractions of a slot),
 * <code>labelformat</code> (a {@link java.text.DecimalFormat} pattern: each bar's value is
 * shown above it);
 * <b>multibarseries</b> <code>barwidth</code>, <code>bardepth</code>, holding barseries;
 * <b>boxwhiskerseries</b> <code>barwidth</code>, <code>bardepth</code>,
 * <code>shoulderwidth</code>, <code>waistwidth</code>, <code>whiskerwidth</code>,
 * <code>serifwidth</code>, <code>labelformat</code> (as for barseries, showing the middle value); <b>candleseries</b> <code>barwidth</code> (a fraction of a day);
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
 * <li><b>key</b>: shows the series' names; <code>textcolor</code> (a paint); <code>x</code>
 * and <code>y</code> (points from the bottom left corner of the graph) to place it there
 * rather than beside the plot; <code>align</code>, words from left, center, right, top,
 * middle and bottom ("top left"); <code>margin</code>, and <code>marginleft</code>,
 * <code>marginright</code>, <code>margintop</code>, <code>marginbottom</code> for one side;
 * <code>padding</code>, <code>boxratio</code>, <code>maxwidth</code>,
 * <code>horizontaladvance</code>, <code>verticaladvance</code>, all in points but boxratio
 * (a multiple of the font size). It may hold <b>keyitem</b> elements, shown in their place:
 * <code>series</code> (a series' name), <code>marker</code> (a {@link Marker} name),
 * <code>size</code> (points).</li>
 * <li><b>label</b> (its text is the element's text), <b>marker</b> (<code>type</code>, a
 * {@link Marker} name; <code>size</code> in points, default 10; <code>rotate</code> in
 * degrees) and <b>image</b> (<code>src</code>, a URL relative to the document's system ID,
 * or a file name): each centred at <code>x</code> on the X axis and <code>y</code> on the
 * left axis, with an optional <code>name</code> that names its area.</li>
 * <li><b>box</b> from <code>x1</code> to <code>x2</code> and <code>y1</code> to
 * <code>y2</code>, drawn as a black outline; <b>line</b>, black, at <code>x</code> up the graph,
 * at <code>y</code> across it, or from (<code>x1</code>, <code>y1</code>) to
 * (<code>x2</code>, <code>y2</code>). A value left out reaches to the end of its axis. Each may
 * have a <code>name</code>. Inside a barseries, multibarseries or boxwhiskerseries it is drawn
 * with that series, at its depth.</li>
 * <li><b>stripe</b>: stripes across the back of the graph between the steps of
 * <code>axis</code> (top, bottom, left or right), measured against <code>altaxis</code>;
 * <code>fill</code>, paints separated by spaces used in turn; <code>line</code>, the colour
 * of the lines between them, with <code>linethickness</code> and <code>dash</code>;
 * <code>boxed</code> (default true); <code>lineaxes</code>, which lines are drawn: none,
 * primary, secondary or both (the default).</li>
 * <li><b>metadata</b>: <code>key</code> (such as "Title" or "Author") and
 * <code>value</code>.</li>
 * </ul>
 * <p>A piegraph has <code>depth</code> (its thickness as a fraction of its radius; a pie with
 * depth is seen at an angle), <code>slicesize</code> (the degrees of arc drawn as one straight
 * edge, default 5), <code>doughnut</code> (the radius of a hole in the middle, a percentage of
 * the pie's), and <code>otherpercent</code> with <code>othername</code>: the slices smaller
 * than that percentage of the whole are gathered into one slice named so. Its children are
 * <b>data</b>, a slice: <code>key</code> (its name), <code>value</code> and <code>extend</code>
 * (how far it is moved out from the middle, a fraction of the radius); and label, marker,
 * image and metadata.</p>
 * <p>A dialgraph has <code>slicesize</code>. Its children are <b>needle</b>: <code>angle</code>;
 * <code>start</code> (default 0), <code>waist</code> (default start) and <code>end</code>
 * (default 0.9), distances from the middle along it, and <code>startwidth</code> (default
 * 0.05), <code>waistwidth</code> (default startwidth) and <code>endwidth</code> (default 0), its
 * widths there; <code>arrow</code>, a boolean, for an arrow head at the end; it is black.
 * <b>labels</b>, a scale: the values from <code>startvalue</code> to <code>endvalue</code>
 * every <code>step</code>, placed from <code>startangle</code> to <code>endangle</code>
 * at <code>distance</code> (default 0.8), in the {@link java.text.DecimalFormat} pattern
 * <code>labelformat</code>, turned with their angle if <code>rotate</code>; and label, marker,
 * image and metadata.</p>
 * <p>On a pie or dial graph a label, marker or image is placed at <code>distance</code> from
 * the middle and <code>angle</code> rather than at x and y. Distances and widths there are
 * fractions of the radius and angles are degrees clockwise from the top.</p>
 * <p>Values: numbers as {@link Double#parseDouble} reads them ("NaN" is a gap in a line);
 * booleans "true" or "false"; a dash is its lengths separated by commas or spaces ("4,2");
 * a date as {@link DateParser#parse(String, TimeZone)} reads it in UTC ("2024-01-31") and is used for the
 * values measured against a date axis; paints and colours as the resource provider reads
 * them: {@link ResourceProviderBase} reads "#RRGGBB" and "#AARRGGBB".</p>
 * <p>The attributes onclick, ondblclick, onmousedown, onmouseup, onmouseover, onmousemove,
 * onmouseout, onkeypress, onkeydown, onkeyup, href, target, title and alt of a lineseries,
 * functionseries, trendseries, data, label, marker or image element are kept as actions for
 * the embedders, by the ID the model gives the element's area: for a series, the ID its
 * shapes are stored under, and a data element acts for its series; for the data of a pie, the
 * ID of its slice; for a label, marker or image, the ID its name
 * gives it, so it needs a name.</p>
 * <p>A malformed document, an unknown element or attribute, a missing value or a bad value
 * gives a SAXException that names it.</p>
 */
public class XMLGraph {

    /** The names of the attributes kept as actions */
    public static final String[] ACTION_NAMES = { "onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover",
        "onmousemove", "onmouseout", "onkeypress", "onkeydown", "onkeyup", "href", "target", "title", "alt" };

    /**
     * This starts with a space so it can be appended straight after another list, e.g. "x y" +
     * ACTIONS.
     */
    private static final String ACTIONS = " " + String.join(" ", ACTION_NAMES);
    /**
     * This ends with a space so that each kind's own names can follow it directly.
     */
    private static final String SERIES = "name color linecolor linethickness dash yaxis ";
    /**
     * This is a default that stands for "no default". value() fails on a missing attribute when it
     * is passed as the default. It is never the default of a real value, so positive infinity
     * cannot be used as one.
     */
    private static final double REQUIRED = Double.POSITIVE_INFINITY;

    private Graph graph;
    private int width, height;
    private XMLGraphResourceProvider provider;
    private final Map attributes = new LinkedHashMap();
    private final Map actions = new LinkedHashMap();
    private final Set fonts = new LinkedHashSet();
    private String foreignXML;
    /**
     * This is indexed by the position read from an axis's pos attribute. A slot is null until an
     * axis is placed there.
     */
    private final Axis[] axes = new Axis[5];
    /**
     * Each series with a series attribute, mapped to its element. They are resolved only once the
     * whole document is read, so the named line series may come later in it.
     */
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
        final Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespaces are needed so that elements in another namespace can be told apart and
            // kept as foreign XML.
            factory.setNamespaceAware(true);
            // The document is read into a DOM here, as a DOM does not keep the order of the attributes
            factory.newSAXParser().parse(in, new DefaultHandler() {
                private Node node = doc;
                public void startElement(String uri, String local, String name, Attributes atts) {
                    // SAX gives "" for no namespace, but the DOM is given null. The later
                    // getNamespaceURI() == null tests depend on that.
                    Element e = doc.createElementNS(uri.length() == 0 ? null : uri, name);
                    for (int i=0;i<atts.getLength();i++) {
                        String u = atts.getURI(i).length() == 0 ? null : atts.getURI(i), n = atts.getQName(i);
                        e.setAttributeNS(u, n, atts.getValue(i));
                        // node is the document only while the root's start tag is read, so only
                        // the root's own unprefixed attributes are kept here, in document order.
                        if (node == doc && u == null && !n.equals("width") && !n.equals("height")) {
                            attributes.put(n, atts.getValue(i));
                        }
                    }
                    // appendChild returns the element, so node moves down into it. endElement
                    // moves it back up.
                    node = node.appendChild(e);
                }
                public void endElement(String uri, String local, String name) {
                    node = node.getParentNode();
                }
                public void characters(char[] ch, int start, int length) {
                    // All character data is kept, including whitespace between elements. The walks
                    // below skip anything that is not an element.
                    node.appendChild(doc.createTextNode(new String(ch, start, length)));
                }
            });
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        Element root = doc.getDocumentElement();
        // A root in any namespace gets the kind "", so it fails the test below.
        String kind = root.getNamespaceURI() != null ? "" : root.getTagName();
        if (!kind.matches("axesgraph|piegraph|dialgraph")) {
            throw new SAXException("Unknown graph element <" + root.getTagName() + ">");
        }
        width = size(root, "width");
        height = size(root, "height");
        // The provider has to be chosen before any paint is read, such as backwallpaint below.
        // Without an embed attribute this is null, which gives a ResourceProviderBase.
        provider = getDefaultResourceProvider((String)attributes.get("embed"));
        AxesGraph g = null;
        if (kind.equals("piegraph")) {
            PieGraph pie = new PieGraph();
            graph = pie;
            pie.setDepth(number(root, "depth", 0));
            pie.setSliceSize(positive(root, "slicesize", 5));
            pie.setDoughnut(number(root, "doughnut", 0));
            // othername is allowed only together with otherpercent.
            only(root, "othername", root.hasAttribute("otherpercent"));
            if (root.hasAttribute("otherpercent")) {
                pie.setOther(need(root, "othername"), number(root, "otherpercent", 0));
            }
        } else if (kind.equals("dialgraph")) {
            DialGraph dial = new DialGraph();
            graph = dial;
            dial.setSliceSize(positive(root, "slicesize", 5));
        } else {
            g = new AxesGraph();
            graph = g;
            g.setHorizontalScale(number(root, "horizontalscale", 0));
            g.setVerticalScale(number(root, "verticalscale", 0));
            if (root.hasAttribute("backwallpaint")) {
                g.setBackWallPaint(paint(root, "backwallpaint"));
            }
        }
        // The model's text styles use the "Default" font
        fonts.add("default");

        StringWriter foreign = new StringWriter();
        // All axes are read first, so that the series, regions and markers checking for a date
        // axis see every axis wherever it comes in the document. A pie or dial graph has no axes,
        // so an axis element there fails in part().
        for (Node n=root.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (g != null && n instanceof Element && n.getNamespaceURI() == null && ((Element)n).getTagName().equals("axis")) {
                axis(g, (Element)n);
            }
        }
        for (Node n=root.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element)n;
            String tag = e.getTagName();
            if (e.getNamespaceURI() != null) {
                try {
                    // Each foreign element is written to the same writer without an XML
                    // declaration, so that they join into one string.
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    t.transform(new DOMSource(e), new StreamResult(foreign));
                } catch (TransformerException x) {
                    throw new SAXException(x);
                }
            } else if (tag.equals("metadata")) {
                check(e, "key value");
                leaf(e);
                graph.setMetaData(need(e, "key"), need(e, "value"));
            } else if (tag.matches("label|marker|image")) {
                marker(e, in.getSystemId());
            } else if (g == null) {
                part(e);
            } else if (tag.equals("key")) {
                key(g, e);
            } else if (tag.equals("stripe")) {
                stripe(g, e);
            } else if (tag.matches("box|line")) {
                region(g, e, null);
            } else if (!tag.equals("axis")) {
                Series s = series(g, e, null);
                g.addSeries(s, choice(e, "yaxis", "primary secondary", 0) == 0);
                // The series is recorded after its data elements. If an action is on both, the
                // series' own value replaces the data's, as they share one ID.
                record(e, s);
            }
        }
        foreignXML = foreign.getBuffer().length() == 0 ? null : foreign.toString();
        // links is filled only for an axes graph, so g is not null here.
        for (Iterator i=links.entrySet().iterator();i.hasNext();) {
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
        leaf(e);
        // pos is the index in the word list: top 0, bottom 1, left 2, right 3. Without it,
        // Axis.BOTTOM is used.
        int pos = choice(e, "pos", "top bottom left right", Axis.BOTTOM);
        // The type index is used below: integer 0, float 1, currency 2, date 3, bar 4, log 5, none
        // 6.
        int type = choice(e, "type", "integer float currency date bar log none", 0);
        // This turns the index in the word list into the model's density constant.
        int density = new int[] { Axis.DENSITY_NORMAL, Axis.DENSITY_SPARSE, Axis.DENSITY_MINIMAL }[choice(e, "density", "normal sparse minimal", 0)];
        // A second axis at the same position is an error; it does not replace the first.
        if (axes[pos] != null) {
            throw bad(e, "pos", "an axis is already there");
        }
        // density and stretchends do not apply to bar and none axes.
        only(e, "density stretchends", type != 4 && type != 6);
        only(e, "barsatnoon barwidth", type == 3);
        Axis a;
        if (type == 3) {
            // Date labels follow the pattern dd-MMM-yyyy, e.g. 31-Jan-2024.
            DateAxis d = new DateAxis(new SimpleDateFormat("dd-MMM-yyyy"), density);
            // On a date axis stretchends is a fraction, but on a numeric axis it is a boolean.
            if (e.hasAttribute("stretchends")) d.setStretchEnds(number(e, "stretchends", 0));
            if (e.hasAttribute("barsatnoon")) d.setBarsAtNoon(bool(e, "barsatnoon", false));
            if (e.hasAttribute("barwidth")) d.setBarWidth(integer(e, "barwidth", 0));
            a = d;
        } else if (type == 4) {
            a = new BarAxis();
        } else if (type == 6) {
            a = new NullAxis();
        } else {
            // float uses the locale's plain number format, and currency uses the locale's currency
            // format.
            NumericAxis n = new NumericAxis(type == 0 ? NumericAxis.createIntegerFormat() : type == 2 ? NumberFormat.getCurrencyInstance() : NumberFormat.getNumberInstance(), density);
            if (e.hasAttribute("stretchends")) n.setStretchEnds(bool(e, "stretchends", true));
            // A log axis wraps the numeric axis built just above.
            a = type == 5 ? new LogAxis(n) : n;
        }
        // On a date axis, min and max are read as dates.
        if (e.hasAttribute("min")) a.setMinValue(value(e, "min", type == 3));
        if (e.hasAttribute("max")) a.setMaxValue(value(e, "max", type == 3));
        if (e.hasAttribute("wallpaint")) a.setWallPaint(paint(e, "wallpaint"));
        if (e.hasAttribute("zerointersection")) a.setZeroIntersection(bool(e, "zerointersection", false));
        if (e.hasAttribute("toothlength")) a.setToothLength(number(e, "toothlength", 0));
        g.setAxis(pos, a);
        axes[pos] = a;
    }

    // Build a series, add it to the series holding it if any, and give it its data or the series inside it
    private Series series(AxesGraph g, Element e, Series parent) throws SAXException {
        String tag = e.getTagName();
        String name = e.hasAttribute("name") ? e.getAttribute("name") : "";
        // A nested series is measured against its parent's axis, so yaxis is rejected there.
        if (parent != null && e.hasAttribute("yaxis")) {
            throw bad(e, "yaxis", "a series inside another is measured against its axis");
        }
        // These are worked out once, before any data is read. For a nested series, yaxis is
        // absent, so the left axis is used.
        boolean xdate = isXDate();
        boolean ydate = isDate(choice(e, "yaxis", "primary secondary", 0) == 0 ? Axis.LEFT : Axis.RIGHT);
        Series s;
        String data;
        // The attribute being applied, named if the model rejects its value
        String at = null;
        try {
            if (tag.equals("lineseries")) {
                check(e, SERIES + "depth maxdatapoints" + ACTIONS);
                LineSeries ls = new LineSeries(name);
                // Assigning at inside the test means a value the model rejects is reported under
                // this attribute.
                if (e.hasAttribute(at = "maxdatapoints")) ls.setMaxDataPoints(integer(e, at, 0));
                s = ls;
                // These are the attributes a data element of this kind may have. null means the
                // kind takes no data elements.
                data = "x y";
            } else if (tag.equals("functionseries")) {
                check(e, SERIES + "depth maxdatapoints constructor method series min max" + ACTIONS);
                // With maxdatapoints="101" the function gets 100 steps, because both ends of every
                // step are counted.
                s = function(e, name);
                ((FunctionLineSeries)s).setRange(value(e, "min", xdate, Double.NaN), value(e, "max", xdate, Double.NaN));
                // The function is taken at the ends of its steps
                if (e.hasAttribute(at = "maxdatapoints")) ((FunctionLineSeries)s).setSteps(integer(e, at, 0) - 1);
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
                // These are checked before check() so the message says "not supported" rather than
                // "unknown".
                unsupported(e, "roundbars bottombarwidth middlebarwidth topbarwidth");
                check(e, SERIES + "barwidth bardepth labelformat");
                s = new BarSeries(name);
                data = "key value min max";
            } else if (tag.equals("multibarseries")) {
                check(e, SERIES + "barwidth bardepth");
                s = new MultiBarSeries(name);
                data = null;
            } else if (tag.equals("boxwhiskerseries")) {
                check(e, SERIES + "barwidth bardepth shoulderwidth waistwidth whiskerwidth serifwidth labelformat");
                BoxWhiskerSeries b = new BoxWhiskerSeries(name);
                if (e.hasAttribute(at = "shoulderwidth")) b.setShoulderWidth(number(e, at, 0));
                if (e.hasAttribute(at = "waistwidth")) b.setWaistWidth(number(e, at, 0));
                if (e.hasAttribute(at = "whiskerwidth")) b.setWhiskerWidth(number(e, at, 0));
                if (e.hasAttribute(at = "serifwidth")) b.setSerifWidth(number(e, at, 0));
                s = b;
                data = "key min lower middle upper max bottom top";
            } else if (tag.equals("candleseries")) {
                check(e, SERIES + "barwidth");
                CandleSeries c = new CandleSeries(name);
                if (e.hasAttribute(at = "barwidth")) c.setBarWidth(number(e, at, 0));
                s = c;
                data = "x open close min max";
            } else if (tag.equals("bubbleseries")) {
                check(e, SERIES);
                s = new BubbleSeries(name);
                data = "x y radius xradius yradius xrange yrange";
            } else if (tag.equals("scatterseries")) {
                throw new SAXException("<scatterseries> is not supported: the model has no scatter series");
            } else {
                throw unknown(e);
            }
            // at is assigned only when the series is a line series, so a failure on another kind
            // is not put down to depth.
            if (s instanceof AbstractLineSeries && e.hasAttribute(at = "depth")) {
                ((AbstractLineSeries)s).setDepth(number(e, at, 0));
            }
            if (s instanceof GeneralBarSeries) {
                if (e.hasAttribute(at = "barwidth")) ((GeneralBarSeries)s).setBarWidth(number(e, at, 0));
                if (e.hasAttribute(at = "bardepth")) ((GeneralBarSeries)s).setBarDepth(number(e, at, 0));
                if (e.hasAttribute("labelformat")) ((GeneralBarSeries)s).setLabelFormat(format(e));
            }
        } catch (IllegalArgumentException x) {
            throw bad(e, at, x.getMessage());
        }
        // A style is made only if one of these attributes is given. A line colour, thickness or
        // dash alone gets a black fill.
        if (e.hasAttribute("color") || e.hasAttribute("linecolor") || e.hasAttribute("linethickness") || e.hasAttribute("dash")) {
            Style st = new Style(e.hasAttribute("color") ? paint(e, "color") : Style.blackColor);
            if (e.hasAttribute("linecolor")) st.setBorderColor(color(e, "linecolor"));
            if (e.hasAttribute("linethickness")) st.setLineThickness(positive(e, "linethickness", 1));
            if (e.hasAttribute("dash")) st.setLineDash(dash(e));
            s.setStyle(st);
        }
        // The series named here is looked up at the end of parse().
        if (e.hasAttribute("series")) {
            links.put(s, e);
        }
        // The tag tests below only pass a parent that is an AreaSeries or a MultiBarSeries, with a
        // matching child, so these casts hold.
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
                // A series that takes its data from another series cannot also have its own data.
                if (e.hasAttribute("series")) {
                    throw new SAXException("<" + tag + "> takes its data from series \"" + e.getAttribute("series") + "\" and has <data>");
                }
                check(d, data + ACTIONS);
                leaf(d);
                try {
                    data(s, d, xdate, ydate);
                } catch (IllegalArgumentException x) {
                    throw new SAXException("Bad <data> in <" + tag + ">: " + x.getMessage());
                }
                record(d, s);
            } else if (d.getNamespaceURI() == null && (s instanceof AreaSeries && dtag.matches("lineseries|functionseries|trendseries")
                       || s instanceof MultiBarSeries && dtag.equals("barseries"))) {
                // The child series is built with this one as its parent, and its actions are
                // recorded under its own area ID.
                record(d, series(g, d, s));
            } else if (d.getNamespaceURI() == null && s instanceof GeneralBarSeries && dtag.matches("box|line")) {
                // A box or line inside a bar series is drawn with that series, not on the graph.
                region(g, d, (GeneralBarSeries)s);
            } else {
                throw unknown(d);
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
            // A data element with value, or without min, is a bar from 0. In that case min and max
            // are rejected. Otherwise the bar runs from min to max, e.g. min="2" max="5".
            if (d.hasAttribute("value") || !d.hasAttribute("min")) {
                only(d, "min max", false);
                ((BarSeries)s).set(need(d, "key"), value(d, "value", ydate, REQUIRED));
            } else {
                ((BarSeries)s).set(need(d, "key"), value(d, "min", ydate, 0), value(d, "max", ydate, REQUIRED));
            }
        } else if (s instanceof BoxWhiskerSeries) {
            // bottom and top default to lower and upper.
            double lower = value(d, "lower", ydate, REQUIRED), upper = value(d, "upper", ydate, REQUIRED);
            ((BoxWhiskerSeries)s).set(need(d, "key"), value(d, "min", ydate, REQUIRED), value(d, "bottom", ydate, lower), lower,
                value(d, "middle", ydate, REQUIRED), upper, value(d, "top", ydate, upper), value(d, "max", ydate, REQUIRED));
        } else if (s instanceof CandleSeries) {
            ((CandleSeries)s).set(DateAxis.toDate(value(d, "x", true, REQUIRED)), value(d, "open", ydate, REQUIRED),
                value(d, "close", ydate, REQUIRED), value(d, "min", ydate, REQUIRED), value(d, "max", ydate, REQUIRED));
        } else {
            // Only a bubble series is left here. radius and the x and y radii are plain numbers,
            // even against a date axis.
            double x = value(d, "x", xdate, REQUIRED), y = value(d, "y", ydate, REQUIRED);
            if (d.hasAttribute("radius")) {
                // radius excludes the separate x and y radii and ranges.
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
                // Any exception thrown while reading or calling the constructor is reported
                // against the attribute.
                target = MethodString.parseConstructor(e.getAttribute("constructor"));
            } catch (Exception x) {
                throw bad(e, "constructor", x.toString());
            }
            // A null result means that no constructor takes the given arguments.
            if (target == null) {
                throw bad(e, "constructor", "no constructor fits");
            }
        }
        // Without a method, the constructed object is itself the series, and it takes the
        // element's name.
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
        // Void, boolean and char are rejected. Any other primitive is boxed by invoke into a
        // Number, and a reference type must be a Number, so the cast in func() holds.
        if (r.isPrimitive() ? r == Void.TYPE || r == Boolean.TYPE || r == Character.TYPE : !Number.class.isAssignableFrom(r)) {
            throw bad(e, "method", "it does not return a number");
        }
        // A static method ignores the target, but an instance method needs the constructed object
        // to be of its class.
        if (!Modifier.isStatic(m.getModifiers()) && !m.getDeclaringClass().isInstance(target)) {
            throw bad(e, "method", "it is not static and the constructor gives no object for it");
        }
        final Object o = target;
        return new FunctionLineSeries(name) {
            public double func(double x) {
                try {
                    // func() cannot throw checked exceptions, so any failure, including one thrown
                    // inside the method, is wrapped.
                    return ((Number)m.invoke(o, new Object[] { new Double(x) })).doubleValue();
                } catch (Exception x2) {
                    throw new IllegalStateException(m + ": " + x2, x2);
                }
            }
        };
    }

    private void key(AxesGraph g, Element e) throws SAXException {
        check(e, "x y align margin marginleft marginright margintop marginbottom padding boxratio maxwidth verticaladvance horizontaladvance textcolor");
        g.setKey(new TextStyle("Default", 10, e.hasAttribute("textcolor") ? paint(e, "textcolor") : Style.blackColor));
        // If either x or y is given, both are required.
        if (e.hasAttribute("x") || e.hasAttribute("y")) {
            g.setKeyPosition(value(e, "x", false, REQUIRED), value(e, "y", false, REQUIRED));
        }
        if (e.hasAttribute("align")) {
            String[] words = { "left", "center", "right", "top", "middle", "bottom" };
            int[] flags = { Align.LEFT, Align.CENTER, Align.RIGHT, Align.TOP, Align.MIDDLE, Align.BOTTOM };
            // The words are ORed together, e.g. "top left" gives Align.TOP | Align.LEFT. An empty
            // value gives 0.
            int align = 0;
            for (StringTokenizer st=new StringTokenizer(e.getAttribute("align"));st.hasMoreTokens();) {
                String w = st.nextToken();
                int i = Arrays.asList(words).indexOf(w);
                if (i < 0) throw bad(e, "align", "words from left center right top middle bottom");
                align |= flags[i];
            }
            g.setKeyAlign(align);
        }
        if (e.hasAttribute("margin") || e.hasAttribute("marginleft") || e.hasAttribute("marginright") || e.hasAttribute("margintop")
            || e.hasAttribute("marginbottom")) {
            // The model's margin is 4 on each side
            double m = number(e, "margin", 4);
            // margin sets every side and the side attributes override it. For example, margin="6"
            // marginleft="2" gives 2, 6, 6, 6.
            g.setKeyMargin(number(e, "marginleft", m), number(e, "marginright", m), number(e, "margintop", m), number(e, "marginbottom", m));
        }
        if (e.hasAttribute("padding")) g.setKeyPadding(number(e, "padding", 0));
        if (e.hasAttribute("boxratio")) g.setKeyBoxRatio(number(e, "boxratio", 0));
        if (e.hasAttribute("maxwidth")) g.setKeyMaxWidth(number(e, "maxwidth", 0));
        if (e.hasAttribute("horizontaladvance")) g.setKeyHorizontalAdvance(number(e, "horizontaladvance", 0));
        if (e.hasAttribute("verticaladvance")) g.setKeyVerticalAdvance(number(e, "verticaladvance", 0));
        for (Node n=e.getFirstChild();n!=null;n=n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element d = (Element)n;
            if (d.getNamespaceURI() != null || !d.getTagName().equals("keyitem")) {
                throw unknown(d);
            }
            check(d, "series marker size");
            leaf(d);
            // The marker is made at size 1. The size attribute, default 0, is passed separately.
            g.addKeyItem(need(d, "series"), d.hasAttribute("marker") ? shape(d, "marker", 1) : null, number(d, "size", 0));
        }
    }

    private void stripe(AxesGraph g, Element e) throws SAXException {
        check(e, "fill line dash linethickness axis altaxis boxed lineaxes");
        leaf(e);
        StripedPaint sp = new StripedPaint();
        if (e.hasAttribute("fill")) {
            StringTokenizer st = new StringTokenizer(e.getAttribute("fill"));
            // Paints are separated by whitespace. An empty fill gives an empty array.
            Paint[] p = new Paint[st.countTokens()];
            try {
                for (int i=0;i<p.length;i++) p[i] = provider.getPaint(st.nextToken());
            } catch (RuntimeException x) {
                throw bad(e, "fill", x.getMessage());
            }
            sp.setFillPaint(p);
        }
        if (e.hasAttribute("line")) sp.setLineColor(color(e, "line"));
        if (e.hasAttribute("dash")) sp.setDash(dash(e));
        if (e.hasAttribute("linethickness")) sp.setLineThickness(positive(e, "linethickness", 1));
        // axis and altaxis are indices in the word list: top 0, bottom 1, left 2, right 3.
        if (e.hasAttribute("axis")) sp.setAxis(choice(e, "axis", "top bottom left right", 0));
        if (e.hasAttribute("altaxis")) sp.setAlternateAxis(choice(e, "altaxis", "top bottom left right", 0));
        sp.setBoxed(bool(e, "boxed", true));
        // Bit 1 is primary and bit 2 is secondary: none 0, primary 1, secondary 2, both 3.
        int lines = choice(e, "lineaxes", "none primary secondary both", 3);
        sp.setLineAxes((lines & 1) != 0, (lines & 2) != 0);
        g.addStripes(sp);
    }

    // A box, or a line: across the graph at x or y, or from (x1, y1) to (x2, y2); on the graph,
    // or drawn with the bar series it is inside
    private void region(AxesGraph g, Element e, GeneralBarSeries series) throws SAXException {
        // y is always measured against the left axis.
        boolean box = e.getTagName().equals("box"), xdate = isXDate(), ydate = isDate(Axis.LEFT);
        check(e, box ? "x1 x2 y1 y2 name" : "x y x1 x2 y1 y2 name");
        leaf(e);
        // x fixes both ends, so it excludes x1 and x2. The same holds for y.
        only(e, "x1 x2", !e.hasAttribute("x"));
        only(e, "y1 y2", !e.hasAttribute("y"));
        // With x given, both ends share it, which makes a line up the graph. A missing end is NaN.
        double x1 = value(e, e.hasAttribute("x") ? "x" : "x1", xdate, Double.NaN), x2 = value(e, e.hasAttribute("x") ? "x" : "x2", xdate, Double.NaN);
        double y1 = value(e, e.hasAttribute("y") ? "y" : "y1", ydate, Double.NaN), y2 = value(e, e.hasAttribute("y") ? "y" : "y2", ydate, Double.NaN);
        String name = e.hasAttribute("name") ? e.getAttribute("name") : null;
        try {
            // The tags give no colour: a line or the outline of a box in black
            if (series != null) {
                series.addRange(new RangeRegion(name, x1, y1, x2, y2, box, new Style((Paint)null)));
            } else if (box) {
                g.addBox(name, x1, y1, x2, y2, new Style((Paint)null));
            } else {
                g.addLine(name, x1, y1, x2, y2, new Style((Paint)null));
            }
        } catch (IllegalArgumentException x) {
            throw new SAXException("Bad <" + e.getTagName() + ">: " + x.getMessage());
        }
    }

    // A label, marker or image at (x, y) on an axes graph, or at a distance and angle on a pie or dial graph
    private void marker(Element e, String base) throws SAXException {
        String tag = e.getTagName();
        check(e, (tag.equals("label") ? "x y name distance angle" : tag.equals("marker") ? "x y type name size rotate distance angle" : "x y src name distance angle") + ACTIONS);
        // x and y apply only on an axes graph, and distance and angle only on a pie or dial graph.
        only(e, "x y", graph instanceof AxesGraph);
        only(e, "distance angle", !(graph instanceof AxesGraph));
        AbstractMarker m;
        if (tag.equals("label")) {
            // A label is not checked by leaf(). Its text is all the text inside it, from child
            // elements too, trimmed.
            m = new Text(e.getTextContent().trim(), new TextStyle("Default", 10, Style.blackColor, Align.CENTER + Align.MIDDLE));
        } else {
            leaf(e);
            if (tag.equals("marker")) {
                Marker mk = shape(e, "type", number(e, "size", 10));
                mk.setRotate(number(e, "rotate", 0));
                m = mk;
            } else {
                String src = need(e, "src");
                BufferedImage bi;
                try {
                    URL u;
                    try {
                        // src is resolved against the document's system ID. If there is none, or
                        // the result is not a URL, it is taken as a file name.
                        u = base == null ? new URL(src) : new URL(new URL(base), src);
                    } catch (MalformedURLException x) {
                        u = new File(src).toURI().toURL();
                    }
                    bi = ImageIO.read(u);
                } catch (IOException x) {
                    throw bad(e, "src", x.toString());
                }
                // ImageIO.read gives null when no reader knows the format.
                if (bi == null) throw bad(e, "src", "not an image");
                m = new Image(bi);
            }
        }
        if (e.hasAttribute("name")) m.setName(e.getAttribute("name"));
        if (graph instanceof AxesGraph) {
            ((AxesGraph)graph).addMarker(m, value(e, "x", isXDate(), REQUIRED), value(e, "y", isDate(Axis.LEFT), REQUIRED));
        } else if (graph instanceof PieGraph) {
            ((PieGraph)graph).addMarker(m, value(e, "distance", false, REQUIRED), value(e, "angle", false, REQUIRED));
        } else {
            ((DialGraph)graph).addMarker(m, value(e, "distance", false, REQUIRED), value(e, "angle", false, REQUIRED));
        }
        // The actions are recorded under the name's ID, so they need a name.
        for (int i=0;i<ACTION_NAMES.length;i++) {
            if (e.hasAttribute(ACTION_NAMES[i]) && m.getName() == null) {
                throw new SAXException("<" + tag + "> has actions but no name");
            }
        }
        record(e, m.getName());
    }

    // A slice of a pie graph, or a needle or a scale of labels of a dial graph
    private void part(Element e) throws SAXException {
        String tag = e.getTagName();
        if (graph instanceof PieGraph && tag.equals("data")) {
            check(e, "key value extend" + ACTIONS);
            leaf(e);
            String key = need(e, "key");
            ((PieGraph)graph).set(key, value(e, "value", false, REQUIRED), number(e, "extend", 0));
            // The ID PieGraph gives the slice's area
            record(e, "graph.series." + key);
        } else if (graph instanceof DialGraph && tag.equals("needle")) {
            check(e, "angle start waist end startwidth waistwidth endwidth arrow");
            leaf(e);
            // waist defaults to start, and waistwidth to startwidth.
            double start = number(e, "start", 0), width = number(e, "startwidth", 0.05);
            // The tags give no colour: a black needle
            ((DialGraph)graph).addNeedle(value(e, "angle", false, REQUIRED), start, number(e, "waist", start), number(e, "end", 0.9), width,
                number(e, "waistwidth", width), number(e, "endwidth", 0), bool(e, "arrow", false), new Style(Style.blackColor));
        } else if (graph instanceof DialGraph && tag.equals("labels")) {
            check(e, "startangle endangle step distance labelformat rotate startvalue endvalue");
            leaf(e);
            try {
                ((DialGraph)graph).addLabels(value(e, "startangle", false, REQUIRED), value(e, "endangle", false, REQUIRED), value(e, "startvalue", false, REQUIRED),
                    value(e, "endvalue", false, REQUIRED), value(e, "step", false, REQUIRED), number(e, "distance", 0.8),
                    e.hasAttribute("labelformat") ? format(e) : NumberFormat.getInstance(), bool(e, "rotate", false), new TextStyle("Default", 10, Style.blackColor));
            } catch (IllegalArgumentException x) {
                throw new SAXException("Bad <labels>: " + x.getMessage());
            }
        } else {
            throw unknown(e);
        }
    }

    // The format the labelformat attribute gives as a DecimalFormat pattern
    private static DecimalFormat format(Element e) throws SAXException {
        try {
            // An invalid pattern throws IllegalArgumentException.
            return new DecimalFormat(e.getAttribute("labelformat"));
        } catch (IllegalArgumentException x) {
            throw bad(e, "labelformat", x.getMessage());
        }
    }

    // The Marker the attribute names
    private static Marker shape(Element e, String name, double size) throws SAXException {
        try {
            // Any runtime failure here, such as an unknown marker name, is reported against the
            // attribute.
            return new Marker(need(e, name), size);
        } catch (RuntimeException x) {
            throw bad(e, name, x.toString());
        }
    }

    // Keep the actions of an element, under the ID of the area of its series
    private void record(Element e, Series s) {
        record(e, s.getAreaId());
    }

    private void record(Element e, String id) {
        for (int i=0;i<ACTION_NAMES.length;i++) {
            if (e.hasAttribute(ACTION_NAMES[i])) {
                // Actions for the same ID are merged. A later value for the same action name
                // replaces the earlier one.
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
            // Both sides are padded with spaces so that only whole names match; "x" does not match
            // inside "max". Attributes in a namespace are not checked.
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
        // When the attributes apply, nothing is checked.
        while (!applies && st.hasMoreTokens()) {
            String a = st.nextToken();
            if (e.hasAttribute(a)) {
                throw bad(e, a, "it does not apply here");
            }
        }
    }

    private static SAXException bad(Element e, String name, String why) {
        // A missing attribute shows as "". An empty reason adds no colon.
        return new SAXException("Bad value \"" + e.getAttribute(name) + "\" for attribute " + name + " of <" + e.getTagName() + ">" + (why == null || why.length() == 0 ? "" : ": " + why));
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
            // parseDouble also accepts "NaN" and "Infinity".
            return Double.parseDouble(e.getAttribute(name).trim());
        } catch (NumberFormatException x) {
            throw bad(e, name, null);
        }
    }

    private static int integer(Element e, String name, int def) throws SAXException {
        if (!e.hasAttribute(name)) return def;
        try {
            // "2.5" fails here, because only whole numbers are accepted.
            return Integer.parseInt(e.getAttribute(name).trim());
        } catch (NumberFormatException x) {
            throw bad(e, name, null);
        }
    }

    private static double positive(Element e, String name, double def) throws SAXException {
        double v = number(e, name, def);
        // This is written as !(v > 0) so that NaN is rejected too.
        if (!(v > 0)) throw bad(e, name, null);
        return v;
    }

    private static int size(Element e, String name) throws SAXException {
        // This runs first, so that a missing size gives "needs attribute" rather than the default
        // 0.
        need(e, name);
        int v = integer(e, name, 0);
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
        // In UTC, the zone the date axis labels its days in
        Date d = DateParser.parse(e.getAttribute(name).trim(), TimeZone.getTimeZone("UTC"));
        // A null result means the parser did not recognise the text as a date.
        if (d == null) throw bad(e, name, "not a date");
        return DateAxis.toDouble(d);
    }

    private static boolean bool(Element e, String name, boolean def) throws SAXException {
        // Only "false" and "true" are accepted after trimming; "TRUE" fails.
        return choice(e, name, "false true", def ? 1 : 0) == 1;
    }

    // The position of the value in the list of words
    private static int choice(Element e, String name, String words, int def) throws SAXException {
        if (!e.hasAttribute(name)) return def;
        StringTokenizer st = new StringTokenizer(words);
        for (int i=0;st.hasMoreTokens();i++) {
            // Matching is case-sensitive, on the trimmed value.
            if (st.nextToken().equals(e.getAttribute(name).trim())) return i;
        }
        throw bad(e, name, "one of " + words);
    }

    private Paint paint(Element e, String name) throws SAXException {
        try {
            return provider.getPaint(e.getAttribute(name));
        } catch (RuntimeException x) {
            throw bad(e, name, x.getMessage());
        }
    }

    private Color color(Element e, String name) throws SAXException {
        Paint p = paint(e, name);
        // A paint that is not a plain Color, such as a pattern, is rejected.
        if (!(p instanceof Color)) throw bad(e, name, "not a colour");
        return (Color)p;
    }

    // The lengths of the dash, in a pair or pairs
    private static double[] dash(Element e) throws SAXException {
        // Commas and spaces both separate lengths, so "4,2" and "4 2" both give {4, 2}.
        StringTokenizer st = new StringTokenizer(e.getAttribute("dash"), ", ");
        double[] d = new double[st.countTokens()];
        try {
            for (int i=0;i<d.length;i++) d[i] = Double.parseDouble(st.nextToken());
            // The lengths are tried on a throwaway Style so it can reject them.
            // NumberFormatException is an IllegalArgumentException, so a bad number is caught too.
            new Style((Paint)null).setLineDash(d);
        } catch (IllegalArgumentException x) {
            throw bad(e, "dash", x.getMessage());
        }
        return d;
    }

    // Fail on any element inside the element
    private static void leaf(Element e) throws SAXException {
        for (Node n=e.getFirstChild();n!=null;n=n.getNextSibling()) {
            // Text is allowed, but no element is.
            if (n instanceof Element) {
                throw unknown((Element)n);
            }
        }
    }

    // The error for an element that is not allowed where it is
    private static SAXException unknown(Element e) {
        // This is only used for children of elements, so the parent is an Element.
        return new SAXException("Unknown element <" + e.getTagName() + "> in <" + ((Element)e.getParentNode()).getTagName() + ">");
    }

    private boolean isDate(int pos) {
        // A position with no axis counts as not a date.
        return axes[pos] instanceof DateAxis;
    }

    private boolean isXDate() {
        // X is measured against the bottom axis, unless only a top axis exists. For example, a
        // lone top date axis makes X values dates.
        return isDate(axes[Axis.BOTTOM] == null && axes[Axis.TOP] != null ? Axis.TOP : Axis.BOTTOM);
    }
}
