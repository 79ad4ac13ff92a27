/*
 * Axis-aligned 3D box stored as its minimum and maximum on each axis. Both constructors order the
 * inputs so that, for non-NaN values, no min exceeds its max. union and getCenter build new values
 * and leave this box unchanged.
 */
package org.galteza.graph2;

import java.text.DecimalFormat;

/**
 * A 3D bounding box.
 */
final class BoundingBox implements Cloneable {
    
    private double minX,minY,minZ,maxX,maxY,maxZ;

    /**
     * Corners may come in any order: (5,0,2) and (1,3,2) give min (1,0,2), max (5,3,2) and a depth
     * of 0.
     */
    BoundingBox(Point3D p1, Point3D p2) {
        minX=Math.min(p1.getX(),p2.getX()); maxX=Math.max(p1.getX(),p2.getX());
        minY=Math.min(p1.getY(),p2.getY()); maxY=Math.max(p1.getY(),p2.getY());
        minZ=Math.min(p1.getZ(),p2.getZ()); maxZ=Math.max(p1.getZ(),p2.getZ());
    }

    /**
     * Scans every point for the extremes on each axis. The array needs at least one point, since
     * points[0] is read first, and a single point gives a box of zero size.
     */
    BoundingBox(Point3D[] points) {
        minX=maxX=points[0].getX();
        minY=maxY=points[0].getY();
        minZ=maxZ=points[0].getZ();
        for (int j=1;j<points.length;j++) {
            if (points[j].getX()<minX) minX=points[j].getX();
            if (points[j].getY()<minY) minY=points[j].getY();
            if (points[j].getZ()<minZ) minZ=points[j].getZ();
            if (points[j].getX()>maxX) maxX=points[j].getX();
            if (points[j].getY()>maxY) maxY=points[j].getY();
            if (points[j].getZ()>maxZ) maxZ=points[j].getZ();
        }
    }

    /**
     * All fields are primitive doubles, so the Object.clone copy stands apart from this box. That
     * call cannot fail here because the class implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Returns a new box spanning both boxes; neither input is changed.
     */
    BoundingBox union(BoundingBox box) {
        return new BoundingBox(new Point3D(Math.min(box.minX,minX), Math.min(box.minY, minY), Math.min(box.minZ, minZ)),
                               new Point3D(Math.max(box.maxX,maxX), Math.max(box.maxY, maxY), Math.max(box.maxZ, maxZ)));
    }

    Point3D getCenter() {
        return new Point3D((maxX+minX)/2, (maxY+minY)/2, (maxZ+minZ)/2);
    }

    double getMinX() {
        return minX;
    }

    double getMinY() {
        return minY;
    }

    double getMinZ() {
        return minZ;
    }

    double getMaxX() {
        return maxX;
    }

    double getMaxY() {
        return maxY;
    }

    double getMaxZ() {
        return maxZ;
    }

    double getWidth() {
        return maxX-minX;
    }

    double getHeight() {
        return maxY-minY;
    }
    
    double getDepth() {
        return maxZ-minZ;
    }

    /**
     * Prints the min corner and then the max corner, formatting each value with the DecimalFormat
     * pattern in labels[0]; labels[1] and labels[2] introduce the two corners.
     */
    public String toString() {
        DecimalFormat f=new DecimalFormat(labels[0]);
        return labels[1]+f.format(minX)+" "+f.format(minY)+" "+f.format(minZ)+labels[2]+f.format(maxX)+" "+f.format(maxY)+" "+f.format(maxZ)+"";
    }
    
    private static final String[] labels = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x4d);
        return cs;
    }
    
    private static String decrypt(char[] cs) {
        int l;
        for (int i = 0; i < (l = cs.length); ++i) cs[i] = (char) (cs[i] ^ ((i % 5 == 0) ? 0x68 : (i % 5 == 1) ? 0x31 : (i % 5 == 2) ? 0x41 : (i % 5 == 3) ? 0x43 : 0x4d));
        return new String(cs).intern();
    }
}
