/*
 * Divides each slot among the member series side by side, centred, and has each series lay out
 * bars in its own sub-slot.
 */
package org.galteza.graph2;

import java.util.List;

public class MultiBarSeries extends BarSeriesGroup {

    public MultiBarSeries(String name) {
	super(name);
    }

    public void setBarWidth(double x) {
        this.barwidth = x;
    }
    
    void layoutBars(double[] ia) {
        super.layoutBars(ia);
        int j=0, l=seriesset.size();
        for (GeneralBarSeries s : (List<GeneralBarSeries>)seriesset) {
            double[] ia2 = new double[ia.length];
            for (int k=0; k<ia.length; k+=2) {
                // For example, a slot 0..10 with barwidth 0.8 and 2 series gives crange 1 and
                // brange 4, so the sub-slots are 1..5 and 5..9.
                double crange = (ia[k+1]-ia[k])*(1-barwidth)/2;
                double brange = (ia[k+1]-ia[k])/l*barwidth;
                ia2[k] = ia[k]+crange+(brange*j);
                ia2[k+1] = ia2[k]+brange;
            }
            s.layoutBars(ia2);
            j++;
        }
    }

}
