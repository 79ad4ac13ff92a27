package org.galteza.graph2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draw a Candle Series
 * <p>A Candle Chart plots the opening and closing prices as a vertical bar
 * with short wicks pointing up and down to the maximum and minimum prices
 * for a specific date.</p>
 * <p>CandleSeries are drawn against a {@link DateAxis} plotting the date of
 * each item, against a scale on the Y axis denoting the values.</p> 
 */
public class CandleSeries extends Series {

    private LinkedHashMap candles;
    private HashMap styles;
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by all series, so uses are
     * synchronized.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private double barWidth;
    private double minTime = Double.POSITIVE_INFINITY;
    private double maxTime = Double.NEGATIVE_INFINITY;
    private double minPrice = Double.POSITIVE_INFINITY;
    private double maxPrice = Double.NEGATIVE_INFINITY;
        
    /**
     * Create a new CandleSeries.
     */
    public CandleSeries(String name) {
        super(name);
        candles = new LinkedHashMap();
        styles = new HashMap();
        setBarWidth(0.75f);
    }

    /**
     * Set the open, close, min and max values of the CandleSeries for the
     * specified date.
     * @param date the date of the entry
     * @param open the opening price
     * @param close the closing price
     * @param min the minimum price
     * @param max the maximum price
     * @throws IllegalArgumentException if min is not the smallest or max
     *  is not the largest of the values.
     */
    public void set(Date date, double open, double close, double min, double max) {
        // Each bound is checked against the other three values, so min > max fails at both checks.
        if (open<min || close<min || max<min) {
            throw new IllegalArgumentException("min is not the minimum");
        }
        if (open>max || close>max || min>max) {
            throw new IllegalArgumentException("max is not the maximum");
        }
        double d = DateAxis.toDouble(date);
        // Any non-integer price switches the Y axis to floating point. Nothing here switches it
        // back.
        if (open!=(int)open || close!=(int)close || min!=(int)min || max!=(int)max) {
            setFloatingPointY();
        }
        if (d<minTime) {
            minTime = d;
        }
        if (d>maxTime) {
            maxTime = d;
        }
        double minprice = Math.min(Math.min(min, open), close);
        if (minprice < minPrice) {
            minPrice = minprice;
        }
        double maxprice = Math.max(Math.max(max, open), close);
        if (maxprice > maxPrice) {
            maxPrice = maxprice;
        }
        // The key is the date's double, so setting the same date again replaces the earlier
        // candle.
        candles.put(new Double(d), new double[] { min,max,open,close });
    }    

    /**
     * Set a style that is to be applied to the bar or candle chosen by date.
     * @param date the date
     * @param style the style
     */
    public void setStyle(Date date, Style style) {
        double d = DateAxis.toDouble(date);
        // Styles use the same Double key as candles, so the lookup in drawSeries matches.
        styles.put(new Double(d), Style.copyUnlessShared(style));
    }

    /**
     * Set the width of each candle as a proportion of one day.
     * By default this is 0.75.
     */
    public void setBarWidth(double w) {
        // 0 is rejected and 1 is accepted.
        if (w<=0 || w>1) {
            throw new IllegalArgumentException("width "+w+" must be 0<=width<1");
        }
        // The width is stored in date units, taking one day as 60*60*24 = 86400. The default 0.75
        // gives 64800.
        barWidth = w*(60*60*24);
    }

    @Override
    double getMaxX() {
        return Math.max(super.getMaxX(), maxTime);
    }

    @Override
    double getMinX() {
        return Math.min(super.getMinX(), minTime);
    }

    @Override
    double getMaxY() {
        return Math.max(super.getMaxY(), maxPrice);
    }

    @Override
    double getMinY() {
        return Math.min(super.getMinY(), minPrice);
    }

    @Override
    double getXMargin() {
        // The X margin is one tenth of 86400, the value that setBarWidth treats as one day.
        return 8640.0;
    }

    @Override
    void drawSeries(BoundedContainer markers, double z, Transform xaxis, Transform yaxis) {
        for (Map.Entry mapentry : (Set<Map.Entry>) candles.entrySet()) {
            double x = ((Double)mapentry.getKey()).doubleValue();
            double[] value = (double[])mapentry.getValue();
            String name = getName();
            synchronized (dateFormat) {
                // The date is added as yyyyMMdd so each candle's marker names differ from day to
                // day.
                name += "."+dateFormat.format(DateAxis.toDate(x));
            }
            double min = value[0];
            // These hold the lower and upper edges of the box, whichever of open and close they
            // came from.
            double lower = Math.min(value[2], value[3]);
            double upper = Math.max(value[2], value[3]);
            double max = value[1];
            // A candle that closed below its opening is filled with the series style. Otherwise it
            // gets a white fill.
            boolean fell = (value[2]>value[3]);
            Style style = (Style)styles.get(new Double(x));
            if (style==null) {
                style = getStyle();
            }
            Style bg = new Style(style);
            bg.setColor(Style.whiteColor);
            Style line = new Style(style.getBorderColor());
            line.setBorderColor(style.getBorderColor()); // a two-point Quad is drawn in its border colour
            // Each wick runs from the extreme to the box edge and is left out when it would have
            // zero length.
            if (upper != max) {
                markers.add(new Quad("graph.series."+name+'\0'+"top", new Point3D(xaxis.transform(x), yaxis.transform(max), z), new Point3D(xaxis.transform(x), yaxis.transform(upper), z), line));
            }
            if (min != lower) {
                markers.add(new Quad("graph.series."+name+'\0'+"bot", new Point3D(xaxis.transform(x), yaxis.transform(min), z), new Point3D(xaxis.transform(x), yaxis.transform(lower), z), line));
            }
            markers.add(new Rectangle("graph.series."+name+'\0'+"box", new Point3D(xaxis.transform(x-barWidth/2), yaxis.transform(lower), z), new Point3D(xaxis.transform(x+barWidth/2), yaxis.transform(upper), z), fell ? style : bg));
        }
    }
    
    @Override
    double getRightExtent() {
        // Half a candle sticks out each side of its date, which the axis must allow for.
        return barWidth/2;
    }

    @Override
    double getLeftExtent() {
        return barWidth/2;
    }

}
