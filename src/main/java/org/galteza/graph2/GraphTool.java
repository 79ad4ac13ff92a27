/*
 * Converts graph XML documents into PNG, SVG, Flash or PDF output from the command line. main
 * reads arguments left to right: option arguments change the output type, PNG bit count,
 * background colour and message flag, and any other argument is an input converted with the
 * settings seen so far. Each input is resolved to a URL, parsed by XMLGraph and drawn into the
 * chosen output, which is written to a file named by deriveOutputName. Writing to standard output
 * ends processing.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;

import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;
import org.galteza.pdf2.PDFStyle;
import org.xml.sax.InputSource;

/**
 * A command-line tool that converts graph XML files to PNG, SVG, Flash or PDF output.
 */
public class GraphTool {
	/**
	 * Main entry point. Each input named on the command line is converted using
	 * the options given before it, and written to a file derived from the input name.
	 */
	public static void main(String[] args) throws Exception {
		// The type only ever holds elements of strings, which are interned, so the reference
		// comparisons below match them correctly.
		String type = strings[19];
		int bits = 0;
		Color bg = null;
		// When set, the per-file message naming the output is not printed.
		boolean log = false;

		// With no arguments, prints the version and usage to standard error and exits.
		if (args.length == 0) {
			System.err.println(strings[14] + Graph.VERSION);
			System.err.println(strings[22]);
			return;
		}

		for (int ai=0;ai<args.length;ai++) {
			if (args[ai].equals(strings[5])) {
				log = true;
			} else if (args[ai].equals(strings[9])) {
				type = strings[6];
			} else if (args[ai].equals(strings[13])) {
				type = strings[19];
				bits = 0;
			} else if (args[ai].startsWith(strings[13])) {
				bits = Integer.parseInt(args[ai].substring(12));
				if (bits < 0 || bits > 256)
					throw new IllegalArgumentException(args[ai]);
				type = strings[19];
			} else if (args[ai].equals(strings[10])) {
				type = strings[21];
			} else if (args[ai].equals(strings[7])) {
				type = strings[20];
			} else if (args[ai].equals(strings[3]) || args[ai].equals(strings[12])) {
				bg = null;
			} else if (args[ai].startsWith(strings[11])) {
				// The text after the first five characters goes to Color.decode, which throws
				// NumberFormatException if it is not a number.
				String colour = args[ai].substring(5);
				if (colour.equals(strings[4]))
					colour = strings[15];
				bg = Color.decode(colour);
			} else {
				InputSource input;
				OutputStream out;
				if (args[ai].equals("")) {
					input = new InputSource(System.in);
					out = System.out;
				} else {
					URL url = resolveUrl(args[ai]);
					input = new InputSource(url.openStream());
					input.setSystemId(url.toString());
					String outputname = deriveOutputName(url, type);
					if (!log) {
						System.err.println(strings[8] + outputname + "");
					}
					// Any existing file of that name is overwritten.
					out = new FileOutputStream(outputname);
				}

				XMLGraph xmlg = new XMLGraph();
				xmlg.parse(input);

				Graph graph = xmlg.getGraph();
				// If type matched none of these branches nothing would be drawn, but the stream is
				// still closed.
				if (type == strings[6]) {
					SVGOutput svg = new SVGOutput(xmlg.getWidth(), xmlg.getHeight(), bg);
					graph.draw(svg);
					svg.writeSVG(new OutputStreamWriter(out, strings[18]), true);
				} else if (type == strings[19]) {
					ImageOutput png = new ImageOutput(xmlg.getWidth(), xmlg.getHeight(), bg);
					graph.draw(png);
					png.writePNG(out, bits);
				} else if (type == strings[21]) {
					FlashOutput flash = new FlashOutput(xmlg.getWidth(), xmlg.getHeight(), bg);
					graph.draw(flash);
					flash.writeFlash(out);
				} else if (type == strings[20]) {
					try {
						// Probes for a class by name first, so its absence gives an
						// IllegalArgumentException rather than a later failure.
						Class.forName(strings[17]);
						PDF pdf = new PDF();
						PDFPage page = pdf.newPage(xmlg.getWidth(), xmlg.getHeight());
						PDFCanvas canvas = new PDFCanvas(xmlg.getWidth(), xmlg.getHeight());
                        // The background is painted as a full-canvas rectangle before the graph,
                        // so the graph draws over it.
                        if (bg != null) {
                            PDFStyle fillstyle = new PDFStyle();
                            fillstyle.setFillColor(bg);
                            canvas.setStyle(fillstyle);
                            canvas.drawRectangle(0,0,canvas.getWidth(),canvas.getHeight());
                        }
						graph.draw(new PDFOutput(canvas));
						page.drawCanvas(canvas,0,0,page.getWidth(),page.getHeight());
						pdf.render(out);
					} catch (ClassNotFoundException e) {
						throw new IllegalArgumentException(strings[16]);
					}
				}
				// File streams are closed; standard output is only flushed, since closing it would
				// end later console output.
				if (out != System.out) {
					out.close();
				} else {
					out.flush();
					// stop processing arguments after writing to standard output
					break;
				}
				
			}
		}
	}

	/**
	 * Resolve the passed URL. Relative URLs are resolved against the current directory
	 */
	private static final URL resolveUrl(String urlstring) throws IOException {
		// The base is built from two system properties; an absolute input ignores it, while a
		// relative one resolves against it.
		URL baseurl = new URL(strings[0] + System.getProperty(strings[2]) + System.getProperty(strings[1]));
		return new URL(baseurl, urlstring);
	}

	/**
	 * Derive the output filename from the input URL and the output type.
	 */
	private static final String deriveOutputName(URL url, String type) {
		String filename;
		// For one protocol, the file path is kept and a matching four-character suffix, compared
		// case-insensitively, is replaced by the type.
		if (url.getProtocol().equals(strings[23])) {
			filename = url.getFile();
			if (filename.toLowerCase().endsWith(strings[24]))
				filename = filename.substring(0, filename.length() - 4);
			filename = filename + "" + type;
		} else {
			String f;
			try {
				// Other URLs use the URI path, cut after a separator when one is found; if URI
				// parsing throws, the raw file part of the URL is used instead.
				f = URI.create(url.toString()).getPath();
				if (f.lastIndexOf("") >= 0)
					f = f.substring(f.lastIndexOf("") + 1);
			} catch (Throwable thrw) {
				f = url.getFile();
			}
			filename = f + "" + type;
		}
		return filename;
	}


	private static char[] toXorChars(String s) {
		char[] ac = s.toCharArray();
		if (ac.length == 1) {
			ac[0] ^= 92;
		}
		return ac;
	}

	private static String decodeString(char[] ac) {
		for (int i1 = 0; i1 < ac.length; i1++) {
        ac[i1] = (char)(ac[i1] ^ (char)((i1 % 5) == 0 ? 88: (i1 % 5) == 1 ? 110: (i1 % 5) == 2 ? 8: (i1 % 5) == 3 ? 37: 92));
		}
		return new String(ac).intern();
	}
	private static final String[] strings = {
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

}
