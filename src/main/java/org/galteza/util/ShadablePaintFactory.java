package org.galteza.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.image.RescaleOp;

/**
 * Provides {@link ShadablePaint} implementations with different base
 * Paint implementations. See {@link ShadablePaint} for details.
 * @see ShadablePaint
 */
public final class ShadablePaintFactory {

    /**
     * Return a basic ShadablePaint wrapping the supplied Paint, which can be used
     * as a base paint for shading.
     */
    public static ShadablePaint getInstance(Paint paint) {
        // An existing ShadablePaint is returned as is, so wrapping never nests; any Paint type not
        // matched below is never shaded.
        if (paint instanceof ShadablePaint) return (ShadablePaint)paint;
        if (paint instanceof Color) return new ColorShadablePaint((Color)paint);
        if (paint instanceof GradientPaint) return new GradientShadablePaint((GradientPaint)paint);
        if (paint instanceof TexturePaint) return new TextureShadablePaint((TexturePaint)paint);
        return new PassthroughPaint(paint);
    }

    /**
     * Return the interpolated color between one color and another
     */
    public static Color getColorAt(GradientPaint paint, double pos) {
        Color col1 = paint.getColor1();
        Color col2 = paint.getColor2();

        // Linear interpolate between the base and end color
        if (pos < 0) pos = 0;
        if (pos > 1) pos = 1;
        try {
            // Mixed ColorSpaces cannot be interpolated component by component, so this forces the
            // sRGB fallback below.
            if (col1.getColorSpace() != col2.getColorSpace()) throw new Exception();
            float[] base = col1.getColorComponents(null);
            float[] end = col2.getColorComponents(null);
            for (int i=0;i<base.length;i++) 
                base[i] = (float)(base[i] + (end[i] - base[i]) * pos);
            // Alpha is interpolated on the 0-255 scale, but this constructor expects alpha in 0-1,
            // so it is divided by 255.
            return new Color(col1.getColorSpace(), base, (float)(col1.getAlpha() + (col2.getAlpha() - col1.getAlpha()) * pos) / 255f);
        } catch (Throwable e) {
            // Each channel is the start value plus the truncated difference, e.g. red 0 to 255 at
            // pos 0.5 gives 0 + 127 = 127.
            int r = (int)((col2.getRed()   - col1.getRed()  ) * pos);
            int g = (int)((col2.getGreen() - col1.getGreen()) * pos);
            int b = (int)((col2.getBlue()  - col1.getBlue() ) * pos);
            int a = (int)((col2.getAlpha() - col1.getAlpha()) * pos);
            return new Color(col1.getRed()+r, col1.getGreen()+g, col1.getBlue()+b, col1.getAlpha()+a);
        }
    }

    /**
     * A ShadablePaint wrapping an arbitrary Paint. 
     */

    private final static class PassthroughPaint implements ShadablePaint {

        private final Paint paint;

        PassthroughPaint(Paint paint) {
            this.paint = paint;
        }

        /**
         * Shading is ignored: the same Paint comes back for every shade and cap.
         */
        public Paint getShaded(float shade, float minCap, float maxCap) {
            return paint;
        }
    }

    /**
     * A ShadablePaint wrapping a Color
     */
    private static class ColorShadablePaint implements ShadablePaint {

        private final Color color;

        ColorShadablePaint(Color color) {
            this.color = color;
        }

        public Paint getShaded(float shade, float minCap, float maxCap) {
            // A zero shade returns the original Color instance rather than an equal copy.
            if (shade == 0) return color;
            // Keep the color's own ColorSpace, unless it is the default RGB one
            ColorSpace cs;
            try {
                cs = color.getColorSpace();
                // Color.red stands for the default sRGB space; a null cs selects the plain
                // packed-ARGB path below.
                if (cs == Color.red.getColorSpace())
                    cs = null;
            } catch (Throwable e) {
                cs = null;
            }
            float[] hsb = new float[3];
            int alpha = color.getAlpha();
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
            // Shade is added to HSB brightness (0-1), so 0.2 lifts a colour at brightness 0.5 to
            // 0.7 before the caps apply.
            hsb[2]+=shade;
            // Caps are clamped to 0-1 first, keeping brightness valid; if minCap exceeds maxCap,
            // minCap wins because it is applied last.
            if (maxCap>1f) maxCap = 1f;
            if (minCap<0f) minCap = 0f;
            if (hsb[2]>maxCap) hsb[2] = maxCap;
            if (hsb[2]<minCap) hsb[2] = minCap;
            int brighterrgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            Color newcol = null;
            if (cs!=null) try {
                // Convert the shaded RGB value into the original ColorSpace
                hsb[0]=(float)((brighterrgb >> 16) & 0xFF) / 255;
                hsb[1]=(float)((brighterrgb >> 8) & 0xFF) / 255;
                hsb[2]=(float)(brighterrgb & 0xFF) / 255;
                float[] ce = cs.fromRGB(hsb);
                newcol = new Color(cs, ce, alpha / 255f);
            } catch (Throwable e) {
                // If the conversion fails, clearing cs sends the colour down the sRGB path
                // instead.
                cs = null;
            }
            if (cs == null) {
                // The alpha byte replaces the fully opaque alpha that HSBtoRGB sets in the top
                // byte.
                newcol = new Color((brighterrgb & 0xFFFFFF) + (alpha << 24), true);
            }
            return newcol;
        }
    }

    /**
     * A ShadablePaint wrapping a Gradient
     */

    private final static class GradientShadablePaint implements ShadablePaint {

        private final GradientPaint gradient;

        GradientShadablePaint(GradientPaint gradient) {
            this.gradient = gradient;
        }

        public Paint getShaded(float shade, float minCap, float maxCap) {
            if (shade == 0) return gradient;
            // Both end colours go through the same brightness shift and caps; the cast holds
            // because the shade is not zero here.
            Color c1 = (Color)new ColorShadablePaint(gradient.getColor1()).getShaded(shade, minCap, maxCap);
            Color c2 = (Color)new ColorShadablePaint(gradient.getColor2()).getShaded(shade, minCap, maxCap);
            return new GradientPaint(gradient.getPoint1(), c1, gradient.getPoint2(), c2, gradient.isCyclic());
        }
    }


    /**
     * A ShadablePaint wrapping a TexturePaint. 
     */

    private final static class TextureShadablePaint implements ShadablePaint {

        private final TexturePaint texture;

        TextureShadablePaint(TexturePaint texture) {
            this.texture = texture;
        }

        public Paint getShaded(float shade, float minCap, float maxCap) {
            if (shade == 0) return texture;
            // Shade is scaled to the 0-255 sample range, so 0.25 adds 64 to every sample, with
            // results clipped by RescaleOp.
            float offset = shade * 256;
            RescaleOp rop = new RescaleOp(1f, offset, null);
            return new TexturePaint(rop.filter(texture.getImage(), null), texture.getAnchorRect());
        }
    }

}
