/*
 * Checks CurrencyConverter and the chart axis formatters: conversion of USD amounts into the
 * preferred currency using Realm-stored fiat ratios and BTC's price, the decimals, symbols and M/B
 * scales of formatted amounts, the signs and decimals of percentages, changes relative to BTC, and
 * date labels per period. setUp fixes the default locale to US and the zone to GMT+9 so grouping,
 * month names and hours are fixed, and tearDown restores the defaults.
 */
package com.braritia.utilities;

import static com.braritia.application.CoinQueriesTest.store;
import static com.braritia.utilities.CurrencyConverter.formatAmountToString;
import static com.braritia.utilities.CurrencyConverter.formatPercentage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braritia.application.CommonUtils;
import com.braritia.models.Coin;
import com.braritia.models.FiatRatio;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Captured when JUnit builds the instance, before setUp changes them, so tearDown can restore
     * them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferencesManager prefs;
    private Realm realm;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        realm = CommonUtils.getInstance().getRealmInterface().getRealm();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void amountsAreShownInThePreferredCurrency() throws Exception {
        store(realm, FiatRatio.class, "{symbol:EUR,ratio:0.9}");
        store(realm, Coin.class, "{symbol:BTC,last_price_usd:50000}");

        assertEquals("$100.00", CurrencyConverter.convertValueToString(100.0));
        prefs.putString("CURRENCY", "EUR");
        // With EUR at ratio 0.9, 100 USD is 90 EUR.
        assertEquals("€90.00", CurrencyConverter.convertValueToString(100.0));
        prefs.putString("CURRENCY", "BTC");
        // 600 / 50,000 = 0.012 BTC, written with eight decimals.
        assertEquals("Ƀ0.01200000", CurrencyConverter.convertValueToString(600.0));
        // The true flag keeps the amount in USD whatever the preference.
        assertEquals("$600.00", CurrencyConverter.convertValueToString(600.0, true));
        prefs.putString("CURRENCY", "GBP");
        // No GBP ratio is stored, so the text is n/a; an explicit currency argument overrides the
        // preference, and ETH, with no stored price, converts to null.
        assertEquals("n/a", CurrencyConverter.convertValueToString(100.0));
        assertEquals("€90.00", CurrencyConverter.convertValueToString(100.0, "EUR"));
        assertNull(CurrencyConverter.convertValueToOtherCurrency(100.0, "ETH"));
    }

    @Test
    public void amountsKeepTheirPrecisionSymbolAndScale() {
        assertEquals("$12.50", formatAmountToString(12.5));
        // Below one the amount gets six decimals and from a thousand up none, with grouping; very
        // small amounts get more, nine for 0.0000005.
        assertEquals("$0.500000", formatAmountToString(0.5));
        assertEquals("$1,235", formatAmountToString(1234.56));
        assertEquals("$0.000000500", formatAmountToString(0.0000005));
        assertEquals("$0.00", formatAmountToString(0.0));
        // Millions and billions are scaled with M and B and two decimals; B is the largest suffix,
        // so 1.5e12 is 1,500B.
        assertEquals("$3.40M", formatAmountToString(3400000.0));
        assertEquals("$2.50B", formatAmountToString(2500000000.0));
        assertEquals("$1,500B", formatAmountToString(1.5e12));
        // The minus sign comes before the symbol.
        assertEquals("-$5.00", formatAmountToString(-5.0));
        // The true flag drops the symbol; a trailing 0 sets zero decimals.
        assertEquals("5.00", formatAmountToString(5.0, true));
        assertEquals("$5", formatAmountToString(5.0, false, false, false, 0));
        // A true fourth flag writes the amount in BTC with Ƀ, keeping up to nine decimals; with
        // the third flag also true the dollar form is used.
        assertEquals("Ƀ0.00012345", formatAmountToString(0.00012345, false, false, true));
        assertEquals("Ƀ0.000000001", formatAmountToString(0.000000001, false, false, true));
        assertEquals("$5.00", formatAmountToString(5.0, false, true, true));
        // A currency code passed last is written before the amount, followed by a space.
        assertEquals("CHF 5.00", formatAmountToString(5.0, false, false, false, null, "CHF"));
        assertEquals("€2.50M", formatAmountToString(2500000.0, "EUR"));
    }

    @Test
    public void percentagesHaveTheirSignAndDecimals() {
        // Positive values get a plus sign unless the third argument is true; from a thousand up
        // decimals are dropped and digits grouped.
        assertEquals("+2.50%", formatPercentage(2.5, 2));
        assertEquals("-1.3%", formatPercentage(-1.3, 1));
        assertEquals("2.50%", formatPercentage(2.5, 2, true));
        assertEquals("+1,235%", formatPercentage(1234.56, 2));
        // Null and infinite values give an empty string.
        assertEquals("", formatPercentage(null, 2));
        assertEquals("", formatPercentage(Double.POSITIVE_INFINITY, 2));

        // The period overload gives two decimals; -0.0004 rounds to zero and is written as +0.00%,
        // 1,500.4 loses its decimals without grouping, and null gives n/a.
        assertEquals("-3.50%", formatPercentage(-3.5, "1D"));
        assertEquals("+0.00%", formatPercentage(-0.0004, "1D"));
        assertEquals("+1500%", formatPercentage(1500.4, "1D"));
        assertEquals("n/a", formatPercentage((Double) null, "1D"));
    }

    @Test
    public void changesAreMadeRelativeToBtc() throws Exception {
        // Stored 1D changes let each coin's price a day ago be worked out: AAA at 110 after +10%
        // was 100, BTC at 30,000 after +20% was 25,000.
        store(realm, Coin.class, "{symbol:BTC,last_price_usd:30000,price_change_1D_percent:20}",
            "{symbol:AAA,last_price_usd:110,price_change_1D_percent:10}");
        CommonUtils utils = CommonUtils.getInstance();

        // In USD the stored change is returned as is.
        assertEquals(10, CurrencyConverter.getPercentage(utils.getCoin("AAA"), "1D"), 1e-9);
        // With BTC preferred the change is that of AAA's BTC price: 0.0036667 now against 0.004 a
        // day ago, about -8.33%.
        prefs.putString("CURRENCY", "BTC");
        // AAA went from 100 to 110 USD while BTC went from 25,000 to 30,000.
        assertEquals((110.0 / 30000) / (100.0 / 25000) * 100 - 100, CurrencyConverter.getPercentage(utils.getCoin("AAA"), "1D"), 1e-9);
        // BTC against BTC gives exactly 0, and AAA has no 7D change stored, so that period gives
        // null.
        assertEquals(0, CurrencyConverter.getPercentage(utils.getCoin("BTC"), "1D"), 0);
        assertNull(CurrencyConverter.getPercentage(utils.getCoin("AAA"), "7D"));
    }

    @Test
    public void axisLabelsShowAmountsAndDatesOfThePeriod() {
        // The currency axis formats values like formatAmountToString with the given code.
        assertEquals("€2.50M", new CurrencyAxisFormatter("EUR").getFormattedValue(2500000f, null, 0, null));
        assertEquals("CHF 5.00", new CurrencyAxisFormatter("CHF").getFormattedValue(5f, null, 0, null));

        // 200,000,000 past the offset is 1,700,000,000: 14 Nov 2023 22:13:20 UTC, 07:13 on the 15th at GMT+9.
        float x = 200000000f;
        // 1D labels show hour and minute in the default GMT+9 zone; 7D shows month and day, YTD
        // adds the year and ALL uses day.month.year.
        assertEquals("07:13", new DateAxisFormatter("1D").getFormattedValue(x, null, 0, null));
        assertEquals("Nov 15", new DateAxisFormatter("7D").getFormattedValue(x, null, 0, null));
        assertEquals("Nov 15, 2023", new DateAxisFormatter("YTD").getFormattedValue(x, null, 0, null));
        assertEquals("15.11.2023", new DateAxisFormatter("ALL").getFormattedValue(x, null, 0, null));
        // Given a list of x values, 1 gives the date of x, the list's element at index 1, and this
        // form drops the year.
        assertEquals("Nov 15", new DateAxisFormatter("YTD", new ArrayList<>(Arrays.asList(1f, x))).getFormattedValue(1f, null, 0, null));
        // This converter formats in UTC, so the same instant reads 22:13 instead of 07:13.
        assertEquals("22:13", DateConverter.getFormattedUtcDateFromLong(1700000000000L, "HH:mm"));
    }
}
