/*
 * Exercises how CommonUtils turns stored price points into chart entries for a period and symbol,
 * under Robolectric with the app's Realm. Points are built as [[seconds, value], ...] pairs
 * relative to one captured instant. They are then placed in memory through setJsonArrayGraph, as
 * JsonArrayGraph rows stamped with an age in milliseconds, or on a Coin's per-period field, and
 * the tests check which source getCoinGraphEntryArray reads. Further tests cover conversion into
 * BTC or a fiat currency, the period cut of getCurrencyGraph and when a 1D chart image is made.
 */
package com.braritia.application;

import static com.braritia.application.CoinQueriesTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braritia.models.Coin;
import com.braritia.models.FiatRatio;
import com.braritia.models.JsonArrayGraph;
import com.braritia.utilities.Constants;
import com.braritia.utilities.SharedPreferencesManager;
import com.github.mikephil.charting.data.Entry;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphPointsTest {
    /**
     * Seconds, taken once per test instance, so every point and every expected x value refer to
     * the same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private CommonUtils utils;
    private Realm realm;

    @Before
    public void setUp() {
        utils = CommonUtils.getInstance();
        realm = utils.getRealmInterface().getRealm();
    }

    /** [[time, value], ...] for seconds ago and values given in turn. */
    private JSONArray points(long... agoAndValue) throws Exception {
        JSONArray points = new JSONArray();
        for (int i = 0; i < agoAndValue.length; i += 2) {
            // Each pair becomes [now - ago, value]; an odd number of arguments throws
            // ArrayIndexOutOfBoundsException when the missing value is read.
            points.put(new JSONArray().put(now - agoAndValue[i]).put(agoAndValue[i + 1]));
        }
        return points;
    }

    /**
     * The row's timestamp is in milliseconds, ageMillis before the current time, while its points
     * stay in seconds; the data object is stored as a JSON string keyed by symbol.
     */
    private void storeGraph(String name, JSONObject data, long ageMillis) throws Exception {
        JSONObject row = new JSONObject().put("name", name).put("jsonArrayData", data.toString())
            .put("timestamp", System.currentTimeMillis() - ageMillis);
        store(realm, JsonArrayGraph.class, row.toString());
    }

    private List<Float> values(List<Entry> entries) {
        List<Float> values = new ArrayList<>();
        for (Entry entry : entries) {
            values.add(entry.getY());
        }
        return values;
    }

    @Test
    public void entriesOfThePeriodComeFromTheInMemoryGraphs() throws Exception {
        // 90,000 seconds is 25 hours, outside the 1D period, while 3,600 seconds is inside it, so
        // only the 150 point is kept.
        utils.setJsonArrayGraph("OFF_DB_1D_150", new JSONObject().put("SOL", points(90000, 140, 3600, 150)));

        List<Entry> entries = utils.getCoinGraphEntryArray("1D", "SOL");

        assertEquals(Arrays.asList(150f), values(entries));
        // The entry's x is the point's time shifted down by Constants.GRAPH_SUBSTRACT_AMOUNT.
        assertEquals((float) (now - 3600 - Constants.GRAPH_SUBSTRACT_AMOUNT), entries.get(0).getX(), 0);
    }

    @Test
    public void aStoredGraphServesForFifteenMinutesThenTheCoinsOwnPoints() throws Exception {
        // 60,000 ms is one minute, so the 1D row is still fresh; 1,000,000 ms is about 16.7
        // minutes, so the 7D row is too old and the coin's own 7D points (120) are read instead.
        storeGraph("OFF_DB_1D_150", new JSONObject().put("SOL", points(600, 150)), 60000);
        storeGraph("OFF_DB_7D_150", new JSONObject().put("SOL", points(600, 150)), 1000000);
        store(realm, Coin.class, new JSONObject().put("symbol", "SOL").put("graphPoints_7D", points(700, 120).toString()).toString());

        assertEquals(Arrays.asList(150f), values(utils.getCoinGraphEntryArray("1D", "SOL")));
        assertEquals(Arrays.asList(120f), values(utils.getCoinGraphEntryArray("7D", "SOL")));
        // Nothing stored: the download is left to other threads, the main thread gets no points.
        assertEquals(0, utils.getCoinGraphEntryArray("30D", "SOL").size());
    }

    @Test
    public void pointsAreConvertedIntoBtcWhenThatIsThePreferredCurrency() throws Exception {
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).putString("CURRENCY", "BTC");
        store(realm, Coin.class, "{symbol:BTC,last_price_usd:60000}");
        // SOL's 100 at 7,200 s ago meets BTC's 40,000 at 7,000 s: 100 / 40,000 × 60,000 = 150; its
        // 150 at 600 s meets 50,000 at 500 s: 150 / 50,000 × 60,000 = 180.
        storeGraph("OFF_DB_1D_150", new JSONObject().put("SOL", points(7200, 100, 600, 150))
            .put("BTC", points(7000, 40000, 500, 50000)), 0);

        // Each USD value over BTC's nearest price, at BTC's price of today.
        assertEquals(Arrays.asList(150f, 180f), values(utils.getCoinGraphEntryArray("1D", "SOL")));
    }

    @Test
    public void currencyGraphsKeepThePointsInsideThePeriod() throws Exception {
        // 1,800 s is half an hour, inside 1H; 7,200 s is two hours, outside it; an unknown period
        // keeps both.
        JSONArray points = points(1800, 1, 7200, 2);

        assertEquals(Arrays.asList(1f), values(utils.getCurrencyGraph("1H", points)));
        assertEquals(Arrays.asList(1f, 2f), values(utils.getCurrencyGraph("other", points)));
        // Nothing is stored under this name, so the lookup overload returns null.
        assertNull(utils.getCurrencyGraph("OFF_DB_1H_150", "1H", "BTC"));
    }

    @Test
    public void chartImagesAreDrawnInThePreferredCurrencyAndNotMadeWithoutPoints() throws Exception {
        Coin coin = new Coin();
        coin.setSymbol("SOL");
        // With no entries no chart image is stored, and the symbol's chart reads back as an empty
        // string.
        utils.makeBitmapOf1DChart(coin, new ArrayList<>(), RuntimeEnvironment.getApplication());
        assertEquals("", utils.getPreferenceInterface().getBitmapChartSymbol("SOL"));

        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).putString("CURRENCY", "EUR");
        store(realm, FiatRatio.class, "{symbol:EUR,ratio:0.5}");
        ArrayList<Entry> entries = new ArrayList<>(Arrays.asList(new Entry(0, 10), new Entry(1, 20)));
        // With EUR at ratio 0.5 the values 10 and 20 become 5 and 10, and the assertion reads the
        // caller's own list, so the conversion is written into it.
        utils.makeBitmapOf1DChart(coin, entries, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(5f, 10f), values(entries));
    }
}
