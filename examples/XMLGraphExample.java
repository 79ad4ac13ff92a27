/*
 * Reads a graph and its size from an XML file and draws the same Graph onto four outputs in turn:
 * PNG, SVG, PDF and SWF. Each output has the width and height read from the XML and is written to
 * a file named after the input. The PDF goes through a canvas of that size, which is then drawn
 * over the whole page.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.galteza.graph2.FlashOutput;
import org.galteza.graph2.Graph;
import org.galteza.graph2.ImageOutput;
import org.galteza.graph2.PDFOutput;
import org.galteza.graph2.SVGOutput;
import org.galteza.graph2.XMLGraph;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;
import org.xml.sax.InputSource;

/**
 * Reads a graph from an XML file and draws it to PNG, SVG, PDF and SWF files named after
 * it: for sales.xml it writes sales.png, sales.svg, sales.pdf and sales.swf.
 */
public class XMLGraphExample {
    public static void main(String[] args) throws Exception {
        // The file path is the first argument; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        File file = new File(args[0]);
        // Only a trailing ".xml" is removed, so data.txt gives data.txt.png and the other files
        // named the same way.
        String name = file.getName().replaceFirst("\\.xml$", "");
        XMLGraph xml = new XMLGraph();
        // The file's URI is passed as the system id, so the parser opens the file itself.
        xml.parse(new InputSource(file.toURI().toString()));
        Graph graph = xml.getGraph();
        int width = xml.getWidth(), height = xml.getHeight();

        ImageOutput png = new ImageOutput(width, height, Color.white);
        graph.draw(png);
        try (OutputStream out = new FileOutputStream(name + ".png")) {
            png.writePNG(out, 0);
        }

        SVGOutput svg = new SVGOutput(width, height, Color.white);
        graph.draw(svg);
        // The SVG is text, so it is written through a Writer in UTF-8.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(name + ".svg"), "UTF-8")) {
            svg.writeSVG(out, true);
        }

        PDF pdf = new PDF();
        PDFPage page = pdf.newPage(width, height);
        PDFCanvas canvas = new PDFCanvas(width, height);
        graph.draw(new PDFOutput(canvas));
        // The canvas is drawn from the page's corner at the page's full size.
        page.drawCanvas(canvas, 0, 0, page.getWidth(), page.getHeight());
        try (OutputStream out = new FileOutputStream(name + ".pdf")) {
            pdf.render(out);
        }

        FlashOutput swf = new FlashOutput(width, height, Color.white);
        graph.draw(swf);
        try (OutputStream out = new FileOutputStream(name + ".swf")) {
            swf.writeFlash(out);
        }
    }
}
