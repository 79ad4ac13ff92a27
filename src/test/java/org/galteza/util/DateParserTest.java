/*
 * Checks the date forms DateParser accepts against fixed epoch milliseconds.
 */
package org.galteza.util;

import static org.junit.Assert.*;

import java.util.TimeZone;
import org.junit.Test;

public class DateParserTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void mainForms() {
        assertEquals(1577934245000L, DateParser.parse("2020-01-02T03:04:05Z").getTime());
        assertEquals(1577914440000L, DateParser.parse("2020/01/02 03:04 +0530").getTime());
        assertEquals(1577934240000L, DateParser.parse("20200102 0304", UTC).getTime());
    }

    @Test
    public void compactDate() {
        assertEquals(1577923200000L, DateParser.parse("20200102", UTC).getTime());
    }
}
