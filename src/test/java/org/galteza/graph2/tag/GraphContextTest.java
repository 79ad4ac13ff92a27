/*
 * Checks that GraphContext is shared through a servlet-context attribute, that factories are
 * picked by exact format name, and that destroy lets the next call build a new context.
 */
package org.galteza.graph2.tag;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Test;

public class GraphContextTest {
    @Test
    public void factories() {
        Map attributes = new HashMap();
        // The proxy maps getAttribute and setAttribute onto the map, and every other method call
        // removes the key given as its first argument.
        ServletContext sc = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
            (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                : m.getName().equals("setAttribute") ? attributes.put(a[0], a[1]) : attributes.remove(a[0]));
        GraphContext ctx = GraphContext.getGraphContext(sc, null);
        assertSame(ctx, GraphContext.getGraphContext(sc, null));
        assertTrue(ctx.getEmbedderFactory("pdf") instanceof PDFEmbedderFactory);
        assertTrue(ctx.getEmbedderFactory("rg1pdf") instanceof LegacyReportGeneratorEmbedderFactory);
        try {
            // Format names are matched by case, so "PDF" is refused while "pdf" is accepted.
            ctx.getEmbedderFactory("PDF");
            fail();
        } catch (IllegalArgumentException e) {
        }
        ctx.destroy();
        // Once destroyed, the same servlet context yields a different GraphContext.
        assertNotSame(ctx, GraphContext.getGraphContext(sc, null));
    }
}
