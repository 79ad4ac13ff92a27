package org.galteza.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class AffineTransform3DTest {

    @Test
    public void inverse() {
        AffineTransform3D t = new AffineTransform3D(2, 1, 0, 3, 0, 1, 4, -1, 1, 0, 1, 5);
        double[] p = t.transform(1, 2, 3, null);
        p = t.createInverse().transform(p[0], p[1], p[2], p);
        assertArrayEquals(new double[] { 1, 2, 3 }, p, 1e-9);
    }
}
