package org.galteza.graph2;

/**
 * A flat rectangle, with its sides along the X and Y axes, between two opposite corners.
 * It lies at the depth of the first corner.
 */
class Rectangle extends Quad {

    Rectangle(String name, Point3D a, Point3D b, Style style) {
        // The corners run a, (a.x, b.y), b, (b.x, a.y), all at a's Z. b's Z is ignored.
        super(name, a, new Point3D(a.getX(), b.getY(), a.getZ()), new Point3D(b.getX(), b.getY(), a.getZ()), new Point3D(b.getX(), a.getY(), a.getZ()), style);
    }
}
