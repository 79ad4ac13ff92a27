/*
 * Computes where a marker sits and how it draws a leader line to it. The marker keeps a current
 * position, a saved base position for temporary moves, and an optional leader end point. It also
 * caches the bounding box, the render plane and the leader length, and every method that moves the
 * marker clears these caches. getBoundingBox builds the aligned, padded box and rotates, scales
 * and translates it into place. Along the way it stores the matrix that draw later reuses. draw
 * can overlay outlines when a system property is set, then draws the leader from the end point to
 * the edge of the box.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.geom.Line2D;

import org.galteza.util.AffineTransform3D;

/**
 * Abstract superclass for markers
 */
public abstract class AbstractMarker extends GraphElement {

    /**
     * basePosition is non-null only while a move made through setBasePosition is waiting to be
     * undone by restorePosition.
     */
    private Point3D position,basePosition,endPoint;
    protected AffineTransform3D matrix;
    protected BoundingBox box;
    private RenderContext cachedPlane;
    private Style style;
    private double cachedLength = Double.NaN;

    /**
     * Clears basePosition too, so a restorePosition call after this does nothing.
     */
    final void setPosition(Point3D c) {
        position = c;
        basePosition=null;
        box=null;
        cachedPlane=null;
        cachedLength=Double.NaN;
    }
    
    /** Move the marker, keeping the position it had before the first move for restorePosition */
    final void setBasePosition(Point3D c) {
        // Only the first move records the base, so a series of moves still restores to the
        // position held before all of them.
        if (basePosition==null) basePosition = position;
        position = c;
        box=null;
        cachedPlane=null;
        cachedLength=Double.NaN;
    }

    /** Set the source point for this marker. If null, no leader line is drawn */
    void setEndPoint(Point3D c) {
        endPoint = c;
        cachedLength=Double.NaN;
    }

    /**
     * Does nothing unless setBasePosition was called since the last setPosition or restore.
     */
    void restorePosition() {
        if (basePosition!=null) {
            position = basePosition;
            basePosition=null;
            box=null;
            cachedPlane=null;
            cachedLength=Double.NaN;
        }
    }

    Point3D getPosition() {
        return position;
    }

    Point3D getEndPoint() {
        return endPoint;
    }

    /** Get the bounds of the element in points, as minimum x, minimum y, maximum x and maximum y. */
    abstract double[] measure(Output o);

    /** Get the position of this Marker relative to its center point */
    abstract int getAlign();
    abstract void setAlign(int align);
    
    /** Get the angle of rotation of this Marker from horizontal, in degrees */
    abstract double getAngle();

    /** Get the scale of this Marker in the marker axis */
    abstract double getScale();

    /** Get the padding around this Marker */
    abstract double getLeftPadding();
    abstract double getRightPadding();
    abstract double getBottomPadding();
    abstract double getTopPadding();
    
    /** Return the upper-left point of the marker's box, relative to its center point */
    final Point3D getAnchorPoint(Output out) {
        double[] vals = measure(out);
        double x0 = vals[0]; double y0 = vals[1]; double x1 = vals[2]; double y1 = vals[3];
        int align = getAlign();
        // With measured bounds x0=0, x1=40: LEFT gives xpos 0, RIGHT gives -40, CENTER gives
        // (40+0)/-2 = -20. ypos follows the same rule on y0 and y1.
        double xpos = Align.isRight(align) ? -x1 : Align.isCenter(align) ? (x1+x0)/-2D : -x0;
        double ypos = Align.isTop(align) ? -y1 : Align.isMiddle(align) ? (y1+y0)/-2D : -y0;
        // Padding only shifts an edge-aligned box away from the point. A middle or center
        // alignment gets no padding shift here.
        if (Align.isBottom(align)) ypos+=getBottomPadding();
        if (Align.isTop(align)) ypos-=getTopPadding();
        if (Align.isLeft(align)) xpos+=getLeftPadding();
        if (Align.isRight(align)) xpos-=getRightPadding();
    
        return new Point3D(xpos, ypos, 0);
    }

    /** Return the bounding box of this marker in some axis coordinate plane */
    final BoundingBox getBoundingBox(Output out) {
        // A null Output always forces a fresh measure. A non-null Output reuses any cached box,
        // even one measured with a different Output.
        if (out == null || box==null) {
            int align = getAlign();
            double[] vals = measure(out);
            double xpos = Align.isRight(align) ? -vals[2] : Align.isCenter(align) ? (vals[0]+vals[2])/-2D : -vals[0];
            double ypos = Align.isTop(align) ? -vals[3] : Align.isMiddle(align) ? (vals[1]+vals[3])/-2D : -vals[1];
            // Grows the box by the padding on the sides away from the aligned edge. For example,
            // CENTER with left padding 2, right padding 3 and bounds [0,40] gives xpos -20, so
            // vals[0] = 0-20-2 = -22 and vals[2] = 40-20+3 = 23.
            vals[0]+= xpos - (Align.isLeft(align) ? 0 : Align.isRight(align) ? getLeftPadding()+getRightPadding() : getLeftPadding());
            vals[1]+= ypos - (Align.isBottom(align) ? 0 : Align.isTop(align) ? getTopPadding()+getBottomPadding() : getBottomPadding());
            vals[2]+= xpos + (Align.isRight(align) ? 0 : Align.isLeft(align) ? getLeftPadding()+getRightPadding() : getRightPadding());
            vals[3]+= ypos + (Align.isTop(align) ? 0 : Align.isBottom(align) ? getTopPadding()+getBottomPadding() : getTopPadding());
            Point3D[] corners = new Point3D[] {
                new Point3D(vals[0], vals[1], position.getZ()),
                new Point3D(vals[0], vals[3], position.getZ()),
                new Point3D(vals[2], vals[3], position.getZ()),
                new Point3D(vals[2], vals[1], position.getZ())
            };
            double angleRad = getAngle() * Math.PI / 180;
            // A NaN angle is caught by the self-inequality test and treated as no rotation.
            if (angleRad!=angleRad) angleRad=0;
            double sina = getScale() * Math.sin(angleRad);
            double cosa = getScale() * Math.cos(angleRad);
            // Rotates by the angle, scales by getScale, then translates to position. draw depends
            // on this matrix field, so getBoundingBox must run before it.
            matrix = new AffineTransform3D(cosa, -sina, sina, cosa, position.getX(), position.getY());
            for (int i=0;i<corners.length;i++) {
                corners[i].transform(matrix);
            }
            box = new BoundingBox(corners);
        }
        return box;
    }

    /** 
     * Set a name for this marker.
     */
    public void setName(String name) {
        // Public names get the strings[2] prefix. setRawName skips the prefix.
        super.setName(name==null?null:strings[2]+name);
    }

    final void setRawName(String name) {
        super.setName(name);
    }

    final RenderContext createContext() {
        if (cachedPlane==null) {
            // The plane is built from the position's z and cached until the position is changed or
            // transformed.
            cachedPlane = new RenderContext(0,0,1,-position.getZ());
        }
        return cachedPlane;
    }

    final GraphElement[] getChildren(RenderContext plane) {
        GraphElement[] ret = new GraphElement[2];
        // Sides 0 and 1 put the marker in slot 0, any other side puts it in slot 1, and the other
        // slot stays null.
        int side = plane.sideOf(position);
        ret[0] = ret[1] = null;
        if (side == 0 || side == 1) {
            ret[0] = this;
        } else {
            ret[1] = this;
        }
        return ret;
    }

    /**
     * The transform is applied to each point in place. All three caches are then cleared because
     * each depends on these points.
     */
    void transform(AffineTransform3D at3d) {
        position.transform(at3d);
        if (basePosition!=null) basePosition.transform(at3d);
        if (endPoint!=null) endPoint.transform(at3d);
        cachedPlane=null;
        box=null;
        cachedLength=Double.NaN;
    }
    
    void setLeaderStyle(Style leaderStyle) {
        style = Style.copyUnlessShared(leaderStyle);
    }

    void draw(Output out, Graph parent) {
        // These outlines are drawn only when the system property named by strings[1] is set.
        // getBoundingBox is called first, so the matrix used below is current.
        if (System.getProperties().getProperty(strings[1])!=null) {
            out.setLineStyle(1, new double[] {1, 0, 0}, false);
            BoundingBox box = getBoundingBox(out);
            Point3D[] corners = new Point3D[] {
                new Point3D(box.getMinX(), box.getMinY()),
                new Point3D(box.getMinX(), box.getMaxY()),
                new Point3D(box.getMaxX(), box.getMaxY()),
                new Point3D(box.getMaxX(), box.getMinY())
            };
            // The Color constructor with alpha set to true reads the top byte 0x50 as alpha, so
            // this fills the padded box in translucent red.
            out.setPaint(new Color(0x50FF0000, true));
            out.fillPolygon(strings[0], corners, 4);
            Point3D anchor = getAnchorPoint(out);
            double[] vals = measure(out);
            // The unpadded measured box is placed at the anchor point, then carried by the same
            // matrix as the bounding box and outlined in green.
            corners[0] = new Point3D(anchor.getX() + vals[0], anchor.getY() + vals[1]);
            corners[1] = new Point3D(anchor.getX() + vals[0], anchor.getY() + vals[3]);
            corners[2] = new Point3D(anchor.getX() + vals[2], anchor.getY() + vals[3]);
            corners[3] = new Point3D(anchor.getX() + vals[2], anchor.getY() + vals[1]);
            for (int i=0;i<corners.length;i++) {
                corners[i].transform(matrix);
            }
            out.setPaint(Color.green);
            out.addSegment(null, corners[0], corners[1]);
            out.addSegment(null, corners[1], corners[2]);
            out.addSegment(null, corners[2], corners[3]);
            out.addSegment(null, corners[3], corners[0]);

            // Draws a 4-point yellow cross at the centre of the padded box.
            Point3D origin = box.getCenter();
            corners[0] = new Point3D(origin.getX()-2, origin.getY()-2, origin.getZ());
            corners[1] = new Point3D(origin.getX()+2, origin.getY()+2, origin.getZ());
            corners[2] = new Point3D(origin.getX()+2, origin.getY()-2, origin.getZ());
            corners[3] = new Point3D(origin.getX()-2, origin.getY()+2, origin.getZ());
            out.setPaint(Color.yellow);
            out.addSegment(null, corners[0], corners[1]);
            out.addSegment(null, corners[2], corners[3]);


            // The matrix maps the local origin onto the marker position, so the red cross marks
            // the position and the blue cross marks the transformed anchor.
            anchor.transform(matrix);
            origin = new Point3D(0, 0, 0);
            origin.transform(matrix);
            corners[0] = new Point3D(origin.getX()-2, origin.getY()-2, origin.getZ());
            corners[1] = new Point3D(origin.getX()+2, origin.getY()+2, origin.getZ());
            corners[2] = new Point3D(origin.getX()+2, origin.getY()-2, origin.getZ());
            corners[3] = new Point3D(origin.getX()-2, origin.getY()+2, origin.getZ());
            out.setPaint(Color.red);
            out.addSegment(null, corners[0], corners[1]);
            out.addSegment(null, corners[2], corners[3]);

            corners[0] = new Point3D(anchor.getX()-2, anchor.getY()-2, anchor.getZ());
            corners[1] = new Point3D(anchor.getX()+2, anchor.getY()+2, anchor.getZ());
            corners[2] = new Point3D(anchor.getX()+2, anchor.getY()-2, anchor.getZ());
            corners[3] = new Point3D(anchor.getX()-2, anchor.getY()+2, anchor.getZ());
            out.setPaint(Color.blue);
            out.addSegment(null, corners[0], corners[1]);
            out.addSegment(null, corners[2], corners[3]);
        }

        if (endPoint!=null) {
            out.setPaint(Color.black);
            // A leader is drawn when a leader style is set or when the on-screen distance from the
            // end point to the position is more than 10. Otherwise short leaders are left out.
            if (style!=null || new GradientAxis(endPoint, position).getLength2D() > 10) {
                Point3D[] points = getLeaderPoints(out);
                double[] dash = new double[0];
                double width = 1;
                if (style!=null) {
                    // With no style, or no border color, the leader stays black with width 1 and
                    // no dash.
                    if (style.getBorderColor()!=null) out.setPaint(style.getBorderColor());
                    dash = style.getLineDash();
                    width = style.getLineThickness();
                }
                out.setLineStyle(width, dash, false);
                // Each pair of adjacent leader points becomes one segment, so a two-point leader
                // gives one segment.
                for (int i=0;i<points.length-1;i++) {
                    out.addSegment(null, points[i], points[i+1]);
                }
            }
        }
    }

    /** Return the position on the marker box that the leader should draw to. */
    private Point3D getLeaderEnd(Output out) {
        BoundingBox box = getBoundingBox(out);
        // Clips the segment running from the end point toward the position against the box. Its
        // second end is where the leader meets the box edge, and it takes the marker's z.
        Line2D line = GradientAxis.clipToRect(endPoint, position, box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY());
        return new Point3D(line.getX2(), line.getY2(), position.getZ());
    }

    /** Return the points of the leader line, from the end point to the marker box. Subclasses could override */
    Point3D[] getLeaderPoints(Output out) {
        return new Point3D[] { endPoint, getLeaderEnd(out) };
    }

    /** Returns the actual distance between the leader start and end */
    double getLeaderLength() {
        if (endPoint==null) return 0;
        // NaN marks the cached length as stale, and only NaN fails this self-equality test.
        if (cachedLength != cachedLength) {
            cachedLength = new GradientAxis(position, endPoint).getLength();
        }
        return cachedLength;
    }

    /**
     * Collapses to a single point at the position.
     */
    BoundingBox getBoundingBoxWithoutText(Output out) {
        return new BoundingBox(position, position);
    }

    /** Turn a string into its characters, flipping the first one if it stands alone */
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    /** XOR each character with a key chosen by its position and intern the result */
    private static String decode(char[] chars) {
        for (int i=0;i<chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

/**
 * Each entry is built once at class load by passing a literal through encode and then decode.
 * Entries are used as the fill id, the system property name and the name prefix.
 */
private static final String strings[] = {decode(encode("")), decode(encode("")), decode(encode(""))};}
