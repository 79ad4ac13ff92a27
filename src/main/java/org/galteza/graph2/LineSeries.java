package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A Set of data, or sub-set of data, to draw on a {@link Graph}
 */

public class LineSeries extends AbstractLineSeries {

    private SortedMap points=new TreeMap();
    private double minX,maxX;
    private double minY=Double.POSITIVE_INFINITY;
    private double maxY;
    private int maxDataPoints;

    public LineSeries(String name) {
        super(name);
        minX=Double.POSITIVE_INFINITY;
        maxY=Double.NEGATIVE_INFINITY;
        maxX=Double.NEGATIVE_INFINITY;
    }

    /**
     * Add a data point. The x value must be a real number; an infinite y value is stored as NaN.
     * @throws IllegalArgumentException if x is infinite or NaN
     */
    public void set(double x,double y) {
        // Only x is validated here. NaN y values are stored as gaps in the line.
        if (Double.isNaN(x) || Double.isInfinite(x)) throw new IllegalArgumentException("X must be a real number");
        if (Double.isInfinite(y)) y=Double.NaN;
        // Any x that differs from its int cast sets the floating-point flag. This includes values
        // beyond the int range.
        if (x != (int)x) setFloatingPointX();
        if (x < minX) minX=x;
        if (x > maxX) maxX=x;
        // NaN y values are kept in the map but never affect minY or maxY.
        if (Double.isNaN(y)) {
        } else {
            if (y != (int)y || y!=y) setFloatingPointY();
            if (y < minY) minY=y;
            if (y > maxY) maxY=y;
        }
        // A repeated x replaces the earlier y, but min and max are not recalculated, so they may
        // still reflect the old value.
        points.put(new Double(x),new Double(y));
    }

    public SortedMap getData() {
        // Returns a copy, so callers cannot change the stored points through it.
        return new TreeMap(points);
    }

    @Override
    double getMaxX() {
        return Math.max(super.getMaxX(),maxX);
    }

    @Override
    double getMinX() {
        return Math.min(super.getMinX(),minX);
    }

    @Override
    double getMaxY() {
        return Math.max(super.getMaxY(),maxY);
    }

    @Override
    double getMinY() {
        return Math.min(super.getMinY(),minY);
    }

    @Override
    Iterator entries() {
        // Thinning removes entries from points itself, so the dropped points are gone for good,
        // not just hidden while drawing.
        if (maxDataPoints != 0 && points.size() > maxDataPoints) {
            List remove=new ArrayList(points.size() - maxDataPoints + 5);
            Iterator i=points.entrySet().iterator();
            // Safe because maxDataPoints is at least 2 and size is greater than that, so there are
            // at least 3 entries.
            Map.Entry s=(Map.Entry)i.next(),m=(Map.Entry)i.next();
            while (i.hasNext()) {
                Map.Entry e=(Map.Entry)i.next();
                double s_v=((Double)s.getValue()).doubleValue();
                double m_v=((Double)m.getValue()).doubleValue();
                double e_v=((Double)e.getValue()).doubleValue();
                // A middle point on a flat or strictly monotonic run adds nothing to the shape. s
                // stays fixed, so a whole run shrinks down to its endpoints.
                if ((s_v == m_v && m_v == e_v) || (m_v > s_v && m_v < e_v) || (m_v < s_v && m_v > e_v)) {
                    remove.add(m.getKey());
                    m=e; // leave s alone
                } else {
                    s=m;
                    m=e;
                }
            }
            // Removal stops as soon as the limit is reached, so early candidates are dropped
            // before later ones.
            for (int j=0;j<remove.size() && points.size()>maxDataPoints;j++) {
                Double key=(Double)remove.get(j);
                points.remove(key);
            }
            while (points.size() > maxDataPoints) { // must be more than one point to go here
                // This is the spacing between removals. For example, 100 points with a limit of 60
                // gives 100/40 = 2, so every second point is examined.
                int times=points.size() / (points.size()-maxDataPoints);
                // A spacing of 0, or one too large to ever trigger, falls back to a quarter of the
                // size, and never less than 1.
                if (times==0 || times >= points.size()-1) {
                    times=points.size()>>2;
                    if (times < 1) times=1;
                }
                remove.clear();
                i=points.entrySet().iterator();
                s=(Map.Entry)i.next();
                for (int j=1;i.hasNext();) {
                    m=(Map.Entry)i.next();
                    j++;
                    if (j % times==0) {
                        Map.Entry e=null;
                        if (i.hasNext()) e=(Map.Entry)i.next();
                        // The last point is kept, unless its triple is the only one, as of three points
                        if (e != null && (i.hasNext() || remove.isEmpty())) {
                            double s_v=((Double)s.getValue()).doubleValue();
                            double m_v=((Double)m.getValue()).doubleValue();
                            double e_v=((Double)e.getValue()).doubleValue();
                            // From each triple, the point lying between the other two is dropped
                            // first. If neither does, e is dropped.
                            if ((s_v > m_v && s_v < e_v) || (s_v < m_v && s_v > e_v)) {
                                remove.add(s.getKey());
                                s=e;
                            } else if ((m_v > s_v && m_v < e_v) || (m_v < s_v && m_v > e_v)) {
                                remove.add(m.getKey());
                                s=e;
                            } else {
                                remove.add(e.getKey());
                                s=m;
                            }
                            j++;
                        }
                    } else {
                        s=m;
                    }
                }
                for (int j=0;j<remove.size() && points.size()>maxDataPoints;j++) {
                    Double key=(Double)remove.get(j);
                    points.remove(key);
                }
            }
        }
        return points.entrySet().iterator();
    }

    /**
     * Set the maximum number of points this series contains. If more points are added to it than that, it will thin itself as it
     * draws. The default value is 0, meaning this series doesn't thin out at all.
     * @param maxPoints the maximum number of points in this series
     */
    public void setMaxDataPoints(int maxPoints) {
        if (maxPoints != 0 && maxPoints < 2) throw new IllegalArgumentException("The number of points must be 0 or >= 2");
        this.maxDataPoints=maxPoints;
    }

    @Override
    boolean isContinuous() {
        return true;
    }

    @Override
    double func(double value) {
        Double key[]=(Double[])points.keySet().toArray(new Double[0]);
        // Outside the x range the result is NaN. An empty series always gives NaN, because minX is
        // still positive infinity.
        if (value < minX || value > maxX) return Double.NaN;
        for (int i=0;i<key.length-1;i++) {
            double k1=key[i];
            if (k1 == value) return ((Double)points.get(key[i])).doubleValue();
            double k2=key[i+1];
            if (k2 == value) return ((Double)points.get(key[i+1])).doubleValue();
            if (value >= k1 && value < k2) {
                double v1=((Double)points.get(key[i])).doubleValue();
                double v2=((Double)points.get(key[i+1])).doubleValue();
                // Linear interpolation between neighbouring keys. With points (0,10) and (4,30), a
                // value of 1 gives 10 + 0.25*20 = 15.
                return v1 + ((value - k1) / (k2-k1)) * (v2-v1);
            }
        }
        // Reached only when value equals the last key, or when there is a single point.
        return ((Double)points.get(key[key.length-1])).doubleValue();
    }

    @Override
    void addLegendEntry(List list, TextStyle style) {
        Marker m=new Marker("key.rectangle", 0.0);
        m.initStyle(getStyle());
        list.add(new Object[] { m, new Text(getName(),style) });
    }

    /** Returns a string with details of this series and the points it contains */
    @Override
    public String toString() {
        String s="";
        for (Iterator i=points.entrySet().iterator();i.hasNext();) {
            Map.Entry e=(Map.Entry)i.next();
            double x=((Double)e.getKey()).doubleValue();
            double y=((Double)e.getValue()).doubleValue();
            s += " " + Point3D.formatNumber(x) + "=" + Point3D.formatNumber(y);
        }
        // substring(1) removes the leading space added before the first pair.
        return "[LineSeries \"" + getName() + "\": " + (s.length()==0 ? s : s.substring(1)) + "]";
	}

}
