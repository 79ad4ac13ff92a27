package org.galteza.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class AffineTransform3DTest {

    @Test
    public void inverse() {
        AffineTransform3D t = new AffineTransform3D(2, 1, 0, 3, 0, 1, 4, -1, 1, 0, 1, 5);
        double[] p = t.transform(1, 2, 3, null);
        // The output array doubles as the input, so this also checks in-place use.
        p = t.createInverse().transform(p[0], p[1], p[2], p);
        assertArrayEquals(new double[] { 1, 2, 3 }, p, 1e-9);
    }

    @Test
    public void zRotationTurnsXTowardsY() {
        // As about X and Y and in 2D, a positive quarter turn about Z takes X to Y
        assertArrayEquals(new double[] { 0, 1, 0 }, AffineTransform3D.getZRotationInstance(Math.PI / 2).transform(1, 0, 0, null), 1e-9);
        AffineTransform3D t = new AffineTransform3D();
        // Rotating the identity must agree with the factory instance.
        t.rotateZ(Math.PI / 2);
        assertArrayEquals(new double[] { 0, 1, 0 }, t.transform(1, 0, 0, null), 1e-9);
    }
}
