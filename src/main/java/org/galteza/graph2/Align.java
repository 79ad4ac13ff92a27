package org.galteza.graph2;

/**
 * Constants for the positioning of the text and graphic
 * elements used in the graph.
 * <p>
 * These align constants are used in various elements to specify their
 * requested position relative to some other point. They can be combined
 * to align an object's vertical and horizontal position with
 * the point. For example the constant <code>BOTTOM+RIGHT</code> 
 * indicates that the object's bottom-right corner is at
 * the defined position.
 */
public final class Align {

    /** Constant aligning top edge of marker box to the given point */
    public final static int TOP=64;

    /** Constant aligning bottom edge of marker box to the given point */
    public final static int BOTTOM=128;

    /** Constant aligning vertical middle of marker box to the given point */
    public final static int MIDDLE=256;

    /** Constant aligning left edge of marker box to the given point */
    public final static int LEFT=1024;

    /** Constant aligning right edge of marker box to the given point */
    public final static int RIGHT=2048;

    /** Constant aligning horizontal middle of marker box to the given point */
    public final static int CENTER=4096;

    private Align() {
    }

    static boolean isLeft(int mode) {
        return (mode & (LEFT+RIGHT+CENTER)) == LEFT;
    }

    static boolean isRight(int mode) {
        return (mode & (LEFT+RIGHT+CENTER)) == RIGHT;
    }

    static boolean isCenter(int mode) {
        return (mode & (LEFT+RIGHT+CENTER)) == CENTER;
    }

    static boolean isTop(int mode) {
        return (mode & 0x3c0) == TOP;
    }

    static boolean isBottom(int mode) {
        return (mode & 0x3c0) == BOTTOM;
    }

    static boolean isMiddle(int mode) {
        return (mode & 0x3c0) == MIDDLE;
    }

    static boolean hasHorizontal(int mode) {
        return (mode & (LEFT+RIGHT+CENTER)) != 0;
    }

    static boolean hasVertical(int mode) {
        return (mode & 0x3c0) != 0;
    }

    /**
     * Does an object with this alignment need the width of the widest of its neighbours,
     * so that a column of them lines up? True for objects aligned by their left or right edge.
     */
    static boolean needsWidth(int mode) {
        return isLeft(mode) || isRight(mode);
    }

    static int withTop(int mode) {
        return (mode & (LEFT+RIGHT+CENTER))+TOP;
    }

    static int withMiddle(int mode) {
        return (mode & (LEFT+RIGHT+CENTER))+MIDDLE;
    }

    static int withBottom(int mode) {
        return (mode & (LEFT+RIGHT+CENTER))+BOTTOM;
    }

    static int withLeft(int mode) {
        return (mode & 0x3c0)+LEFT;
    }

    static int withCenter(int mode) {
        return (mode & 0x3c0)+CENTER;
    }

    static int withRight(int mode) {
        return (mode & 0x3c0)+RIGHT;
    }

    static String describe(int align) {
        String ret="";
        if (isLeft(align)) ret+="";
        if (isRight(align)) ret+="";
        if (isCenter(align)) ret+="";
        if (isMiddle(align)) ret+="";
        if (isTop(align)) ret+="";
        if (isBottom(align)) ret+="";
        return ret;
    }
}
