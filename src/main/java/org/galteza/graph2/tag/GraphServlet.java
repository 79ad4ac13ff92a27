/*
 * Serves graph requests over HTTP. GET is routed through POST into process. process first checks
 * the request headers against configured regular expressions, then builds one shared GraphContext
 * on first use. After that it either streams a stored file or passes an XML input source to a
 * RequestHandler chosen by the path. A path starting with entry 9 selects file delivery.
 * Otherwise, a path ending with entry 11 reads XML from a request parameter, and any other path
 * reads the request body.
 */
package org.galteza.graph2.tag;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galteza.graph2.Graph;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <tt>GraphServlet</tt> provides servlet access to this API 
 * 
 */
public class GraphServlet extends HttpServlet {

	/**
	 * Constant strings used by index throughout the class, each built once at class load by
	 * toXorChars then decodeString. Their roles follow from their uses below; for example, entry 0
	 * names the XML request parameter and entry 4 the license key init parameter.
	 */
	private static final String[] encodedStrings 
	  = { decodeString(toXorChars("")),
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars(""))
		 };
    /**
     * Shared by all requests. It is null until initGraphContext runs, and null again after
     * destroy.
     */
    private GraphContext graphContext;

    public void init() throws ServletException {
        // The license key is applied only when the context init parameter is present; otherwise
        // Graph is left untouched.
        String licensekey = getServletContext().getInitParameter(encodedStrings[4]);
        if (licensekey != null)
        	Graph.setLicenseKey(licensekey);
    }

    public void destroy() {
        // The context is created lazily on the first request, so it may not exist yet
        if (graphContext != null)
            graphContext.destroy();
        graphContext = null;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {

        // A GET takes the same path as a POST, so it also reads XML from the parameter named by
        // entry 0.
        doPost(req, resp);
    }

    /**
     * Synchronized, so concurrent first requests to this servlet create a single context. The
     * request only matters for that first creation.
     */
    private synchronized void initGraphContext(HttpServletRequest req) {

        if (null == graphContext)
            graphContext = GraphContext.getGraphContext(getServletContext(), req);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        String xml = req.getParameter(encodedStrings[0]);

        process(req, res, xml);
    }

    /**
     * Process a request.
     *
     * @param req  The servlet request. Could be from GET POST or File Get
     * @param res  The response servlet
     * @param xml  The xml from the request parameter
     *
     * @throws ServletException
     * @throws IOException
     */
    protected void process(HttpServletRequest req, HttpServletResponse res,
                           String xml)
        throws ServletException, IOException {

        // Authentication runs before the context is created, so a rejected request never triggers
        // its creation.
        if (!authenticate(req))
            throw new ServletException(encodedStrings[10]);
        initGraphContext(req);
        // Every request that passes authentication reports Graph.VERSION in the header named by
        // entry 12, file responses included.
        res.setHeader(encodedStrings[12], Graph.VERSION);

        try {
	        // Missing path info is treated as "/", which leaves an empty target after the leading
	        // character is removed below.
	        String target = req.getPathInfo() == null ? "/" : req.getPathInfo();

	        if (target.startsWith(encodedStrings[9])) {
	            StringTokenizer st = new StringTokenizer(target, "");
	            st.nextToken(); // skip the leading token
	            String filename = st.nextToken();
	            // An empty subdirectory is passed on when the path has no further token.
	            String subdir = "";
	            if (st.hasMoreTokens())
	            	subdir = st.nextToken();
	            writeFile(filename, subdir, req, res);
	        } else {
	            InputSource is;

	            if (target.endsWith(encodedStrings[11])) {
	                // Five characters are cut from the end before the handler lookup. In this
	                // branch a null XML parameter fails the request with the message at entry 8.
	                target = target.substring(0, target.length() - 5);
	                if (xml == null)
	                    throw new ServletException(encodedStrings[8]);
	                is = new InputSource(new StringReader(xml));
	            } else
	                is = new InputSource(req.getReader());

	            // The full request URL becomes the SAX system id, which the parser uses as the
	            // base for resolving relative references.
	            is.setSystemId(req.getRequestURL().toString());

	            // Drops the leading slash, so "/render" becomes the handler key "render".
	            target = target.substring(1);

	            RequestHandler rh = graphContext.getRequestHandler(target);

	            // An unknown target fails with the message at entry 13 followed by the target.
	            if (rh == null)
	                throw new ServletException(encodedStrings[13] + target + "");
	            // The handler receives the absolute servlet URL, since html is false.
	            rh.process(target, 
	                       getServletPath(getServletContext(), req, false), 
	                       graphContext, is, req, res);
	        }
        } catch (SAXException se) {
			// SAX errors are wrapped, so callers only see ServletException or IOException.
			throw new ServletException(se);
		}
    }

    /**
     * Checks up to ten init parameters, named entry 5 plus a digit from 0 to 9, and skips missing
     * or empty ones. Each pattern is compiled case-insensitively and must fully match at least one
     * header, rendered as its name, entry 6, then all its values joined by entry 7. If patterns
     * are set at digits 0 and 3, both must match; with none configured, every request passes.
     */
    protected boolean authenticate(HttpServletRequest req) {

        for (int i = 0; i < 10; i++) {
            String regex = getInitParameter(encodedStrings[5] + i);

            if (regex != null && regex.length() > 0) {
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                boolean match = false;
                Enumeration headers = req.getHeaderNames();

                while (!match && headers.hasMoreElements()) {
                    // The buffer is rebuilt for each header, so text from different headers is
                    // never combined; the loop stops at the first match.
                    StringBuffer vals = new StringBuffer();
                    String s = (String)headers.nextElement();
                    vals.append(s);
                    vals.append(encodedStrings[6]);

                    Enumeration vnum = req.getHeaders(s);

                    while (vnum.hasMoreElements()) {
                        vals.append(vnum.nextElement());
                        if (vnum.hasMoreElements())
                            vals.append(encodedStrings[7]);
                    }
                    match = pattern.matcher(vals).matches();
                }

                if (!match)
                    return false;
            }
        }
        return true;
    }

    /**
     * Write a file to a response.
     *
     * @param filename  the basename of the file to write out.
     * @param dirname   subdirectory filter
     * @param req       the servlet request
     * @param res       the servlet response
     *
     * @throws ServletException
     * @throws IOException
     */
    private void writeFile(String filename, String dirname,
                           HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException  {

        byte[] bytes = graphContext.getFile(filename, dirname);
        String ct = graphContext.getFileType(filename, dirname);

        // A missing file gets 304 when the header named by entry 17 is present. Otherwise it gets
        // 404 with a message built from entries 14 to 16 around dirname and filename.
        if (bytes == null) {
            if (req.getHeader(encodedStrings[17]) != null)
                res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            else
                res.sendError(HttpServletResponse.SC_NOT_FOUND, 
                              encodedStrings[14] + dirname + encodedStrings[15] + filename + encodedStrings[16]);
        } else {
            res.setContentType(ct);
            // The content length is set from the byte array before the body is written.
            res.setContentLength(bytes.length);
            res.getOutputStream().write(bytes);
        }
    }

    public static String getServletPath(ServletContext sc, 
                                        HttpServletRequest req, boolean html) {
        // Uses the init parameter named by entry 1, falling back to entry 3, and prefixes it with
        // the context path. When html is false, scheme, entry 2, server name and port are
        // prepended to form an absolute URL.
        String r = sc.getInitParameter(encodedStrings[1]);
        if (r == null)
            r = encodedStrings[3];
        r = req.getContextPath() + r + 
			  (html ? "" : "") + 
			  "" + "";
        if (!html)
            r = req.getScheme() + encodedStrings[2] + req.getServerName() +
                "" + req.getServerPort() + r;
        return (r);
    }
    
    // ================ Utility methods for decoding strings in the class ============================
    
    private static char[] toXorChars(String str) {
    	// Returns the string's own char array. Only a one-character string is altered, by an XOR
    	// with 0x72; an empty string yields an empty array.
    	char[] ch = str.toCharArray();
    	if(ch.length == 1) {
    		// Single-character strings get an extra XOR.
    		ch[0] ^= 0x72;
    	}
    	return ch;   	
    }
    private static String decodeString(char[] src) {
    	int len = src.length;
    	char[] ch= src; 
    	// Each character is XORed in place with a key character chosen by i % 5, so index 7 uses
    	// the case 2 key. Applying the same pass twice restores the input.
    	for(int i = 0; i < len; ++i ) {		
    		switch(i % 5) {
			case 0: ch[i] ^= ':'; break;
			case 1: ch[i] ^= 'c'; break;
			case 2: ch[i] ^= 'l'; break;
			case 3: ch[i] ^= 'k'; break;
			default: ch[i] ^= 'r';
    		}
    	}
    	// Interned, so equal decoded strings share one instance.
    	return new String(ch).intern();
    }    
	// ===============================================================================================

}
