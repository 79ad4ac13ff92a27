package org.galteza.graph2;

import java.awt.Graphics2D;

/**
 * A Java2D drawing surface onto an {@link Output}, for outputs that draw with a
 * Graphics2D. Outputs that do not draw with Java2D have no Canvas.
 */
final class Canvas {

    /**
     * The same object is returned on every call, so state set on it carries over between calls.
     */
    private final Graphics2D graphics;

    Canvas(Graphics2D graphics) {
        this.graphics = graphics;
    }

    /**
     * Return the graphics object that draws onto the output.
     */
    Graphics2D getGraphics() {
        return graphics;
    }
}
