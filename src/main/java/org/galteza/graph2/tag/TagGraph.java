package org.galteza.graph2.tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The superclass of the graph tags, the outermost tag of a graph. When the end tag is
 * reached the graph's XML is parsed, the code embedding the graph in the requested
 * format is written to the page, and the image data is stored in the {@link GraphContext}
 * for the {@link GraphServlet} to send. Attributes with no setter, such as those read by
 * the Embedders, are kept on the graph's element.
 */
@SuppressWarnings("serial")
public class TagGraph extends Tag implements DynamicAttributes {
    public TagGraph(String element) {
        super(element);
    }

    /**
     * The width of the graph, in pixels
     */
    public void setWidth(String width) {
        setAttribute("width", width);
    }

    /**
     * The height of the graph, in pixels
     */
    public void setHeight(String height) {
        setAttribute("height", height);
    }

    /**
     * The format to embed the graph in, such as "pdf"
     */
    public void setEmbed(String embed) {
        setAttribute("embed", embed);
    }

    /**
     * Any other attribute is kept on the graph's element unchanged.
     */
    public void setDynamicAttribute(String uri, String name, Object value) {
        // A null value is passed on as null; any other value is stored as its toString().
        setAttribute(name, value == null ? null : value.toString());
    }

    /**
     * Called when the end tag is reached. The image is stored under a new page ID and
     * the ID of this tag, or the page ID when the tag has none.
     */
    public int doEndTag() throws JspException {
        ServletContext sc = pageContext.getServletContext();
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        GraphContext context = GraphContext.getGraphContext(sc, request);
        try {
            EmbeddedXMLGraph graph = new EmbeddedXMLGraph();
            // getXML() holds the whole graph as XML, so the graph can only be parsed at the end
            // tag.
            graph.parse(new InputSource(new StringReader(getXML())));
            String format = graph.getRequestedFormat();
            Embedder embedder = context.getEmbedderFactory(format).newEmbedder(format);
            // A new page ID for each graph. It is both the key under which putFile stores the
            // image and the end of the URL written into the page, so the servlet can find the
            // image.
            String pageId = context.nextPageId();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Without an ID of its own, the graph is named by its page ID. The embedding code goes
            // to the page output, and the image bytes go to os.
            graph.doEmbed(embedder, getId() == null ? pageId : getId(), GraphServlet.getServletPath(sc, request, true) + pageId,
                          (Map)pageContext.getAttribute(FontTag.attributeKey), context.getFontCache(), pageContext.getOut(), os);
            // The image is stored only after doEmbed has returned, so the stored bytes are
            // complete.
            context.putFile(pageId, embedder.getId(), os.toByteArray(), embedder.getMIMEType());
        } catch (IOException e) {
            // Parse and write failures become JspExceptions, and no image is stored.
            throw new JspException(e);
        } catch (SAXException e) {
            throw new JspException(e);
        }
        // The rest of the page is still evaluated.
        return EVAL_PAGE;
    }
}
