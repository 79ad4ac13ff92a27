package org.galteza.graph2;

import java.text.DecimalFormat;

/**
 * A plane, given by a unit normal and an offset, used for clipping shapes.
 */
final class RenderContext implements Cloneable {
    private double nx, ny, nz, offset;
    private static final String[] strings;
    static {
	String[] out = new String[8];
	out[0] = decode(decode(""));
	out[1] = decode(decode(""));
	out[2] = decode(decode(""));
	out[3] = decode(decode(""));
	out[4] = decode(decode(""));
	out[5] = decode(decode(""));
	out[6] = decode(decode(""));
	out[7] = decode(decode(""));
	strings = out;
    }
    
    private static char[] decode(String encoded) {
	char[] out = encoded.toCharArray();
	if (out.length==1) {
	    out[0]^=43;
	}
	return out;
    }

    private static String decode(char[] chars) {
	for (int i=0, j=0, len=chars.length, test;i<len;i++,j=i%5) {
	    switch(j) {
	    case 0: test = 107; break;
	    case 1: test = 103; break;
	    case 2: test = 119; break;
	    case 3: test = 54; break;
	    default: test = 43; break;
	    }
	    chars[i]^=test;
	}
	return new String(chars).intern();
    }

    RenderContext(double nx, double ny, double nz, double offset) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.offset = offset;
        normalize();
    }

    RenderContext(GradientAxis normal, Point3D point) {
        this.nx=normal.getX();
        this.ny=normal.getY();
        this.nz=normal.getZ();
        normalize();
        this.offset = -(nx*point.getX() + ny*point.getY() + nz*point.getZ());
        if (offset<0.00001 && offset>-0.00001) offset=0;
    }

    RenderContext(Point3D a, Point3D b, Point3D c) {
        this(GradientAxis.cross(new GradientAxis(a,b), new GradientAxis(b,c)), a);
    }

    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    private void normalize() { // Scales the normal to unit length, snapping tiny components to zero
        double norm = Math.sqrt(nx*nx + ny*ny + nz*nz);
        nx /= norm;
        ny /= norm;
        nz /= norm;
        if (nx<0.00001 && nx>-0.00001) nx=0;
        if (ny<0.00001 && ny>-0.00001) ny=0;
        if (nz<0.00001 && nz>-0.00001) nz=0;
    }

    double getNx() { return nx; }
    double getNy() { return ny; }
    double getNz() { return nz; }
    double getOffset() { return offset; }

    /**
     * Return the angle (in degrees) between two contexts. Assumes both contexts are normalized.
     */
    double angleTo(RenderContext c) {
        return Math.acos(nx*c.nx + ny*c.ny + nz*c.nz) * 180.0 / Math.PI;
    }

    GradientAxis getNormal() {
	return new GradientAxis(nx,ny,nz);
    }

    /**
     * Return the intersection of the line between two points with the plane,
     * or null if both points are on the same side of it.
     */
    Point3D intersect(Point3D a, Point3D b) {
        if (sideOf(a)==sideOf(b)) return null;
        double dx = b.getX()-a.getX();
        double dy = b.getY()-a.getY();
        double dz = b.getZ()-a.getZ();
        double dist = -distanceTo(a);
        double pos = (nx*dx + ny*dy + nz*dz);
	if (pos==0d) {
	    System.err.println(a + strings[6] + sideOf(a));
	    System.err.println(b + strings[6] + sideOf(b));
	    throw new IllegalStateException(strings[7]);
	}
        pos = dist/pos;
        if (pos<0.0001) return a;
        if (pos>0.9999) return b;
        return new Point3D(
                a.getX()+pos*dx,
                a.getY()+pos*dy,
                a.getZ()+pos*dz
                );
    }

    /**
     * Return the perpindicular distance to a given point
     */
    double distanceTo(Point3D v) {
	double out = nx*v.getX() + ny*v.getY() + nz*v.getZ() + offset;
        return out>-0.0001 && out<0.0001 ? 0 : out;
    }

    /**
     * 1 if it's on the same side as the normal, 2 on the opposite, 0 if within
     * 0.0001 units
     */
    int sideOf(Point3D v) {
	double out = distanceTo(v);
	return out>0 ? 1 : out<0 ? 2 : 0;
    }

    /**
     * Project point onto the plane
     */
    void projectPoint(Point3D v) {
	double out = nx*v.getX() + ny*v.getY() + nz*v.getZ() + offset;
        GradientAxis axis = getNormal();
        axis.scale(-out);
        v.translate(axis);
    }

    public String toString() {
	DecimalFormat df = new DecimalFormat(strings[4]);
	return strings[2] + df.format(nx) + strings[0] + df.format(ny) + strings[3] + df.format(nz) + strings[5] + df.format(offset) + strings[1];
    }

    public boolean equals(Object x) {
	if (x instanceof RenderContext) {
	    RenderContext r = (RenderContext)x;
	    return Math.abs(nx-r.nx) < 0.0001
		&& Math.abs(ny-r.ny) < 0.0001
		&& Math.abs(nz-r.nz) < 0.0001
		&& Math.abs(offset-r.offset) < 0.0001;
	}
	else
	    return false;
    }

    public int hashCode() {
	return 42;
    }
}
