/*
 * Fetches coin data over HTTP from the domain supplied by CommonUtils in three ways. Search
 * results go to success or error Handler.Callback objects on the main thread. Portfolio coin lists
 * are upserted into Realm, optionally with 1D chart bitmaps, before their callback fires. Larger
 * history graphs are fetched synchronously, stored on matching Realm coins and returned. Each
 * request reads the whole body as one string and parses it as JSON; for the callback-based calls,
 * a Message carries the HTTP status in what and the payload, raw body or exception in obj.
 */
package com.braritia.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.braritia.MainApplication;
import com.braritia.application.CommonUtils;
import com.braritia.models.Coin;
import com.braritia.utilities.Constants;
import com.braritia.utilities.DateConverter;
import com.braritia.utilities.ExtensionsKt;
import com.github.mikephil.charting.data.Entry;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold the Context used for drawing chart bitmaps and a shared single-thread executor
 * for search requests; each public method starts its own request independently.
 */
public class WebInterface {
    private HashMap<String, Long> webRequests;
    private CookieManager msCookieManager;
    /**
     * Passed to makeBitmapOf1DChart when 1D chart bitmaps are built in handleCoinsData.
     */
    private Context context;
    private HashMap<String, ArrayList<Handler.Callback>> massiveGraphDataRequests = new HashMap<>();

    public WebInterface(Context context){
        this.context = context;
        this.msCookieManager = new CookieManager();
        webRequests = new HashMap<>();
    }


    private HashMap<String, ArrayList<Handler.Callback>> graphDataRequests = new HashMap<>();
    /**
     * A single worker thread, so search requests submitted through getSearchCoins run one after
     * another in submission order rather than in parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Runs fetchSearchCoins on the shared executor and posts the outcome to the main looper. An
     * ArrayList result goes to successHandler. Any other result (null or an exception) goes to
     * errorHandler, with msg.what holding the HTTP status whenever a response code was read.
     */
    public void getSearchCoins(final String search, Handler.Callback successHandler, Handler.Callback errorHandler) {
        //the message will be send back to our handler used by the callback
        Message msg = new Message();
        // The Message is created before submitting and filled by fetchSearchCoins on the worker
        // thread; it is only handed to a callback after the main-thread post, so the callbacks
        // never see it half-filled.
        executorService.submit(() -> {
            // The routine that you want to execute async
            Object result = fetchSearchCoins(search, msg);
            //run rest on UI / parent thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // The routine that you want to execute on the UI thread
                if(result instanceof ArrayList) {
                    //correct data
                    msg.obj = result;
                    // Here msg.obj is the list of Coin objects built by parseCoinsFromResponse.
                    successHandler.handleMessage(msg);
                } else {
                    //here the message could also be filled in the fetchSearchCoins if we have errorbody() etc
                    if (msg.obj == null && result != null) {
                        // Only overwrite obj when fetchSearchCoins left it empty, so a raw body or
                        // error JSON it stored takes priority over the exception object.
                        msg.obj = result; //exception probably
                    }
                    errorHandler.handleMessage(msg);
                }

            });
        });

    }

    /**
     * Returns an ArrayList<Coin> on a 200 response with valid JSON. It returns null when the body
     * is not JSON (msg.obj holds the raw text) or the status is not 200 (msg.obj holds the parsed
     * JSON). It returns the thrown exception for I/O or parsing failures. The caller uses the
     * return type to choose between its success and error callbacks.
     */
    private Object fetchSearchCoins(final String search, Message msg){
        try {
            // The t parameter is the current time divided into five-minute buckets, so the URL
            // only changes once per bucket. For example, 1,500,000 ms divided by 300,000 gives 5,
            // appended as "5.0" because Math.floor returns a double. The search text is
            // URL-encoded as UTF-8.
            String urlString = CommonUtils.getInstance().getDomain()+"api/v1/search?search=" + URLEncoder.encode(search, "UTF-8") + "&limit=20&t=" + Math.floor(System.currentTimeMillis() / (5 * 60 * 1000));
            URL url = new URL(urlString);
            if (Constants.SHOW_LOGS) LogInterface.INSTANCE.writeLog("Api url", url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Adds the session cookies, if any, before the request is sent.
            setCookies(connection);
            connection.setRequestMethod("GET");

            BufferedReader reader = null;
            try {
                //reading result
                Integer responseCode = connection.getResponseCode();
                // Recorded before the body is read, so even when reading fails the error callback
                // still gets the status code in msg.what.
                msg.what = responseCode;
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("Api responseCode", Integer.toString(responseCode));
                // HttpURLConnection.getInputStream throws for statuses of 400 and above, so those
                // responses end in the IOException branch instead of the non-200 branch below.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                String inputLine = sb.toString();
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("Api response-string", inputLine);
                JSONObject response = null;
                try {
                    response = new JSONObject(inputLine);
                } catch (Exception e) {

                    msg.obj = inputLine; //couldnt make json object out of inputline, so send inputline back to callback
                    // A null return with msg.obj set tells getSearchCoins to send the raw text to
                    // the error callback.
                    return null;
                }

                if (responseCode == 200) {
                    //correct jsonobject getten. try parsing coins infos

                        return parseCoinsFromResponse(response);

                } else {
                    // For a parseable non-200 response the JSON body is passed to the error
                    // callback.
                    msg.obj = response;
                }
                return null;

            } catch (IOException e) {
                e.printStackTrace();
                // Returning the exception lets getSearchCoins put it into msg.obj for the error
                // callback.
                return e; //couldnt fetch data from coincodex website
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            // Catches failures outside the read, such as URL building, opening the connection, and
            // JSON errors thrown by parseCoinsFromResponse, which are not IOExceptions.
            return e;
        }
    }

    /**
     * Builds plain Coin objects from the "crypto" array without touching Realm. A missing "crypto"
     * key throws, which fetchSearchCoins returns as an exception. Missing string fields become ""
     * and missing numbers become 0.
     */
    private ArrayList<Coin> parseCoinsFromResponse(JSONObject response) throws Exception{
        ArrayList<Coin> coins = new ArrayList<>();

        JSONArray data = response.getJSONArray("crypto");


        // Read once before the loop and reused for every coin when setting the BTC and ETH
        // relative change.
        Coin coinBtc = CommonUtils.getInstance().getCoinBtc();
        Coin coinEth = CommonUtils.getInstance().getCoinEth();

        for(int i = 0; i < data.length(); i++){
            JSONObject coinJson = data.getJSONObject(i);
            if(Constants.SHOW_LOGS)LogInterface.INSTANCE.writeLog("Api response",coinJson.toString());
            Coin coin = new Coin();
            coin.setSymbol(coinJson.optString("symbol",""));
            coin.setDisplay_symbol(coinJson.optString("display_symbol",""));
            coin.setDisplay(coinJson.optString("display",""));
            coin.setName(coinJson.optString("name",""));
            coin.setSlug(coinJson.optString("slug",""));
            coin.setImageId(coinJson.optString("image_id",""));
            coin.setPrice_change_1D_percent(coinJson.optDouble("price_change_1D_percent",0));
            coin.setLast_price_usd(coinJson.optDouble("last_price_usd",0));

            //setup btc and eth change percent
            CommonUtils.getInstance().setupBtcAndEthChangePercent(coin, coinBtc, coinEth);

            coins.add(coin);
        }
        return coins;

    }

    /**
     * Requests the listed symbols in one call on a fresh background thread. When the request
     * succeeds, it stores the coins (and optionally their 1D charts) through handleCoinsData
     * before posting the parsed JSON to successHandler on the main thread. Parse failures, non-200
     * statuses and exceptions go to errorHandler.
     */
    public void getCoinsInArray(ArrayList<String> coinsInPortfolio, Boolean includeGraph, Handler.Callback successHandler, Handler.Callback errorHandler) { //includegraph and then store in db!

        //the message will be send back to our handler used by the callback
        Message msg = new Message();

        // Joins the symbols with commas without a trailing separator, so ["BTC", "ETH"] becomes
        // "BTC,ETH" and an empty list leaves "".
        String query = "";
        for(String coinsymbol : coinsInPortfolio) {
            if (query.equals("")) {
                query += coinsymbol;
            } else {
                query += "," + coinsymbol;
            }
        }

        //also we should include current currency if in COIN-currency list
        if(includeGraph && Constants.COIN_CURRENCY_LIST.contains(MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getCurrency())) {
            Log.d("Webinterface",MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getCurrency());
            // The selected currency is itself a coin here, so its own 1D chart is requested too;
            // handleCoinsData needs that chart to express other coins' prices in this currency.
            query += "," + MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getCurrency();
        }
        Log.d("SearchWidget",query);
        // Copied into a variable that is never reassigned so the lambda below can capture it.
        String selectBySymbol = query;


        Runnable backgroundThread = () -> {
            try {
                // Only symbols listed in select_bysymbol are requested, and include=chart_1D adds
                // each coin's one-day chart under "includes".
                String urlString = CommonUtils.getInstance().getDomain()+"api/v1/assets/get_asset_list?type=crypto&order_by=last_market_cap_usd&order_direction=desc&limit=10&offset=1" +
                        "&select_bysymbol=" + selectBySymbol + (includeGraph ? "&include=chart_1D" : "" );//only include the 1D chart if we need it
                URL url = new URL(urlString);
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("Api url", url.toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                BufferedReader reader = null;


                try {
                    //reading result
                    Integer responseCode = connection.getResponseCode();
                    // The status is stored first so it reaches whichever callback runs, including
                    // the IOException path.
                    msg.what = responseCode;
                    if (Constants.SHOW_LOGS)
                        LogInterface.INSTANCE.writeLog("Api responseCode", responseCode.toString());
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }


                    String inputLine = sb.toString();
                    // Closing here and again in finally is harmless, because closing an already
                    // closed BufferedReader does nothing.
                    reader.close();
                    if (Constants.SHOW_LOGS)
                        LogInterface.INSTANCE.writeLog("Api response-string", inputLine);
                    JSONObject response = null;
                    try {
                        response = new JSONObject(inputLine);
                    } catch (Exception e) {
                        msg.obj = inputLine; //couldnt make json object out of inputline, so send inputline back to callback
                        new Handler(Looper.getMainLooper()).post(() -> errorHandler.handleMessage(msg));
                        return;
                    }

                    if (responseCode == 200) {
                        // Runs on this background thread before the success callback is posted, so
                        // the Realm writes and bitmaps are already done when the callback runs.
                        handleCoinsData(response, includeGraph);
                        msg.obj = response;
                        new Handler(Looper.getMainLooper()).post(() -> successHandler.handleMessage(msg));

                    } else {
                        msg.obj = response;
                        new Handler(Looper.getMainLooper()).post(() -> errorHandler.handleMessage(msg));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    msg.obj = e;
                    //couldnt fetch data from coincodex website
                    new Handler(Looper.getMainLooper()).post(() -> errorHandler.handleMessage(msg));
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                msg.obj = e;
                //couldnt fetch data from coincodex website
                new Handler(Looper.getMainLooper()).post(() -> errorHandler.handleMessage(msg));
            }

        };

        // A new executor is created for each call, separate from the shared search executor.
        // shutdown lets the submitted task finish and then ends the thread, so no worker lingers
        // after the request.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(backgroundThread);
        executor.shutdown();

    }

    //save coins in realm and make 1D graph bitmaps
    private void handleCoinsData(JSONObject response, Boolean includeGraph) {
        // Stay null if the lookup throws; the failure is only logged and the coins are still
        // processed.
        Coin coinBtc=null, coinEth=null;
        try {
            coinBtc = CommonUtils.getInstance().getCoinBtc();
            coinEth = CommonUtils.getInstance().getCoinEth();
        }catch(Exception exception){
            ExtensionsKt.printStackTrace(exception);
        }

        JSONArray data = null;
        try {
            data = response.getJSONArray("data");
        } catch (Exception e){
            Log.d("handleCoinsData", "problem accessing data prop in json response");
            ExtensionsKt.printStackTrace(e);
        }

        JSONArray currencyGraphJson = new JSONArray();
        // The Realm is opened for this background thread, and the finally block at the end always
        // passes it to closeRealmInThread.
        Realm realm = CommonUtils.getInstance().getRealmInterface().getRealmInThread("getCoinsInArray");
        try {
            // The write transaction begun here covers every createOrUpdateObjectFromJson and
            // setter call below; the method itself never commits it, and ends by handing the realm
            // to closeRealmInThread.
            realm.beginTransaction();

            // When the display currency is a coin, finds that coin's entry in the response and
            // keeps its chart_1D array. Other coins' prices are later converted against it. If the
            // currency is missing from the response, the array stays empty.
            if(includeGraph && Constants.COIN_CURRENCY_LIST.contains(CommonUtils.getInstance().getPreferenceInterface().getCurrency())){
                int selectedCurrencyIndex = -1;
                for(int c = 0; c < data.length(); c++){
                    JSONObject coin = data.getJSONObject(c);
                    if(coin.has("symbol") && coin.getString("symbol").equals(CommonUtils.getInstance().getPreferenceInterface().getCurrency())) {
                        selectedCurrencyIndex = c;
                        break;
                    }
                }
                if(selectedCurrencyIndex != -1){
                    JSONObject jsonObject = data.getJSONObject(selectedCurrencyIndex);
                    if(jsonObject.has("includes") && !jsonObject.isNull("includes")){
                        JSONObject includes = jsonObject.getJSONObject("includes");
                        if(includes.has("chart_1D")){
                            currencyGraphJson = includes.getJSONArray("chart_1D");
                        }
                    }
                }
            }

            for(int i = 0; i < data.length(); i++){
                JSONObject jsonObject = data.getJSONObject(i);
                if(!realm.isInTransaction()) {
                    realm.beginTransaction();
                }
                // Realm inserts or updates the Coin from the JSON object by its primary key, so
                // coins already stored are refreshed rather than duplicated.
                Coin coin = realm.createOrUpdateObjectFromJson(Coin.class, jsonObject);
                // Marks every coin that came through this request as displayed.
                coin.setDisplay("true");
                Log.d("handleCoinsData",coin.toString());
                if(!realm.isInTransaction()){
                    realm.beginTransaction();
                }

                //setup btc and eth change percent
                CommonUtils.getInstance().setupBtcAndEthChangePercent(coin, coinBtc, coinEth);

                if(includeGraph){
                    JSONArray graphData = null;
                    String currency =  CommonUtils.getInstance().getPreferenceInterface().getCurrency();
                    String coinsymbol = coin.getSymbol();
                    //if currency and symbol equal we dont need to go over graph but instead we need to take last points and & or redraw bitmap based on todays usd price
                    Integer todayUnixSeconds = (int) (System.currentTimeMillis() / 1000L) - (1 * 24 * 60 * 60);
                    // The Coin for the display currency; its last_price_usd scales the converted
                    // chart values below.
                    Coin currencyCoin = CommonUtils.getInstance().getCoinsCopy(currency);
                    //a failure while building one coin's graph is logged and the next coin is handled
                    try {
                        if(jsonObject.has("includes") && !jsonObject.isNull("includes") && jsonObject.getJSONObject("includes").has("chart_1D")){
                            JSONObject includes = jsonObject.getJSONObject("includes");
                            graphData = includes.getJSONArray("chart_1D");

                            ArrayList<Entry> entries = new ArrayList<>();

                            List<Entry> currencyGraph = new ArrayList<>();
                            // Conversion is only needed when the currency is a coin other than the
                            // one being charted.
                            if(!currency.equals(coinsymbol) && Constants.COIN_CURRENCY_LIST.contains(currency)){
                                currencyGraph = CommonUtils.getInstance().getCurrencyGraph("1D", currencyGraphJson); //currency graph latest
                            }

                            //we shouldnt just pick first currency, instead we need to sort of pick value of currencygraph version @ the time of our found coincodex data point
                            Long currencyFirstTime = null; //data point time
                            if(currencyGraph != null && currencyGraph.size() > 0){
                                // Time of the earliest currency-chart point; candles before it
                                // have no currency value to convert against and are dropped below.
                                currencyFirstTime = Float.valueOf(currencyGraph.get(0).getX()).longValue();
                            } else {
                                // With no currency chart, the threshold is the negated offset
                                // instead.
                                currencyFirstTime = (long) -Constants.GRAPH_SUBSTRACT_AMOUNT;
                            }

                            // Shifted by the same GRAPH_SUBSTRACT_AMOUNT as each candle time
                            // below, so the comparisons use matching times.
                            long firstCandleTime = graphData.getJSONArray(0).getLong(0) - Constants.GRAPH_SUBSTRACT_AMOUNT; //first candle time

                            // Becomes true when at least one candle falls within the last 24
                            // hours. In that case only those recent candles are charted; otherwise
                            // every candle is kept. Example: with cutoff 913,600 and candles at
                            // 900,000 and 920,000, only 920,000 is used.
                            boolean calculatedIsAfterDataPoints = false;
                            for(int z = 0; z < graphData.length(); z++){
                                Long ourTime = graphData.getJSONArray(z).getLong(0); //candle time
                                if(todayUnixSeconds <= ourTime){
                                    calculatedIsAfterDataPoints = true;
                                }
                            }

                            for(int z = 0; z < graphData.length(); z++){
                                Long ourTime = graphData.getJSONArray(z).getLong(0); //candle time
                                Double value = graphData.getJSONArray(z).getDouble(1); //candle value

                                if(!calculatedIsAfterDataPoints || (todayUnixSeconds <= ourTime)) {
                                    ourTime -= Constants.GRAPH_SUBSTRACT_AMOUNT;
                                    if (!currency.equals(coinsymbol) && Constants.COIN_CURRENCY_LIST.contains(currency)) {
                                        // find the currency graph entry closest in time and express the value relative to it
                                        Entry before = null;
                                        Long timeSelected = null;
                                        // Walks the currency chart in order and stops at the first
                                        // entry that is no closer than the previous best, which
                                        // finds the nearest point when entries ascend in time.
                                        // Example: ourTime 100 and x values 80, 95 and 110 give
                                        // distances 20, 5 and 10, so the entry at 95 is chosen; on
                                        // a tie the earlier entry is kept.
                                        for(Entry normEntry : currencyGraph){
                                            if(timeSelected == null){
                                                timeSelected = Math.abs(ourTime - Float.valueOf(normEntry.getX()).longValue());
                                                before = normEntry;
                                            } else {
                                                if(timeSelected <= Math.abs(ourTime - Float.valueOf(normEntry.getX()).longValue())){
                                                    //this difference is not smaller than last difference so we should select before
                                                    break;
                                                } else {
                                                    timeSelected = Math.abs(ourTime - Float.valueOf(normEntry.getX()).longValue());
                                                    before = normEntry;
                                                }
                                            }
                                        }
                                        if (currencyFirstTime != null && ourTime >= firstCandleTime && ourTime >= currencyFirstTime) {
                                            // The coin's price divided by the currency coin's
                                            // price at about the same time, then scaled. Example:
                                            // 3000 / 60000 = 0.05, and with a currencyCoin
                                            // last_price_usd of 2 the point becomes 0.1.
                                            Double valuePercInCurrency = value / before.getY();
                                            Double yValue = valuePercInCurrency * currencyCoin.getLast_price_usd(); //normaly last price usd is for example eur with this option we want the ratio eth/eur
                                            entries.add(new Entry(graphData.getJSONArray(z).getLong(0) - Constants.GRAPH_SUBSTRACT_AMOUNT, yValue.floatValue())); //normal graph creation way
                                        }
                                    } else {
                                        // Uses the raw candle value when no coin conversion
                                        // applies.
                                        float selectedPrice = value.floatValue();
                                        if(currency.equals(coinsymbol)){
                                            // When the charted coin is the display currency
                                            // itself, every point gets the currency coin's current
                                            // price, so its chart is flat.
                                            selectedPrice = (float) CommonUtils.getInstance().getCurrencyCoin().getLast_price_usd().doubleValue();
                                        }
                                        entries.add(new Entry(graphData.getJSONArray(z).getLong(0) - Constants.GRAPH_SUBSTRACT_AMOUNT, selectedPrice));
                                    }
                                }
                            }

                            // copyFromRealm gives an unmanaged copy of the coin, detached from
                            // this Realm instance, for the bitmap step.
                            CommonUtils.getInstance().makeBitmapOf1DChart(realm.copyFromRealm(coin), entries, context);
                        }
                    } catch (Exception e) {
                        LogInterface.INSTANCE.writeLog("SEARCHHRRAY", "json " + jsonObject.toString());
                        e.printStackTrace();
                    }
                }
                Log.d("SearchWidget","Realmm: " + coin.getSymbol() + " " + coin.getLast_price_usd());
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            CommonUtils.getInstance().getRealmInterface().closeRealmInThread(realm);
        }
    }


    /**
     * Runs on the calling thread, so it must be called off the main thread because Android rejects
     * network access there. It returns the fetched points array and also stores it as the period's
     * graph points on each Realm coin whose symbol matches a key. It returns null on a parse
     * failure, a non-200 status or any exception.
     */
    public JSONArray getBigGraphPointsSyncronously(String symbol, String period){ //if period 1H then realtime fetch
        try {
            long timestampNow = System.currentTimeMillis(); // now
            Long hoursOff = CommonUtils.getInstance().getPreferenceInterface().getPeriodInHours(period);
            // The period's length in hours converted to milliseconds. For example, if
            // getPeriodInHours returns 24, the start is now minus 86,400,000 ms, and the two dates
            // below are yesterday and today in UTC.
            long startTimeStamp = timestampNow - (hoursOff * 60 * 60 * 1000); //start of the selected period
            String startDateString = DateConverter.getFormattedUtcDateFromLong(startTimeStamp, "yyyy-MM-dd");
            String endDateString = DateConverter.getFormattedUtcDateFromLong(System.currentTimeMillis(), "yyyy-MM-dd");
            Integer selectedSamples = Constants.GRAPH_POINTS_SAMPLES_BIG;

            String urlString;
            if(period.equals("1H")) {
                // The 1H period uses a separate realtime endpoint without date bounds; the t
                // parameter uses the same five-minute bucket as the search request.
                urlString = CommonUtils.getInstance().getDomain()+"api/coincodexcoins/get_coin_realtime/" + symbol + "?t=" + Math.floor(System.currentTimeMillis() / (5 * 60 * 1000)); //1 hour
            } else {
                urlString = CommonUtils.getInstance().getDomain()+"api/coincodex/get_coin_history/" + symbol + "/" + startDateString + "/" + endDateString + "/" + selectedSamples +
                        "?t=" + Math.floor(System.currentTimeMillis() / (5 * 60 * 1000));
            }

            URL url = new URL(urlString);
            if (Constants.SHOW_LOGS) LogInterface.INSTANCE.writeLog("Api url", url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            setCookies(connection);
            connection.setRequestMethod("GET");

            if(connection != null){

                JSONArray singleCoinGraph = null;
                BufferedReader reader = null;
                try {
                    //read response and then convert to json object
                    Integer responseCode = connection.getResponseCode();
                    if(Constants.SHOW_LOGS) LogInterface.INSTANCE.writeLog("Api responseCode",responseCode.toString());

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();

                    line = stringBuffer.toString();

                    JSONObject response = null;
                    try {
                        if(period.equals("1H")){
                            response = new JSONObject();
                            // The realtime endpoint returns a bare array, so it is wrapped under
                            // the symbol to give the same key-to-array shape as the history
                            // response, and the loop below handles both the same way.
                            response.put(symbol, new JSONArray(line)); //1h interval is different, returns a json array itself
                        } else {
                            response = new JSONObject(line);
                        }
                    } catch(Exception e){
                        return null;
                    }

                    if (responseCode == 200) {
                        Realm realm = CommonUtils.getInstance().getRealmInterface().getRealmInThread("getBigGraphPointsSyncronously");
                        try{
                            Iterator<String> iterator = response.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Only array values are graph points; other keys in the history
                                // response are skipped.
                                if (response.get(key) instanceof JSONArray) {
                                    JSONArray coinsGraphPoints = response.getJSONArray(key);
                                    // When several keys hold arrays, the value returned is
                                    // whichever one the iterator reaches last.
                                    singleCoinGraph = coinsGraphPoints;
                                    Coin realmcoin = realm.where(Coin.class).equalTo("symbol", key).findFirst();
                                    if(realmcoin != null) {
                                        // A transaction is opened only once a matching stored coin
                                        // exists and is reused for later keys; the realm is then
                                        // passed to closeRealmInThread in finally.
                                        if(!realm.isInTransaction()) realm.beginTransaction();
                                        realmcoin.setGraphPoints(period, coinsGraphPoints.toString());
                                    }
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        } finally {
                            CommonUtils.getInstance().getRealmInterface().closeRealmInThread(realm);
                        }
                    } else {
                        return null;
                    }
                    // Can be null on a 200 response whose JSON holds no array values.
                    return singleCoinGraph;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Adds a Cookie header carrying the stored session id and logged-in value, but only when the
     * session id is non-empty. getCoinsInArray never calls this, so its requests go without the
     * header.
     */
    private void setCookies(HttpURLConnection connection) {
        if (CommonUtils.getInstance().getPreferenceInterface().getPhpSessId().length() > 0) {
            String cookieString = "PHPSESSID=" + CommonUtils.getInstance().getPreferenceInterface().getPhpSessId() +
                    ";coincodex_logged_in=" + CommonUtils.getInstance().getPreferenceInterface().getCoinCodexLoggedId();
            connection.setRequestProperty("Cookie", cookieString);
        }

    }

}
