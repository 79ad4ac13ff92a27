/*
 * Marks a named point in the scene without drawing anything. It keeps its own Point3D built from
 * the argument, and lazily caches a bounding box and a RenderContext derived from it. transform
 * moves the point and drops both caches so they are rebuilt from the new position. getChildren
 * always places the marker on exactly one side of a splitting context.
 */
package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * An invisible GraphElement marking a single point.
 */
final class PointMarker extends GraphElement {
    private Point3D position;
    private BoundingBox boundingBox;
    /**
     * Built only from the position's Z, and rebuilt on the next createContext after a transform.
     */
    private RenderContext plane;
    
    private final static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
    };
    
    PointMarker(String name, Point3D position) {
        this.position = new Point3D(position);
        setName(name);
    }
    
    Point3D getPosition() {
        return position;
    }
    
    boolean isVisible() {
        return false;
    }
    
    /**
     * A zero-size box at the position, cached until the next transform.
     */
    BoundingBox getBoundingBox(Output output) {
        if (boundingBox == null) {
            boundingBox = new BoundingBox(position, position);
        }
        return boundingBox;
    }
    
    RenderContext createContext() {
        if (plane == null) {
            plane = new RenderContext(0, 0, 1, -position.getZ());
        }
        return plane;
    }
    
    void transform(AffineTransform3D t) {
        position.transform(t);
        plane = null;
        boundingBox = null;
    }
    
    public String toString() {
        return strings[0] + getName() + strings[1] + (position + "");
    }
    
    GraphElement[] getChildren(RenderContext plane) {
        // The marker goes in slot 0 only when sideOf returns 1; any other result, including a
        // point lying on the plane, puts it in slot 1.
        if (plane.sideOf(position) == 1) {
            return new GraphElement[] { this, null };
        } else {
            return new GraphElement[] { null, this };
        }
    }
    
    /**
     * Intentionally empty, since isVisible reports false.
     */
    void draw(Output output, Graph graph) {}
    
    /**
     * Returns true.
     */
    boolean isLocked() {
        return true;
    }

    /**
     * A one-character input has its character flipped with 0x74 before decode; longer inputs pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x74;
        }
        return cs;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 116;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
