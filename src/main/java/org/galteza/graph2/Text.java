package org.galteza.graph2;

/**
 * A piece of text that can be placed on a Graph, such as a label.
 */
public class Text extends AbstractMarker {

    private final String text;
    private TextStyle style;

    /**
     * Create a new piece of text in the specified style.
     */
    public Text(String text, TextStyle style) {
        this.text = text;
        this.style = style;
    }

    Text(String text, Point3D position, TextStyle style) {
        this(text, style);
        setPosition(new Point3D(position));
    }

    /**
     * Measure the text with the Output's fonts. Without an Output the size is estimated
     * from the font size.
     */
    double[] measure(Output o) {
        // With no Output the size is estimated from the font size and the number of characters.
        // For example, "abc" at 10 points gives {0, -2, 16.5, 8}.
        if (o == null) {
            float size = style.getFontSize();
            return new double[] { 0, -size * 0.2, size * 0.55 * text.length(), size * 0.8 };
        }
        return o.measureText(text, style.getFontName(), style.getFontSize(), style.getBackupFonts());
    }

    int getAlign() {
        return style.getAlign();
    }

    void setAlign(int align) {
        // Nothing changes when the alignment is the same, so the style is not copied needlessly.
        if (align != style.getAlign()) {
            // The constructor keeps the caller's style rather than a copy, so setting the
            // alignment on it directly would also change every other Text given that style.
            style = new TextStyle(style);
            style.setAlign(align);
            box = null;
        }
    }

    double getAngle() {
        return style.getRotate();
    }

    double getScale() {
        return 1;
    }

    double getLeftPadding() {
        return style.getPaddingLeft();
    }

    double getRightPadding() {
        return style.getPaddingRight();
    }

    double getBottomPadding() {
        return style.getPaddingBottom();
    }

    double getTopPadding() {
        return style.getPaddingTop();
    }

    boolean isVisible() {
        return false;
    }

    void draw(Output out, Graph g) {
        super.draw(out, g);
        getBoundingBox(out);
        Point3D origin = getAnchorPoint(out);
        origin.transform(matrix);
        double[] m = { matrix.getScaleX(), matrix.getShearYX(), matrix.getShearXY(), matrix.getScaleY() };
        out.drawText(text, style.getFontName(), origin, m, style);
    }

    public String toString() {
        return "[Text \"" + text + "\" " + style + "]";
    }
}
