/*
 * Builds a box as up to six one-sided Quad faces inside a Container. The two-point constructors
 * turn opposite corners into eight ordered corners. The main constructor then maps the style's
 * four border flags onto each face's edges and skips any pair of faces that would have no area. It
 * also gives the faces gradients or sampled colours. Every face goes through the add override,
 * which marks it one-sided.
 */
package org.galteza.graph2;

import org.galteza.util.SuperBitSet;

/**
 * A Container composed of 3 sets of parallel quadralaterials.
 */
class Cuboid extends Container {

    /**
     * Built once when the class loads. Entries 0-5 are appended after the name and a NUL character
     * to name each face, and entry 6 is the corner-count error message.
     */
    private final static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Create a cuboid spanning the box between two opposite corners.
     */
    Cuboid(String name, Point3D from, Point3D to, Style style) {
        // NaN for both gradient ends makes the frontT and backT ratios in the main constructor
        // come out NaN.
        this(name, buildCorners(from,to), style, Float.NaN, Float.NaN);
    }

    Cuboid(String name, Point3D from, Point3D to, Style style, float startT, float endT) {
        this(name, buildCorners(from,to), style, startT, endT);
    }
    
    /**
     * Indices 0-3 lie on the min-Z plane and 4-7 on the max-Z plane, and corner i+4 sits directly
     * behind corner i. Within each plane the order is min-X/max-Y, max-X/max-Y, max-X/min-Y,
     * min-X/min-Y, taken from the BoundingBox minima and maxima.
     */
    private static Point3D[] buildCorners(Point3D from, Point3D to) {
    	Point3D[] corners = new Point3D[8];
    	BoundingBox bb = new BoundingBox(from,to);
    	corners[0] = new Point3D(bb.getMinX(), bb.getMaxY(), bb.getMinZ());
    	corners[1] = new Point3D(bb.getMaxX(), bb.getMaxY(), bb.getMinZ());
    	corners[2] = new Point3D(bb.getMaxX(), bb.getMinY(), bb.getMinZ());
    	corners[3] = new Point3D(bb.getMinX(), bb.getMinY(), bb.getMinZ());
    	corners[4] = new Point3D(bb.getMinX(), bb.getMaxY(), bb.getMaxZ());
    	corners[5] = new Point3D(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
    	corners[6] = new Point3D(bb.getMaxX(), bb.getMinY(), bb.getMaxZ());
    	corners[7] = new Point3D(bb.getMinX(), bb.getMinY(), bb.getMaxZ());
    	return corners;
    }
    
    Cuboid(String name, Point3D[] corners, Style style) {
        this(name, corners, style, Float.NaN, Float.NaN);
    }

    Cuboid(String name, Point3D[] corners, Style style, float startT, float endT) {
    	// The faces below index all eight corners in the buildCorners layout, so any other length
    	// throws.
    	if (corners.length != 8) {
    	    throw new RuntimeException(strings[6]);
    	}
        Point3D a = corners[0];
        Point3D b = corners[1];
        Point3D c = corners[2];
        Point3D d = corners[3];
        Point3D e = corners[4];
        Point3D f = corners[5];
        Point3D g = corners[6];
        Point3D h = corners[7];
        
        // Edge masks: topEdges for the min-X face h,e,a,d, bottomEdges for the max-X face c,b,f,g,
        // vertEdges1 and vertEdges2 for the min-Z and max-Z faces, vertEdges3 for max-Y and
        // vertEdges4 for min-Y.
        SuperBitSet topEdges = new SuperBitSet(4);
        SuperBitSet bottomEdges = new SuperBitSet(4);
        SuperBitSet vertEdges1 = new SuperBitSet(4);
        SuperBitSet vertEdges2 = new SuperBitSet(4);
        SuperBitSet vertEdges3 = new SuperBitSet(4);
        SuperBitSet vertEdges4 = new SuperBitSet(4);
        // Borders 1 and 3 outline the max-Y and min-Y faces fully and add one edge to each side
        // face. Borders 0 and 2 set edges 0 and 2 on the X faces, and take slots 0 and 2 in
        // opposite order on the two Z faces.
        if (style.getBorders().get(0)) {
            topEdges.set(0);
            topEdges.set(2);
            vertEdges1.set(0);
            vertEdges2.set(2);
        }
        if (style.getBorders().get(2)) {
            bottomEdges.set(0);
            bottomEdges.set(2);
            vertEdges1.set(2);
            vertEdges2.set(0);
        }
        if (style.getBorders().get(1)) {
            vertEdges3.set(1);
            vertEdges3.set(2);
            vertEdges3.set(3);
            vertEdges3.set(0);
            vertEdges1.set(1);
            vertEdges2.set(1);
            bottomEdges.set(1);
            topEdges.set(1);
        }
        if (style.getBorders().get(3)) {
            vertEdges4.set(1);
            vertEdges4.set(2);
            vertEdges4.set(3);
            vertEdges4.set(0);
            vertEdges1.set(3);
            vertEdges2.set(3);
            bottomEdges.set(3);
            topEdges.set(3);
        }
        
        // One Style object serves every face, and each block resets its borders (and colour) just
        // before creating its Quad, so keep that order.
        Style quadStyle = new Style(style);
        quadStyle.setLineDash(null);
        // Example: from (0,0,0) to (2,0,3) gives a.Y == d.Y, so neither side pair is built and
        // only the two Y faces remain.
        if (d.getY() != a.getY() && (d.getX() != c.getX() || a.getX() != b.getX())) {
            quadStyle.setBorders(vertEdges1);
            Quad quad = new Quad(name+"\0"+strings[2], d,a,b,c, quadStyle);
            add(quad);
            quad.setGradient(startT, endT, new GradientAxis(a,b));
            quadStyle.setBorders(vertEdges2);
            quad = new Quad(name+"\0"+strings[1], g,f,e,h, quadStyle);
            add(quad);
            quad.setGradient(startT, endT, new GradientAxis(f,e));
        }
        if (d.getY() != a.getY() && (d.getZ() != h.getZ() || a.getZ() != e.getZ())) {
            quadStyle.setBorders(bottomEdges);
            Quad quad = new Quad(name+"\0"+strings[3], c,b,f,g, quadStyle);
            add(quad);
            quad.setGradient(startT, endT, new GradientAxis(b,f));
            quadStyle.setBorders(topEdges);
            quad = new Quad(name+"\0"+strings[5], h,e,a,d, quadStyle);
            add(quad);
            quad.setGradient(startT, endT, new GradientAxis(e,a));
        }
        if (a.getZ() != e.getZ() && a.getX() != b.getX()) {
            quadStyle.setBorders(vertEdges3);
            // With startT 0, endT 10 and a.Y 5, frontT is 0.5; the min-Y face below replaces this
            // colour again.
            double frontT = (a.getY() - startT) / (endT - startT);
            quadStyle.setColor(PaintSampler.sample(quadStyle.getPaint(), frontT));
            add(new Quad(name+"\0"+strings[0], a,e,f,b, quadStyle));
        }
        if (d.getZ() != h.getZ() && d.getX() != c.getX()) {
            quadStyle.setBorders(vertEdges4);
            double backT = (d.getY() - startT) / (endT - startT);
            quadStyle.setColor(PaintSampler.sample(quadStyle.getPaint(), backT));
            add(new Quad(name+"\0"+strings[4], h,d,c,g, quadStyle));
        }
    }

    /**
     * Add a face. Seen from outside, the points of each face run clockwise, so a face
     * turned away from the viewer is not drawn over the faces at the same depth in front.
     */
    public void add(GraphElement face) {
        ((Quad)face).setOneSided();
        super.add(face);
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x51;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 81;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
