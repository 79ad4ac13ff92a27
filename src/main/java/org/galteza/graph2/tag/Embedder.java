package org.galteza.graph2.tag;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.galteza.graph2.Graph;

/**
 * An Embedder writes the code that embeds a Graph in a page in one
 * particular format, and writes the generated image data.
 */
public abstract class Embedder {

    /**
     * Unmodifiable Collection of the supported action names.
     */
    public final static Collection ACTIONS = Collections.unmodifiableList(Arrays.asList(EmbeddedXMLGraph.ACTION_NAMES));

    private String id,imagePathPrefix,foreignXML;
    private Graph g;
    private Map attributes,actions,pageResources,fontCache;
    private Set fonts;
    private Writer pageWriter;
    private OutputStream imageOutputStream;
    private int width,height;

    /**
     * Initializes this Embedder
     * @param id the ID to be used to render the embedded image
     * @param g the Graph object to be embedded.
     * @param attributes a Map containing the attributes specified on the tag used to embed the Graph
     * @param actions a Map containing details on which actions are to be embedded with the Graph and their parameters. 
     */
    void init(String id,String imagePathPrefix,Graph g,Map attributes,Map actions,Writer pageWriter,OutputStream imageOutputStream, int width,int height,Map pageResources,Map fontCache, Set fonts, String foreignXML) {
        this.id = id;
        this.imagePathPrefix = imagePathPrefix;
        this.g = g;
        this.attributes = attributes;
        this.actions = actions;
        this.pageResources = pageResources;
        this.fontCache  = fontCache;
        this.pageWriter = pageWriter;
        this.imageOutputStream = imageOutputStream;
        this.width = width;
        this.height = height;
        this.fonts = fonts;
        this.foreignXML = foreignXML;
    }

    /**
     * Returns a Collection of all the attributes specified on the tag used to embed
     * the Graph.
     */
    public Collection getAttributes() {
        return attributes.keySet();
    }

    /**
     * Return the value of the attribute with the given name. These may be specified
     * on the tag used to embed the graph
     */
    public String getAttribute(String key) {
        return (String)attributes.get(key);
    }

    /**
     * Get the Writer to send the embedded code to
     */
    protected Writer getPageWriter() {
        return pageWriter;
    }

    /**
     * The OutputStream to send all generated image data to
     */
    protected OutputStream getImageOutputStream() {
        return imageOutputStream;
    }

    /**
     * The path the image should be written to, suitable for including in the page
     */
    protected String getImagePath() {
        return imagePathPrefix+getId();
    }

    /**
     * Returns the Collection of keys pointing to actions
     * associated with different parts of the Graph
     */
    protected Collection getActionKeys() {
        return actions.keySet();
    }
    
    /**
     * Returns the action with the given ID and key
     * @param id the ID of the object in the Graph to find the action for.
     * @param key the action to return the value of.
     */
    protected String getAction(String id,String key) {
        Map map = (Map)actions.get(id);
        return map==null ? null : (String)map.get(key);
    }

    /**
     * Return the Graph object being embedded
     */
    public Graph getGraph() {
        return g;
    }

    /**
     * The width of the embedded image, in pixels
     */
    public int getWidth() {
        return width;
    }

    /**
     * The height of the embedded image, in pixels
     */
    public int getHeight() {
        return height;
    }

    /**
     * Return the ID that the embedding tag will be specified with
     */
    public String getId() {
        return id;
    }
    
    /**
     * Convert a String description of a paint, such as "#cccccc", into a Paint
     */
    protected static Paint getPaint(String paintSpec) {
        if (paintSpec==null || paintSpec.equals(strings[7]) || paintSpec.equals("")) {
            return null;
        } else if (paintSpec.equals(strings[3]) || paintSpec.equals(strings[11])) {
            return new Color(0x00ffffff,true);
        } else if (paintSpec.startsWith(strings[1])) {
            Color col = (Color)getPaint(paintSpec.substring(12,paintSpec.length()-1));
            return new Color(col.getRGB()&0x00ffffff,true);
        } else if (paintSpec.equals(strings[2])) {
            return Color.black;
        } else if (paintSpec.equals(strings[13])) {
            return Color.red;
        } else if (paintSpec.equals(strings[6])) {
            return Color.blue;
        } else if (paintSpec.equals(strings[9])) {
            return Color.green;
        } else if (paintSpec.equals(strings[4])) {
            return Color.yellow;
        } else if (paintSpec.equals(strings[14])) {
            return Color.orange;
        } else if (paintSpec.equals(strings[12]) || paintSpec.equals(strings[10])) {
            return Color.gray;
        } else if (paintSpec.equals(strings[5])) {
            return Color.white;
        } else if (paintSpec.charAt(0)=='#') {
            if (paintSpec.length()==7) {
                return new Color(Integer.parseInt(paintSpec.substring(1),16),false);
            } else {
                // parsed as long so that values with the top bit set don't overflow
                return new Color((int)Long.parseLong(paintSpec.substring(1),16),true);
            }
        } else if (paintSpec.startsWith(strings[8])) {
            StringTokenizer st = new StringTokenizer(paintSpec.substring(9,paintSpec.length()-1),"",false);
            if (st.hasMoreTokens()) {
                Paint col1 = getPaint(st.nextToken());
                if (st.hasMoreTokens()) {
                    Paint col2 = getPaint(st.nextToken());
                    if ((col1 instanceof Color) && (col2 instanceof Color)) {
                        return new GradientPaint(0f,0f,(Color)col1,0f,0f,(Color)col2);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the Map of page resources, keyed by name.
     */
    protected final Map getPageResources() {
        return pageResources;
    }

    /**
     * Return the {@link java.awt.Font} object with the given name
     */
    protected Font getFont(String fontname) {
        Object url = pageResources==null ? null : pageResources.get(fontname);
        if (url instanceof URL) {
            if (!fontCache.containsKey(url)) {
                Font f = null;
                try (InputStream in = ((URL)url).openStream()) {
                    f = Font.createFont(Font.TRUETYPE_FONT,in);
                    fontCache.put(url,f);
                } catch (Exception e) {
                    Exception e2 = new Exception(strings[0] + url);
                    e2.initCause(e);
                    e2.printStackTrace();
                }
            }
            Object f = fontCache.get(url);
            return f instanceof Font ? (Font)f : null;
        } else {
            return null;
        }
    }

    /**
     * Returns the Set of font names used with the graph.
     */
    protected Set getFonts() {
        return fonts;
    }

    public String getForeignXML() {
        return foreignXML;
    }

    /** Return the MIME type this Embedder processes. */
    public abstract String getMIMEType();

    /** Called when it's time to actually generate the image and send it to the relevant output streams */
    public abstract void convert() throws IOException;
    
    // Replaces each occurrence of find that lies outside single quotes
    static String replaceOutsideQuotes(String source, String find, String replace) {
        boolean inquotes = false;
        int p = 0;
        while (p <= source.length() - find.length()) {
            if (source.charAt(p) == '\'') {
                inquotes = !inquotes;
            }
            if (!inquotes && source.substring(p, p + find.length()).equals(find)) {
                source = source.substring(0, p) + replace + source.substring(p + find.length());
                p += replace.length() - 1;
            }
            ++p;
        }
        return source;
    }

    private final static String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};private static char[] decodeChars(String a){char[] b=a.toCharArray();if(b.length==1){b[0]^=108;};return b;}private static String decodeString(char[] a){for(int i=0,j=(a==null?0:a.length); i < j; i++)a[i]^=(i%5==0?82:(i%5==1?71:(i%5==2?85:(i%5==3?55:108))));return new String(a).intern();}
}
