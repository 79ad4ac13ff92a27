package org.galteza.graph2.tag;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that registers the URL of a TrueType font under a name, so the
 * font can be used when graphs on the page are drawn. The src is resolved
 * relative to the URL of the current request.
 */
public class FontTag extends TagSupport {
    private String name,src;

    /** The name the font is registered under */
    public void setName(String name) { this.name = name; }

    /**
     * Specifies the URL of the truetype font to embed
     */
    public void setSrc(String src) {
        this.src = src;
    }
     
    /** Called when the start tag is reached. Registers the font in the page context. */
    public int doStartTag() throws JspException {
        try {
            URL base = new URL(((HttpServletRequest)pageContext.getRequest()).getRequestURL().toString());
            URL embed = new URL(base,src);
            Map map = (Map)pageContext.getAttribute(attributeKey);
            if (map == null) {
                map = new HashMap();
                pageContext.setAttribute(attributeKey,map);
            }
            map.put(name,embed);
        } catch (IOException e) {
            throw new JspException(e);
        }
        return SKIP_BODY;
    }

    /** Called when the end tag is reached. Continues evaluating the page. */
    public int doEndTag() {
        return EVAL_PAGE;
    }
    
    final static String attributeKey = decodeString(decodeChars(""));

    private static char[] decodeChars(String a){char[] b=a.toCharArray();if(b.length==1){b[0]^=118;};return b;}private static String decodeString(char[] a){for(int i=0,j=(a==null?0:a.length); i < j; i++)a[i]^=(i%5==0?89:(i%5==1?72:(i%5==2?46:(i%5==3?80:118))));return new String(a).intern();}
}
