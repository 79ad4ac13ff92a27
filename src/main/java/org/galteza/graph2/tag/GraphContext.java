package org.galteza.graph2.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The state shared by the graph tags and the {@link GraphServlet} of one web application:
 * the RequestHandlers, the EmbedderFactories, and the image data waiting to be sent.
 * There is one GraphContext for each ServletContext, kept as an attribute of it.
 */
public class GraphContext {
    /**
     * The class name serves as the ServletContext attribute name, so it stays distinct from other
     * attributes.
     */
    private static final String KEY = GraphContext.class.getName();

    /**
     * How long the image data is kept after it is stored, in milliseconds
     */
    private static final long LIFETIME = 10*60*1000;

    private final ServletContext servletContext;
    private final List handlers = new ArrayList();
    private final List factories = new ArrayList();
    // Stored files in the order stored, keyed by [pageId, name]; each value is {time, bytes, type}
    private final Map files = new LinkedHashMap();
    /**
     * The cache is handed out by getFontCache without this object's lock, so the map does its own
     * locking.
     */
    private final Map fontCache = Collections.synchronizedMap(new HashMap());
    // Seeded with the time, so IDs from an earlier run of the application are not given again
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    GraphContext(ServletContext servletContext) {
        this.servletContext = servletContext;
        handlers.add(new RawRequestHandler());
        factories.add(new PNGEmbedderFactory());
        factories.add(new SVGEmbedderFactory());
        factories.add(new PDFEmbedderFactory());
        factories.add(new FlashEmbedderFactory());
        factories.add(new ReportGeneratorEmbedderFactory());
        factories.add(new LegacyReportGeneratorEmbedderFactory());
    }

    /**
     * Return the GraphContext of the web application, creating it on the first call.
     */
    public static synchronized GraphContext getGraphContext(ServletContext sc, HttpServletRequest request) {
        GraphContext context = (GraphContext)sc.getAttribute(KEY);
        if (context == null) {
            context = new GraphContext(sc);
            sc.setAttribute(KEY, context);
        }
        return context;
    }

    /**
     * Return the RequestHandler for the given action, or null if there is none.
     */
    public RequestHandler getRequestHandler(String action) {
        // Handlers are tried in the order added, and the first match wins.
        for (Iterator i = handlers.iterator(); i.hasNext();) {
            RequestHandler handler = (RequestHandler)i.next();
            if (handler.matches(action)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Return the EmbedderFactory for the given format.
     * @throws IllegalArgumentException if no factory embeds that format
     */
    public EmbedderFactory getEmbedderFactory(String format) {
        // The first factory that matches wins, so the order in the constructor sets precedence.
        for (Iterator i = factories.iterator(); i.hasNext();) {
            EmbedderFactory factory = (EmbedderFactory)i.next();
            if (factory.matches(format)) {
                return factory;
            }
        }
        throw new IllegalArgumentException("Unsupported format \"" + format + "\"");
    }

    /**
     * Return a new ID for a page, under which its image data is stored.
     */
    public String nextPageId() {
        // Base 36 keeps the ID short. For example, 1000000 becomes "lfls". AtomicLong gives
        // concurrent callers distinct IDs without taking the lock.
        return Long.toString(nextId.getAndIncrement(), 36);
    }

    /**
     * Store image data to be sent by the GraphServlet. Data stored longer ago than
     * the lifetime is dropped.
     */
    public synchronized void putFile(String pageId, String name, byte[] data, String mimeType) {
        long now = System.currentTimeMillis();
        for (Iterator i = files.values().iterator(); i.hasNext();) {
            // Entries are iterated in the order stored, so the first one still within the lifetime
            // ends the sweep. For example, with LIFETIME 600000 and now 1000000, an entry at
            // 300000 is removed and one at 400000 stops the loop.
            if (((Long)((Object[])i.next())[0]).longValue() >= now - LIFETIME) {
                break;
            }
            i.remove();
        }
        // A List key compares by contents, where a String[] would compare by identity. Storing the
        // same page and name again replaces the data.
        files.put(Arrays.asList(new String[] { pageId, name }), new Object[] { Long.valueOf(now), data, mimeType });
    }

    /**
     * Return the image data stored under the page ID and name, or null.
     */
    public synchronized byte[] getFile(String pageId, String name) {
        Object[] file = (Object[])files.get(Arrays.asList(new String[] { pageId, name }));
        // The stored array itself is returned, so a caller that changes it changes what is sent.
        return file == null ? null : (byte[])file[1];
    }

    /**
     * Return the MIME type of the image data stored under the page ID and name, or null.
     */
    public synchronized String getFileType(String pageId, String name) {
        Object[] file = (Object[])files.get(Arrays.asList(new String[] { pageId, name }));
        return file == null ? null : (String)file[2];
    }

    /**
     * The fonts loaded for the Embedders, keyed by URL
     */
    Map getFontCache() {
        return fontCache;
    }

    /**
     * Drop the stored data and remove this GraphContext from the web application.
     */
    public synchronized void destroy() {
        files.clear();
        fontCache.clear();
        // After this, the next getGraphContext call creates a fresh context with a new ID seed.
        servletContext.removeAttribute(KEY);
    }
}
