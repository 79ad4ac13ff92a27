/*
 * Runs one axes graph through PDF embedding from start to finish. The embed attribute picks the
 * format and GraphContext supplies the embedder. doEmbed writes the object tag to one writer and
 * the PDF bytes to a stream, and those bytes pass through the context before PDFBox reads them
 * back.
 */
package org.galteza.graph2.tag;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.xml.sax.InputSource;

public class EmbeddedXMLGraphTest {
    /** The XML is embedded as the graph tag does it: an object tag, and a PDF stored with a link over the series. */
    @Test
    public void embedsPDF() throws Exception {
        EmbeddedXMLGraph g = new EmbeddedXMLGraph();
        g.parse(new InputSource(new StringReader("<axesgraph width=\"200\" height=\"150\" embed=\"pdf\">"
            + "<lineseries name=\"s\" href=\"http://example.com/s\"><data x=\"1\" y=\"1\"/><data x=\"2\" y=\"3\"/></lineseries></axesgraph>")));
        GraphContext ctx = new GraphContext(null);
        // The factory and the embedder are both picked by the format string taken from
        // embed="pdf".
        Embedder e = ctx.getEmbedderFactory(g.getRequestedFormat()).newEmbedder(g.getRequestedFormat());
        StringWriter page = new StringWriter();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The prefix and the id are joined into the object's data attribute, so "img" and "g1"
        // give "imgg1" in the expected tag.
        g.doEmbed(e, "g1", "img", null, null, page, os);
        // The file is stored under page "p1" and the embedder's id, but read back with "g1", so
        // that id must equal the one passed to doEmbed.
        ctx.putFile("p1", e.getId(), os.toByteArray(), e.getMIMEType());
        assertEquals("<object data=\"imgg1\" type=\"application/pdf\" width=\"200\" height=\"150\"></object>\n", page.toString());
        assertEquals("application/pdf", ctx.getFileType("p1", "g1"));
        try (PDDocument doc = Loader.loadPDF(ctx.getFile("p1", "g1"))) {
            List<PDAnnotation> links = doc.getPage(0).getAnnotations();
            assertEquals(1, links.size());
            PDAnnotationLink link = (PDAnnotationLink)links.get(0);
            assertEquals("http://example.com/s", ((PDActionURI)link.getAction()).getURI());
            PDRectangle r = link.getRectangle();
            // The link must cover more than 50 by 30 and stay inside the 200 by 150 page.
            assertTrue(r.getWidth() > 50 && r.getHeight() > 30 && r.getUpperRightX() <= 200 && r.getUpperRightY() <= 150);
        }
    }
}
