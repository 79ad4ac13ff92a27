package org.galteza.graph2.tag;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The superclass of the graph tags. Each tag is one element of the graph's XML: its
 * attributes, the elements of the tags nested inside it and its text are written, when
 * the end tag is reached, into the XML of the enclosing Tag.
 */
@SuppressWarnings("serial")
public class Tag extends BodyTagSupport {
    private final String element;
    private final Map attributes = new LinkedHashMap();
    private final StringBuffer children = new StringBuffer();

    /**
     * New Tag writing an element with the given name
     */
    public Tag(String element) {
        this.element = element;
    }

    /**
     * Set the value of an attribute of the element; a null value removes it.
     */
    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * Set the value of an attribute of the element to an integer
     */
    public void setIntAttribute(String name, int value) {
        setAttribute(name, Integer.toString(value));
    }

    /**
     * The thickness of the lines drawn
     */
    public void setLinethickness(String linethickness) {
        setAttribute("linethickness", linethickness);
    }

    /** Called when the start tag is reached. The nested tags are collected afresh. */
    public int doStartTag() throws JspException {
        // The container may reuse a tag instance. Without this reset, the previous use's nested
        // elements and body would appear again. Attributes are left alone because their setters
        // run before doStartTag.
        children.setLength(0);
        bodyContent = null;
        // Buffering captures the body into bodyContent so getXML can add its text.
        return EVAL_BODY_BUFFERED;
    }

    /** Called when the end tag is reached. Adds this element to the enclosing Tag. */
    public int doEndTag() throws JspException {
        // Finds the nearest enclosing Tag of any subclass. A top-level Tag has none, and its XML
        // is not appended anywhere here.
        Tag parent = (Tag)findAncestorWithClass(this, Tag.class);
        if (parent != null) {
            parent.children.append(getXML());
        }
        return EVAL_PAGE;
    }

    /**
     * Return the XML of this element: its attributes, the elements of the nested
     * tags and the text of its body.
     */
    String getXML() {
        StringBuffer sb = new StringBuffer();
        sb.append('<').append(element);
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            // Only values are escaped, and attributes come out in the order first set.
            sb.append(' ').append(e.getKey()).append("=\"").append(escape((String)e.getValue())).append('"');
        }
        // Nested elements always precede the body text, whatever their order on the page.
        sb.append('>').append(children);
        if (bodyContent != null) {
            sb.append(escape(bodyContent.getString().trim()));
        }
        sb.append("</").append(element).append('>');
        return sb.toString();
    }

    /**
     * Quotes are escaped because values are written between double quotes. For example, a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Releases the attributes, when the container discards this tag */
    public void release() {
        super.release();
        attributes.clear();
        children.setLength(0);
    }
}
