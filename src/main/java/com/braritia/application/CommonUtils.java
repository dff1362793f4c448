/*
 * Holds the app's preference, web and Realm interfaces once init() has run, and answers coin,
 * chart and conversion requests on top of them. Coin lists are Realm queries over all Coin
 * records, narrowed by starred set, search text, rank, volume or a symbol list, with filterScore
 * written inside write transactions to rank search hits or keep list order. Chart methods turn
 * JSON arrays of [timestamp, price] pairs into chart entries, optionally converted into another
 * coin's price. The pairs come from the in-memory jsonArrayGraphs map, a database copy under 15
 * minutes old, a coin's stored graph or a synchronous download. getInstance() returns null until
 * init() runs, and many methods reach the interfaces through it.
 */
package com.braritia.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braritia.MainApplication;
import com.braritia.R;
import com.braritia.interfaces.LogInterface;
import com.braritia.interfaces.PreferenceInterface;
import com.braritia.interfaces.RealmInterface;
import com.braritia.interfaces.WebInterface;
import com.braritia.models.Coin;
import com.braritia.models.FiatRatio;
import com.braritia.models.JsonArrayGraph;
import com.braritia.utilities.Constants;
import com.braritia.utilities.CurrencyConverter;
import com.braritia.utilities.ExtensionsKt;
import com.braritia.utilities.ImageUtil;
import com.braritia.utilities.RealmReflectionUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultFillFormatter;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods that call getInstance() instead of using their own fields assume that this object is the
 * one registered by init().
 */
public class CommonUtils {

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that first loads
     * this class; runOnUiThread posts to it, so that thread is expected to be the main thread.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Stays null until some object's init() runs; the last init() call wins.
     */
    private static CommonUtils instance;

    private WebInterface webInterface;
    private RealmInterface realmInterface;
    private PreferenceInterface preferenceInterface;

    private Context context;
    private boolean allCoinsLoaded = false;

    private Coin coinBtc;
    private Coin coinEth;
    private Coin currencyCoin;
    private Coin currencyCoinTemp;

    /**
     * Maps a graph key such as "OFF_DB_7D_150" to a JSON object whose keys are currency symbols
     * and whose values are arrays of [timestamp, price] pairs, read with getLong(0) and
     * getDouble(1).
     */
    private Map<String, JSONObject> jsonArrayGraphs = new HashMap();

    /**
     * Starts empty and is returned live by getStableCoinList(), so callers fill it; its symbols
     * are removed from results when excludeStable is true.
     */
    private ArrayList<String> stableCoinList = new ArrayList<>();

    private Boolean skipSingleGraph = false;

    int randomNum = 1;

    public CommonUtils() {
    }

    /**
     * The context is fetched before the three interfaces because each constructor takes it, and
     * instance is set before the last line reads preferences through getInstance().
     */
    public void init() {
        LogInterface.INSTANCE.writeLog("CommonUtils - init");
        context = MainApplication.getContext();

        // Must come before the setWsCompression call below, which goes through getInstance() and
        // would see null otherwise.
        instance = this;

        Foreground.init(MainApplication.getInstance());

        preferenceInterface = new PreferenceInterface(context);
        webInterface = new WebInterface(context);
        realmInterface = new RealmInterface(context);

        // Sets the web socket compression preference to true on every init, whatever was stored
        // before.
        getInstance().getPreferenceInterface().setWsCompression(true);
    }

    /**
     * Returns the shared instance set by init().
     */
    public static synchronized CommonUtils getInstance() {
        return instance;
    }

    /**
     * Runs r inline when already on the main looper's thread, otherwise queues it on mHandler, so
     * callers off the main thread return before r has run.
     */
    public static final void runOnUiThread(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * Returns true unconditionally.
     */
    public boolean hasInternet() {
        return true;
    }

    /**
     * A null map is recreated first, so the put below cannot fail on a missing map.
     */
    public void setJsonArrayGraph(String graphName, JSONObject jsonArray) {
        if (jsonArrayGraphs == null) {
            jsonArrayGraphs = new HashMap();
        }

        // On a HashMap, remove followed by put gives the same result as the single put in the
        // other branch: the new object replaces the old one for that key.
        if (jsonArrayGraphs.containsKey(graphName)) {
            jsonArrayGraphs.remove(graphName);
            jsonArrayGraphs.put(graphName, jsonArray);
        } else {
            jsonArrayGraphs.put(graphName, jsonArray);
        }
    }

    public RealmInterface getRealmInterface() {
        return realmInterface;
    }

    public ArrayList<String> getStableCoinList() {
        return stableCoinList;
    }

    /**
     * Read from the string resource R.string.domain of the application instance, not from
     * preferences.
     */
    public String getDomain() {
        return MainApplication.getInstance().getResources().getString(R.string.domain);
    }

    public PreferenceInterface getPreferenceInterface() {
        return preferenceInterface;
    }

    public WebInterface getWebInterface() {
        return webInterface;
    }

    /**
     * Relies on Foreground having been initialized in init().
     */
    public boolean isActive() {
        return Foreground.get().isActive();
    }

    /**
     * Exact, case-sensitive symbol match, returning a managed object tied to the Realm from
     * getRealm(), so it is only usable while that Realm is open and on its thread. Any query
     * exception is printed and turned into null.
     */
    public Coin getCoin(String symbol) {

        Coin coin;

        try {
            coin = getRealmInterface().getRealm().where(Coin.class).equalTo("symbol", symbol).findFirst();
        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);
            return null;
        }

        if (coin == null) {
            return null;
        }

        return coin;

    }

    /**
     * Unlike getCoin, matches the symbol case-insensitively and returns a detached copy, which
     * stays readable after the thread Realm is closed in the finally block.
     */
    public Coin getCoinsCopy(String symbol) {
        // The anonymous class yields the enclosing method's name, here "getCoinsCopy", as the
        // label for the thread Realm.
        final Realm realm = getRealmInterface().getRealmInThread(new Object() {
        }.getClass().getEnclosingMethod().getName());

        try {

            Coin coin = realm.where(Coin.class).equalTo("symbol", symbol, Case.INSENSITIVE).findFirst();

            if (coin == null) {
                return null;
            }

            return realm.copyFromRealm(coin);

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);
            return null;
        } finally {
            // The finally block closes the Realm on every path, including the early null return
            // and the exception path.
            getInstance().getRealmInterface().closeRealmInThread(realm);
        }

    }

    /**
     * Copies the starred symbol set into an array for Realm's in() filter; any exception gives an
     * empty array, which makes the starred query match no coins.
     */
    public String[] getStarredCoinsSymbols() {
        try {
            Set<String> starred = getPreferenceInterface().getStarred();
            String[] symbols = new String[starred.size()];
            int i = 0;
            for (String symbol : starred) {
                symbols[i] = symbol;
                i++;
            }
            return symbols;
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    public void setCurrencyCoinTemp(Coin coinTemp) {
        currencyCoinTemp = coinTemp;
    }

    /**
     * Defaults searchInName and searchInTopOnly to false.
     */
    public RealmResults<Coin> getCoinsManaged(final Realm realm, Sort order, String sortField, String searchString, Boolean starredOnly, Boolean excludeStable) {
        return getCoinsManaged(realm, order, sortField, searchString, starredOnly, excludeStable, false, false);
    }

    public RealmResults<Coin> getCoinsManaged(final Realm realm, Sort order, String sortField, String searchString, Boolean starredOnly, Boolean excludeStable, Boolean searchInName, Boolean searchInTopOnly) {
        // Passes null filterList and callback, so the full overload runs its local query path and
        // may still trigger a remote search.
        return getCoinsManaged(realm, order, sortField, searchString, starredOnly, excludeStable, searchInName, searchInTopOnly, null, null);
    }

    /**
     * Three modes: with a callback and no filterList it only starts a remote search and returns
     * null; with a filterList it returns those symbols; otherwise it queries by starred set,
     * search text or rank. Stable coins are then removed if asked. Any exception, for example from
     * a null Boolean being unboxed or a null searchString, is printed and returns null.
     */
    public RealmResults<Coin> getCoinsManaged(final Realm realm, Sort order, final String sortField, String searchString, Boolean starredOnly, Boolean excludeStable, Boolean searchInName, Boolean searchInTopOnly, ArrayList<String> filterList, Handler.Callback filterList_callback) {

        try {
            String fieldNameToSort = sortField;

            // A remote search starts only without a filterList and either with a callback or with
            // a non-empty search text different from the last one sent. Example: after "bt" was
            // sent, another call with "bt" sends nothing, while "btc" sends a new request.
            if (filterList == null && (filterList_callback != null || (searchString != null && searchString.length() > 0 && !oldSearchString.equals(searchString)))) {
                // We call update just when search string is changed (in order to reduce useless requests)
                webInterface.getSearchCoins(searchString,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (filterList_callback != null) {
                                filterList_callback.handleMessage(msg);
                            }

                            // Update list ...
                            Intent intent = new Intent("search");
                            // Broadcasts the "search" action through LocalBroadcastManager after
                            // the remote search answers, so listeners can rerun their local query
                            // on the updated data.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            return false;
                        }
                    },
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }
                    }
                );

                // Recorded when the request is issued, not when it completes, so a failed request
                // for the same text is not retried by this check.
                oldSearchString = searchString;
            }

            // Callback-only mode returns before any local query; the caller gets its data through
            // the callback and the "search" broadcast.
            if (filterList == null && filterList_callback != null) {
                return null;
            } else {
                Boolean thereAreAdjustedField = false;

                // The period placeholder is replaced from preferences, and for any period but
                // "ALL" a "Btc" or "Eth" suffix is added when the currency is BTC or ETH. Example:
                // period "7D", currency "BTC" gives "price_change_7D_percentBtc", a field filled
                // by setupBtcAndEthChangePercent.
                if (fieldNameToSort.equals("price_change_[period]_percent")) {
                    thereAreAdjustedField = true;

                    fieldNameToSort = sortField.replace("[period]", getPreferenceInterface().getPeriod());

                    if (!getInstance().getPreferenceInterface().getPeriod().equals("ALL") && getInstance().getPreferenceInterface().getCurrency().equals("BTC")) {
                        fieldNameToSort = fieldNameToSort + "Btc";
                    } else if (!getInstance().getPreferenceInterface().getPeriod().equals("ALL") && getInstance().getPreferenceInterface().getCurrency().equals("ETH")) {
                        fieldNameToSort = fieldNameToSort + "Eth";
                    }
                }

                RealmResults<Coin> returnCoins;
                RealmQuery<Coin> query;
                // Every branch below narrows this result of all stored coins, so each filter is
                // applied on top of the full table.
                RealmResults<Coin> existingItems = realm.where(Coin.class).findAll();

                String[] symbols;

                if (filterList == null) {
                    // The display field is compared with the string "true" in every branch, so
                    // hidden coins are excluded throughout.
                    if (starredOnly) {
                        returnCoins = existingItems.where().in("symbol", getStarredCoinsSymbols()).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                    } else if (searchString.length() > 0) {
                        // try more precise search...
                        if (searchInName) {
                            RealmResults<Coin> searchItems = existingItems;

                            // lessThan 101 keeps coins ranked 1 to 100.
                            if (searchInTopOnly) {
                                searchItems = searchItems.where().lessThan("market_cap_rank", 101).findAll();
                            }

                            // Only name and display_symbol are searched here, and the requested
                            // sort field and order are not applied; the score ordering below takes
                            // their place.
                            returnCoins = searchItems.where().beginGroup().contains("name", searchString, Case.INSENSITIVE).or().contains("display_symbol", searchString, Case.INSENSITIVE).endGroup().equalTo("display", "true").findAll();

                            if (returnCoins.size() > 0) {
                                // Setting filterScore writes to managed objects, so it needs a
                                // write transaction on this Realm, and the scores are stored in
                                // the database.
                                realm.beginTransaction();

                                for (Coin coin : returnCoins) {
                                    // Scores add up per match. Example: "bit" against "Bitcoin"
                                    // starts the name, giving 10; against "Wrapped Bitcoin" it
                                    // follows a space, giving 3; a string that only contains it in
                                    // the middle scores 0.
                                    Integer score = 0;
                                    // Lowercasing inside the loop repeats the same work; after the
                                    // first pass the string is already lower case.
                                    searchString = searchString.toLowerCase();

                                    if (coin.getName().toLowerCase().startsWith(searchString) || coin.getDisplay_symbol().toLowerCase().startsWith(searchString)) {
                                        score += 10;
                                    }
                                    if (coin.getName().toLowerCase().endsWith(searchString) || coin.getDisplay_symbol().toLowerCase().endsWith(searchString)) {
                                        score += 5;
                                    }
                                    if (coin.getName().toLowerCase().contains(" " + searchString) || coin.getDisplay_symbol().toLowerCase().contains(" " + searchString)) {
                                        score += 3;
                                    }
                                    if (coin.getName().toLowerCase().contains(searchString + " ") || coin.getDisplay_symbol().toLowerCase().contains(searchString + " ")) {
                                        score += 3;
                                    }

                                    coin.setFilterScore(score);
                                }

                                realm.commitTransaction();

                                // Highest score first; with no hits the empty results are returned
                                // without this sort.
                                returnCoins = returnCoins.sort("filterScore", Sort.DESCENDING);
                            }
                        } else {
                            // The broad search covers symbol, name, display_symbol and shortname
                            // and keeps the requested sort.
                            returnCoins = existingItems.where().beginGroup().contains("symbol", searchString, Case.INSENSITIVE).or().contains("name", searchString, Case.INSENSITIVE).or().contains("display_symbol", searchString, Case.INSENSITIVE).or().contains("shortname", searchString, Case.INSENSITIVE).endGroup().equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                        }
                    } else {
                        // Coins with a null value in the computed relative-change field are
                        // dropped, so the list only holds coins that have that value.
                        if (thereAreAdjustedField) {
                            existingItems = existingItems.where().isNotNull(fieldNameToSort).findAll();
                        }

                        // Keeps coins ranked up to showAndLoadMore plus 50 whose volume_24_usd or
                        // volume reaches 50000. Example: showAndLoadMore 100 allows ranks up to
                        // 150.
                        if (getInstance().getPreferenceInterface().getHideLowVolume()) {
                            LogInterface.INSTANCE.writeLog("SEARCHH", "getHideLowVolume");
                            returnCoins = existingItems.where().lessThanOrEqualTo("market_cap_rank", getPreferenceInterface().getShowAndLoadMore() + 50).equalTo("display", "true").beginGroup().greaterThanOrEqualTo("volume_24_usd", 50000.0).or().greaterThanOrEqualTo("volume", 50000.0).endGroup().sort(fieldNameToSort, order).findAll();
                        } else if (getPreferenceInterface().getShowAndLoadMore() < 201) {
                            try {
                                // Takes the first n coins by last_market_cap_usd; with fewer than
                                // n coins stored, get(i) throws and the catch below uses the rank
                                // filter.
                                RealmResults<Coin> coins = realm.where(Coin.class).sort("last_market_cap_usd", Sort.DESCENDING).findAll();

                                int n = getPreferenceInterface().getShowAndLoadMore();
                                symbols = new String[n];
                                for (int i = 0; i < n; i++) {
                                    symbols[i] = coins.get(i).getSymbol();
                                }

                                // falls back to the rank filter when the top coin by market cap is not BTC
                                if (!symbols[0].equals("BTC")) {
                                    // Example: showAndLoadMore 100 keeps coins ranked 1 to 119.
                                    returnCoins = existingItems.where().lessThan("market_cap_rank", getPreferenceInterface().getShowAndLoadMore() + 20).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                                } else {
                                    returnCoins = existingItems.where().in("symbol", symbols).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Also reached when n is 0, since symbols[0] then throws an index
                                // exception.
                                returnCoins = existingItems.where().lessThan("market_cap_rank", getPreferenceInterface().getShowAndLoadMore() + 20).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                            }
                        } else {

                            LogInterface.INSTANCE.writeLog("SEARCHH", ">201");
                            // For 201 or more coins requested, the rank filter is used without the
                            // market cap lookup.
                            returnCoins = existingItems.where().lessThan("market_cap_rank", getPreferenceInterface().getShowAndLoadMore() + 20).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                        }
                    }
                } else {
                    // With a filterList the search text and starred flag are ignored; only the
                    // listed symbols are returned, in the requested sort.
                    if (thereAreAdjustedField) {
                        existingItems = existingItems.where().isNotNull(fieldNameToSort).findAll();
                    }

                    // Realm's in() takes an array, so the list is copied element by element.
                    symbols = new String[filterList.size()];
                    for (int i = 0; i < filterList.size(); i++) {
                        symbols[i] = filterList.get(i);
                    }

                    returnCoins = existingItems.where().in("symbol", symbols).equalTo("display", "true").sort(fieldNameToSort, order).findAll();
                }

                // Each notEqualTo is chained on the same query, so the conditions are joined with
                // AND; an empty stable list leaves the results unchanged.
                if (excludeStable) {
                    query = returnCoins.where();

                    for (String symbol : getStableCoinList()) {
                        query = query.notEqualTo("symbol", symbol);
                    }

                    returnCoins = query.findAll();
                }

                return returnCoins;
            }

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        }
    }

    /**
     * Returns the coins named in filterList in the list's own order: each coin's filterScore is
     * set to its index and the results are sorted ascending on it. Example: ["ETH", "BTC"] gives
     * ETH score 0 and BTC score 1, so ETH comes first. Symbols missing from the database are
     * simply absent.
     */
    public RealmResults<Coin> getCoinsManaged(final Realm realm, Sort order, String sortField, ArrayList<String> filterList) {
        try {
            RealmResults<Coin> returnCoins;

            // A null filterList throws here and ends in the catch, which returns null.
            LogInterface.INSTANCE.writeLog("SEARCHH", filterList.toString());
            String fieldNameToSort = sortField;
            final RealmResults<Coin> existingItems = realm.where(Coin.class).findAll();
            Boolean thereAreAdjustedField = false;

            if (sortField.equals("price_change_[period]_percent")) {
                thereAreAdjustedField = true;

                sortField = sortField.replace("[period]", getPreferenceInterface().getPeriod());

                fieldNameToSort = sortField;

                if (!getInstance().getPreferenceInterface().getPeriod().equals("ALL") && getInstance().getPreferenceInterface().getCurrency().equals("BTC")) {
                    fieldNameToSort = fieldNameToSort + "Btc";
                } else if (!getInstance().getPreferenceInterface().getPeriod().equals("ALL") && getInstance().getPreferenceInterface().getCurrency().equals("ETH")) {
                    fieldNameToSort = fieldNameToSort + "Eth";
                }
            }

            if (sortField.equals("last_market_cap_usd")) {
                if (order == Sort.ASCENDING) {
                    order = Sort.DESCENDING;
                } else {
                    order = Sort.ASCENDING;
                }
            }

            returnCoins = realm.where(Coin.class).findAll();

            if (thereAreAdjustedField || sortField.equals("last_market_cap_usd")) {
                if (sortField.equals("last_market_cap_usd")) {
                    thereAreAdjustedField = true;
                }
            }

            String[] symbols;

            symbols = new String[filterList.size()];

            // An empty list returns null rather than empty results.
            if (filterList.size() == 0) {
                return null;
            } else {
                // filterScore is a stored field shared with the search scoring in the other
                // overload, so each call overwrites scores left by the other.
                realm.beginTransaction();

                // the position in the list becomes the sort order
                for (int i = 0; i < filterList.size(); i++) {
                    symbols[i] = filterList.get(i);

                    Coin coin = realm.where(Coin.class).equalTo("symbol", filterList.get(i)).findFirst();

                    if (coin != null) {
                        // A symbol listed twice keeps the later index, since the same coin is
                        // updated again.
                        coin.setFilterScore(i);
                    }
                }

                realm.commitTransaction();

                returnCoins = existingItems.where().in("symbol", symbols).sort("filterScore", Sort.ASCENDING).findAll();
            }

            return returnCoins;
        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        }
    }

    /**
     * Uses the Realm from getRealm(), keeps stable coins and searches by symbol, name,
     * display_symbol and shortname.
     */
    public RealmResults<Coin> getCoinsManaged(Sort order, String sortField, String searchString, Boolean starredOnly) {
        try {

            return getCoinsManaged(getRealmInterface().getRealm(), order, sortField, searchString, starredOnly, false);

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        }
    }

    /**
     * Starts empty, so the first non-empty search text always triggers a remote search.
     */
    private String oldSearchString = "";


    /**
     * Returns the stored graph only if it was saved within the last 900000 ms, 15 minutes; older
     * or missing entries and JSON parse failures give null.
     */
    public JSONObject getJsonArrayGraphInDatabase(String key) {
        final Realm realm = getRealmInterface().getRealmInThread(new Object() {
        }.getClass().getEnclosingMethod().getName());

        try {

            JsonArrayGraph jsonArrayGraphById = realm.where(JsonArrayGraph.class).equalTo("name", key).greaterThan("timestamp", System.currentTimeMillis() - 900000L).findFirst();

            if (jsonArrayGraphById != null) {
                return new JSONObject(jsonArrayGraphById.getJsonArrayData());
            } else {
                return null;
            }

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        } finally {
            getInstance().getRealmInterface().closeRealmInThread(realm);
        }

    }


    //-----------------------------------------------------------------------------------------------------------
    //----------------- BTC/ETH CHANGE PERCENT ----------------------------------------------------------------
    public Coin getCoinBtc() {
        // Lazily caches a detached copy; a not-found result leaves the field null, so the lookup
        // is retried on the next call, while a found copy stays cached because only this getter
        // assigns the field.
        if (coinBtc == null) {
            coinBtc = getCoinsCopy("BTC");
        }

        return coinBtc;
    }

    public Coin getCoinEth() {
        // Same lazy caching as getCoinBtc, for the ETH record.
        if (coinEth == null) {
            coinEth = getCoinsCopy("ETH");
        }

        return coinEth;
    }

    /**
     * Fills the Btc and Eth relative-change fields of coin for every period; any null argument
     * returns without changes. If coin is a managed Realm object, its setters need an open write
     * transaction, otherwise the exception is caught and printed.
     */
    public void setupBtcAndEthChangePercent(Coin coin, Coin coinBtc, Coin coinEth) {
        try {
            if (coin == null || coinBtc == null || coinEth == null) {
                if (Constants.SHOW_LOGS) {
                    LogInterface.INSTANCE.writeLog("setupBtcAndEthChangePercent", "coin==null || coinBtc==null || coinEth==null");
                }

                return;
            }

            coin.setPrice_change_1H_percentBtc(getPercentage(coin, "1H", coinBtc));
            coin.setPrice_change_1H_percentEth(getPercentage(coin, "1H", coinEth));

            coin.setPrice_change_1D_percentBtc(getPercentage(coin, "1D", coinBtc));
            coin.setPrice_change_1D_percentEth(getPercentage(coin, "1D", coinEth));

            coin.setPrice_change_7D_percentBtc(getPercentage(coin, "7D", coinBtc));
            coin.setPrice_change_7D_percentEth(getPercentage(coin, "7D", coinEth));

            coin.setPrice_change_30D_percentBtc(getPercentage(coin, "30D", coinBtc));
            coin.setPrice_change_30D_percentEth(getPercentage(coin, "30D", coinEth));

            coin.setPrice_change_90D_percentBtc(getPercentage(coin, "90D", coinBtc));
            coin.setPrice_change_90D_percentEth(getPercentage(coin, "90D", coinEth));

            coin.setPrice_change_180D_percentBtc(getPercentage(coin, "180D", coinBtc));
            coin.setPrice_change_180D_percentEth(getPercentage(coin, "180D", coinEth));

            coin.setPrice_change_365D_percentBtc(getPercentage(coin, "365D", coinBtc));
            coin.setPrice_change_365D_percentEth(getPercentage(coin, "365D", coinEth));

            coin.setPrice_change_3Y_percentBtc(getPercentage(coin, "3Y", coinBtc));
            coin.setPrice_change_3Y_percentEth(getPercentage(coin, "3Y", coinEth));

            coin.setPrice_change_5Y_percentBtc(getPercentage(coin, "5Y", coinBtc));
            coin.setPrice_change_5Y_percentEth(getPercentage(coin, "5Y", coinEth));

            coin.setPrice_change_YTD_percentBtc(getPercentage(coin, "YTD", coinBtc));
            coin.setPrice_change_YTD_percentEth(getPercentage(coin, "YTD", coinEth));

            coin.setPrice_change_ATH_percentBtc(getPercentage(coin, "ATH", coinBtc));
            coin.setPrice_change_ATH_percentEth(getPercentage(coin, "ATH", coinEth));
        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);
        }
    }

    /**
     * Reads "price_change_<period>_percent" reflectively and returns null when it is null. The
     * same symbol gives 0. For a coin currency it returns the change of the price ratio
     * entry/afterCoin; otherwise the plain percentage comes back unchanged.
     */
    public static Double getPercentage(Coin entry, String period, Coin afterCoin) {
        Double returnRatio = null;
        try {
            String fieldName = "price_change_" + period + "_percent";

            returnRatio = RealmReflectionUtil.getFieldThroughGetterAsDoubleWithNullTransform(entry, fieldName);
            if (returnRatio == null) {
                return null;
            }

            if (entry.getSymbol().equals(afterCoin.getSymbol())) {
                returnRatio = 0D;
            } else {
                if (Constants.COIN_CURRENCY_LIST.contains(afterCoin.getSymbol())) {
                    // Past price of afterCoin: current price divided by one plus its change.
                    // Example: 200 with 0% gives 200.
                    Double priceChange1D_afterCoin = afterCoin.getLast_price_usd() * 100D / (RealmReflectionUtil.getFieldThroughGetterAsDoubleTransform(afterCoin, fieldName) + 100D);

                    // Past ratio of entry to afterCoin. Example: entry at 110 with +10% was 100,
                    // so 100 / 200 gives 0.5.
                    Double priceChange1D_entry = (entry.getLast_price_usd() * 100D / (returnRatio + 100D)) / priceChange1D_afterCoin;

                    Double priceRatio = entry.getLast_price_usd() / afterCoin.getLast_price_usd();
                    // With the current ratio 110 / 200 = 0.55, this step gives 0.5 - 0.55 = -0.05,
                    // and the next two lines turn it into -(-0.05) / 0.5 * 100 = +10%.
                    returnRatio = priceChange1D_entry - priceRatio;

                    returnRatio = -1D * returnRatio / priceChange1D_entry;
                    returnRatio = returnRatio * 100D;
                }
            }

            return returnRatio;
        } catch (Exception e) {
            // An exception returns whatever was computed so far, for example the plain percentage
            // if the later arithmetic failed.
            return returnRatio;
        }
    }

    //----------------- END BTC/ETH CHANGE PERCENT ----------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------

    public void setCurrencyCoin(Coin coin) {
        currencyCoin = coin;
    }

    /**
     * Keeps points whose timestamp, in seconds, is at or after the start of the period, with x
     * shifted by GRAPH_SUBSTRACT_AMOUNT and y as the price. An unknown period sets the start to 0
     * and keeps every point; a null array ends in the catch and null.
     */
    public List<Entry> getCurrencyGraph(String period, JSONArray priceGraphJsonArray) {
        try {

            List<Entry> chartPoints = new ArrayList<>();

            // Now in whole seconds, matching the seconds timestamps in the JSON pairs.
            Integer startTimestamp = (int) (System.currentTimeMillis() / 1000);

            if (period.equals("1H")) {
                startTimestamp = startTimestamp - 3600;
            } else if (period.equals("1D")) {
                startTimestamp = startTimestamp - 86400;
            } else if (period.equals("7D")) {
                startTimestamp = startTimestamp - 604800;
            } else if (period.equals("30D")) {
                startTimestamp = startTimestamp - 2592000;
            } else if (period.equals("90D")) {
                startTimestamp = startTimestamp - (86400 * 90);
            } else if (period.equals("180D")) {
                startTimestamp = startTimestamp - (86400 * 180);
            } else if (period.equals("365D")) {
                startTimestamp = startTimestamp - (86400 * 365);
            } else if (period.equals("3Y")) {
                startTimestamp = startTimestamp - (86400 * 365 * 3);
            } else if (period.equals("5Y")) {
                startTimestamp = startTimestamp - (86400 * 365 * 5);
            } else if (period.equals("ALL")) {
                // 86400 * 365 * 15 = 473040000, which still fits in an int.
                startTimestamp = startTimestamp - (86400 * 365 * 15);
            } else if (period.equals("YTD")) {
                // Example: day 10 of the year at hour 14 gives 24 * 10 - (24 - 14 + 1) = 229 hours
                // before now.
                Calendar cal = Calendar.getInstance();
                Integer value = 24 * cal.get(Calendar.DAY_OF_YEAR);
                value -= (24 - cal.get(Calendar.HOUR_OF_DAY)) + 1;
                startTimestamp = startTimestamp - (60 * 60 * value);
            } else {
                startTimestamp = 0;
            }

            Double value;
            Long timestamp;

            for (int k = 0; k < priceGraphJsonArray.length(); k++) {
                timestamp = priceGraphJsonArray.getJSONArray(k).getLong(0);
                value = priceGraphJsonArray.getJSONArray(k).getDouble(1);

                if (startTimestamp <= timestamp) {
                    // The same shift is applied in getCoinGraphEntryArray, where the nearest-point
                    // search compares these x values with shifted timestamps, so both shifts must
                    // match.
                    chartPoints.add(new Entry(Long.valueOf(timestamp - Constants.GRAPH_SUBSTRACT_AMOUNT).floatValue(), value.floatValue()));
                }
            }

            return chartPoints;

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);
        }

        return null;
    }

    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    public List<Entry> getCurrencyGraph(String keyRequest, String period, String currency) {
        // Throws, and so returns null, when the key is missing from the map (null object) or its
        // object has no array for currency.
        try {

            // Converting to a string and parsing again gives a separate JSONArray, not the one
            // held in the map.
            JSONArray priceGraphJsonArray = new JSONArray(jsonArrayGraphs.get(keyRequest).getJSONArray(currency).toString());

            return getCurrencyGraph(period, priceGraphJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public FiatRatio getCurrencyFiatRatio(String currencyFrom) {
        // The Realm label is the method name plus the currency, e.g. "getCurrencyFiatRatio/EUR".
        Realm realm = getRealmInterface().getRealmInThread(new Object() {
        }.getClass().getEnclosingMethod().getName() + "/" + currencyFrom);

        try {

            // A prefix match: the first FiatRatio whose symbol begins with currencyFrom is taken,
            // so a short prefix can match another currency's record.
            FiatRatio fiatRatio = realm.where(FiatRatio.class).beginsWith("symbol", currencyFrom).findFirst();

            if (fiatRatio == null) {
                return null;
            }

            // The copy stays readable after the finally block closes the Realm.
            return realm.copyFromRealm(fiatRatio);

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        } finally {
            getInstance().getRealmInterface().closeRealmInThread(realm);
        }

    }

    public Coin getCurrencyCoin() {
        // Filled only when the preferred currency is in COIN_CURRENCY_LIST; once set it is kept
        // even if the preference changes, until setCurrencyCoin replaces it.
        if (currencyCoin == null) {
            if (Constants.COIN_CURRENCY_LIST.contains(getPreferenceInterface().getCurrency())) {
                setCurrencyCoin(getInstance().getCoinsCopy(getPreferenceInterface().getCurrency()));
            }
        }

        return currencyCoin;
    }

    public List<Entry> getCoinGraphEntryArray(String period, String currencyTo) {
        // A null currencyFrom makes the full overload use the preferred currency.
        return getCoinGraphEntryArray(period, currencyTo, null);
    }

    /**
     * Resolves the source currency, the graph key and the period start, loads the currencyFrom
     * graph if a conversion is needed, then picks a price array for currencyTo from the map, the
     * coin's stored graph or a download. It then builds entries, converting each point if needed.
     * An exception anywhere outside the inner try returns null.
     */
    public List<Entry> getCoinGraphEntryArray(String period, String currencyTo, String currencyFrom) {

        try {
            if (currencyFrom == null) {
                currencyFrom = getInstance().getPreferenceInterface().getCurrency();
            }

            // The key always carries 150, e.g. period "7D" gives "OFF_DB_7D_150".
            Integer pointsNumberKey = 150;

            if (jsonArrayGraphs == null) {
                jsonArrayGraphs = new HashMap<>();
            }

            String keyRequest = "OFF_DB_" + period + "_" + pointsNumberKey;

            List<Entry> chartPoints = new ArrayList<>();
            Integer startTimestamp = (int) (System.currentTimeMillis() / 1000);

            if (period.equals("1H")) {
                startTimestamp = startTimestamp - 3600;
            } else if (period.equals("1D")) {
                startTimestamp = startTimestamp - 86400;
            } else if (period.equals("7D")) {
                startTimestamp = startTimestamp - 604800;
            } else if (period.equals("30D")) {
                startTimestamp = startTimestamp - 2592000;
            } else if (period.equals("90D")) {
                startTimestamp = startTimestamp - (86400 * 90);
            } else if (period.equals("180D")) {
                startTimestamp = startTimestamp - (86400 * 180);
            } else if (period.equals("365D")) {
                startTimestamp = startTimestamp - (86400 * 365);
            } else if (period.equals("3Y")) {
                startTimestamp = startTimestamp - (86400 * 365 * 3);
            } else if (period.equals("5Y")) {
                startTimestamp = startTimestamp - (86400 * 365 * 5);
            } else if (period.equals("ALL")) {
                startTimestamp = startTimestamp - (86400 * 365 * 15);
            } else if (period.equals("YTD")) {
                Calendar cal = Calendar.getInstance();
                Integer value = 24 * cal.get(Calendar.DAY_OF_YEAR);
                value -= (24 - cal.get(Calendar.HOUR_OF_DAY)) + 1;
                startTimestamp = startTimestamp - (60 * 60 * value);
            } else {
                startTimestamp = 0;
            }

            Double value;
            Long timestamp;
            Long bestAbsoluteDifference;
            Entry nearestEntry;

            List<Entry> chartPointsCurrency = new ArrayList<>();
            Coin coinFrom = null;

            // The in-memory map is checked first; a database copy younger than 15 minutes is put
            // into the map so later calls skip the database.
            Boolean inOfflineDb = jsonArrayGraphs.containsKey(keyRequest);

            if (!inOfflineDb) {
                JSONObject jsonArrayGraphDb = getJsonArrayGraphInDatabase(keyRequest);

                if (jsonArrayGraphDb != null) {
                    setJsonArrayGraph(keyRequest, jsonArrayGraphDb);
                    inOfflineDb = true;
                }
            }

            if (!currencyFrom.equals(currencyTo)) {
                // Conversion happens only when currencyFrom differs from currencyTo and is a coin
                // currency; a fiat currencyFrom gets no conversion here.
                if (Constants.COIN_CURRENCY_LIST.contains(currencyFrom)) {
                    coinFrom = getInstance().getCoinsCopy(currencyFrom);

                    String nameCoinGraphCurrencyId = "OFF_DB_" + period + "_" + pointsNumberKey;

                    // This is the same key as keyRequest, read after the database fallback above
                    // has filled the map. Without a currency graph there, the point loop throws
                    // and the method returns null.
                    chartPointsCurrency = getCurrencyGraph(nameCoinGraphCurrencyId, period, currencyFrom);
                }
            }

            JSONArray priceGraphJsonArray = null;

            // The map entry must also hold an array for currencyTo; otherwise the coin's own
            // stored graph is tried.
            if (inOfflineDb && jsonArrayGraphs.get(keyRequest).has(currencyTo)) {
                priceGraphJsonArray = new JSONArray(jsonArrayGraphs.get(keyRequest).getJSONArray(currencyTo).toString());
            } else {
                try {
                    Coin coin = getInstance().getCoinsCopy(currencyTo);

                    // A stored graph string that is null, empty or "[]" counts as absent and leads
                    // to a download attempt.
                    if (coin.getGraphPointsJsonArray(period) != null && !coin.getGraphPointsJsonArray(period).equals("") && !coin.getGraphPointsJsonArray(period).equals("[]")) {
                        priceGraphJsonArray = new JSONArray(coin.getGraphPointsJsonArray(period));
                    } else {
                        priceGraphJsonArray = null;
                    }

                    // the synchronous download is only done off the main thread
                    if (priceGraphJsonArray == null) {
                        // API 23 added Looper.isCurrentThread; older versions compare threads
                        // directly. On the main thread nothing is downloaded, the array stays null
                        // and the method returns an empty list.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!Looper.getMainLooper().isCurrentThread()) {
                                priceGraphJsonArray = getInstance().getWebInterface().getBigGraphPointsSyncronously(currencyTo, period);
                            }
                        } else {
                            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                                priceGraphJsonArray = getInstance().getWebInterface().getBigGraphPointsSyncronously(currencyTo, period);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures such as a coin not found are printed, the array stays null and an
                    // empty list is returned.
                    ExtensionsKt.printStackTrace(e);
                }
            }

            if (priceGraphJsonArray != null) {
                for (int k = 0; k < priceGraphJsonArray.length(); k++) {
                    timestamp = priceGraphJsonArray.getJSONArray(k).getLong(0);
                    value = priceGraphJsonArray.getJSONArray(k).getDouble(1);

                    if (startTimestamp <= timestamp) {
                        Long timestampAdjust = timestamp;
                        timestampAdjust = timestampAdjust - Constants.GRAPH_SUBSTRACT_AMOUNT;

                        if (!currencyFrom.equals(currencyTo) && Constants.COIN_CURRENCY_LIST.contains(currencyFrom)) {
                            bestAbsoluteDifference = null;
                            nearestEntry = null;

                            // nearest point in time of the currency graph
                            for (Entry entryTemp : chartPointsCurrency) {
                                if (bestAbsoluteDifference == null) {
                                    bestAbsoluteDifference = Math.abs(timestampAdjust - (long) entryTemp.getX());
                                    nearestEntry = entryTemp;
                                } else {
                                    if (bestAbsoluteDifference <= Math.abs(timestampAdjust - (long) entryTemp.getX())) {
                                        break;
                                    } else {
                                        bestAbsoluteDifference = Math.abs(timestampAdjust - (long) entryTemp.getX());
                                        nearestEntry = entryTemp;
                                    }
                                }
                            }

                            // Example: a price of 3000 when the currency graph read 50000, with a
                            // current currencyFrom price of 60000, gives 3000 / 50000 * 60000 =
                            // 3600. An empty currency graph leaves nearestEntry null, which throws
                            // and returns null.
                            Double newValue = value / nearestEntry.getY() * coinFrom.getLast_price_usd();

                            chartPoints.add(new Entry(Long.valueOf(timestamp - Constants.GRAPH_SUBSTRACT_AMOUNT).floatValue(), newValue.floatValue()));
                        } else {
                            float newValueFloat = value.floatValue();

                            if (currencyFrom.equals(currencyTo)) {
                                // When both currencies are equal every point gets the current USD
                                // price of the cached currencyCoin, set through setCurrencyCoin or
                                // getCurrencyCoin.
                                newValueFloat = currencyCoin.getLast_price_usd().floatValue();
                            }

                            chartPoints.add(new Entry(Long.valueOf(timestamp - Constants.GRAPH_SUBSTRACT_AMOUNT).floatValue(), newValueFloat));
                        }
                    }
                }
            }

            return chartPoints;

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);

            return null;
        }
    }

    /**
     * Converts the given points' y values into the display currency, then renders them off-screen
     * as an 800 by 200 line chart on the UI thread and stores the bitmap, encoded by ImageUtil, in
     * preferences under the coin's symbol. An empty list returns without storing anything.
     */
    public void makeBitmapOf1DChart(Coin coin, ArrayList<Entry> values1D, Context context) {
        try {

            ArrayList<Entry> entries1D = new ArrayList<>();

            // Dividing by 1 makes the limit equal the size, and with a step of 1 every entry is
            // copied.
            int limit = values1D.size() / 1;
            int stepPerChart = 1;
            int j = 0;

            for (int i = 0; i < values1D.size(); i += stepPerChart) {
                if (j == limit) {
                    break;
                } else {
                    j++;
                }

                entries1D.add(values1D.get(i));
            }

            if (entries1D.size() == 0) {
                return;
            }

            for (Entry e : entries1D) {
                // The Entry objects are the same instances as in values1D, so the caller's list
                // also sees the converted values.
                e.setY(CurrencyConverter.convertValueToOtherCurrency((double) e.getY()).floatValue());
            }

            if (entries1D.size() == 0) {
                entries1D.add(new Entry(0F, 0F));
            }

            if (entries1D.size() == 0) {
                return;
            }

            final String graphName = "1D";

            // The chart view is built on the UI thread; from another thread this method returns
            // before the bitmap is stored.
            runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        LineDataSet set1D = new LineDataSet(entries1D, null);

                        Double percentage = CurrencyConverter.getPercentage(coin, graphName);

                        // A non-negative 1D change draws green; a negative or null change draws
                        // red.
                        if (percentage != null && percentage >= 0) {
                            set1D.setColor(context.getResources().getColor(R.color.colorChartGreenLine));
                        } else {
                            set1D.setColor(context.getResources().getColor(R.color.colorChartRedLine));
                        }

                        set1D.setLineWidth(3F);
                        set1D.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        set1D.setDrawFilled(false);
                        set1D.setDrawCircles(false);
                        set1D.setDrawValues(false);

                        set1D.setFillFormatter(new DefaultFillFormatter());

                        LineData lineData1D = new LineData(set1D);

                        LineChart chartView1D = new LineChart(context);

                        chartView1D.getXAxis().setEnabled(false);
                        XAxis xAxis = chartView1D.getXAxis();
                        xAxis.setAvoidFirstLastClipping(true);
                        xAxis.setCenterAxisLabels(false);
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                        xAxis.setTextColor(context.getResources().getColor(R.color.colorButtonText));
                        xAxis.setGridColor(context.getResources().getColor(R.color.colorChartRedLine));

                        YAxis leftAxis = chartView1D.getAxisLeft();
                        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                        leftAxis.setLabelCount(5, true);

                        String currentDashboardChartPeriod = "1D";

                        if (currentDashboardChartPeriod == "1H") {
                            xAxis.setLabelCount(6, true);
                        } else {
                            xAxis.setLabelCount(6, true);
                        }

                        // vertical grid lines
                        xAxis.setDrawGridLines(false);

                        // horizontal grid lines
                        chartView1D.setGridBackgroundColor(context.getResources().getColor(R.color.colorV2textLessImportant));

                        chartView1D.getAxisRight().setEnabled(false);

                        chartView1D.getAxisLeft().setEnabled(false);

                        chartView1D.getLegend().setEnabled(false);

                        chartView1D.setNoDataText("");
                        chartView1D.getDescription().setText("");

                        chartView1D.setPadding(0, 0, 0, 0);

                        chartView1D.setDragEnabled(true);
                        chartView1D.setTouchEnabled(true);

                        chartView1D.setScaleEnabled(false);

                        // set data
                        chartView1D.setData(lineData1D);

                        // bitmap
                        chartView1D.measure(
                            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                        // Laying out after the exact measure gives the chart its 800 by 200 pixel
                        // size, which getChartBitmap needs to draw into.
                        chartView1D.layout(0, 0, chartView1D.getMeasuredWidth(), chartView1D.getMeasuredHeight());

                        Bitmap bitmap = chartView1D.getChartBitmap();

                        // Overwrites any bitmap stored earlier for the same symbol.
                        getPreferenceInterface().setBitmapChartSymbol(coin.getSymbol(), ImageUtil.convert(bitmap));
                    }
                }
            );

        } catch (Exception e) {
            // Errors, such as a null values1D list, are printed and nothing is stored.
            e.printStackTrace();
        }
    }
}
