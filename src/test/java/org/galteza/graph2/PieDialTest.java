/*
 * Draws pie and dial graphs to PNG and checks colours at polar positions, as distance, angle and
 * height mapped to pixels through PieGraph.view. TextRecorder captures each label's text and
 * origin, for checking where labels sit and whether their boxes overlap. at() is shared by the
 * colour checks, and box() combines a recorded origin with measureText.
 */
package org.galteza.graph2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import org.galteza.util.AffineTransform3D;
import org.junit.Test;

public class PieDialTest {

    // The colour of the point at distance d and angle a, at height z, of a graph drawn through the view
    static Color at(BufferedImage img, AffineTransform3D view, double d, double a, double z) {
        Point3D p = Wedge.polarPoint(new Point3D(0, 0, 0), a, d, z, false);
        // The view maps to output co-ordinates with y up, so the image row is found by flipping: y
        // 0 becomes row 199 in a 200-high image.
        p.transform(view);
        return new Color(img.getRGB((int)p.getX(), img.getHeight() - 1 - (int)p.getY()));
    }

    @Test
    public void slicesCoverTheirShares() throws Exception {
        PieGraph g = new PieGraph();
        g.setLabelStyle(null);
        g.setDoughnut(40);
        // The values total 100; the two values of 5 fall under the 8 threshold, so they go to
        // "rest" together.
        g.setOther("rest", 8);
        Color[] c = { Color.red, Color.blue, Color.green, Color.magenta };
        String[] k = { "a", "b", "c", "rest" };
        double[] v = { 50, 30, 10, 5, 5 };
        // Keys a, b and c take the first three values; the last two become small3 and small4.
        for (int i=0;i<v.length;i++) g.set(i < 3 ? k[i] : "small" + i, v[i]);
        int[] n = new int[4];
        int all = 0;
        for (int i=0;i<4;i++) g.setStyle(k[i], new Style(c[i]));
        BufferedImage img = Pictures.draw(g, 300, 200);
        // The chained assignment stores each count and adds it to all, so the shares are of the
        // four slice colours only, leaving out background and hole.
        for (int i=0;i<4;i++) all += n[i] = Pictures.count(img, c[i]);
        // Expected shares are a 0.5, b 0.3, c 0.1 and rest 5+5 = 10, so 0.1.
        for (int i=0;i<4;i++) assertEquals(i < 2 ? v[i] / 100 : 0.1, n[i] / (double)all, 0.02);
        // Clockwise from the top, with a hole
        AffineTransform3D view = PieGraph.view(new ImageOutput(300, 200, null).getBounds(), 1, 1, 0);
        assertEquals(Color.red, at(img, view, 0.7, 90, 0));
        // If a spans 180 degrees clockwise from the top at 90, b's 30 percent spans 108 degrees,
        // from 270 down to 162, which holds 234.
        assertEquals(Color.blue, at(img, view, 0.7, 234, 0));
        // Distance 0.3 falls inside the doughnut's hole, where the white background shows.
        assertEquals(Color.white, at(img, view, 0.3, 234, 0));
    }

    @Test
    public void needlePointsAtItsAngle() throws Exception {
        DialGraph g = new DialGraph();
        g.setStyle(new Style(Color.yellow));
        g.addNeedle(60, 0, 0.3, 0.9, 0.05, 0.08, 0, true, new Style(Color.red));
        g.addLabels(-90, 90, 0, 10, 5, 0.8, NumberFormat.getInstance(), false, new TextStyle("Default", 10, Color.black));
        Pictures.TextRecorder out = Pictures.record(g, 300, 300);
        BufferedImage img = Pictures.read(out);
        AffineTransform3D view = PieGraph.view(out.getBounds(), 1, 1, 0);
        assertEquals(Color.red, at(img, view, 0.6, 60, 0));
        // Ten degrees past the needle, and on the opposite side, only the dial face shows.
        assertEquals(Color.yellow, at(img, view, 0.6, 70, 0));
        assertEquals(Color.yellow, at(img, view, 0.6, 240, 0));
        // The labels 0, 5 and 10 go from the left to the right over the top
        assertEquals("[0, 5, 10]", out.texts.toString());
        // In the 300-wide output, with y up, the first label lies left, the second high, the third
        // right.
        assertTrue(out.origins.get(0).getX() < 60 && out.origins.get(1).getY() > 240 && out.origins.get(2).getX() > 240);
    }

    @Test
    public void labelsOfSmallSlicesDoNotOverlap() throws Exception {
        PieGraph g = new PieGraph();
        g.set("big", 94);
        // Six slices of 1 beside one of 94 crowd their labels into a narrow arc.
        for (int i=0;i<6;i++) g.set("small" + i, 1);
        Pictures.TextRecorder out = Pictures.record(g, 400, 300);
        for (int i=0;i<7;i++) {
            for (int j=0;j<i;j++) {
                double[] a = box(out, i), b = box(out, j);
                // Two boxes overlap only when their x ranges and their y ranges both overlap,
                // which is what this expression tests.
                assertFalse(out.texts.get(i) + " on " + out.texts.get(j), a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3]);
            }
        }
    }

    static double[] box(Pictures.TextRecorder out, int i) {
        // Labels are assumed to be 10 points in the default font; the four measured values are
        // offsets from the origin, added to it to give min x, min y, max x, max y.
        double[] m = out.measureText(out.texts.get(i), "Default", 10, null);
        Point3D o = out.origins.get(i);
        return new double[] { o.getX() + m[0], o.getY() + m[1], o.getX() + m[2], o.getY() + m[3] };
    }

    @Test
    public void topOfAThickPieHidesTheFacesBelowIt() throws Exception {
        PieGraph g = new PieGraph();
        g.setLabelStyle(null);
        g.setDepth(0.4);
        g.setSliceSize(30);
        g.set("a", 112);
        g.set("b", 248);
        Style s = new Style(new Color(0x40A040));
        // With no border, the top of b is one flat colour, so any side face drawn over it would
        // show as a different colour.
        s.setBorderColor(null);
        g.setStyle("b", s);
        BufferedImage img = Pictures.draw(g, 300, 200);
        AffineTransform3D view = PieGraph.view(new ImageOutput(300, 200, null).getBounds(), 1, 0.5 + 0.2 * Math.sqrt(3) / 2, 60);
        // Over the face at the start of b, which faces away, as elsewhere on the top of b
        assertEquals(at(img, view, 0.5, 270, 0.2), at(img, view, 0.29, 149, 0.2));
    }
}
