package org.galteza.graph2.tag;

import java.awt.Shape;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galteza.graph2.Graph;
import org.galteza.graph2.PDFOutput;
import org.galteza.graph2.XMLGraph;
import org.galteza.graph2.XMLGraphResourceProvider;
import org.galteza.pdf2.AnnotationLink;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFAction;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFFont;
import org.galteza.pdf2.PDFPage;

/**
 * <p>
 * Embedder for creating simple PDF files from Graphs.
 * </p>
 * <p>
 * This allows a Graph to be converted to a PDF file with an accompanying
 * HTML &lt;object&gt; tag. No page content is added, the only information stored
 * is the rendering of the graph, and the links.
 * </p>
 * <blockquote><pre>
 * &lt;graph embed="pdf"&gt;
 * ...
 * &lt;/graph&gt;
 * </pre></blockquote>
 * <p>
 * The &lt;graph&gt; tag must still have a <code>width</code> and <code>height</code> attribute.
 * The <code>href</code> and <code>alt</code> attributes of the actions will still be honoured
 * to produce links in the resulting PDF.
 * </p>
 */
public class PDFEmbedder extends Embedder {
    /**
     * Maps font name to PDFFont. Only names also returned by getFonts() are applied in convert.
     */
    private Map pdfFonts;
    private Map areas;
    private PDFCanvas canvas;

    /**
     * New PDFEmbedder instance.
     */
    public PDFEmbedder() {
        pdfFonts = new HashMap();
    }

    /**
     * Returns the default resource provider for <code>"pdf"</code>
     */
    public XMLGraphResourceProvider getResourceProvider() {
        return XMLGraph.getDefaultResourceProvider("pdf");
    }

    /**
     * Returns <code>"application/pdf"</code>
     */
    public String getMIMEType() {
        return "application/pdf";
    }

    /**
     * Set the {@link PDFFont} for a particular font name - this is
     * consulted for the fonts listed in the {@link #getFonts()} set.
     */
    public void setPDFFont(String name, PDFFont font) {
        pdfFonts.put(name, font);
    }

    /**
     * Return the {@link PDFFont} for a particular font name
     */
    public PDFFont getPDFFont(String name) {
        return (PDFFont)pdfFonts.get(name);
    }

    public void convert() throws IOException {
        // The canvas and areas are set only here. getPDF reads both, so it requires convert to
        // have run first, and getCanvas returns null until then.
        canvas = new PDFCanvas(getWidth(), getHeight());
        PDFOutput pdfout = new PDFOutput(canvas);
        // The areas must be stored so getPDF can place a link over each action's shape.
        pdfout.storeAreas(true);
        Graph g = getGraph();
        for (Iterator i=getFonts().iterator();i.hasNext();) {
            String fn = (String)i.next();
            PDFFont pf = getPDFFont(fn);
            // A font name with no registered PDFFont is left to PDFOutput.
            if (pf!=null) {
                pdfout.setFont(fn, pf);
            }
        }
        g.draw(pdfout);
        String foreignxml = getForeignXML();
        if (foreignxml!=null) {
            canvas.setMetaData(foreignxml);
        }
        areas = pdfout.getAreas();

        // Either output is optional. A null stream skips the PDF and a null writer skips the
        // object tag.
        if (getImageOutputStream()!=null) {
            getPDF().render(getImageOutputStream());
        }
        if (getPageWriter()!=null) {
            Writer w = getPageWriter();
            w.write("<object data=\"");
            w.write(getImagePath());
            w.write("\" type=\"");
            w.write(getMIMEType());
            w.write("\" width=\"");
            w.write(Integer.toString(getWidth()));
            w.write("\" height=\"");
            w.write(Integer.toString(getHeight()));
            w.write("\"></object>");
            w.write("\n");
        }
    }
    
    public PDFCanvas getCanvas() {
        return canvas;
    }

    public PDF getPDF() {
        PDF pdf = new PDF();
        // The page size is given as a "WxH" string, for example "400x300" for a 400 by 300 canvas.
        PDFPage page = pdf.newPage(canvas.getWidth()+"x"+canvas.getHeight());
        page.drawCanvas(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
        for (Iterator i=getActionKeys().iterator();i.hasNext();) {
            String act = (String)i.next();
            String href = getAction(act, "href");
            // Actions without an href produce no link. Their alt text becomes the link contents.
            if (href!=null) {
                AnnotationLink link = new AnnotationLink();
                link.setContents(getAction(act,"alt"));
                link.setAction(parseHREF(href));
                link.setCorners((Shape)areas.get(act));
                page.getAnnotations().add(link);
            }
        }
        return pdf;
    }
    
    /**
     * Subclasses may override this to map an href to another kind of action. By default it opens
     * the URL.
     */
    public PDFAction parseHREF(String href) {
        return PDFAction.goToURL(href);
    }
}
