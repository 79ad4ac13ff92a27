package org.galteza.graph2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.galteza.util.DateParser;

public class DateAxis extends Axis {

    /**
     * Create a new <code>DateAxis</code> using a <code>SimpleDateFormat</code> using the format
     * DD-MMM-YYYY
     */
    public DateAxis() {
        this(new SimpleDateFormat("dd-MMM-yyyy"));
    }

    /**
     * Create a new <code>DateAxis</code> using the specified DateFormat
     */
    public DateAxis(DateFormat dateFormat) {
        this(dateFormat, 10);
    }

    /**
     * Create a new <code>DateAxis</code> using the specified DateFormat and scale
     * factor, which can be used to reduce or increase the number of ticks shown.
     * The default scale factor is 10 - set to a higher number to show more ticks,
     * or a lower number to show less.
     */
    public DateAxis(DateFormat dateFormat, int scale) {
        // A fixed instant is formatted alone and again shifted by 1 s, 1 min, 1 h, 10 days, 28
        // days and 365 days; a field counts as shown when the shifted text differs, so a format
        // with hours but no minutes gets varyMinutes false.
        this.dateFormat = dateFormat;
        long TEST = 1012820522000L;
        String[] test = { dateFormat.format(new Date(TEST+1000)),
                          dateFormat.format(new Date(TEST+60000)),
                          dateFormat.format(new Date(TEST+3600000)),
                          dateFormat.format(new Date(TEST+864000000)),
                          dateFormat.format(new Date(TEST+2419200000L)),
                          dateFormat.format(new Date(TEST+31536000000L)) };
        String standard = dateFormat.format(new Date(TEST));
        varySeconds = !standard.equals(test[0]);
        varyMinutes = !standard.equals(test[1]);
        varyHours = !standard.equals(test[2]);
        varyDays = !standard.equals(test[3]);
        varyMonths = !standard.equals(test[4]);
        varyYears = !standard.equals(test[5]);
        // The default scale of 10 gives 1.0. Larger values widen every duration band in
        // isTickDate, so a range lands in a finer band and gets more ticks: with scale 20, a 100 s
        // range passes 100 <= 60*2 and ticks every 5 s.
        this.tickScale = (float)scale/10;

        if (varyMinutes && !varyHours) {
            if (!varySeconds) {
                System.err.println("WARNING: Date format has minutes but not hours or seconds. Did you mean months?");
            }
        }
        
        TimeZone tz;
        // Without an hour field, calendar fields are read in UTC, and the DateFormat is set to UTC
        // too, so each tick is labelled with the day it is placed on.
        if (varyHours) {
            tz = dateFormat.getTimeZone();
        } else {
            tz = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(tz);
        }
        this.calendar = new GregorianCalendar(tz);
    }

    DateFormat getDateFormat() {
        return dateFormat;
    }

    boolean getVarySeconds() {
        return varySeconds;
    }

    boolean getVaryMinutes() {
        return varyMinutes;
    }

    boolean getVaryHours() {
        return varyHours;
    }

    boolean getVaryDays() {
        return varyDays;
    }

    boolean getVaryMonths() {
        return varyMonths;
    }

    /**
     * This method formats dates
     * using the  underlying <code>DateFormat</code>.
     */
    public String format(double d) {
        return dateFormat.format(toDate(d));
    }

    /**
     * Set the <code>TimeZone</code> used by this <code>DateAxis</code> for formatting dates and
     * placing ticks. If not set, ticks are placed in the DateFormat's time zone when the format
     * shows hours, or in UTC otherwise.
     */
    public void setTimeZone(TimeZone tz) {
        this.calendar = new GregorianCalendar(tz);
        this.dateFormat.setTimeZone(tz);
        this.timeZoneSet = true;
    }

    /**
     * For a <code>DateAxis</code>, the bar width used in <code>BarPlots</code> represents seconds. 
     */
    public void setBarWidth(int width) {
        this.barWidth = width;
    }

    int getBarWidth() {
        return barWidth;
    }

    /**
     * Set whether bars on this axis are drawn from midday rather than from midnight.
     */
    public void setBarsAtNoon(boolean noon) {
        this.barsAtNoon = noon;
    }

    boolean getBarsAtNoon() {
        return barsAtNoon;
    }

    /**
     * Stretch the ends of the plot to fill this proportion of the plot. NaN is treated as 0.
     */
    public void setStretchEnds(double percent) {
        this.stretchEnds = percent!=percent ? 0 : percent;
    }

    /**
     * Convert an <code>java.util.Date</code> to an offset in seconds from January 1st 1990.
     */
    public final static double toDouble(Date date) {
        long ms = date.getTime();
        // 631152000 s is 7305 days of 86400 s, so new Date(631152000000L) maps to 0.0.
        return ms/1000.0 - 631152000.0;
    }

    /**
     * Convert an offset in seconds from January 1st 1990 to an <code>java.util.Date</code>. 
     */
    public final static Date toDate(double d) {
        // The long cast truncates toward zero, so fractions below a millisecond are dropped.
        return new Date(((long)((d + 631152000.0) * 1000.0)));
    }

    public double[] steps(double d0, double d1) {
        // The duration is truncated to whole seconds before it picks the step unit and the tick
        // band.
        long duration = (long)(d1-d0);
        int smallestUnit; 
        if (varySeconds && duration < 30 * 60L) { // Varying seconds
            smallestUnit = 1;
        } else if (varyMinutes && duration < 12 * 3600L) { // Varying minutes
            smallestUnit = 60;
        } else if (varyHours && duration < 7 * 86400L) { // Varying hours
            smallestUnit = 3600;
        } else if (timeZoneSet || varyHours) { // A time zone other than UTC; step by hours
            smallestUnit = 3600;
        } else { // Varying days
            smallestUnit = 86400;
        }
        // Boundaries snap down to a multiple of the unit counted from the 1990 origin in the
        // calendar's zone, e.g. d0=3700 with unit 3600 gives 3600 in UTC and 1800 at +05:30.
        double offset = calendar.getTimeZone().getOffset(toDate(d0).getTime()) / 1000;
        double floorD0 = Math.floor((d0+offset)/smallestUnit) * smallestUnit - offset;
        double floorD1 = Math.floor((d1+offset)/smallestUnit) * smallestUnit - offset;

        // Find an appropriate date to start enumerating dates from
        List ticks = new ArrayList();
        double first=floorD0, last=floorD1, firstTick=Double.NaN, lastTick=Double.NaN, savedFirst=Double.NaN, savedLast=Double.NaN;
        // This walks back to the latest eligible tick at or before floorD0, so the axis can start
        // on a tick outside the data.
        while (!isTickDate(toDate(first), duration, smallestUnit)) {
            first -= smallestUnit;
        }

        // Now the main loop
        double d = first;
        while (d <= floorD1) {
            Date date = toDate(d);
            // isTickDate(Date) must run before the three-argument form. The latter reads the
            // shared calendar that this call sets.
            if (isTickDate(date) && d >= floorD0) {
                // A NaN value is the only one not equal to itself, so this marks the first match.
                if (firstTick != firstTick) {
                    firstTick = d;
                }
                lastTick = d;
                if (isTickDate(date, duration, smallestUnit)) {
                    if (savedFirst != savedFirst) {
                        savedFirst = d;
                    }
                    savedLast = d;
                    ticks.add(new Double(d));
                }
            }
            d += smallestUnit;
        }
        // This walks forward to the first eligible tick at or after floorD1, the mirror of the
        // search for first.
        while (!isTickDate(toDate(last), duration, smallestUnit)) {
            last += smallestUnit;
        }
        // With fewer than two ticks, the bracketing first and last ticks are used. When they
        // coincide, only one is returned.
        if (ticks.size() < 2) { // If there aren't enough, just use first and last
            ticks.clear();
            ticks.add(new Double(first));
            if (first != last) {
                ticks.add(new Double(last));
            }
        } else {
            if ((firstTick - floorD0) / (firstTick - first) < stretchEnds) {
                ticks.add(0, new Double(first));
            } else {
                if (savedFirst != floorD0 && isTickDate(toDate(floorD0))) {
                    // A data edge closer to the nearest tick than 5% of the range (scaled by
                    // tickScale) replaces that tick, so two labels do not crowd. For example, a
                    // gap of 40 in a range of 1000 gives 0.04 and replaces it.
                    if ((savedFirst - floorD0) / (floorD1 - floorD0) < .05 / tickScale) {
                        ticks.set(0, new Double(floorD0));
                    } else {
                        ticks.add(0, new Double(floorD0));
                    }
                }
            }
            if ((floorD1 - lastTick) / (last - lastTick) < stretchEnds) {
                ticks.add(new Double(last));
            } else {
                if (savedLast != floorD1 && isTickDate(toDate(floorD1))) {
                    if ((floorD1 - savedLast) / (floorD1 - floorD0) < .05 / tickScale) {
                        ticks.set(ticks.size() - 1, new Double(floorD1));
                    } else {
                        ticks.add(new Double(floorD1));
                    }
                }
            }
        }
        double[] tickd = new double[ticks.size()];
        for (int i=0;i<tickd.length;i++) {
            tickd[i] = ((Double)ticks.get(i)).doubleValue();
        }
        return tickd;
    }
    
    /**
     * Coarse filter that ignores duration and sets calendar as a side effect. Without minutes a
     * tick must be on the hour, without hours at midnight, without days on the 1st, and with none
     * of these only in January.
     */
    private boolean isTickDate(Date d) {
        calendar.setTime(d);
        if (!varyMinutes && !timeZoneSet && calendar.get(Calendar.MINUTE) != 0) 
            return false;
        if (!varyHours && !timeZoneSet && calendar.get(Calendar.HOUR_OF_DAY) != 0) 
            return false;
        if (!varyHours && !timeZoneSet && !varyDays && calendar.get(Calendar.DAY_OF_MONTH) != 1) 
            return false;
        if (varyHours || timeZoneSet || varyMonths || calendar.get(Calendar.MONTH) == 0) 
            return true;
        return false;
    }
    
    protected final Date parse(String value) {
        Date date;
        try {
            date = dateFormat.parse(value);
        } catch (Exception e) {
            date = DateParser.parse(value);
            if (date == null) {
                throw new IllegalArgumentException("Cannot parse date \"" + value + "\"");
            }
        }
        return date;
    }

    /**
     * Bands run from fine to coarse and the first match wins. Each band widens by tickScale.
     */
    private boolean isTickDate(Date d, double duration, int smallestUnit) {
        if (!isTickDate(d)) {
            return false;
        } else if (varySeconds && duration <= 15*tickScale) {
            return true;
        } else if (varySeconds && duration <= 60*tickScale) {
            return calendar.get(Calendar.SECOND) %  5== 0;
        } else if (varySeconds && duration <= 180*tickScale) {
            return calendar.get(Calendar.SECOND) % 15 == 0;
        } else if (varySeconds && duration <= 300*tickScale) {
            return calendar.get(Calendar.SECOND) % 30 == 0;
        } else if (varyMinutes && duration <= 900*tickScale) {
            return calendar.get(Calendar.SECOND) == 0;
        } else if (varyMinutes && duration <= 3600*tickScale) {
            return calendar.get(Calendar.MINUTE) % 5 == 0 && calendar.get(Calendar.SECOND) == 0;
        } else if (varyMinutes && duration <= 2*3600*tickScale) {
            return calendar.get(Calendar.MINUTE) % 10 == 0 && calendar.get(Calendar.SECOND) == 0;
        } else if (varyMinutes && duration <= 3*3600*tickScale) {
            return calendar.get(Calendar.MINUTE) % 15 == 0 && calendar.get(Calendar.SECOND) == 0;
        } else if (varyMinutes && duration <= 6*3600*tickScale) {
            return calendar.get(Calendar.MINUTE) % 30 == 0 && calendar.get(Calendar.SECOND) == 0;
        } else if (varyHours && duration <= 24*3600*tickScale) {
            return calendar.get(Calendar.HOUR_OF_DAY) %  2 == 0 && calendar.get(Calendar.MINUTE) == 0;
        } else if (varyHours && duration <  96*3600*tickScale) {
            return calendar.get(Calendar.HOUR_OF_DAY) %  6 == 0 && calendar.get(Calendar.MINUTE) == 0;
        } else if (varyHours && duration <= 144*3600*tickScale) {
            return calendar.get(Calendar.HOUR_OF_DAY) % 12 == 0 && calendar.get(Calendar.MINUTE) == 0;
        } else if (varyDays && duration < 15*24*3600*tickScale) {
            return smallestUnit>3600 || calendar.get(Calendar.HOUR_OF_DAY) == 0;
        } else if (varyDays && duration < 32*24*3600*tickScale) {
            return (calendar.get(Calendar.DAY_OF_MONTH)&1) == 1 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyDays && duration < 100*24*3600*tickScale) {
            // Calendar.SUNDAY is 1, so weekly ticks fall on Sundays.
            return calendar.get(Calendar.DAY_OF_WEEK) == 1 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyDays && duration < 200*24*3600*tickScale) {
            return (calendar.get(Calendar.DAY_OF_MONTH) == 1 || calendar.get(Calendar.DAY_OF_MONTH) == 15) && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyMonths && duration < 367*24*3600*tickScale) {
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyMonths && duration < 2*365*24*3600*tickScale) {
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH)%2 == 0 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyMonths && duration < 6*365*24*3600*tickScale) {
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH)%3 == 0 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (varyMonths && duration < 4400*24*3600*tickScale) {
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH)%6 == 0 && calendar.get(Calendar.HOUR_OF_DAY)%24 == 0;
        } else if (duration < 5478*24*3600*tickScale) {
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
        } else {
            // Beyond the last band, ticks fall on years divisible by step; a duration of 2*5478
            // days at tickScale 1 gives step 3.
            int step = (int)(duration/(5478*24*3600*tickScale))+1;
            return calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH) == 0 && (calendar.get(Calendar.YEAR)%step) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
        }
    }

    private final float tickScale;
    private final DateFormat dateFormat;
    private final boolean varySeconds, varyHours, varyMinutes, varyDays, varyMonths, varyYears;
    private boolean timeZoneSet = false, barsAtNoon;
    private int barWidth;
    private Calendar calendar;
    private double stretchEnds;
}
