/*
 * Splits a rectangular grid of coordinates into flat quads lying in one axis-aligned plane and
 * adds them to a container. Each pair of neighbouring x and y values gives one cell, and each cell
 * becomes its own Quad with a fresh Style. The paint list, border color and dash pattern are fixed
 * when the builder is constructed and are shared by every surface it builds. The offset is stored
 * separately and read back through its getters.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;

class SurfaceBuilder {

    private final Paint[] paints;
    private final Color borderColor;
    private int offsetX,offsetY;
    private double[] lineDash;

    SurfaceBuilder(Paint[] paints, Color borderColor, double[] lineDash) {
        this.paints = paints;
        this.borderColor = borderColor;
        this.lineDash = lineDash;
    }

    void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    int getOffsetX() {
        return offsetX;
    }

    int getOffsetY() {
        return offsetY;
    }

    /**
     * A null transform on either axis falls back to Transform.IDENTITY, so raw values pass through
     * unchanged. Plane 0 fixes the first coordinate, 1 the second, and 2 the third; 3 also fixes
     * the third but swaps the first two. Planes 1 and 2 list the corners in the opposite winding
     * to planes 0 and 3.
     */
    void addSurface(BoundedContainer group,double fixedpt,double[] xpoints,double[] ypoints,Transform transformx,Transform transformy,String id,int plane) {
        if (transformx==null) transformx=Transform.IDENTITY;
        if (transformy==null) transformy=Transform.IDENTITY;
        // An array with n values gives n-1 cells, so fewer than two values produce no quads. For
        // example, xpoints {0,1,2} and ypoints {0,5} give two quads.
        for (int y=0;y<ypoints.length-1;y++) {
            for (int x=0;x<xpoints.length-1;x++) {
                double x1 = xpoints[x],x2=xpoints[x+1];
                double y1 = ypoints[y],y2=ypoints[y+1];
                Point3D p1 = null,p2 = null,p3 = null,p4 = null;

                // A single column (xpoints of length 2) cycles the paints by row; otherwise they
                // cycle by column. With three paints and five xpoints, the four columns get paints
                // 0, 1, 2, 0. A null or empty paint array gives a style with no paint.
                Style style = new Style(paints!=null && paints.length>0 ? paints[((xpoints.length==2) ? y : x)%paints.length] : null);
                // plane selects which coordinate holds the fixed value
                if (plane==0) {
                    p1 = new Point3D(fixedpt,transformx.transform(x1),transformy.transform(y1));
                    p2 = new Point3D(fixedpt,transformx.transform(x2),transformy.transform(y1));
                    p3 = new Point3D(fixedpt,transformx.transform(x2),transformy.transform(y2));
                    p4 = new Point3D(fixedpt,transformx.transform(x1),transformy.transform(y2));
                } else if (plane==1) {
                    p1 = new Point3D(transformx.transform(x1),fixedpt,transformy.transform(y1));
                    p2 = new Point3D(transformx.transform(x1),fixedpt,transformy.transform(y2));
                    p3 = new Point3D(transformx.transform(x2),fixedpt,transformy.transform(y2));
                    p4 = new Point3D(transformx.transform(x2),fixedpt,transformy.transform(y1));
                }
                else if (plane==3) {
                    p1 = new Point3D(transformy.transform(y1),transformx.transform(x1),fixedpt);
                    p2 = new Point3D(transformy.transform(y1),transformx.transform(x2),fixedpt);
                    p3 = new Point3D(transformy.transform(y2),transformx.transform(x2),fixedpt);
                    p4 = new Point3D(transformy.transform(y2),transformx.transform(x1),fixedpt);
                }
                else if (plane==2) {
                    p1 = new Point3D(transformx.transform(x1),transformy.transform(y1),fixedpt);
                    p2 = new Point3D(transformx.transform(x1),transformy.transform(y2),fixedpt);
                    p3 = new Point3D(transformx.transform(x2),transformy.transform(y2),fixedpt);
                    p4 = new Point3D(transformx.transform(x2),transformy.transform(y1),fixedpt);
                }

                // With a non-empty dash pattern, border indices 0, 2 and 3 are cleared before the
                // dash is applied. A null or empty array leaves the style's borders as
                // constructed.
                if (lineDash!=null && lineDash.length>0) {
                    style.getBorders().clear(0);
                    style.getBorders().clear(2);
                    style.getBorders().clear(3);
                    style.setLineDash(lineDash);
                }
                style.setBorderColor(borderColor);
                Quad quad = new Quad(id,p1,p2,p3,p4,style);
                group.add(quad);
            }
        }
    }
}
