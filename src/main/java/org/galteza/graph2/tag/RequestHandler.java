/*
 * Contract for an action handler: callers ask matches with the action name, and only on true pass
 * the URI, context, XML document and servlet objects to process.
 */
package org.galteza.graph2.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public interface RequestHandler {
    public boolean matches(String action);

    public void process(String action, String uri, GraphContext ctx, InputSource doc, HttpServletRequest request, HttpServletResponse response) throws IOException, SAXException;
}
