/*
 * Checks CommonUtils.getCoinsManaged and its single-coin lookups against coins stored in the Realm
 * before each test. The cases cover text search, name scoring, period and currency sorts, the SHOW
 * cap and volume filter, symbol lists, the web-search callback, and exact and case-free lookups.
 * store writes JSON rows in one transaction, and SmallPartsTest reuses it.
 */
package com.braritia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braritia.TestApi;
import com.braritia.models.Coin;
import com.braritia.utilities.SharedPreferencesManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinQueriesTest {
    private CommonUtils utils;
    private Realm realm;
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        utils = CommonUtils.getInstance();
        // CommonUtils's own Realm is used, so the queries see exactly what store wrote.
        realm = utils.getRealmInterface().getRealm();
        prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // rank, cap and 24h volume; BIT's volume is high only in "volume", RBT's in neither.
        store(realm, Coin.class,
            "{symbol:BTC,name:Bitcoin,market_cap_rank:1,last_market_cap_usd:900,volume_24_usd:9e9,price_change_7D_percent:5,price_change_7D_percentBtc:0}",
            "{symbol:ETH,name:Ethereum,market_cap_rank:2,last_market_cap_usd:400,volume_24_usd:5e9,price_change_7D_percent:3,price_change_7D_percentBtc:-2,price_change_7D_percentEth:0}",
            "{symbol:USDT,name:Tether,market_cap_rank:3,last_market_cap_usd:100,volume_24_usd:8e9,price_change_7D_percent:0,price_change_7D_percentBtc:-5}",
            "{symbol:BIT,name:'Bit Dao',market_cap_rank:4,last_market_cap_usd:300,volume_24_usd:4e4,volume:6e4,price_change_7D_percent:1}",
            "{symbol:RBT,name:Rabbit,market_cap_rank:30,last_market_cap_usd:10,volume_24_usd:4e4,volume:10,price_change_7D_percent:-10,price_change_7D_percentBtc:9}",
            "{symbol:WBTC,name:'Wrapped Bitcoin',market_cap_rank:130,last_market_cap_usd:5,volume_24_usd:1e6,price_change_7D_percentBtc:4}",
            "{symbol:HID,name:'Hidden Bit',market_cap_rank:5,last_market_cap_usd:200,volume_24_usd:1e9,display:false}");
    }

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    /** Stores rows as the app does; coins get display_symbol = symbol, display "true" unless given. */
    public static void store(Realm realm, Class<? extends RealmObject> type, String... rows) throws Exception {
        realm.beginTransaction();
        for (String row : rows) {
            JSONObject json = new JSONObject(row);
            if (type == Coin.class) {
                // display_symbol falls back to symbol and display to the text "true" only when a
                // row leaves them out; HID's display:false is kept.
                json.put("display_symbol", json.optString("display_symbol", json.getString("symbol")));
                json.put("display", json.optString("display", "true"));
            }
            realm.createOrUpdateObjectFromJson(type, json);
        }
        realm.commitTransaction();
    }

    private static List<String> symbols(List<Coin> coins) {
        List<String> symbols = new ArrayList<>();
        for (Coin coin : coins) {
            symbols.add(coin.getSymbol());
        }
        return symbols;
    }

    @Test
    public void searchFindsTheStoredCoinsSortedByTheField() {
        // "bitcoin" matches Bitcoin and Wrapped Bitcoin; by cap descending, BTC (900) comes before
        // WBTC (5).
        List<Coin> found = utils.getCoinsManaged(Sort.DESCENDING, "last_market_cap_usd", "bitcoin", false);

        assertEquals(Arrays.asList("BTC", "WBTC"), symbols(found));
    }

    @Test
    public void textSearchLooksInEveryNameFieldOfShownCoinsAndStarredOnlyIgnoresIt() throws Exception {
        // Each new coin carries q in a different field: QA1 in symbol, Z2 in display_symbol, Z3 in
        // name, Z4 in shortname; Z5 has it in its name but is hidden, so it drops out.
        store(realm, Coin.class, "{symbol:QA1,display_symbol:Z1,name:N1,shortname:s1}", "{symbol:Z2,display_symbol:Q2,name:N2,shortname:s2}",
            "{symbol:Z3,name:Nq3,shortname:s3}", "{symbol:Z4,name:N4,shortname:q4}", "{symbol:Z5,name:Nq5,display:false}");

        assertEquals(Arrays.asList("QA1", "Z2", "Z3", "Z4"), symbols(utils.getCoinsManaged(realm, Sort.ASCENDING, "symbol", "q", false, false)));

        // With starred-only on, the text is ignored and only watchlist coins come back; HID is
        // still dropped as hidden, and by cap BTC (900) precedes ETH (400).
        prefs.putSet("watchlist", new HashSet<>(Arrays.asList("ETH", "BTC", "HID")));
        assertEquals(Arrays.asList("BTC", "ETH"), symbols(utils.getCoinsManaged(realm, Sort.DESCENDING, "last_market_cap_usd", "q", true, false)));
        assertEquals(Arrays.asList("BTC", "ETH"), symbols(utils.getCoinsManaged(realm, Sort.DESCENDING, "last_market_cap_usd", null, true, false)));
    }

    @Test
    public void nameSearchOrdersByScoreAndCanKeepToTheTopHundred() {
        // Although the sort asks for symbol ascending, the results come back by descending filter
        // score.
        List<Coin> found = utils.getCoinsManaged(realm, Sort.ASCENDING, "symbol", "bit", false, false, true, false);

        // Bit Dao: prefix 10 + suffix of "BIT" 5 + word end 3; Bitcoin: prefix; Rabbit: suffix; Wrapped Bitcoin: word start.
        assertEquals(Arrays.asList("BIT", "BTC", "RBT", "WBTC"), symbols(found));
        List<Integer> scores = new ArrayList<>();
        for (Coin coin : found) {
            scores.add(coin.getFilterScore());
        }
        assertEquals(Arrays.asList(18, 10, 5, 3), scores);

        // With the last flag on, WBTC drops out because its rank of 130 is above 100, while RBT at
        // rank 30 stays.
        assertEquals(Arrays.asList("BIT", "BTC", "RBT"), symbols(utils.getCoinsManaged(realm, Sort.ASCENDING, "symbol", "bit", false, false, true, true)));
    }

    @Test
    public void periodChangeSortUsesThePeriodsFieldInTheCoinCurrencyAndDropsCoinsWithout() {
        prefs.putString("PERIOD", "7D");
        // [period] becomes 7D and the currency picks the BTC column; descending, that gives RBT 9,
        // BTC 0, ETH -2, USDT -5.
        prefs.putString("CURRENCY", "BTC");

        // Fewer coins than the 100 shown: ranks below 120 (WBTC's 130 is out); BIT has no BTC value.
        assertEquals(Arrays.asList("RBT", "BTC", "ETH", "USDT"),
            symbols(utils.getCoinsManaged(realm, Sort.DESCENDING, "price_change_[period]_percent", "", false, false)));

        // Only ETH stores a 7D change in ETH, so it alone is left.
        prefs.putString("CURRENCY", "ETH");
        assertEquals(Arrays.asList("ETH"), symbols(utils.getCoinsManaged(realm, Sort.DESCENDING, "price_change_[period]_percent", "", false, false)));
    }

    @Test
    public void topCoinsByCapOrByVolumeWithoutStableCoins() {
        // SHOW 2 keeps the two best ranks, BTC and ETH.
        prefs.putInteger("SHOW", 2);
        assertEquals(Arrays.asList("BTC", "ETH"), symbols(utils.getCoinsManaged(realm, Sort.ASCENDING, "market_cap_rank", "", false, false)));

        // Ranks up to 2 + 50 with a 24h volume or volume of at least 50,000.
        prefs.putBoolean("LOW_VOLUME", true);
        // USDT is left out as a stable coin despite its 8e9 volume; RBT fails on both 4e4 and 10,
        // and HID is hidden.
        utils.getStableCoinList().add("USDT");
        assertEquals(Arrays.asList("BTC", "ETH", "BIT"), symbols(utils.getCoinsManaged(realm, Sort.ASCENDING, "market_cap_rank", "", false, true)));
    }

    @Test
    public void filterListsKeepTheirOrderOrTheSortField() {
        // NOPE is not stored and is dropped; the rest keep the list's order, ETH, RBT, BTC, not
        // the cap order.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("ETH", "RBT", "NOPE", "BTC"));

        assertEquals(Arrays.asList("ETH", "RBT", "BTC"), symbols(utils.getCoinsManaged(realm, Sort.DESCENDING, "last_market_cap_usd", list)));
        // An empty list gives null, not an empty result.
        assertNull(utils.getCoinsManaged(realm, Sort.DESCENDING, "last_market_cap_usd", new ArrayList<>()));
        list.add("HID");
        // Through the longer overload the list is ordered by market_cap_rank instead, and HID is
        // still dropped as hidden.
        assertEquals(Arrays.asList("BTC", "ETH", "RBT"),
            symbols(utils.getCoinsManaged(realm, Sort.ASCENDING, "market_cap_rank", "", false, false, false, false, list, null)));
    }

    @Test
    public void aCallbackWithoutListOnlyStartsTheWebSearch() throws Exception {
        TestApi.start();
        AtomicReference<Object> found = new AtomicReference<>();

        // With a callback and no list, the call returns null at once, and the web search answers
        // through the callback's Message, whose obj holds the list of coins; compareAndSet keeps
        // only the first answer.
        assertNull(utils.getCoinsManaged(realm, Sort.ASCENDING, "symbol", "sol", false, false, false, false, null, msg -> found.compareAndSet(null, msg.obj)));
        TestApi.idleUntil(() -> found.get() != null);
        assertEquals("SOL", ((List<Coin>) found.get()).get(0).getSymbol());
    }

    @Test
    public void getCoinMatchesExactlyAndGetCoinsCopyGivesAnUnmanagedCopyIgnoringCase() {
        assertEquals("Bitcoin", utils.getCoin("BTC").getName());
        // getCoin matches the symbol with case, so a lowercase btc finds nothing.
        assertNull(utils.getCoin("btc"));

        Coin copy = utils.getCoinsCopy("btc");
        assertEquals("BTC", copy.getSymbol());
        // Renaming the copy leaves the stored coin's name unchanged.
        copy.setName("changed");
        assertEquals("Bitcoin", utils.getCoin("BTC").getName());
        assertNull(utils.getCoinsCopy("NOPE"));
    }
}
