package org.galteza.graph2;

import java.awt.Paint;
import java.util.ArrayList;

class AxisWrapper extends Axis {

    protected Axis axis;

    AxisWrapper(Axis axis) {
        this.axis=axis;
    }

    void setLevel(int level) {
    	super.setLevel(level);
        axis.setLevel(level);
    }

    public void setZeroIntersection(boolean magicZero) {
        super.setZeroIntersection(magicZero);
        axis.setZeroIntersection(magicZero);
    }

    public void setToothLength(double length) {
        super.setToothLength(length);
        axis.setToothLength(length);
    }

    public void setSpineStyle(Style style) {
        super.setSpineStyle(style);
        axis.setSpineStyle(style);
    }

    public void setToothTextStyle(TextStyle style) {
        super.setToothTextStyle(style);
        axis.setToothTextStyle(style);
    }

    public void setWallPaint(Paint wallPaint) {
        super.setWallPaint(wallPaint);
        axis.setWallPaint(wallPaint);
    }

    public void setLabel(String label, TextStyle labelstyle) {
        super.setLabel(label,labelstyle);
        axis.setLabel(label,labelstyle);
    }

    public final double[] steps(double lower, double upper) {
        lower=toAxisValue(lower);
        upper=toAxisValue(upper);
        double[] steps=axis.steps(lower, upper);
        for (int j=0;j<steps.length;j++) steps[j]=fromAxisValue(steps[j]);
        return steps;
    }

    public String format(double v) {
        return axis.format(v);
    }

    double toAxisValue(double graphValue) {
        return axis.toAxisValue(graphValue);
    }

    double getLowerBound() {
        double mostNegative=0;
        for (int j=0;j<getSeries().size();j++) {
            Series s=(Series)getSeries().get(j);
            int k=getKind();
            double v=(k==1 || k==0 || k==4) ? s.getLowerOverhang() : s.getLowerPadding();
            if (v>mostNegative) mostNegative=v;
        }
        double[] steps=axis.steps(toAxisValue(getFirstHalfStep()), toAxisValue(getTotalLength()));
        double result = steps.length==0 ? toAxisValue(getFirstHalfStep()) : steps[0]-mostNegative;
        return fromAxisValue(result);
    }

    double getUpperBound() {
        double mostPositive=0;
        for (int j=0;j<getSeries().size();j++) {
            Series s=(Series)getSeries().get(j);
            int k=getKind();
            double v=(k==1 || k==0 || k==4) ? s.getUpperOverhang() : s.getUpperPadding();
            if (v>mostPositive) mostPositive=v;
        }
        double[] steps=axis.steps(toAxisValue(getFirstHalfStep()), toAxisValue(getTotalLength()));
        double result = steps.length==0 ? toAxisValue(getTotalLength()) : steps[steps.length-1]+mostPositive;
        return fromAxisValue(result);
    }

    public void setMaxValue(double maxValue) {
        axis.setMaxValue(maxValue);
        super.setMaxValue(maxValue);
    }

    public void setMinValue(double minValue) {
        axis.setMinValue(minValue);
        super.setMinValue(minValue);
    }

    boolean isContinuous() {
        return axis.isContinuous();
    }
    
    int getKind() {
        return axis.getKind();
    }

    void addSeries(Series s) {
        axis.addSeries(s);
    }
    
    ArrayList getSeries() {
        return axis.getSeries();
    }

}
