/*
 * Serves three request actions, each rendering a graph described by an XML document. process
 * parses the document into an EmbeddedXMLGraph, then asks the context for an embedder factory for
 * the format the graph requests and creates an embedder from it. For one action only the image
 * bytes are sent, as the response body with an exact length and the embedder's MIME type. For the
 * other two, page markup is written straight to the response while the image bytes are stored in
 * the context under a fresh page id.
 */
package org.galteza.graph2.tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class RawRequestHandler implements RequestHandler {
    /**
     * Text table built once at class load; process and matches compare the action against entries
     * 0, 3 and 4.
     */
    private static final String[] strings;

    static {
        strings = new String[]{RawRequestHandler.decodeString(RawRequestHandler.decodeChars("")), RawRequestHandler.decodeString(RawRequestHandler.decodeChars("")), RawRequestHandler.decodeString(RawRequestHandler.decodeChars("")), RawRequestHandler.decodeString(RawRequestHandler.decodeChars("")), RawRequestHandler.decodeString(RawRequestHandler.decodeChars("")), RawRequestHandler.decodeString(RawRequestHandler.decodeChars(""))};
    }

    @Override
    public boolean matches(String action) {
        // Accepts exactly three actions; an action added here but not in process would fall into
        // its else branch with no content type set.
        return RawRequestHandler.strings[3].equals(action) || RawRequestHandler.strings[4].equals(action) || RawRequestHandler.strings[0].equals(action);
    }

    @Override
    public void process(String action, String uri, GraphContext context, InputSource doc, HttpServletRequest request, HttpServletResponse response) throws IOException, SAXException {
        String imageId = RawRequestHandler.strings[2];
        EmbeddedXMLGraph graph = new EmbeddedXMLGraph();
        graph.parse(doc);
        // The format is read only after parse, so parse must come first; the same format picks the
        // factory and the embedder.
        Embedder embedder = context.getEmbedderFactory(graph.getRequestedFormat()).newEmbedder(graph.getRequestedFormat());
        if (action.equals(RawRequestHandler.strings[0])) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Only the image bytes are returned here, so the page markup goes to a throwaway
            // StringWriter and no path prefix is needed.
            graph.doEmbed(embedder, imageId, "", null, null, new StringWriter(), os);
            os.close();
            response.setContentType(embedder.getMIMEType());
            // Buffering the whole image first is what lets Content-Length equal the exact byte
            // count before any body bytes are written.
            response.setContentLength(os.size());
            os.writeTo(response.getOutputStream());
        } else {
            // The content type is set before response.getWriter() below, because the writer's
            // charset cannot change once the writer has been obtained.
            if (action.equals(RawRequestHandler.strings[3])) {
                response.setContentType(RawRequestHandler.strings[5]);
            } else if (action.equals(RawRequestHandler.strings[4])) {
                response.setContentType(RawRequestHandler.strings[1]);
            }
            // Each call takes a new page id; image paths in the markup start with the request URI
            // plus that id, which is also the key the image is stored under.
            String pageId = context.nextPageId();
            String imagePathPrefix = uri + pageId + "";
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            graph.doEmbed(embedder, imageId, imagePathPrefix, null, null, response.getWriter(), os);
            os.close();
            // The image is stored only after doEmbed has finished, keyed by page id and embedder
            // id, together with its MIME type.
            context.putFile(pageId, embedder.getId(), os.toByteArray(), embedder.getMIMEType());
        }
    }

    /**
     * XORs a one-character input with 11 before decodeString applies its own key; empty or longer
     * inputs pass through unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-value repeating key
    private static String decodeString(char[] encodedChars) {
        char[] chrs = encodedChars;
        int l = chrs.length;
        int i = 0;
        while (l > i) {
            // The key cycles by position: index 0 uses 120, 1 uses 95, 2 uses 96, 3 uses 113 and 4
            // uses 11, so index 7 (7 % 5 = 2) uses 96.
            chrs[i] = (char) (chrs[i] ^ (char) switch (i % 5) {
                case 0 -> 120;
                case 1 -> 95;
                case 2 -> 96;
                case 3 -> 113;
                default -> 11;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
