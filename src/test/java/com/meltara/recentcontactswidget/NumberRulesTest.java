/*
 * Checks the static number helpers the widget relies on: recognising a phone number, normalising
 * numbers and matching them by their last nine digits, searching contact ids within a limit,
 * grouping digits for display, stripping a name prefix, and reading numeric settings that are
 * stored as strings.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.contacts.ui.GridWidgetFactory;
import app.contacts.ui.WidgetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The number rules that picking, matching and the list types rest on. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

    @Test
    public void numbersAreRecognisedNormalisedAndMatchedByTheirLastNineDigits() {
        // Spaces, brackets, dashes, a leading plus and '#' are all accepted, while a two-digit
        // string, a '*' and an e-mail address are rejected.
        assertTrue(WidgetUtils.isPhoneNumber("+420 (12) 3-4#"));
        assertFalse(WidgetUtils.isPhoneNumber("12"));
        assertFalse(WidgetUtils.isPhoneNumber("555*1"));
        assertFalse(WidgetUtils.isPhoneNumber("anna@example.com"));

        // Without the flag only the separators go and e-mail entries pass unchanged; with it each
        // number shrinks to its last nine digits, so +420 123 456 789 becomes 123456789.
        assertEquals("+420123456789;anna@example.com", WidgetUtils.normalizeNumbers("+420 123-456 789;anna@example.com", false));
        assertEquals("123456789", WidgetUtils.normalizeNumbers("+420 123 456 789", true));

        // Both sides end in 234567890, so the country prefix and the leading zero don't matter,
        // and the null slot is skipped; an empty number never matches.
        assertTrue(GridWidgetFactory.containsNumber(new String[]{null, "+441234567890"}, "01234567890"));
        assertFalse(GridWidgetFactory.containsNumber(new String[]{"5550100"}, "5550101"));
        assertFalse(GridWidgetFactory.containsNumber(new String[]{"5550100"}, ""));

        // Unknown numbers (-1) never count as added; the limit stops at the slots filled so far.
        assertFalse(GridWidgetFactory.containsId(new int[]{-1, 3}, -1, -1));
        assertTrue(GridWidgetFactory.containsId(new int[]{4, 3}, 3, -1));
        // With limit 1 only slot 0, holding 4, is searched, so 3 is missed; with -1 the whole
        // array is searched.
        assertFalse(GridWidgetFactory.containsId(new int[]{4, 3}, 3, 1));
    }

    @Test
    public void numbersAreFormattedAndPrefixesAndSettingsRead() {
        // Ten digits are grouped in threes from the right; eight digits stay ungrouped.
        assertEquals("1 234 567 890", WidgetUtils.formatGroupedNumber("1234567890"));
        assertEquals("12345678", WidgetUtils.formatGroupedNumber("12345678"));
        assertEquals("Novak", WidgetUtils.stripPrefix("Dr. Novak", "Dr."));
        assertEquals("Anna", WidgetUtils.stripPrefix("Anna", "Dr."));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("listtype", "3").putString("filter", "x").putInt("perspective", 2).commit();
        // A parsable string gives its number and unparsable text falls back to the default; an int
        // stored under the key also falls back to the default rather than being read.
        assertEquals(3, WidgetUtils.parsePreferenceNumber(prefs, "listtype", "1"));
        assertEquals(1, WidgetUtils.parsePreferenceNumber(prefs, "filter", "1"));
        assertEquals(0, WidgetUtils.parsePreferenceNumber(prefs, "perspective", "0"));
    }
}
