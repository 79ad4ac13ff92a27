/*
 * Describes an axis-aligned region on a chart that renders itself as one Quad into a shape
 * container. The constructor fixes the four sides once, and a side given as NaN becomes an
 * infinity. Render later replaces any infinite side with the matching edge of the bounds it is
 * passed. The extruded flag and the style's paint choose between a flat rectangle, a two-point
 * shape, and a face that runs along the depth axis.
 */
package org.galteza.graph2;

final class RangeRegion {
    private final double xMin,yMin,xMax,yMax;
    private final Style style;
    private final String label;
    private final boolean extruded;
    private static final String[] strings;

    RangeRegion(String label, double xMin, double yMin, double xMax, double yMax, boolean extruded, Style style) {
        // A region whose corners coincide on both axes is rejected; zero width alone or zero
        // height alone is allowed.
        if (xMin==xMax && yMin==yMax) throw new IllegalArgumentException(strings[0]);
        // x!=x is true only for NaN, so a side that is not given becomes an infinity, which render
        // turns into a bounds edge.
        if (xMin!=xMin) xMin=Double.NEGATIVE_INFINITY;
        if (yMin!=yMin) yMin=Double.NEGATIVE_INFINITY;
        if (xMax!=xMax) xMax=Double.POSITIVE_INFINITY;
        if (yMax!=yMax) yMax=Double.POSITIVE_INFINITY;
        this.xMin=xMin;
        this.yMin=yMin;
        this.xMax=xMax;
        this.yMax=yMax;
        this.extruded=extruded;
        this.style=Style.copyUnlessShared(style);
        this.label=label;
    }

    /**
     * Add the region to the container, between the depths <code>zIndex</code> and <code>zLayer</code>.
     * A side of the region that was not given reaches to the edge of <code>bounds</code>: the range
     * of values on the two axes.
     */
    void render(BoundedContainer shapeset, double zIndex, double zLayer, Transform xAxis, Transform yAxis, BoundingBox bounds) {
        // Push the region 1% of the depth range outside the front and back planes
        double depth = zLayer-zIndex;
        // With zIndex 10 and zLayer 20, depth is 10 and dist is 9.9.
        double dist = zIndex-(depth/100);
        double y1 = bounds.getMinY();
        double y2 = bounds.getMaxY();
        double x1 = bounds.getMinX();
        double x2 = bounds.getMaxX();
        // Either infinity may appear on either side: a minimum of positive infinity becomes the
        // upper bounds edge, not the lower one.
        double xMin = this.xMin==Double.NEGATIVE_INFINITY ? x1 : (this.xMin==Double.POSITIVE_INFINITY ? x2 : this.xMin);
        double yMin = this.yMin==Double.NEGATIVE_INFINITY ? y1 : (this.yMin==Double.POSITIVE_INFINITY ? y2 : this.yMin);
        double xMax = this.xMax==Double.NEGATIVE_INFINITY ? x1 : (this.xMax==Double.POSITIVE_INFINITY ? x2 : this.xMax);
        double yMax = this.yMax==Double.NEGATIVE_INFINITY ? y1 : (this.yMax==Double.POSITIVE_INFINITY ? y2 : this.yMax);

        // The swap moves whole corners, with each y value travelling alongside its x value, so
        // (5,1)-(2,3) becomes (2,3)-(5,1) and yMin can end up above yMax.
        if (xMin > xMax) {
            double swapX=xMin,swapY=yMin;
            xMin=xMax;
            xMax=swapX;
            yMin=yMax;
            yMax=swapY;
        }
        Quad band;
        if (extruded) {
            Point3D pA=new Point3D(xAxis.transform(xMin),yAxis.transform(yMin),dist);
            Point3D pB=new Point3D(xAxis.transform(xMin),yAxis.transform(yMax),dist);
            Point3D pC=new Point3D(xAxis.transform(xMax),yAxis.transform(yMax),dist);
            Point3D pD=new Point3D(xAxis.transform(xMax),yAxis.transform(yMin),dist);
            // A label, when present, gets a fixed prefix; a null label stays null.
            band = new Quad(label==null ? null : strings[1] + label, pA,pB,pC,pD,style);
        }
        else if (style.getPaint()==null) {
            // With no paint, only the two diagonal corners are passed to Quad.
            Point3D pA=new Point3D(xAxis.transform(xMin),yAxis.transform(yMin),dist);
            Point3D pB=new Point3D(xAxis.transform(xMax),yAxis.transform(yMax),dist);
            band = new Quad(label==null ? null : strings[1] + label, pA,pB,style);
        }
        else {
            // This face runs along the depth axis from 1% before zIndex to 1% past zLayer: 9.9 to
            // 20.1 for zIndex 10 and zLayer 20.
            double zMin = zIndex-(depth/100);
            double zMax = zLayer+(depth/100);
            Point3D pA=new Point3D(xAxis.transform(xMin),yAxis.transform(yMin),zMax);
            Point3D pB=new Point3D(xAxis.transform(xMax),yAxis.transform(yMax),zMax);
            Point3D pC=new Point3D(xAxis.transform(xMax),yAxis.transform(yMax),zMin);
            Point3D pD=new Point3D(xAxis.transform(xMin),yAxis.transform(yMin),zMin);
            band = new Quad(label==null ? null : strings[1] + label, pA,pB,pC,pD,style);
        }
        shapeset.add(band);
    }

    static {
	String[] out = new String[2];
	out[0] = decode(decode(""));
	out[1] = decode(decode(""));
	strings = out;
    }
    
    private static char[] decode(String encoded) {
	char[] out = encoded.toCharArray();
	if (out.length==1) {
	    out[0]^=19;
	}
	return out;
    }

    private static String decode(char[] chars) {
	for (int i=0, j=0, len=chars.length, test;i<len;i++,j=i%5) {
	    switch(j) {
	    case 0: test = 81; break;
	    case 1: test = 51; break;
	    case 2: test = 121; break;
	    case 3: test = 65; break;
	    default: test = 19; break;
	    }
	    chars[i]^=test;
	}
	return new String(chars).intern();
    }

}
