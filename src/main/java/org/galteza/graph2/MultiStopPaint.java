/*
 * Holds index-paired arrays of gradient stop positions and colours that clampRange can pin to a
 * range. It implements Paint in type only, since both Paint methods throw
 * UnsupportedOperationException.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

class MultiStopPaint implements Paint {
    
    private double[] stops;
    private Color[] colors;
    
    MultiStopPaint(double[] stops, Color[] colors) {
        // The caller's arrays are kept as given, so clampRange's in-place clamp writes into the
        // caller's stops until a widened array replaces it.
        this.stops = stops;
        this.colors = colors;
    }
    
    /**
     * Clamps every stop, then pads the ends with repeated colours, treating the first and last
     * stops as the ends. Example: stops {0.2, 0.5, 1.4} on [0, 1] become {0.2, 0.5, 1.0}, then {0,
     * 0.2, 0.5, 1.0}; no end stop is added because 1.0 is not below 1. An empty stops array throws
     * at stops[0].
     */
    void clampRange(double min, double max) {
        for (int i=0;i<stops.length;i++) {
            stops[i] = Math.max(min, Math.min(max, stops[i]));
        }
        if (stops[0] > min) {
            double[] newStops = new double[stops.length + 1];
            Color[] newColors = new Color[colors.length + 1];
            System.arraycopy(stops, 0, newStops, 1, stops.length);
            System.arraycopy(colors, 0, newColors, 1, colors.length);
            newStops[0] = min;
            newColors[0] = colors[0];
            stops = newStops;
            colors = newColors;
        }
        if (stops[stops.length - 1] < max) {
            double[] newStops = new double[stops.length + 1];
            Color[] newColors = new Color[colors.length + 1];
            System.arraycopy(stops, 0, newStops, 0, stops.length);
            System.arraycopy(colors, 0, newColors, 0, colors.length);
            newStops[newStops.length - 1] = max;
            newColors[newColors.length - 1] = colors[colors.length - 1];
            stops = newStops;
            colors = newColors;
        }
    }
    
    double[] getStops() {
        return stops;
    }
    
    Color[] getColors() {
        return colors;
    }
    
    Color getLastColor() {
        return colors[colors.length - 1];
    }
    
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        throw new UnsupportedOperationException();
    }
    
    public int getTransparency() {
        throw new UnsupportedOperationException();
    }
    
}
