package org.galteza.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Convenience class to parse most date formats used by Java.
 * Use the <code>parse</code> methods to parse a date in 
 * unknown format, with optional format string and TimeZone.
 */
public class DateParser {
    private DateParser() {}

    /**
     * Parse a String to produce a Date.
     */
    public static Date parse(String s) {
        return parse(s,null,null);
    }

    /**
     * Parse a String to produce a Date, using a known pattern to
     * fill in the details.
     */
    public static Date parse(String s, String pattern) {
        return parse(s,pattern,null);
    }

    /**
     * Parse a String to produce a Date, with the supplied TimeZone.
     */
    public static Date parse(String s, TimeZone tz) {
        return parse(s,null,tz);
    }

    /**
     * Parse a String to produce a Date, using a known pattern to
     * fill in the details, with the supplied TimeZone.
     */
    public static Date parse(String text, String pattern, TimeZone tz) {
        // A trailing "Z" means UTC. It replaces any TimeZone passed in and is removed before
        // matching. Text must be non-null.
        if (text.endsWith("Z")) {
            tz = new SimpleTimeZone(0, "UTC");
            text = text.substring(0,text.length()-1);
        } else {
            try {
                // A trailing " +HHMM" or " -HHMM" offset sets the zone. For example, "+0530" gives
                // n=530, 30+5*60=330 minutes, so 19,800,000 ms. A malformed offset is silently
                // ignored.
                if (text.length()>9 && "+-".indexOf(text.charAt(text.length()-5))>=0 && text.charAt(text.length()-6)==' ') {
                    int n = Integer.parseInt(text.substring(text.length()-4));
                    tz = new SimpleTimeZone(((n % 100 + (n / 100) * 60) * (text.charAt(text.length()-5) == '-' ? -1 : 1)) * 60000, text.substring(text.length()-5));
                    text = text.substring(0, text.length()-5);
                }

            } catch (Exception e) {
            }
        }

        // Every run of non-alphanumerics in both text and pattern becomes one space. That way
        // yyyy-MM-dd and yyyy/MM/dd both match "yyyy MM dd".
        text = text.replaceAll("[^A-Za-z0-9]+", " ");
        pattern = pattern==null ? null : pattern.replaceAll("[^A-Za-z0-9]+", " ");

        // The first pattern that parses wins. Parsing need not consume all the text, so longer
        // patterns come before shorter ones, which would match a prefix and drop the time. Null
        // entries are skipped. The last two choose month-first only for the US locale.
        String[] patterns = {
            pattern,
            "yyyy MM dd'T'HH mm ss",
            "yyyy MM dd'T'HH mm",
            "yyyy MM dd HH mm ss",
            "yyyy MM dd HH mm",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm",
            "yyyyMMdd HHmmss",
            "yyyyMMdd HHmm",
            DateFormat.getDateTimeInstance() instanceof SimpleDateFormat ? ((SimpleDateFormat)DateFormat.getDateTimeInstance()).toPattern().replaceAll("[^A-Za-z0-9]+", " ") : null,
            "E d MMM yyyy HH mm ss",
            "E MMM dd HH mm ss yyyy",
            "dd MMM yyyy HH mm ss",
            "dd MMM yyyy HH mm",
            "HH mm MMM dd",
            "yyyy MM dd",
            "dd MMM yyyy",
            "MMM dd yyyy",
            "yyyyMMdd",
            DateFormat.getDateInstance() instanceof SimpleDateFormat ? ((SimpleDateFormat)DateFormat.getDateInstance()).toPattern().replaceAll("[^A-Za-z0-9]+", " ") : null,
            "dd MMM yy",
            "MMM dd yy",
            Locale.getDefault().equals(Locale.US) ? "MM dd yyyy" : "dd MM yyyy",
            Locale.getDefault().equals(Locale.US) ? "MM dd yy" : "dd MM yy",
        };
        
        Date d = null;
        for (int i=0;d==null&&i<patterns.length;i++) {
            pattern = patterns[i];
            if (pattern!=null) {
                SimpleDateFormat fmt = new SimpleDateFormat(pattern);
                // Strict parsing rejects out-of-range fields, letting a later pattern try.
                fmt.setLenient(false);
                if (tz!=null) {
                    fmt.setTimeZone(tz);
                }
                d = fmt.parse(text, new ParsePosition(0));
                if (d!=null && d.getTime()<-59011000000000l && pattern.indexOf("yyyy")>=0) { // Implausibly early year for a four-digit year pattern, try the next one
                    d = null;
                } 
            }
        }
        // A pattern without a year would default to 1970, so the current year is used instead.
        if (d!=null && pattern.indexOf('y')<0) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            d = c.getTime();
        }
        // The result is null if no pattern matched.
        return d;
    }
}
