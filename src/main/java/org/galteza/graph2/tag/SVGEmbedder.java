/*
 * Renders the graph as SVG, writes page markup that embeds it, and attaches per-series event
 * scripts inside the SVG. convert joins the embedder's attributes into one attribute string and
 * builds event-attribute text for each action key through formatAction. It then lets the graph
 * draw into an SVGOutput and builds script functions for line series. One of two markup variants
 * is written, picked by browserSniff. The serialized SVG is then edited as text: event text is
 * spliced in after matching titles outside quotes, the function block is inserted before a marker,
 * and the result goes to the image stream.
 */
package org.galteza.graph2.tag;

import java.awt.Paint;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.galteza.graph2.AbstractLineSeries;
import org.galteza.graph2.AxesGraph;
import org.galteza.graph2.SVGOutput;
import org.galteza.graph2.Series;

public class SVGEmbedder extends Embedder {
    /**
     * Set by the factory; picks which of the two markup variants convert writes.
     */
    private boolean browserSniff = false;
    /**
     * Text table supplying attribute names, markup and script fragments, the MIME type (entry 37)
     * and the output encoding (entry 10).
     */
    private static final String[] strings;

    static {
        strings = new String[]{
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")),
            SVGEmbedder.decodeString(SVGEmbedder.decodeChars("")), SVGEmbedder.decodeString(SVGEmbedder.decodeChars(""))};
    }

    public void setBrowserSniff(boolean useBrowserSniff) {
        this.browserSniff = useBrowserSniff;
    }

    @Override
    public String getMIMEType() {
        return SVGEmbedder.strings[37];
    }

    @Override
    public void convert() throws IOException {
        Paint bg = this.getPaint(this.getAttribute(SVGEmbedder.strings[16]));
        SVGOutput output = new SVGOutput(this.getWidth(), this.getHeight(), bg);
        String attributeString = "";
        // Every attribute except the one named by entry 13 is appended as name, entry 14, value,
        // entry 2; two attributes a and b give a+s14+va+s2+b+s14+vb+s2.
        for (String attr : (Collection<String>) this.getAttributes()) {
            if (attr.equals(SVGEmbedder.strings[13])) continue;
            attributeString = attributeString + attr + SVGEmbedder.strings[14] + this.getAttribute(attr) + SVGEmbedder.strings[2];
        }
        // Maps each action key to its accumulated event text; a key with no markup for any action
        // gets no entry.
        HashMap traces = new HashMap();
        Iterator<String> seriesIter = this.getActionKeys().iterator();
        while (seriesIter.hasNext()) {
            String series = seriesIter.next();
            // The order of ACTIONS fixes the order of the event attributes inside one trace.
            Iterator<String> actionIter = ACTIONS.iterator();
            while (actionIter.hasNext()) {
                String action = actionIter.next();
                String markup = this.getAction(series, action);
                if (markup == null) continue;
                String trace = (String) traces.get(series);
                // The series id is the key with its first 13 characters removed; a key shorter
                // than 13 characters throws StringIndexOutOfBoundsException.
                String clickScript = this.formatAction(action, series.substring(13), markup);
                // Each action adds a space, the action name, entry 14 and the script, so every
                // trace starts with a space.
                trace = (trace == null ? "" : trace) + " " + action + SVGEmbedder.strings[14] + clickScript + "";
                traces.put(series, trace);
            }
        }
        // Set before the graph draws into the output; the SVG text itself is produced later by
        // writeSVG.
        output.setXMLExtras(this.getForeignXML(), attributeString);
        this.getGraph().draw(output);
        StringBuffer functions = new StringBuffer();
        for (Map.Entry<String, String> en : (Set<Map.Entry<String, String>>) traces.entrySet()) {
            String series = en.getKey();
            // Only keys starting with entry 29 get script functions, and getGraph is cast to
            // AxesGraph without a check, so this path needs an axes graph.
            if (!series.startsWith(SVGEmbedder.strings[29])) continue;
            String id = series.substring(13);
            Series ser = ((AxesGraph) this.getGraph()).getSeries(id);
            if (ser instanceof AbstractLineSeries) {
                // The function text is split at its first newline (char 10). The prefix is the
                // first line and the body runs to just before the last character, so "a\nbcd"
                // gives "a" and "bc". Text with no newline makes substring(0, -1) throw.
                String fn = ser.outputToSeriesFunction();
                if (fn == null) continue;
                String prefix = fn.substring(0, fn.indexOf(10));
                String body = fn.substring(fn.indexOf(10) + 1, fn.length() - 1);
                // One block per line series, built from table fragments, the id, the output's
                // trace for the series, the prefix and the body.
                functions.append(SVGEmbedder.strings[24] + id + SVGEmbedder.strings[18]);
                functions.append(SVGEmbedder.strings[23]);
                functions.append(output.getTrace(SVGEmbedder.strings[1] + series));
                functions.append(SVGEmbedder.strings[25]);
                functions.append(SVGEmbedder.strings[26]);
                functions.append(SVGEmbedder.strings[22]);
                functions.append(SVGEmbedder.strings[20]);
                functions.append(SVGEmbedder.strings[31] + prefix + SVGEmbedder.strings[34]);
                functions.append(SVGEmbedder.strings[11]);
                functions.append(SVGEmbedder.strings[31] + body + SVGEmbedder.strings[34]);
                functions.append(SVGEmbedder.strings[3]);
                functions.append(SVGEmbedder.strings[9]);
            }
        }
        // When any function was built, the functions are wrapped in a block carrying this
        // embedder's id, and functions is replaced by the wrapped text that is inserted later.
        if (functions.length() > 0) {
            StringBuffer sw = new StringBuffer();
            sw.append(SVGEmbedder.strings[21]);
            sw.append(SVGEmbedder.strings[6] + this.getId() + SVGEmbedder.strings[36]);
            sw.append(SVGEmbedder.strings[28]);
            sw.append(functions);
            sw.append(SVGEmbedder.strings[30]);
            functions = sw;
        }
        Writer w = this.getPageWriter();
        // The two branches write the same two tags with width, height, attributes and image path,
        // and differ only in the table fragments around them.
        if (this.browserSniff) {
            w.write(SVGEmbedder.strings[0] + this.getWidth() + SVGEmbedder.strings[32] + this.getHeight() + SVGEmbedder.strings[2] + attributeString + SVGEmbedder.strings[4] + this.getImagePath() + SVGEmbedder.strings[35]);
            w.write(SVGEmbedder.strings[8] + this.getWidth() + SVGEmbedder.strings[32] + this.getHeight() + SVGEmbedder.strings[2] + attributeString + SVGEmbedder.strings[27] + this.getImagePath() + SVGEmbedder.strings[15]);
            w.write(SVGEmbedder.strings[12]);
        } else {
            w.write(SVGEmbedder.strings[19] + this.getWidth() + SVGEmbedder.strings[32] + this.getHeight() + SVGEmbedder.strings[2] + attributeString + SVGEmbedder.strings[4] + this.getImagePath() + SVGEmbedder.strings[35]);
            w.write(SVGEmbedder.strings[17] + this.getWidth() + SVGEmbedder.strings[32] + this.getHeight() + SVGEmbedder.strings[2] + attributeString + SVGEmbedder.strings[27] + this.getImagePath() + SVGEmbedder.strings[15]);
            w.write(SVGEmbedder.strings[33]);
        }
        StringWriter sw = new StringWriter();
        // Serialized to a String so the SVG can be edited as text before it is written out.
        output.writeSVG(sw, true);
        sw.close();
        String svg = sw.toString();
        for (Map.Entry<String, String> en : (Set<Map.Entry<String, String>>) traces.entrySet()) {
            // The key, with spaces turned into underscores, forms the search text; each trace is
            // appended right after every occurrence of that text outside quoted text.
            String title = en.getKey().replace(' ', '_');
            String markup = en.getValue();
            svg = SVGEmbedder.replaceOutsideQuotes(svg, SVGEmbedder.strings[7] + title + "", SVGEmbedder.strings[7] + title + "" + markup);
        }
        if (functions.length() > 0) {
            // If the marker at entry 5 is absent, indexOf returns -1 and substring throws, so the
            // SVG must contain it whenever functions exist.
            int p = svg.indexOf(SVGEmbedder.strings[5]);
            svg = svg.substring(0, p) + functions + svg.substring(p);
        }
        // Flushed but not closed; closing the image stream is left to its owner, as
        // RawRequestHandler does after doEmbed.
        OutputStreamWriter osw = new OutputStreamWriter(this.getImageOutputStream(), SVGEmbedder.strings[10]);
        osw.write(svg);
        osw.flush();
    }

    /**
     * Because && binds tighter than ||, scripts are rewritten either for actions starting with
     * entry 53, or for action entry 57 when the script starts with entry 49. A rewritten script
     * has a seven-character suffix swapped, has four tokens rewritten into calls bound to this
     * embedder's id and the series id (line series only), and is then wrapped. Every script,
     * rewritten or not, then goes through replaceAll.
     */
    private String formatAction(String actionName, String id, String actionScript) {
        if (actionName.startsWith(SVGEmbedder.strings[53]) || actionName.equals(SVGEmbedder.strings[57]) && actionScript.startsWith(SVGEmbedder.strings[49])) {
            if (actionScript.endsWith(SVGEmbedder.strings[55])) {
                // Both suffix cases cut exactly seven characters, so the suffixes at entries 55
                // and 41 must be seven long or the cut would remove part of the script.
                actionScript = actionScript.substring(0, actionScript.length() - 7) + SVGEmbedder.strings[44];
            } else if (actionScript.endsWith(SVGEmbedder.strings[41])) {
                actionScript = actionScript.substring(0, actionScript.length() - 7) + SVGEmbedder.strings[56];
            }
            if (this.getGraph() instanceof AxesGraph) {
                Series s = ((AxesGraph) this.getGraph()).getSeries(id);
                if (s instanceof AbstractLineSeries) {
                    actionScript = SVGEmbedder.replaceOutsideQuotes(actionScript, SVGEmbedder.strings[46], SVGEmbedder.strings[48] + this.getId() + SVGEmbedder.strings[43] + id + SVGEmbedder.strings[40]);
                    actionScript = SVGEmbedder.replaceOutsideQuotes(actionScript, SVGEmbedder.strings[51], SVGEmbedder.strings[48] + this.getId() + SVGEmbedder.strings[43] + id + SVGEmbedder.strings[52]);
                    actionScript = SVGEmbedder.replaceOutsideQuotes(actionScript, SVGEmbedder.strings[50], SVGEmbedder.strings[48] + this.getId() + SVGEmbedder.strings[43] + id + SVGEmbedder.strings[42]);
                    actionScript = SVGEmbedder.replaceOutsideQuotes(actionScript, SVGEmbedder.strings[54], SVGEmbedder.strings[48] + this.getId() + SVGEmbedder.strings[43] + id + SVGEmbedder.strings[39]);
                }
            }
            actionScript = SVGEmbedder.strings[45] + actionScript + SVGEmbedder.strings[38];
        }
        // replaceAll reads its first argument as a regular expression and treats $ and backslash
        // in the replacement as special.
        actionScript = actionScript.replaceAll("", SVGEmbedder.strings[47]);
        return actionScript;
    }

    /**
     * XORs a one-character input with 103; key by position 18, 85, 84, 57, 103.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 103);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-value repeating key
    private static String decodeString(char[] encodedChars) {
        char[] chrs = encodedChars;
        int l = chrs.length;
        int i = 0;
        while (l > i) {
            chrs[i] = (char) (chrs[i] ^ (char) switch (i % 5) {
                case 0 -> 18;
                case 1 -> 85;
                case 2 -> 84;
                case 3 -> 57;
                default -> 103;
            });
            i++;
        }
        return new String(chrs).intern();
    }
}
