package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * A wrapper round another Container, that applies an AffineTransform3D
 * to all elements before they're added to that Container. Adding an
 * element to a TransformedGraph transforms that element immediately.
 */
class TransformedGraph implements BoundedContainer {

	private AffineTransform3D transform = new AffineTransform3D();
	private Container group;

    TransformedGraph(Container group) {
        this.group = group;
    }

	/** Set the transformation applied to elements added to this Group */
	void setTransform(AffineTransform3D transform) { this.transform = transform; }

	/** Return the current transformation applied to elements added to this Group */
	AffineTransform3D getTransform() { return transform; }

	public void add(GraphElement e) {
        e.transform(transform);
        group.add(e);
	}

	public BoundingBox getBoundingBox(Output out) {
		// Map the wrapped container's box back through the inverse transform
        BoundingBox bb = group.getBoundingBox(out);
        if (bb==null)
            return null;
		AffineTransform3D at = transform.createInverse();
		Point3D minpt = new Point3D(bb.getMinX(), bb.getMinY(), bb.getMinZ());
		Point3D maxpt = new Point3D(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
		minpt.transform(at);
		maxpt.transform(at);
		return new BoundingBox(minpt, maxpt);
	}

	public String toString() {
		return strings[0]+group + strings[1] + transform + "";
	}
	
	private final static String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars(""))};private static char[] decodeChars(String a){char[] b=a.toCharArray();if(b.length==1){b[0]^=16;};return b;}private static String decodeString(char[] a){for(int i=0,j=(a==null?0:a.length); i < j; i++)a[i]^=(i%5==0?6:(i%5==1?95:(i%5==2?62:(i%5==3?100:16))));return new String(a).intern();}
}
