/*
 * Checks that shading a grey lightens it, and that reading a gradient's colour keeps its alpha.
 */
package org.galteza.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import org.junit.Test;

public class ShadablePaintFactoryTest {

    @Test
    public void shade() {
        Paint p = ShadablePaintFactory.getInstance(new Color(128, 128, 128)).getShaded(0.2f, 0f, 1f);
        // A shade of 0.2 raises each component from 128 to 179, that is by 51, or 0.2 of 255.
        assertEquals(new Color(179, 179, 179), p);
    }

    @Test
    public void gradientKeepsAlpha() {
        GradientPaint g = new GradientPaint(0, 0, new Color(0, 0, 0, 1), 1, 1, new Color(255, 255, 255, 1));
        assertEquals(1, ShadablePaintFactory.getColorAt(g, 0.5).getAlpha());
    }
}
