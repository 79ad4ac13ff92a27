package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;

/**
 * The default {@link XMLGraphResourceProvider}: it turns a colour specification into a
 * {@link Color}. A specification is "#RRGGBB", an opaque colour, or "#AARRGGBB", a colour
 * with an alpha value, each part two hexadecimal digits.
 */
public class ResourceProviderBase implements XMLGraphResourceProvider {

    /**
     * Return the Paint for the specification.
     * @throws IllegalArgumentException if the specification is not understood
     */
    public Paint getPaint(String spec) throws IllegalArgumentException {
        // A null spec throws NullPointerException here, not IllegalArgumentException.
        String s = spec.trim();
        // Only '#' followed by exactly 6 or 8 hexadecimal digits is accepted.
        boolean hex = (s.length() == 7 || s.length() == 9) && s.charAt(0) == '#';
        for (int i=1;hex && i<s.length();i++) {
            hex = Character.digit(s.charAt(i), 16) >= 0;
        }
        if (!hex) {
            throw new IllegalArgumentException("Unknown paint \"" + spec + "\"");
        }
        // Parsing as long keeps values above 0x7FFFFFFF, which parseInt would reject. With nine
        // characters the top byte is alpha, so "#80FF0000" is red with alpha 128.
        return new Color((int)Long.parseLong(s.substring(1), 16), s.length() == 9);
    }

    /**
     * Return the Color for the specification.
     * @throws IllegalArgumentException if the specification is not understood or is not a colour
     */
    protected Color getColor(String spec) throws IllegalArgumentException {
        Paint p = getPaint(spec);
        if (!(p instanceof Color)) {
            throw new IllegalArgumentException("Not a colour \"" + spec + "\"");
        }
        return (Color)p;
    }
}
