package org.galteza.util;

import java.awt.Paint;

/**
 * A Paint that can return a shaded copy of itself.
 */
public interface ShadablePaint {

    /**
     * Return a shaded copy of this Paint, using the given colour modifying
     * parameters.
     */
    public Paint getShaded(float shade, float minCap, float maxCap);

}
