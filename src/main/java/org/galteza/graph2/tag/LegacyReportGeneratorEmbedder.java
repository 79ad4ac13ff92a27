/*
 * Renders the graph onto a PDF canvas of the embedder's width and height and writes the PDF to the
 * image stream. It then writes an HTML div that points at that PDF through a background-pdf
 * attribute. Page resources are read as font-name keys mapped to URLs, and each one is loaded as
 * an OpenTypeFont before drawing.
 */
package org.galteza.graph2.tag;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.galteza.graph2.PDFOutput;
import org.galteza.pdf2.OpenTypeFont;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;

/* package */ class LegacyReportGeneratorEmbedder extends Embedder {
    @Override
    public String getMIMEType() {
        return "application/pdf";
    }
    
    @Override
    public void convert() throws IOException {
        // The PDF is built before any HTML is written, so a font that fails to load throws before
        // markup reaches the page writer.
        createPDF().render(getImageOutputStream());
        createHTML(getPageWriter());
    }

    protected void createHTML(Writer writer) throws IOException {
        writer.write("<div width=\""+getWidth()+"\" height=\""+getHeight()+"\" background-pdf=\""+getImagePath()+"\" />\n");
    }


    protected PDF createPDF() {
        PDFCanvas canvas = new org.galteza.pdf2.PDFCanvas(getWidth(), getHeight());
        PDFOutput output = new PDFOutput(canvas);
        Map pageResources = getPageResources();
        if (pageResources != null) {
            for (Iterator i=pageResources.entrySet().iterator();i.hasNext();) {
                Map.Entry pageResource = (Map.Entry)i.next();
                String fontName = (String)pageResource.getKey();
                URL url = (URL)pageResource.getValue();
                try {
                    output.setFont(fontName, new OpenTypeFont(url.openStream(), 2));
                } catch (IOException e) {
                    // An unreadable font stream is rethrown unchecked, with its URL in the
                    // message. The initCause call is guarded so a failure to attach the cause
                    // cannot replace this error.
                    IllegalStateException e2 = new IllegalStateException("Cannot parse font from \""+url+"\"");
                    try {
                        e2.initCause(e);
                    } catch (Throwable t) {
                    }
                    throw e2;
                }
            }
        }
        PDF pdf = new PDF();
        PDFPage page = pdf.newPage(getWidth(), getHeight());
        getGraph().draw(output);
        page.drawCanvas(canvas, 0,0,getWidth(),getHeight());
        return pdf;
    }
}
