package org.galteza.graph2;

import java.awt.GradientPaint;
import java.util.ArrayList;
import java.util.List;

/**
 * Wedge, a slice of an elliptical disc, or of a ring if the inner
 * percentage is nonzero, extruded to the given height.
 * <p>
 * The curved surfaces are built as a series of {@link Quad}s, one per step,
 * plus the two flat faces and, where visible, the start and end faces.
 */
class Wedge extends Container {

    private final static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Create a Wedge.
     * @param name the name of the wedge
     * @param origin the centre of the wedge
     * @param radiusX the radius along the X axis
     * @param radiusY the radius along the second axis of the ellipse
     * @param height the thickness of the wedge, centred on <code>origin</code>
     * @param style the style used to draw the wedge. If the <code>Paint</code> is a
     *              <code>GradientPaint</code>, its second colour is used for one flat face
     *              and its first colour for the other.
     * @param startAngle the starting angle in degrees
     * @param endAngle the ending angle in degrees; equal to <code>startAngle</code> for a full circle
     * @param maxStep the maximum degrees in a chord of the arc
     * @param positive if true the height is measured along the Y axis, otherwise along the Z axis
     * @param percent the inner radius as a percentage of the outer radius
     * @param rotation the angle added to the start and end angles when deciding
     *                 which end faces and edges are drawn
     */
    Wedge(String name, Point3D origin, double radiusX, double radiusY, double height, Style style, double startAngle, double endAngle, double maxStep, boolean positive, double percent, double rotation) {
        percent = percent / 100;
        startAngle = (3600 + startAngle) % 360;
        endAngle = (3600 + endAngle) % 360;
        height = height / 2;

        boolean flatEnds = false;
        if (startAngle == endAngle) {
            if (percent == 0) {
                flatEnds = true;
            }
            startAngle = 0;
            endAngle = 360;
        } else if (startAngle > endAngle) {
            endAngle += 360;
        }

        boolean drawTops = true;
        if (positive && flatEnds) {
            drawTops = false;
        }

        int step = (int)Math.ceil((endAngle - startAngle) / maxStep);

        int size = percent == 0 ? (step+2) : (2 * step);
        List topList = new ArrayList(size);
        List bottomList = new ArrayList(size);

        Point3D topCentre = polarPoint(origin, 0, 0, height, positive);
        Point3D bottomCentre = polarPoint(origin, 0, 0, -height, positive);
        for (int i=0;i<step; i++) {
            double sa1 = (startAngle + (i * maxStep));
            double sa2 = Math.min(endAngle, sa1 + maxStep);

            Point3D p1 = polarPoint(origin, sa1, radiusX, radiusY, height, positive);
            Point3D p0 = polarPoint(origin, sa1, radiusX, radiusY, -height, positive);
            Point3D p2 = polarPoint(origin, sa2, radiusX, radiusY, -height, positive);
            Point3D p8 = polarPoint(origin, sa2, radiusX, radiusY, height, positive);

            if (!p1.equals(p8)) {

                topList.add(p1);
                bottomList.add(p0);
                if (!flatEnds && i == step-1) {
                    topList.add(p8);
                    bottomList.add(p2);
                }

                if (height > 0) {
                    Quad outerSide = new Quad(name+"\0"+strings[3]+sa1, p2,p8,p1,p0, style);
                    outerSide.getStyle().getBorders().clear(0);
                    outerSide.getStyle().getBorders().clear(2);
                    if (i == 0 && (startAngle + rotation) % 360.0 > 70.0) {
                        outerSide.getStyle().getBorders().set(2);
                    } else if (i == step-1 && (endAngle + rotation) % 360.0 < 270.0) {
                        outerSide.getStyle().getBorders().set(0);
                    }
                    if (!drawTops) {
                        outerSide.getStyle().getBorders().clear(1);
                        outerSide.getStyle().getBorders().clear(3);
                    }
                    add(outerSide);
                }
            }

        } // for each step


        if (percent == 0) {
            if (!flatEnds) {
                topList.add(topCentre);
                bottomList.add(bottomCentre);
            }
        } else {
            for (int i=0; i<step; i++) {
                double sa1 = (endAngle - (i * maxStep));
                double sa2 = Math.max(startAngle, sa1 - maxStep);
                Point3D p1 = polarPoint(origin, sa1, radiusX * percent, radiusY * percent, height, positive);
                Point3D p0 = polarPoint(origin, sa1, radiusX * percent, radiusY * percent, -height, positive);
                Point3D p2 = polarPoint(origin, sa2, radiusX * percent, radiusY * percent, -height, positive);
                Point3D p8 = polarPoint(origin, sa2, radiusX * percent, radiusY * percent, height, positive);

                if (!p1.equals(p8)) {

                    topList.add(p1);
                    bottomList.add(p0);
                    if (!flatEnds && i == step-1) {
                        topList.add(p8);
                        bottomList.add(p2);
                    }

                    if (height > 0) {
                        Quad innerSide = new Quad(name+"\0"+strings[0]+sa1, p2,p8,p1,p0, style);
                        innerSide.getStyle().getBorders().clear(0);
                        innerSide.getStyle().getBorders().clear(2);
                        if (i == step-1) {
                            innerSide.getStyle().getBorders().set(0);
                        } else if (i == 0) {
                            innerSide.getStyle().getBorders().set(2);
                        }

                        add(innerSide);
                    }
                }
            }
        }

        Point3D[] points = new Point3D[topList.size()];
        topList.toArray(points);
        Quad topFace = null;
        {
            Style topStyle = new Style(style);
            if (topStyle.getPaint() instanceof GradientPaint) {
                topStyle.setColor( ((GradientPaint)style.getPaint()).getColor2());
            }
            topFace = new Quad(name+"\0"+strings[2], points, topStyle);
            if (!drawTops) {
                topFace.setCentre(topCentre);
            } else {
                // The top, seen from above, covers every face below it: it is put in order by the front of the disc
                topFace.setCentre(polarPoint(origin, 180 - rotation, radiusX, radiusY, height, positive));
            }
            topFace.getStyle().getBorders().setAll();
            if (percent != 0 && ((endAngle - startAngle) % 360.0) == 0.0) {
                topFace.getStyle().getBorders().clear(topFace.getStyle().getBorders().size()-1);
                topFace.getStyle().getBorders().clear(topFace.getStyle().getBorders().size()/2-1);
            }
            add(topFace);
        }
        if (height > 0) {
            Quad bottomFace = null;
            {
                bottomList.toArray(points);
                Style bottomStyle = new Style(style);
                if (bottomStyle.getPaint() instanceof GradientPaint) {
                    bottomStyle.setColor( ((GradientPaint)style.getPaint()).getColor1());
                }
                bottomFace = new Quad(name+"\0"+strings[1], points, bottomStyle);
                if (!drawTops) {
                    bottomFace.setCentre(bottomCentre);
                }
                bottomFace.getStyle().getBorders().setAll();
                add(bottomFace);
            }

            style = new Style(style); // the caller's style keeps its dash
            style.setLineDash(null);

            if (!flatEnds) {
                if ((startAngle + rotation) % 360.0 > 70.0) {
                    Point3D p0 = polarPoint(origin, startAngle, radiusX, radiusY, height, positive);
                    Point3D p1 = polarPoint(origin, startAngle, radiusX, radiusY, -height, positive);
                    Point3D p2 = null;
                    Point3D p8 = null;
                    if (percent == 0) {
                        p2 = topCentre;
                        p8 = bottomCentre;
                    } else {
                        p2 = polarPoint(origin, startAngle, radiusX * percent, radiusY * percent, height, positive);
                        p8 = polarPoint(origin, startAngle, radiusX * percent, radiusY * percent, -height, positive);
                    }
                    Quad startArc = new Quad(name+"\0"+strings[4], p0,p2,p8,p1, style);
                    startArc.getStyle().getBorders().setAll();
                    add(startArc);
                }
                if ((endAngle + rotation) % 360.0 < 270.0) {
                    Point3D p0 = polarPoint(origin, endAngle, radiusX, radiusY, height, positive);
                    Point3D p1 = polarPoint(origin, endAngle, radiusX, radiusY, -height, positive);
                    Point3D p2 = null;
                    Point3D p8 = null;
                    if (percent == 0) {
                        p2 = topCentre;
                        p8 = bottomCentre;
                    } else {
                        p2 = polarPoint(origin, endAngle, radiusX * percent, radiusY * percent, height, positive);
                        p8 = polarPoint(origin, endAngle, radiusX * percent, radiusY * percent, -height, positive);
                    }
                    Quad endArc = new Quad(name+"\0"+strings[5], p2,p0,p1,p8, style);
                    endArc.getStyle().getBorders().setAll();
                    add(endArc);
                }
            }
        }
    }

    static Point3D polarPoint(Point3D origin, double angle, double radius, double height, boolean positive) {
        return polarPoint(origin, angle, radius, radius, height, positive);
    }

    static Point3D polarPoint(Point3D origin, double angle, double radiusX, double radiusY, double height, boolean positive) {
        if (positive) {
            return new Point3D(origin.getX() + sinDeg(angle) * radiusX,
                    origin.getY() + height,
                    origin.getZ() - negCosDeg(angle) * radiusY);
        } else {
            return new Point3D(origin.getX() + sinDeg(angle) * radiusX,
                    origin.getY() - negCosDeg(angle) * radiusY,
                    origin.getZ() - height);
        }
    }

    static double negCosDeg(double deg) { // -cos(deg2rad)
        return -Math.cos(deg / 180 * Math.PI);
    }

    static double sinDeg(double deg) { // sin(deg2rad)
        return Math.sin(deg / 180 * Math.PI);
    }

    static double angleOf(double x, double y) {
        double angle = 0F;
        if (y == 0) {
            if (x < 0) {
                angle = -Math.PI / 2;
            } else {
                angle = Math.PI / 2;
            }
        } else {
            angle = Math.atan(x / y);
            if (y < 0) {
                angle += Math.PI;
            }
        }
        return (630 - (angle * 180 / Math.PI)) % 360;

    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 3;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 3;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
