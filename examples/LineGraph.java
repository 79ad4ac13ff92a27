/*
 * Builds a line graph of two series of twelve monthly values against integer axes and saves it as
 * a 500 by 350 PNG. The axes, series and styles are all set on the graph before it is drawn onto
 * the image output, and only then is the image written to line.png. lineStyle gives a series one
 * colour for its fill and border, with a thickness of 2.
 */
import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.galteza.graph2.AxesGraph;
import org.galteza.graph2.Axis;
import org.galteza.graph2.ImageOutput;
import org.galteza.graph2.LineSeries;
import org.galteza.graph2.NumericAxis;
import org.galteza.graph2.Style;
import org.galteza.graph2.TextStyle;

/**
 * Draws a line graph with two series and writes it to line.png.
 */
public class LineGraph {
    public static void main(String[] args) throws Exception {
        AxesGraph graph = new AxesGraph();
        NumericAxis x = NumericAxis.getIntegerAxis(), y = NumericAxis.getIntegerAxis();
        x.setLabel("Month", new TextStyle("Default", 12, Color.black));
        y.setLabel("Sales", new TextStyle("Default", 12, Color.black));
        graph.setAxis(Axis.BOTTOM, x);
        graph.setAxis(Axis.LEFT, y);
        LineSeries north = new LineSeries("North"), south = new LineSeries("South");
        double[] n = { 12, 15, 14, 18, 22, 25, 24, 28, 27, 31, 35, 38 };
        double[] s = { 30, 28, 27, 25, 24, 22, 23, 20, 19, 18, 16, 15 };
        for (int m = 0; m < 12; m++) {
            // Months are numbered from 1, so n[0] is plotted at x = 1 and n[11] at x = 12.
            north.set(m + 1, n[m]);
            south.set(m + 1, s[m]);
        }
        north.setStyle(lineStyle(new Color(0xc0392b)));
        south.setStyle(lineStyle(new Color(0x2e86c1)));
        graph.addSeries(north);
        graph.addSeries(south);
        graph.setBackWallPaint(new Color(0xf4f6f7));
        ImageOutput out = new ImageOutput(500, 350, Color.white);
        graph.draw(out);
        // The stream is closed even if writing the PNG throws.
        try (OutputStream png = new FileOutputStream("line.png")) {
            out.writePNG(png, 0);
        }
    }

    private static Style lineStyle(Color c) {
        Style style = new Style(c);
        style.setBorderColor(c);
        style.setLineThickness(2);
        return style;
    }
}
