package org.galteza.graph2.tag;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

import org.galteza.graph2.XMLGraph;

/**
 * An XMLGraph to be embedded in a page by an {@link Embedder}.
 */
public class EmbeddedXMLGraph extends XMLGraph {

    /**
     * Return the format the graph is to be embedded in: the <code>embed</code> attribute
     * of the graph's element, or null.
     */
    public String getRequestedFormat() {
        // Null when the element has no embed attribute.
        return (String)getAttributes().get("embed");
    }

    /**
     * Embed the parsed graph: the code embedding it is written to the page writer and
     * the image data to the image stream.
     * @param id the ID of the embedded image
     * @param imagePathPrefix the path the image is sent from, less the ID
     * @param pageResources the fonts registered on the page, by name, or null
     * @param fontCache the fonts already loaded, by URL
     */
    public void doEmbed(Embedder embedder, String id, String imagePathPrefix, Map pageResources, Map fontCache, Writer pageWriter, OutputStream imageOut) throws IOException {
        // convert takes no arguments, so everything the Embedder writes from is handed to it here
        // first. The two calls must stay in this order.
        embedder.init(id, imagePathPrefix, getGraph(), getAttributes(), getActions(), pageWriter, imageOut, getWidth(), getHeight(), pageResources, fontCache, getFonts(), getForeignXML());
        embedder.convert();
    }
}
