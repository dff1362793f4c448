/*
 * Reads and writes app settings, opening a new SharedPreferencesManager from the stored Context on
 * every call instead of keeping one. Values for one item use a fixed key prefix followed by an id,
 * symbol or period, so each widget, chart symbol and graph period gets its own entry. Several
 * getters treat an empty string or zero as unset and return a default ("USD", "1D", 100). Graph
 * freshness is tracked by storing a timestamp per period and comparing it with the clock, and
 * getPeriodInHours turns a period code into a number of hours.
 */
package com.braritia.interfaces;

import android.content.Context;
import android.os.Handler;

import com.braritia.utilities.SharedPreferencesManager;

import java.util.Calendar;
import java.util.Set;

@SuppressWarnings("ConstantConditions")
public class PreferenceInterface {
    /**
     * Every method uses this context to open the preference manager, so it must stay valid for as
     * long as this object is used.
     */
    private Context context;

    private static final String WIDGET_SYMBOL = "WIDGET_SYMBOL";
    private static final String WIDGET_SHORTNAME = "WIDGET_SHORTNAME";
    private static final String WATCHLIST = "watchlist";
    private static final String SHOW = "SHOW";
    private static final String LOAD_MORE = "LOAD_MORE";
    private static final String CURRENCY = "CURRENCY";
    private static final String PERIOD = "PERIOD";
    private static final String PERIOD_PORTFOLIO = "PERIOD_PORTFOLIO";
    private static final String WS_COMPRESSION = "WS_COMPRESSION";
    private static final String LOW_VOLUME = "LOW_VOLUME";
    private static final String TOP_COINS = "TOP_COINS";
    private static final String BITMAP_CHART_SYMBOL = "BITMAP_CHART_SYMBOL";
    private static final String COIN_CODEX_LOGGED_ID = "COIN_CODEX_LOGGED_ID";
    private static final String PHPSESSID = "PHPSESSID";

    public PreferenceInterface(Context context) {
        this.context = context;
    }

    public String getTopCoins(){
        return new SharedPreferencesManager(context).getString(TOP_COINS);
    }

    /**
     * The key is the prefix followed directly by the symbol, so "BTC" is stored under
     * "BITMAP_CHART_SYMBOLBTC"; getBitmapChartSymbol must be given the same symbol to read it
     * back.
     */
    public void setBitmapChartSymbol(String symbol, String bitmap){
        new SharedPreferencesManager(context).putString(BITMAP_CHART_SYMBOL + symbol, bitmap);
    }

    public String getBitmapChartSymbol(String symbol){
        return new SharedPreferencesManager(context).getString(BITMAP_CHART_SYMBOL + symbol);
    }

    public void setWidgetSymbol(Integer widgetId, String symbol){
        new SharedPreferencesManager(context).putString(WIDGET_SYMBOL + widgetId, symbol);
    }

    /**
     * Returns null when the stored string is empty and also when the read or the length check
     * throws, because the exception is printed and swallowed; callers therefore only need to test
     * for null.
     */
    public String getWidgetSymbol(Integer widgetId){
        String widgetSymbol = null;
        try {
            widgetSymbol = new SharedPreferencesManager(context).getString(WIDGET_SYMBOL + widgetId);
            if (widgetSymbol.length() == 0) {
                widgetSymbol = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return widgetSymbol;
    }

    public void setWidgetShortname(Integer widgetId, String shortname){
        new SharedPreferencesManager(context).putString(WIDGET_SHORTNAME + widgetId, shortname);
    }

    /**
     * Follows the same rules as getWidgetSymbol, but under the WIDGET_SHORTNAME prefix.
     */
    public String getWidgetShortname(Integer widgetId){
        String widgetShortname = null;
        try {
            widgetShortname = new SharedPreferencesManager(context).getString(WIDGET_SHORTNAME + widgetId);
            if (widgetShortname.length() == 0) {
                widgetShortname = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return widgetShortname;
    }

    public void setWsCompression(Boolean enabled){
        new SharedPreferencesManager(context).putBoolean(WS_COMPRESSION, enabled);
    }

    public Boolean getHideLowVolume(){
        return new SharedPreferencesManager(context).getBoolean(LOW_VOLUME);
    }

    public String getCoinCodexLoggedId(){
        return new SharedPreferencesManager(context).getString(COIN_CODEX_LOGGED_ID);
    }

    public String getPhpSessId(){
        return new SharedPreferencesManager(context).getString(PHPSESSID);
    }

    public Integer getLoadMore(){
        return new SharedPreferencesManager(context).getInteger(LOAD_MORE);
    }

    /**
     * Adds the page size to the extra count; with SHOW unset (read as 0, so 100) and LOAD_MORE at
     * 20, the result is 120.
     */
    public Integer getShowAndLoadMore(){
        return getShow() + getLoadMore();
    }

    /**
     * A stored 0 counts as unset and becomes 100, so a page size of zero cannot be kept.
     */
    public Integer getShow(){
        int show = new SharedPreferencesManager(context).getInteger(SHOW);
        if(show == 0){
            show = 100;
        }
        return show;
    }

    /**
     * An empty stored value counts as unset and gives "USD".
     */
    public String getCurrency(){
        String currency = new SharedPreferencesManager(context).getString(CURRENCY);
        if(currency.length() == 0){
            currency = "USD";
        }
        return currency;
    }

    /**
     * The portfolio period is stored apart from PERIOD, so the two screens can differ, but both
     * default to "1D".
     */
    public String getPeriodPortfolio(){
        String period = new SharedPreferencesManager(context).getString(PERIOD_PORTFOLIO);
        if(period.length() == 0){
            period = "1D";
        }
        return period;
    }

    /**
     * Delegates with a null listener, so both overloads store the period the same way.
     */
    public void setPeriod(String period){
        setPeriod(period, null);
    }

    public void setPeriod(String period, Handler.Callback insertGraphsListener){
        new SharedPreferencesManager(context).putString(PERIOD, period);
    }

    public String getPeriod(){
        String period = new SharedPreferencesManager(context).getString(PERIOD);
        if(period.length() == 0){
            period = "1D";
        }
        return period;
    }

    public Set<String> getStarred(){
        return new SharedPreferencesManager(context).getSet(WATCHLIST);
    }

    /**
     * Stored under "GRAPH_" plus the period, for example "GRAPH_7D", which is the key
     * isTimeToGetGraph reads.
     */
    public void setLastGraphDate(Long date, String period){
        new SharedPreferencesManager(context).putLong("GRAPH_" + period, date);
    }

    /**
     * Example: a timestamp saved at 12:00:00 gives false at 12:09:59 and true at 12:10:01; a
     * period that was never saved reads as 0 and always gives true.
     */
    public Boolean isTimeToGetGraph(String period){
        Long lastGraphDate;
        lastGraphDate = new SharedPreferencesManager(context).getLong("GRAPH_" + period);

        // Reload when never fetched or older than ten minutes
        return (lastGraphDate.equals(0L) || lastGraphDate < System.currentTimeMillis() - 600000) ;
    }

    /**
     * Fixed spans use 24-hour days and 365-day years, so "5Y" gives 43800; any code not listed
     * falls back to 24, the same as "1D".
     */
    public Long getPeriodInHours(String period) {
        switch (period) {
            // Only YEAR is changed on a fresh Calendar, so this counts hours from the same date
            // and time in 2009 up to now, cut to whole hours by the integer division by 3600000
            // ms.
            case "ALL":
                Calendar currentCal;
                Calendar calendar;
                currentCal = Calendar.getInstance();
                calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2009);
                return ((currentCal.getTimeInMillis() - calendar.getTimeInMillis()) / 3600000);
            case "YTD": //Hours since first day of year
                Calendar cal = Calendar.getInstance();
                // Equals (day - 1) * 24 + hour, so January 1 at 10:00 gives 10.
                return (((long) cal.get(Calendar.DAY_OF_YEAR) * 24) - (24 - (long) cal.get(Calendar.HOUR_OF_DAY)));
            case "5Y":
                return 24L * 365 * 5;
            case "3Y":
                return 24L * 365 * 3;
            case "365D":
                return 24L * 365;
            case "180D":
                return 24L * 180;
            case "90D":
                return 24L * 90;
            case "30D":
                return 24L * 30;
            case "7D":
                return 24L * 7;
            case "1D":
                return 24L;
            case "1H":
                return 1L;
            default:
                return 24L;
        }
    }

}
