/*
 * Checks the preference layer reached through CommonUtils: the defaults of unset settings, values
 * written through SharedPreferencesManager read back, per-period graph refresh timing and the
 * conversion of period names to hours.
 */
package com.braritia.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braritia.application.CommonUtils;
import com.braritia.utilities.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void unsetSettingsReadAsTheirDefaultsAndSetOnesAsStored() {
        PreferenceInterface settings = CommonUtils.getInstance().getPreferenceInterface();
        SharedPreferencesManager prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());

        assertEquals("USD", settings.getCurrency());
        assertEquals("1D", settings.getPeriod());
        assertEquals(100, (int) settings.getShowAndLoadMore());
        assertFalse(settings.getHideLowVolume());
        // Widget symbols are keyed by widget id; an id never set reads as null.
        assertNull(settings.getWidgetSymbol(7));

        prefs.putString("CURRENCY", "EUR");
        prefs.putString("PERIOD", "7D");
        prefs.putInteger("SHOW", 0);
        prefs.putInteger("LOAD_MORE", 50);
        // An empty symbol reads back as null, the same as an unset one, while id 8 keeps its
        // value.
        settings.setWidgetSymbol(7, "");
        settings.setWidgetSymbol(8, "SOL");
        assertEquals("EUR", settings.getCurrency());
        assertEquals("7D", settings.getPeriod());
        assertEquals(150, (int) settings.getShowAndLoadMore());
        assertNull(settings.getWidgetSymbol(7));
        assertEquals("SOL", settings.getWidgetSymbol(8));
    }

    @Test
    public void graphsAreDueWhenNeverFetchedOrTenMinutesOld() {
        PreferenceInterface settings = CommonUtils.getInstance().getPreferenceInterface();

        assertTrue(settings.isTimeToGetGraph("1D"));
        // 60,000 ms is one minute, below the ten-minute limit; 601,000 ms is one second past it.
        // Dates are kept per period, so setting 7D leaves 1D untouched.
        settings.setLastGraphDate(System.currentTimeMillis() - 60000, "1D");
        assertFalse(settings.isTimeToGetGraph("1D"));
        settings.setLastGraphDate(System.currentTimeMillis() - 601000, "7D");
        assertTrue(settings.isTimeToGetGraph("7D"));
    }

    @Test
    public void periodsInHours() {
        PreferenceInterface settings = CommonUtils.getInstance().getPreferenceInterface();

        assertEquals(1L, (long) settings.getPeriodInHours("1H"));
        assertEquals(168L, (long) settings.getPeriodInHours("7D"));
        // 5Y is 5 × 365 × 24 = 43,800 hours, with no leap days, and 7D is 7 × 24 = 168; an unknown
        // period falls back to one day.
        assertEquals(43800L, (long) settings.getPeriodInHours("5Y"));
        assertEquals(24L, (long) settings.getPeriodInHours("other"));
        // Hours since this moment in 2009, leap days included.
        long years = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2009;
        // The 36-hour tolerance absorbs the gap between whole leap days and the 0.25-day yearly
        // average.
        assertEquals(years * 24 * 365.25, settings.getPeriodInHours("ALL"), 24 * 1.5);
    }
}
