/*
 * Checks Dating.timeAgoSinceDate on dates set back from now. The result is only a number as text,
 * or empty between one minute and one month.
 */
package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeAgoSinceDateTest {

    static String ago(long amount, TimeUnit unit) {
        return Dating.timeAgoSinceDate(new Date(System.currentTimeMillis() - unit.toMillis(amount)));
    }

    @Test
    public void secondsUnderAMinuteMonthsUnderAYearThenWholeYearsAndNothingBetween() {
        assertEquals("10", ago(10, TimeUnit.SECONDS));
        assertEquals("", ago(29, TimeUnit.DAYS));
        assertEquals("1", ago(45, TimeUnit.DAYS));
        // 359 days is a little under 12 months, so the count rounds down to 11.
        assertEquals("11", ago(359, TimeUnit.DAYS));
        assertEquals("1", ago(400, TimeUnit.DAYS));
        // 10958 days is just over 30 years of 365.25 days, and 91 days fewer is 29.75 years, which
        // rounds down to 29.
        assertEquals("30", ago(10958, TimeUnit.DAYS));
        assertEquals("29", ago(10958 - 91, TimeUnit.DAYS));
    }
}
