/*
 * Shared app-wide settings: feature switches, timing and chart values, period codes, sort-field
 * names and the currency tables that the formatters and the converter consult. The currency sets
 * and the symbol map are filled in static blocks when the class loads and stay mutable, so a
 * change made at runtime is seen by every caller.
 */
package com.braritia.utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constants {
    public static final boolean SHOW_K = false;
    public static Integer DELAY_SEARCH = 700;
    public static Integer GRAPH_POINTS_SAMPLES_BIG = 150;
    public static final int MAX_NUMBER_FOR_GRAPH_POINTS = 150;
    /**
     * Offset in seconds that DateAxisFormatter adds back to a chart x value before formatting it
     * as seconds since epoch, so x values hold epoch seconds minus this amount.
     */
    public static Integer GRAPH_SUBSTRACT_AMOUNT = 1500000000;
    public static String NEW_ASSET_URL = "https://imagedelivery.net/4-5JC1r3VHAXpnrwWHBHRQ/[image_id]/coin128";
    public static final int SHOW_DEFAULT = 100;
    public static final boolean CRYPTO_PERCENTAGE_CALCULATION = true;

    public static final String CURRENCY_USD = "USD";
    public static final String PERIOD_1H = "1H";
    public static final String PERIOD_1D = "1D";
    public static final String PERIOD_7D = "7D";
    public static final String PERIOD_30D = "30D";
    public static final String PERIOD_90D = "90D";
    public static final String PERIOD_180D = "180D";
    public static final String PERIOD_YTD = "YTD";
    public static final String PERIOD_365D = "365D";
    public static final String PERIOD_3Y = "3Y";
    public static final String PERIOD_5Y = "5Y";
    public static final String PERIOD_ALL = "ALL";
    public static final String PERIOD_ATH = "ATH";
    /**
     * The [period] token marks where a period code goes, matching the
     * price_change_<period>_percent field name that CurrencyConverter.getPercentage builds from
     * its timeSpan.
     */
    public static final String SORT_FIELD_CHANGE = "price_change_[period]_percent";
    public static final String SORT_FIELD_MARKETCAP = "last_market_cap_usd";
    public static int SYNC_GRAPH_SEC = 300;
    public static boolean SHOW_LOGS = true;
    public static final boolean REALM_LOG = false;


    /**
     * if you want to use any Crypto as fiat in the app, you should add his code here as well
     */
    public static final Set<String> COIN_CURRENCY_LIST = new HashSet<>();

    static {
        // Currencies in this set are converted by dividing by the coin's USD price instead of
        // multiplying by a fiat ratio.
        COIN_CURRENCY_LIST.add("BTC");
        COIN_CURRENCY_LIST.add("ETH");
    }

    /**
     * Symbols used by the amount formatters; a code missing here is shown as the code plus a
     * space. CAD and AUD share USD's "$", so the symbol alone does not tell them apart.
     */
    public static final Map<String, String> CURRENCY_SYMBOLS = new HashMap<String, String>();

    static {
        CURRENCY_SYMBOLS.put("BTC", "Ƀ");
        CURRENCY_SYMBOLS.put("ETH", "Ξ");
        CURRENCY_SYMBOLS.put("USD", "$");
        CURRENCY_SYMBOLS.put("EUR", "€");
        CURRENCY_SYMBOLS.put("GBP", "£");
        CURRENCY_SYMBOLS.put("CAD", "$");
        CURRENCY_SYMBOLS.put("AUD", "$");
        CURRENCY_SYMBOLS.put("JPY", "¥");
        CURRENCY_SYMBOLS.put("KRW", "₩");
        CURRENCY_SYMBOLS.put("ZAR", "R");
    }


    /**
     * Used only to decide whether formatting treats a currency as fiat, which sets the size below
     * which a nonzero amount gets nine decimals; it holds the same codes as COIN_CURRENCY_LIST but
     * is a separate set.
     */
    public static final Set<String> CRYPTO_CURRENCY_LIST = new HashSet<>();

    static {
        CRYPTO_CURRENCY_LIST.add("BTC");
        CRYPTO_CURRENCY_LIST.add("ETH");
    }


    public static final Set<String> POPULAR_CURRENCY_LIST = new HashSet<>();

    static {
        POPULAR_CURRENCY_LIST.add("GBP");
        POPULAR_CURRENCY_LIST.add("EUR");
        POPULAR_CURRENCY_LIST.add("USD");
    }

}
