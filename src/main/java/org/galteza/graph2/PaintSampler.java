package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

import org.galteza.util.ShadablePaintFactory;

/**
 * Picks the solid colour at one point of a gradient paint.
 */
final class PaintSampler {

    private PaintSampler() {
    }

    /**
     * Return the colour at the fraction <code>t</code> (0 to 1) along a gradient. A paint that
     * is not a gradient, or a <code>t</code> that is NaN, gives the paint unchanged.
     */
    static Paint sample(Paint paint, double t) {
        // Only NaN is unequal to itself.
        if (t != t) {
            return paint;
        }
        t = Math.max(0, Math.min(1, t));
        if (paint instanceof GradientPaint) {
            return ShadablePaintFactory.getColorAt((GradientPaint)paint, t);
        }
        if (paint instanceof MultiStopPaint) {
            double[] stops = ((MultiStopPaint)paint).getStops();
            Color[] colors = ((MultiStopPaint)paint).getColors();
            // t is mapped onto the span of the stops. For example, stops {0, 0.5, 1} and t 0.75
            // give v 0.75, halfway between colours 1 and 2.
            double v = stops[0] + t * (stops[stops.length-1] - stops[0]);
            for (int i=1;i<stops.length;i++) {
                if (v <= stops[i]) {
                    // Equal stops give the later colour instead of dividing by zero.
                    double f = stops[i] == stops[i-1] ? 1 : (v - stops[i-1]) / (stops[i] - stops[i-1]);
                    return ShadablePaintFactory.getColorAt(new GradientPaint(0, 0, colors[i-1], 1, 0, colors[i]), f);
                }
            }
            // Reached only when v lies past the last stop.
            return colors[colors.length-1];
        }
        return paint;
    }
}
