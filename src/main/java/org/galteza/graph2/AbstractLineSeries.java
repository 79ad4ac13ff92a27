package org.galteza.graph2;

import java.util.Iterator;
import java.util.Map;

/**
 * Abstract superclass for line-like series
 */
public abstract class AbstractLineSeries extends Series {

    private double depth=0.1;

    AbstractLineSeries(String name) {
        super(name);
    }

    /** Set the depth to use when drawing the series, as a proportion of the total range. Defaults to 0.1.*/
    public void setDepth(double depth) {
        if (depth <= 0) throw new IllegalArgumentException(strings[0]);
        this.depth = depth;
    }
    
    String getAreaId() {
        return strings[2] + getName();
    }

    /** Note the AreaSeries this series is drawn as part of. Nothing is kept: the AreaSeries draws it */
    void setParentSeries(AreaSeries parent) {
    }

    /** For a given x-value, return the corresponding y-value. */
    abstract double func(double x);

    /** Returns true if this series should be drawn as a closed graph with no gaps */
    boolean isClosed() { return false; }

    /** Return the depth of the series in the third dimension */
    double getMaxExtent() {
        return depth * (getMaxX()-getMinX());
    }

    /** Return a set of all the raw x,y co-ordinates which need to be plotted on a two-dimensional axis *before* any 3D-effect distortion */
    abstract Iterator entries();

    /** Add the series to a BoundedContainer */
    void drawSeries(BoundedContainer bc, double zpos, Transform xt, Transform yt) {
        double len=getMaxExtent();
        String name = getName();
        boolean first=true;
        Quad last=null;
        Style style = getStyle();
        style.ensureSolidColor();
        double x0,y0;
        Iterator iter = entries();
        if (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            x0 = xt.transform(((Double)me.getKey()).doubleValue());
            y0 = yt.transform(((Double)me.getValue()).doubleValue());
            while (iter.hasNext()) {
                me = (Map.Entry)iter.next();
                double x1 = xt.transform(((Double)me.getKey()).doubleValue());
                double y1 = yt.transform(((Double)me.getValue()).doubleValue());
                if (!Double.isNaN(x0+y0+x1+y1)) {
                    Style mstyle = new Style(style);
                    if (isClosed() == false) {
                        if (iter.hasNext()) mstyle.getBorders().clear(1); // If middle
                        if (!first) mstyle.getBorders().clear(3); // If not start
                    }

                    Point3D p0 = new Point3D(x0, y0, zpos+len);
                    Point3D p1 = new Point3D(x1, y1, zpos+len);
                    Point3D p2 = new Point3D(x1, y1, zpos);
                    Point3D p3 = new Point3D(x0, y0, zpos);
                    bc.add(last = new Quad(strings[2]+name, p0, p1, p2, p3, mstyle));
                    bc.add(new Quad(strings[1]+name, p2, p3, Style.PLAIN));
                } else if (!first && isClosed() == false && style.getBorders().get(1)) {
                    last.getStyle().getBorders().set(1); // A gap ends the run before it
                }
                first = Double.isNaN(x0+y0+x1+y1); // and the run after a gap has a start
                x0 = x1;
                y0 = y1;
            }
        }
    }

    /** Turn a string into its characters, flipping the first one if it stands alone */
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /** XOR each character with a key chosen by its position and intern the result */
    private static String decode(char[] chars) {
        for (int i=0;i<chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

private static final String strings[] = {decode(encode("")), decode(encode("")), decode(encode(""))};}
