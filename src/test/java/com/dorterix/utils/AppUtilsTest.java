/*
 * Pins down what AppUtils gives back for server date strings, for bad or missing dates, and for
 * the empty-field and email checks. Robolectric runs it so that a real EditText can be built.
 */
package com.dorterix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void serverDatesShowAsTheScreensExpect() {
        // Months come out as short English names, and getDay keeps the leading zero of "07".
        assertEquals("Dec", AppUtils.getMonth("2019-12-17"));
        assertEquals("07", AppUtils.getDay("2019-12-07"));
        assertEquals("Dec 17, 2019", AppUtils.getDate("2019-12-17"));
        // getEventDate and getEventActiveSince drop a trailing time part, so only the date is
        // formatted.
        assertEquals("Dec 17, 2019", AppUtils.getEventDate("2019-12-17 10:30:00"));
        assertEquals("Mar 2020", AppUtils.getEventActiveSince("2020-03-01"));
        assertEquals("Mar 2020", AppUtils.getEventActiveSince("2020-03-01 23:59"));

        assertEquals("Dec 17, 2019", AppUtils.convertDateTime("2019-12-17", "yyyy-MM-dd", "MMM dd, yyyy"));
        assertEquals("05:20 PM", AppUtils.convertDateTime("05:20:41 PM", "hh:mm:ss a", "hh:mm a"));
        // The padded input shows that convertDate trims its argument before parsing.
        assertEquals("02:30 PM", AppUtils.convertDate(" 02:30:15 PM ", "hh:mm:ss a", "hh:mm a"));
    }

    @Test
    public void badDatesComeBackWithoutThrowing() {
        // getMonth, getDay and getEventActiveSince give "" for null, empty or unparseable text.
        assertEquals("", AppUtils.getMonth(null));
        assertEquals("", AppUtils.getMonth("soon"));
        // February 30 also gives "", so parsing is strict and does not roll the date over into
        // March.
        assertEquals("", AppUtils.getDay("2019-02-30"));
        assertEquals("", AppUtils.getDate(null));
        // getDate, getEventDate and convertDate instead hand the unparseable input back unchanged.
        // getDate and convertDateTime give "" for null.
        assertEquals("soon", AppUtils.getDate("soon"));
        assertEquals("17/12/2019", AppUtils.getEventDate("17/12/2019"));
        assertEquals("", AppUtils.getEventActiveSince(""));
        assertEquals("", AppUtils.convertDateTime(null, "yyyy-MM-dd", "MMM dd, yyyy"));
        assertEquals("17:20", AppUtils.convertDate("17:20", "hh:mm:ss a", "hh:mm a"));
        // An invalid pattern is treated like unparseable input: the input is returned and nothing
        // is thrown.
        assertEquals("2019-12-17", AppUtils.convertDate("2019-12-17", "not a pattern", "hh:mm a"));
    }

    @Test
    public void emailAndEmptyFieldChecks() {
        // A null field counts as empty, as does text made only of spaces and newlines.
        assertTrue(AppUtils.isEditTextEmpty(null));
        assertTrue(AppUtils.isEditTextEmpty(field("")));
        assertTrue(AppUtils.isEditTextEmpty(field(" \n ")));
        assertFalse(AppUtils.isEditTextEmpty(field(" a ")));

        assertTrue(AppUtils.isValidEmail(field("rider@example.com")));
        // Spaces around the address are ignored. A space inside it, a missing domain, blank text
        // or a null field all fail the check.
        assertTrue(AppUtils.isValidEmail(field("  rider@example.com ")));
        assertFalse(AppUtils.isValidEmail(field("rider@")));
        assertFalse(AppUtils.isValidEmail(field("rider example.com")));
        assertFalse(AppUtils.isValidEmail(field("   ")));
        assertFalse(AppUtils.isValidEmail(null));
    }

    /**
     * Builds an EditText holding text on the application context that Robolectric provides.
     */
    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }
}
