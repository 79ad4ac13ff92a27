/*
 * Moves and realigns marker labels spread around a centre so that their boxes stop overlapping and
 * stop crossing other markers' leader lines. resolveOverlaps sorts the markers by angle and finds
 * the indices on either side of 90, 180 and 270 degrees, then loops. flagOverlapPair realigns
 * clashing pairs across 0 and 180, and nudgeApart splits pairs across 90 and 270 in y. pushChain
 * spreads each quarter's markers in y, and flagCollisions realigns markers whose boxes cross a
 * leader. The helpers share only the sorted array and the indices passed in, and each reports
 * whether it changed anything.
 */
package org.galteza.graph2;

import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

class MarkerOverlapResolver {
    /**
     * Returns true when any pass moved or realigned a marker. Sorting works on a new array, so the
     * collection's own order is left alone.
     */
    boolean resolveOverlaps(Output output, Collection markers) {
        AbstractMarker[] m=(AbstractMarker[])markers.toArray(new AbstractMarker[markers.size()]);
        // Every marker is restored before any angle is read, so the sort and all later steps start
        // from the restored positions.
        for (int i=0;i<m.length;i++) m[i].restorePosition();
        Arrays.sort(m, new Comparator() {
            public int compare(Object o1, Object o2) {
                AbstractMarker m1=(AbstractMarker)o1;
                AbstractMarker m2=(AbstractMarker)o2;
                double v1=angle(m1);
                double v2=angle(m2);
                return v1>v2 ? 1 : v1<v2 ? -1 : 0;
            }
        });
        // overlapMinLimit is the last index, the marker with the largest angle. Each Lower/Upper
        // pair brackets one angle: Lower is the last marker below it and Upper the first at or
        // above it, or -1 when there is none. For sorted angles 20, 80, 100, 190 and 300, the 90
        // pair gives 1 and 2, the 180 pair 2 and 3, and the 270 pair 3 and 4.
        int overlapMinLimit=m.length-1;
        int overlap180Lower=findClosestIndex(m, 180, false);
        int overlap180Upper=findClosestIndex(m, 180, true);
        int overlap90Lower=findClosestIndex(m, 90, false);
        int overlap90Upper=findClosestIndex(m, 90, true);
        int overlap270Lower=findClosestIndex(m, 270, false);
        int overlap270Upper=findClosestIndex(m, 270, true);
        int loop=0;
        boolean changed=false;
        // repeat for as long as leader lines still collide with other markers
        while (true) {
            boolean again=false;
            // Across 0 degrees the last marker goes RIGHT and the first goes LEFT. Across 180, the
            // first marker at or above 180 goes RIGHT and the last one below it goes LEFT.
            again = flagOverlapPair(m, overlapMinLimit, 0, output);
            again|= flagOverlapPair(m, overlap180Upper, overlap180Lower, output);
            again|= nudgeApart(m,   overlap90Lower, overlap90Upper, output);
            again|= nudgeApart(m,   overlap270Upper, overlap270Lower, output);

            if (overlap90Lower>=0) {    // top point could be top of 0-90 anticlockwise
                again|= pushChain(m,   overlap90Lower, 0, 1, output);
            }
            if (overlap90Upper>=0 && overlap90Upper<overlap180Lower) {  // top point could be top of 1-180 clockwise
                again|= pushChain(m,   overlap90Upper, overlap180Lower, -1, output);
            }
            if (overlap180Upper>=0 && overlap180Upper<overlap270Lower) {    // bottom point could be bottom of 180-270 anticlockwise
                again|= pushChain(m,   overlap270Lower, overlap180Upper, -1, output);
            }
            if (overlap270Upper>=0 && overlap270Upper<overlapMinLimit) {    // bottom point could be bottom of 270-0 clockwise
                again|= pushChain(m,   overlap270Upper, overlapMinLimit, 1, output);
            }
            boolean collided;
            collided = flagCollisions(m, overlap90Lower,  0, Align.LEFT, output);
            if (overlap90Upper<=overlap180Lower) {  // else none lie in 90-180, and the range would cross 180
                collided|= flagCollisions(m, overlap90Upper,  overlap180Lower, Align.LEFT, output);
            }
            collided|= flagCollisions(m, overlap270Upper, overlapMinLimit, Align.RIGHT, output);
            if (overlap180Upper<=overlap270Lower) { // else none lie in 180-270, and the range would cross 180
                collided|= flagCollisions(m, overlap270Lower, overlap180Upper, Align.RIGHT, output);
            }
            // again never ends the loop and only feeds the returned result. The loop ends on a
            // pass in which flagCollisions sets no new alignment.
            changed|= again | collided;
            if (!collided) {
                break;
            }
        }
        return changed;
    }
    
    // The angle of the marker round the point its leader starts from, in degrees clockwise from
    // the top, as the labels round a pie lie; a marker whose leader has no length gives its own angle
    private static double angle(AbstractMarker m) {
        double dx=m.getPosition().getX()-m.getEndPoint().getX(), dy=m.getPosition().getY()-m.getEndPoint().getY();
        // Offsets (dx,dy) of (0,5), (5,0), (0,-5) and (-5,0) give 0, 90, 180 and 270. Adding 360
        // before the remainder maps atan2's negative results into [0,360).
        return dx==0 && dy==0 ? m.getAngle() : (Math.toDegrees(Math.atan2(dx, dy))+360)%360;
    }

    /**
     * Returns the index nearest the target from strictly below when positive is false, or from
     * at-or-above when positive is true, and -1 when none qualifies. Strict comparisons keep the
     * first of equal angles. For angles 85 and 95 and a target of 90, false gives 85's index and
     * true gives 95's.
     */
    int findClosestIndex(AbstractMarker[] m, double angle, boolean positive) {
        int idx=-1;
        double dist=positive ? 999999 : -999999;
        for (int i=0;i<m.length;i++) {
            double d=angle(m[i])-angle;
            // positive is true if we're looking "upwards", negative is the converse
            if ((positive && d>=0 && d<dist) || (!positive && d<0 && d>dist)) {
                dist=d;
                idx=i;
            }
        }
        return idx;
    }

    /**
     * When the two boxes overlap in both x and y, with touching edges not counting, ix is
     * realigned RIGHT and iy LEFT, replacing the bits in 0x1c00. Nothing happens when either index
     * is -1 or both are equal.
     */
    boolean flagOverlapPair(AbstractMarker[] m, int ix, int iy, Output output) {
        boolean again=false;
        if (ix>=0 && iy>=0 && ix!=iy) {
            BoundingBox bx=m[ix].getBoundingBox(output);
            BoundingBox by=m[iy].getBoundingBox(output);
            if (bx.getMinX()<by.getMaxX() && bx.getMaxX()>by.getMinX() &&
            	(1==0 || (bx.getMinY()<by.getMaxY() && bx.getMaxY()>by.getMinY()))) {
                m[ix].setAlign((m[ix].getAlign() &~ 0x1c00) | Align.RIGHT);
                m[iy].setAlign((m[iy].getAlign() &~ 0x1c00) | Align.LEFT);
                again=true;
            }
        }
        return again;
    }

    boolean nudgeApart(AbstractMarker[] m, int ix, int iy, Output output) {
        boolean again=false;
        if (ix>=0 && iy>=0 && ix!=iy) {
            BoundingBox bx=m[ix].getBoundingBox(output);
            BoundingBox by=m[iy].getBoundingBox(output);
            if (bx.getMinY()<by.getMaxY() && bx.getMaxY()>by.getMinY() &&
            	(1==0 || bx.getMinX()<by.getMaxX() && bx.getMaxX()>by.getMinX())) {
            	// c is half the y overlap when bx lies above by. Boxes 10..20 and 5..16 overlap by
            	// 6, so c is 3. If each box moves with its position, they end at 13..23 and 2..13,
            	// just touching.
            	double c=(by.getMaxY()-bx.getMinY())/2;
                Point3D po=m[ix].getPosition();
                m[ix].setBasePosition(new Point3D(po.getX(), po.getY()+c, po.getZ()));
                po=m[iy].getPosition();
                m[iy].setBasePosition(new Point3D(po.getX(), po.getY()-c, po.getZ()));
                again=true;
            }
        }
        return again;
    }

    /**
     * Walks adjacent pairs from start toward limit, with the index rising or falling as their
     * order requires, and shifts the farther marker of each pair in y. Each pair rereads the
     * boxes, so one push carries on down the chain. No pair is tested when start equals limit.
     */
    boolean pushChain(AbstractMarker[] m, int start, int limit, int direction, Output output) {
        boolean again=false;
        for (int count=start;start<limit ? count<limit : count>limit;count+=start<limit ? 1 : -1) {
            int ix=count, iy=count+(start<limit ? 1 : -1);
            BoundingBox bx=m[ix].getBoundingBox(output);
            BoundingBox by=m[iy].getBoundingBox(output);
            // iy goes beyond ix, also when an earlier push took ix past it
            if ((direction==1 ? by.getMinY()<bx.getMaxY() : by.getMaxY()>bx.getMinY()) &&
                (1==0 || (bx.getMinX()<by.getMaxX() && bx.getMaxX()>by.getMinX()))) {
                // With direction 1, iy moves up so its minY meets bx's maxY: bx ending at 40 and
                // by starting at 35 gives c = 5. With direction -1, c is negative, so by's maxY
                // meets bx's minY.
                double c=direction==1 ? bx.getMaxY()-by.getMinY() : bx.getMinY()-by.getMaxY();
                Point3D po=m[iy].getPosition();
                m[iy].setBasePosition(new Point3D(po.getX(), po.getY()+c, po.getZ()));
                again=true;
            }
        }
        return again;
    }

    /**
     * Covers every index from start to end inclusive, in either order, testing each box edge
     * against each leader segment of every other marker. Returns false at once when either end is
     * -1.
     */
    boolean flagCollisions(AbstractMarker[] m, int start, int end, int flag, Output output) {
        if (start<0 || end<0) return false;
        boolean changed=false;
        for (int count=start;start<end ? count<=end : count>=end;count+=start<end ? 1 : -1) {
            BoundingBox b=m[count].getBoundingBox(output);
            double bx1=b.getMinX(),by1=b.getMinY(),bx2=b.getMaxX(),by2=b.getMaxY();
            boolean collide=false;
            for (int c2=0;!collide && c2<m.length;c2++) {
                if (c2!=count && m[c2].getLeaderLength()>0) {
                    // test each edge of the box against each segment of the other marker's line; a
                    // leader with no length, as an axes graph's labels have, is no line to cross
                    Point3D[] o=m[c2].getLeaderPoints(output);
                    for (int j=0;!collide && j<o.length-1;j++) {
                        double x1=o[j].getX(), y1=o[j].getY(),
                               x2=o[j+1].getX(), y2=o[j+1].getY();
                        collide|=Line2D.linesIntersect(bx1,by1,bx2,by1,x1,y1,x2,y2) ||
                                 Line2D.linesIntersect(bx2,by1,bx2,by2,x1,y1,x2,y2) ||
                                 Line2D.linesIntersect(bx2,by2,bx1,by2,x1,y1,x2,y2) ||
                                 Line2D.linesIntersect(bx1,by2,bx1,by1,x1,y1,x2,y2);
                    }
                }
            }
            // Only a marker not already carrying flag is realigned, so a true result always means
            // some alignment actually changed.
            if (collide && (m[count].getAlign() & flag)==0) {
                m[count].setAlign((m[count].getAlign() &~ 0x1c00) | flag);
                changed=true;
            }
        }
        return changed;
    }
}
