/*
 * Checks that convertLocalTime shifts a UTC server time into the device's zone while getDateTime
 * only reformats it; setUp pins the zone and locale and tearDown restores them.
 */
package com.lordalio.datahub.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatHelperTest {
    private TimeZone _timeZone;
    private Locale _locale;

    @Before
    public void setUp() {
        _timeZone = TimeZone.getDefault();
        _locale = Locale.getDefault();
        // New York is five hours behind UTC in January and four in July, so 14:30 becomes 9:30 AM,
        // and 00:05 in July falls back to 8:05 PM of the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(_timeZone);
        Locale.setDefault(_locale);
    }

    @Test
    public void convertsUtcToDeviceTime() {
        assertEquals("01/15/2024 9:30 AM", DateTimeFormatHelper.convertLocalTime("2024-01-15T14:30:00.1234567", "MM/dd/yyyy h:mm a"));
        assertEquals("07/01/2024 8:05 PM", DateTimeFormatHelper.convertLocalTime("2024-07-02T00:05:00"));
        assertNull(DateTimeFormatHelper.convertLocalTime("yesterday"));
    }

    @Test
    public void formatsServerDateWithoutShifting() {
        assertEquals("01/15/2024 2:30 PM", DateTimeFormatHelper.getDateTime("2024-01-15T14:30:00", "MM/dd/yyyy h:mm a"));
        assertEquals("", DateTimeFormatHelper.getDateTime(null, "MM/dd/yyyy"));
    }
}
