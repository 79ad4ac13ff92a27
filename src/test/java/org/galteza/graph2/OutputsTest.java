/*
 * Renders CoreTest's line graph through the SVG, PDF, Flash and PNG outputs and checks what each
 * writer produced: page or frame size, the two series colours and the label text. PDF drawing goes
 * onto a PDFCanvas, which document() places on a one-page PDF and reloads with PDFBox. Flash
 * output is decoded by movie() into its tag list. lineThenText feeds one stroke and one glyph run
 * to both the Flash and PDF writers to check they keep that order. contentFillRules runs a raw
 * content path through the PNG and PDF outputs under both fill operators.
 */
package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.util.AffineTransform3D;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.flagstone.transform.shape.DefineShape3;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;

/**
 * The same two-series line graph drawn to each output format, read back with a parser of that format.
 */
public class OutputsTest {

    @Test
    public void svg() throws Exception {
        SVGOutput out = new SVGOutput(400, 300, Color.white);
        CoreTest.lineGraph().draw(out);
        StringWriter w = new StringWriter();
        out.writeSVG(w, true);
        // Parsing with DOM also fails the test if the writer produced malformed XML.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(w.toString())));
        assertEquals("400", doc.getDocumentElement().getAttribute("width"));
        assertEquals("300", doc.getDocumentElement().getAttribute("height"));
        // A set is used because only presence matters; duplicates and order are ignored, and the
        // set's contents are printed if the check fails.
        Set<String> texts = new HashSet<String>();
        NodeList nl = doc.getElementsByTagName("text");
        for (int i=0;i<nl.getLength();i++) texts.add(nl.item(i).getTextContent());
        assertTrue(texts.toString(), texts.contains("Value") && texts.contains("9") && texts.contains("80"));
        // This checks the raw text, so it only passes if the colours are written as lowercase hex.
        assertTrue(w.toString().contains("#ff0000") && w.toString().contains("#0000ff"));
    }

    @Test
    public void pdf() throws Exception {
        PDFCanvas canvas = new PDFCanvas(400, 300);
        CoreTest.lineGraph().draw(new PDFOutput(canvas));
        // Try-with-resources closes the loaded PDDocument even when an assertion fails.
        try (PDDocument doc = document(canvas)) {
            assertEquals(400, doc.getPage(0).getMediaBox().getWidth(), 0.01);
            assertEquals(300, doc.getPage(0).getMediaBox().getHeight(), 0.01);
            // PDFBox renders at 72 dpi by default, so one pixel per point gives a 400 by 300
            // image.
            BufferedImage page0 = new PDFRenderer(doc).renderImage(0);
            // Pictures.count matches a pixel when its three channel differences sum to under 40,
            // so antialiased edges of the lines mostly don't count.
            assertTrue(Pictures.count(page0, Color.red) > 100 && Pictures.count(page0, Color.blue) > 100);
            // Extracting the labels as text shows they were written as text operators and not only
            // as outlines.
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("80") && text.contains("9"));
        }
    }

    @Test
    public void swf() throws Exception {
        FlashOutput out = new FlashOutput(400, 300, Color.white);
        CoreTest.lineGraph().draw(out);
        Movie movie = movie(out);
        int shapes = 0;
        MovieHeader header = null;
        // Only the last MovieHeader is kept, and every DefineShape3 is counted.
        for (MovieTag tag : movie.getObjects()) {
            if (tag instanceof MovieHeader) header = (MovieHeader)tag;
            if (tag instanceof DefineShape3) shapes++;
        }
        // SWF frame sizes are in twips, 20 per pixel, so 400 pixels is 8000.
        assertEquals(400 * 20, header.getFrameSize().getWidth());
        assertEquals(300 * 20, header.getFrameSize().getHeight());
        // the wall, two lines, the axes and the glyphs of the labels
        assertTrue(shapes > 20);
    }

    // The movie the output writes, read back
    private static Movie movie(FlashOutput out) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.writeFlash(bytes);
        Movie movie = new Movie();
        // Decoding the written bytes checks the stream is readable, not just that writing didn't
        // throw.
        movie.decodeFromStream(new ByteArrayInputStream(bytes.toByteArray()));
        return movie;
    }

    // A document of one page, the size of the canvas, with the canvas drawn over it
    private static PDDocument document(PDFCanvas canvas) throws Exception {
        PDF pdf = new PDF();
        // The page and the drawn area both match the canvas size, so canvas and page co-ordinates
        // coincide.
        pdf.newPage(canvas.getWidth(), canvas.getHeight()).drawCanvas(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pdf.render(bytes);
        return Loader.loadPDF(bytes.toByteArray());
    }

    // A line, then text over it
    private static void lineThenText(Output out) {
        out.setPaint(Color.black);
        out.addSegment("l", new Point3D(0, 50), new Point3D(100, 50));
        out.drawText("A", "Default", new Point3D(40, 45), new double[] { 1, 0, 0, 1 }, new TextStyle("Default", 20, Color.black));
        out.flush();
    }

    @Test
    public void swfTextOverLine() throws Exception {
        FlashOutput out = new FlashOutput(100, 100, null);
        lineThenText(out);
        Movie movie = movie(out);
        List<Boolean> lined = new ArrayList<Boolean>();
        for (MovieTag tag : movie.getObjects()) {
            // Each shape records whether it has line styles; the stroked segment has one, the
            // filled glyph of "A" has none, so [true, false] means the line came first and the
            // text over it.
            if (tag instanceof DefineShape3) lined.add(!((DefineShape3)tag).getLineStyles().isEmpty());
        }
        assertEquals("[true, false]", lined.toString());
    }

    @Test
    public void pdfTextOverLine() throws Exception {
        PDFCanvas canvas = new PDFCanvas(100, 100);
        lineThenText(new PDFOutput(canvas));
        try (PDDocument doc = document(canvas)) {
            PDResources res = doc.getPage(0).getResources();
            String ops = "";
            // The first XObject on the page is the form that drawCanvas placed; its content stream
            // is split into tokens and only the operator names are kept.
            for (Object o : new PDFStreamParser((PDFormXObject)res.getXObject(res.getXObjectNames().iterator().next())).parse()) {
                if (o instanceof Operator) ops += ((Operator)o).getName() + " ";
            }
            // S (stroke) must appear before Tj (show text); the \b keeps, for example, the CS
            // operator from matching as S.
            assertTrue(ops, ops.matches(".*\\bS .*\\bTj .*"));
        }
    }

    // A square with a square hole, both drawn the same way round, painted with the operator
    private static void squareWithHole(Output out, String op) {
        // A ray from (50, 50) crosses both squares in the same direction, giving a winding number
        // of 2: nonzero fills it, while even-odd counts two crossings and leaves it empty.
        out.drawContent("c", "10 10 m 90 10 l 90 90 l 10 90 l h 30 30 m 70 30 l 70 70 l 30 70 l h " + op,
            new Point3D(0, 0), new AffineTransform3D(), 0, Color.red, Color.red);
    }

    @Test
    public void contentFillRules() throws Exception {
        for (String op : new String[] { "f", "f*" }) {
            ImageOutput png = new ImageOutput(100, 100, Color.white);
            squareWithHole(png, op);
            PDFCanvas canvas = new PDFCanvas(100, 100);
            squareWithHole(new PDFOutput(canvas), op);
            try (PDDocument doc = document(canvas)) {
                // Both images are 100 by 100, and the probe row 50 is mid-height, so the points
                // land alike whether y runs up or down.
                for (BufferedImage img : new BufferedImage[] { Pictures.read(png), new PDFRenderer(doc).renderImage(0) }) {
                    // (20, 50) lies in the ring between x 10 and x 30, inside the outer square
                    // only, so it is red under both rules.
                    assertTrue(op, Pictures.near(img.getRGB(20, 50), Color.red));
                    // Nonzero fills the hole, even-odd leaves it
                    assertEquals(op, op.equals("f"), Pictures.near(img.getRGB(50, 50), Color.red));
                }
            }
        }
    }

    @Test
    public void pngPalette() throws Exception {
        ImageOutput out = new ImageOutput(400, 300, Color.white);
        CoreTest.lineGraph().draw(out);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With 8 passed here, the test expects the decoded image to hold no more than 8 distinct
        // colours.
        out.writePNG(bytes, 8);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
        Set<Integer> colors = new HashSet<Integer>();
        int reds = 0;
        for (int y=0;y<img.getHeight();y++) {
            for (int x=0;x<img.getWidth();x++) {
                Color c = new Color(img.getRGB(x, y));
                colors.add(c.getRGB());
                // A pixel counts as red when its red channel is above 200 and green and blue are
                // both below 100.
                if (c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100) reds++;
            }
        }
        // More than 2 colours shows the graph wasn't flattened to the background and one ink.
        assertTrue(colors.toString(), colors.size() <= 8 && colors.size() > 2);
        assertTrue(reds > 100);
    }
}
