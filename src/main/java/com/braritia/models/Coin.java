/*
 * A Realm model holds one coin's market snapshot: prices, ranks, market caps, percent price
 * changes over eleven periods in three sets, and chart data per period. Each chart series is
 * stored as a JSON array string. The matching getter parses it into a fresh list of GraphPoint
 * objects on every call, and returns an empty list if the string is null or does not parse. Four
 * period-keyed methods map a period code such as "7D" onto the matching per-period field or
 * getter, and fall back to 1D for any other code. Graph timing values come back raw, except 1D,
 * which has a default from Constants.
 */
package com.braritia.models;

import com.braritia.utilities.Constants;
import com.braritia.utilities.ExtensionsKt;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * As a RealmObject subclass, its fields are the stored columns, and each instance is either a
 * plain object or a live view of a stored row. All fields are boxed types, so any of them can be
 * null until a setter writes them.
 */
public class Coin extends RealmObject {

    /**
     * The symbol is the Realm primary key, so two stored coins cannot share one symbol.
     */
    @PrimaryKey
    private String symbol;

    private String name;

    private String currency;

    /**
     * Ranks, prices and text labels for the coin, each read and written only through its plain
     * getter and setter where one is present.
     */
    private Integer volume_rank;
    private Double volume;
    private Double value;
    private String image_id;
    private String display_symbol;
    private String shortname;
    private String slug;
    private Double last_price_usd;

    /**
     * Percent price changes over eleven periods; ATH, 1H, 1D, 7D, 30D, 90D, 180D, 365D, 3Y, 5Y and
     * YTD. Every field in this set has a setter, and every one except ATH also has a getter.
     */
    private Double price_change_ATH_percent;
    private Double price_change_1H_percent;
    private Double price_change_1D_percent;
    private Double price_change_7D_percent;
    private Double price_change_30D_percent;
    private Double price_change_90D_percent;
    private Double price_change_180D_percent;
    private Double price_change_365D_percent;
    private Double price_change_3Y_percent;
    private Double price_change_5Y_percent;
    private Double price_change_YTD_percent;



    /**
     * The Btc-suffixed set of percent changes, over the same eleven periods as the set above; this
     * class only writes these fields, through their setters.
     */
    private Double price_change_ATH_percentBtc;
    private Double price_change_1H_percentBtc;
    private Double price_change_1D_percentBtc;
    private Double price_change_7D_percentBtc;
    private Double price_change_30D_percentBtc;
    private Double price_change_90D_percentBtc;
    private Double price_change_180D_percentBtc;
    private Double price_change_365D_percentBtc;
    private Double price_change_3Y_percentBtc;
    private Double price_change_5Y_percentBtc;
    private Double price_change_YTD_percentBtc;


    /**
     * The Eth-suffixed set of percent changes, over the same eleven periods; as with the Btc set,
     * this class only writes them.
     */
    private Double price_change_ATH_percentEth;
    private Double price_change_1H_percentEth;
    private Double price_change_1D_percentEth;
    private Double price_change_7D_percentEth;
    private Double price_change_30D_percentEth;
    private Double price_change_90D_percentEth;
    private Double price_change_180D_percentEth;
    private Double price_change_365D_percentEth;
    private Double price_change_3Y_percentEth;
    private Double price_change_5Y_percentEth;
    private Double price_change_YTD_percentEth;

    private String display;
    private String flags;
    private String last_update;
    /**
     * Each chart period has a pair of Longs, last_graph_update_X and graph_time_X; the YTD
     * graph_time sits further down. getLast_graph_update(period) and getGraph_time(period) read
     * them. Of these, only 1D substitutes a default value when its field is null.
     */
    private Long last_graph_update_1D;
    private Long graph_time_1D;
    private Long last_graph_update_7D;
    private Long graph_time_7D;
    private Long last_graph_update_30D;
    private Long graph_time_30D;
    private Long last_graph_update_90D;
    private Long graph_time_90D;
    private Long last_graph_update_180D;
    private Long graph_time_180D;
    private Long last_graph_update_365D;
    private Long graph_time_365D;
    private Long last_graph_update_3Y;
    private Long graph_time_3Y;
    private Long last_graph_update_5Y;
    private Long graph_time_5Y;
    private Long last_graph_update_1H;
    private Long graph_time_1H;
    private Long last_graph_update_YTD;
    private Long last_graph_update_ATH;
    private Long graph_time_ATH;
    private Long last_graph_update_ALL;
    private Long graph_time_ALL;
    private Long graph_time_YTD;
    /**
     * The supply is a Long, so it holds whole units only, and it stays null until setSupply runs.
     */
    private Long supply;

    private String ico_end;
    private Long created;
    private String include_supply;
    /**
     * Chart series are stored as JSON text, because a plain string column is stored as is. Each
     * string must be an array of two-element arrays in the form [time, price]. For example,
     * "[[1,2.5],[2,2.75]]" parses to two points, time 1 at price 2.5 and time 2 at price 2.75.
     */
    private String graphPoints_1D;
    private String graphPoints_7D;
    private String graphPoints_30D;
    private String graphPoints_90D;
    private String graphPoints_365D;
    private String graphPoints_180D;
    private String graphPoints_3Y;
    private String graphPoints_ALL;
    private String graphPoints_1H;
    private String graphPoints_YTD;
    private String graphPoints_5Y;
    private String graphPoints_ATH;

    /**
     * Market cap figures. market_cap_usd also acts as the fallback that getLast_market_cap_usd
     * returns when last_market_cap_usd is null or zero.
     */
    private Double market_cap_local;
    private Double market_cap_usd;
    private Double last_market_cap_usd;
    private String ath_date;
    private Double ath_price_eth;
    private Double ath_price_btc;
    private Double ath_price_usd;
    private String ath_usd;

    private Integer market_cap_rank;
    private Double volume_24_usd;

    /**
     * The field nativeAd has no getter or setter in this class.
     */
    private String nativeAd;

    /**
     * Starts at 0, so a freshly built Coin reports a filter score of 0 rather than null until
     * setFilterScore changes it.
     */
    private Integer filterScore = 0;

    /**
     * Realm builds instances through this public no-argument constructor, so it must stay even
     * though no code here calls it.
     */
    public Coin() { }

    /**
     * Returns the stored score as is; it can be null only if null was passed to setFilterScore.
     */
    public Integer getFilterScore() {
        return filterScore;
    }

    public void setFilterScore(Integer filterScore) {
        this.filterScore = filterScore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The accessor names use camel case, but they read and write the underscored field image_id.
     */
    public String getImageId() {
        return image_id;
    }

    public void setImageId(String imageId) {
        this.image_id = imageId;
    }

    public String getDisplay_symbol() {
        return display_symbol;
    }

    public void setDisplay_symbol(String display_symbol) {
        this.display_symbol = display_symbol;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Returns the stored USD price without any conversion; null means no price has been set.
     */
    public Double getLast_price_usd() {
        return last_price_usd;
    }

    public void setLast_price_usd(Double last_price_usd) {
        this.last_price_usd = last_price_usd;
    }

    /**
     * The per-period percent getters below return the stored value as is, and may return null, so
     * callers must check before unboxing.
     */
    public Double getPrice_change_1H_percent() {
        return price_change_1H_percent;
    }

    public void setPrice_change_1H_percent(Double price_change_1H_percent) {
        this.price_change_1H_percent = price_change_1H_percent;
    }

    public Double getPrice_change_1D_percent() {
        return price_change_1D_percent;
    }

    public void setPrice_change_1D_percent(Double price_change_1D_percent) {
        this.price_change_1D_percent = price_change_1D_percent;
    }

    public Double getPrice_change_7D_percent() {
        return price_change_7D_percent;
    }

    public void setPrice_change_7D_percent(Double price_change_7D_percent) {
        this.price_change_7D_percent = price_change_7D_percent;
    }

    public Double getPrice_change_30D_percent() {
        return price_change_30D_percent;
    }

    public void setPrice_change_30D_percent(Double price_change_30D_percent) {
        this.price_change_30D_percent = price_change_30D_percent;
    }

    public Double getPrice_change_90D_percent() {
        return price_change_90D_percent;
    }

    public void setPrice_change_90D_percent(Double price_change_90D_percent) {
        this.price_change_90D_percent = price_change_90D_percent;
    }

    public Double getPrice_change_180D_percent() {
        return price_change_180D_percent;
    }

    public void setPrice_change_180D_percent(Double price_change_180D_percent) {
        this.price_change_180D_percent = price_change_180D_percent;
    }

    public Double getPrice_change_365D_percent() {
        return price_change_365D_percent;
    }

    public void setPrice_change_365D_percent(Double price_change_365D_percent) {
        this.price_change_365D_percent = price_change_365D_percent;
    }

    public Double getPrice_change_3Y_percent() {
        return price_change_3Y_percent;
    }

    public void setPrice_change_3Y_percent(Double price_change_3Y_percent) {
        this.price_change_3Y_percent = price_change_3Y_percent;
    }

    public Double getPrice_change_5Y_percent() {
        return price_change_5Y_percent;
    }

    public void setPrice_change_5Y_percent(Double price_change_5Y_percent) {
        this.price_change_5Y_percent = price_change_5Y_percent;
    }

    public Double getPrice_change_YTD_percent() {
        return price_change_YTD_percent;
    }

    public void setPrice_change_YTD_percent(Double price_change_YTD_percent) {
        this.price_change_YTD_percent = price_change_YTD_percent;
    }


    /**
     * The 24-hour USD volume is a separate field from volume, and neither accessor falls back to
     * the other.
     */
    public Double getVolume_24_usd() {
        return volume_24_usd;
    }

    public void setVolume_24_usd(Double volume_24_usd) {
        this.volume_24_usd = volume_24_usd;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * The value can be null; unboxing it into a primitive long without a check throws
     * NullPointerException.
     */
    public Long getSupply() {
        return supply;
    }

    public void setSupply(Long supply) {
        this.supply = supply;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getIco_end() {
        return ico_end;
    }

    public void setIco_end(String ico_end) {
        this.ico_end = ico_end;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Prefers last_market_cap_usd, but treats zero the same as missing and then falls back to
     * market_cap_usd. Three cases: last 0.0 with market cap 5.0E9 gives 5.0E9; last 3.0 gives 3.0
     * whatever the market cap is; last 0.0 with a null market cap gives 0.0. When both are null it
     * returns null.
     */
    public Double getLast_market_cap_usd() {
        if (last_market_cap_usd != null && last_market_cap_usd != 0)
            return last_market_cap_usd;
        else if (market_cap_usd != null) return market_cap_usd;
        else return last_market_cap_usd;
    }

    public void setLast_market_cap_usd(Double last_market_cap_usd) {
        this.last_market_cap_usd = last_market_cap_usd;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }


    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    /**
     * Parses graphPoints_1D into GraphPoint objects, keeping the stored order. A null string gives
     * an empty list. Any exception, such as malformed JSON, an entry that is not an array, or a
     * missing index, is printed, and then an empty list is returned: points parsed before the
     * failure are thrown away. Each call builds a new list, so changes the caller makes to it
     * never reach the stored string.
     */
    public ArrayList<GraphPoint> getGraphPoints_1D() {
        try {
            if (graphPoints_1D == null)
                return new ArrayList<>();
            // Parsing happens on every call with no cache, so a loop that calls this repeatedly
            // pays for the whole parse each time.
            JSONArray jsonArray = new JSONArray(graphPoints_1D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Index 0 of each inner array is read as the time and index 1 as the price. Any
                // elements past index 1 are ignored; an inner array with fewer than two elements
                // throws, which sends control to the catch block.
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            // The exception is printed through the project's Kotlin extension instead of being
            // rethrown, so a caller cannot tell a parse failure from an empty series.
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Stores the JSON string exactly as given, without checking it. Bad input only shows up later,
     * as an empty list from getGraphPoints_1D.
     */
    public void setGraphPoints_1D(String graphPoints_1D) {
        this.graphPoints_1D = graphPoints_1D;
    }

    public Long getLast_graph_update_1D() {
        return last_graph_update_1D;
    }

    /**
     * 1D is the only period that substitutes a default: a null graph_time_1D returns
     * Constants.SYNC_GRAPH_SEC widened to long. Every other getGraph_time_X returns null when its
     * field is unset.
     */
    public Long getGraph_time_1D() {
        if (graph_time_1D == null)
            return (long) Constants.SYNC_GRAPH_SEC;
        else
            return graph_time_1D;
    }

    /**
     * Same parse and the same failure handling as getGraphPoints_1D, applied to the 7D string.
     */
    public ArrayList<GraphPoint> getGraphPoints_7D() {
        try {
            if (graphPoints_7D == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_7D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_7D(String graphPoints_7D) {
        this.graphPoints_7D = graphPoints_7D;
    }

    public Long getLast_graph_update_7D() {
        return last_graph_update_7D;
    }

    /**
     * Unlike getGraph_time_1D, this returns null when the field is unset.
     */
    public Long getGraph_time_7D() {
        return graph_time_7D;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 30D string.
     */
    public ArrayList<GraphPoint> getGraphPoints_30D() {
        try {
            if (graphPoints_30D == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_30D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_30D(String graphPoints_30D) {
        this.graphPoints_30D = graphPoints_30D;
    }

    public Long getLast_graph_update_30D() {
        return last_graph_update_30D;
    }

    public Long getGraph_time_30D() {
        return graph_time_30D;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 90D string.
     */
    public ArrayList<GraphPoint> getGraphPoints_90D() {
        try {
            if (graphPoints_90D == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_90D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_90D(String graphPoints_90D) {
        this.graphPoints_90D = graphPoints_90D;
    }

    public Long getLast_graph_update_90D() {
        return last_graph_update_90D;
    }

    public Long getGraph_time_90D() {
        return graph_time_90D;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 180D string.
     */
    public ArrayList<GraphPoint> getGraphPoints_180D() {
        try {
            if (graphPoints_180D == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_180D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_180D(String graphPoints_180D) {
        this.graphPoints_180D = graphPoints_180D;
    }

    public Long getLast_graph_update_180D() {
        return last_graph_update_180D;
    }

    public Long getGraph_time_180D() {
        return graph_time_180D;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 365D string.
     */
    public ArrayList<GraphPoint> getGraphPoints_365D() {
        try {
            if (graphPoints_365D == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_365D);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_365D(String graphPoints_365D) {
        this.graphPoints_365D = graphPoints_365D;
    }

    public Long getLast_graph_update_365D() {
        return last_graph_update_365D;
    }

    /**
     * The 365D and 3Y periods are the only ones whose graph timestamps have setters in this class.
     */
    public void setLast_graph_update_365D(Long last_graph_update_365D) {
        this.last_graph_update_365D = last_graph_update_365D;
    }

    public Long getGraph_time_365D() {
        return graph_time_365D;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 3Y string.
     */
    public ArrayList<GraphPoint> getGraphPoints_3Y() {
        try {
            if (graphPoints_3Y == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_3Y);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_3Y(String graphPoints_3Y) {
        this.graphPoints_3Y = graphPoints_3Y;
    }

    public Long getLast_graph_update_3Y() {
        return last_graph_update_3Y;
    }

    public void setLast_graph_update_3Y(Long last_graph_update_3Y) {
        this.last_graph_update_3Y = last_graph_update_3Y;
    }

    public Long getGraph_time_3Y() {
        return graph_time_3Y;
    }

    public void setGraph_time_3Y(Long graph_time_3Y) {
        this.graph_time_3Y = graph_time_3Y;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 5Y string.
     */
    public ArrayList<GraphPoint> getGraphPoints_5Y() {
        try {
            if (graphPoints_5Y == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_5Y);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_5Y(String graphPoints_5Y) {
        this.graphPoints_5Y = graphPoints_5Y;
    }

    public Long getLast_graph_update_5Y() {
        return last_graph_update_5Y;
    }

    public Long getGraph_time_5Y() {
        return graph_time_5Y;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the 1H string.
     */
    public ArrayList<GraphPoint> getGraphPoints_1H() {
        try {
            if (graphPoints_1H == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_1H);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_1H(String graphPoints_1H) {
        this.graphPoints_1H = graphPoints_1H;
    }

    public Long getLast_graph_update_1H() {
        return last_graph_update_1H;
    }

    public Long getGraph_time_1H() {
        return graph_time_1H;
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the YTD string.
     */
    public ArrayList<GraphPoint> getGraphPoints_YTD() {
        try {
            if (graphPoints_YTD == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_YTD);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the ATH string.
     */
    public ArrayList<GraphPoint> getGraphPoints_ATH() {
        try {
            if (graphPoints_ATH == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_ATH);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Same parse and failure handling as getGraphPoints_1D, applied to the ALL string.
     */
    public ArrayList<GraphPoint> getGraphPoints_ALL() {
        try {
            if (graphPoints_ALL == null)
                return new ArrayList<>();
            JSONArray jsonArray = new JSONArray(graphPoints_ALL);
            ArrayList<GraphPoint> graphPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Long longTime = jsonArray.getJSONArray(i).getLong(0);
                Double doubleAmount = jsonArray.getJSONArray(i).getDouble(1);

                GraphPoint tempGraphPoint = new GraphPoint();
                tempGraphPoint.setTime(longTime);
                tempGraphPoint.setPrice(doubleAmount);
                graphPoints.add(tempGraphPoint);
            }
            return graphPoints;
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
        return new ArrayList<>();
    }

    public void setGraphPoints_ATH(String graphPoints_ATH) {
        this.graphPoints_ATH = graphPoints_ATH;
    }

    public void setGraphPoints_YTD(String graphPoints_YTD) {
        this.graphPoints_YTD = graphPoints_YTD;
    }

    public void setGraphPoints_ALL(String graphPoints_ALL) {
        this.graphPoints_ALL = graphPoints_ALL;
    }

    public Long getLast_graph_update_YTD() {
        return last_graph_update_YTD;
    }

    public Long getLast_graph_update_ATH() {
        return last_graph_update_ATH;
    }

    public Long getLast_graph_update_ALL() {
        return last_graph_update_ALL;
    }

    /**
     * The YTD timing field is declared after the ALL fields, but it is read the same way as the
     * others and returns null when unset.
     */
    public Long getGraph_time_YTD() {
        return graph_time_YTD;
    }

    public Long getGraph_time_ATH() {
        return graph_time_ATH;
    }

    public Long getGraph_time_ALL() {
        return graph_time_ALL;
    }


    /**
     * Codes match exactly and are case-sensitive, so "7d" is not "7D". Any other code falls to the
     * 1D getter and so receives the SYNC_GRAPH_SEC default. A null period throws
     * NullPointerException, because a switch on a String unboxes it first.
     */
    public Long getGraph_time(String period) {
        switch (period) {
            case "1H": return getGraph_time_1H();
            case "1D": return getGraph_time_1D();
            case "7D": return getGraph_time_7D();
            case "30D": return getGraph_time_30D();
            case "90D": return getGraph_time_90D();
            case "180D": return getGraph_time_180D();
            case "365D": return getGraph_time_365D();
            case "3Y": return getGraph_time_3Y();
            case "5Y": return getGraph_time_5Y();
            case "YTD": return getGraph_time_YTD();
            case "ATH": return getGraph_time_ATH();
            case "ALL": return getGraph_time_ALL();
            default: return getGraph_time_1D();
        }
    }

    /**
     * Uses the same code table and 1D fallback as getGraph_time, but returns the raw field with no
     * default, so the result can be null for every period, 1D included.
     */
    public Long getLast_graph_update(String period) {
        switch (period) {
            case "1H": return getLast_graph_update_1H();
            case "1D": return getLast_graph_update_1D();
            case "7D": return getLast_graph_update_7D();
            case "30D": return getLast_graph_update_30D();
            case "90D": return getLast_graph_update_90D();
            case "180D": return getLast_graph_update_180D();
            case "365D": return getLast_graph_update_365D();
            case "3Y": return getLast_graph_update_3Y();
            case "5Y": return getLast_graph_update_5Y();
            case "YTD": return getLast_graph_update_YTD();
            case "ATH": return getLast_graph_update_ATH();
            case "ALL": return getLast_graph_update_ALL();
            default: return getLast_graph_update_1D();
        }
    }

    /**
     * Routes to the per-period parsing getter, so the result is never null: unknown codes get the
     * parsed 1D series, and an unset or malformed series gives an empty list.
     */
    public ArrayList<GraphPoint> getGraphPoints(String period) {
        switch (period) {
            case "1H": return getGraphPoints_1H();
            case "1D": return getGraphPoints_1D();
            case "7D": return getGraphPoints_7D();
            case "30D": return getGraphPoints_30D();
            case "90D": return getGraphPoints_90D();
            case "180D": return getGraphPoints_180D();
            case "365D": return getGraphPoints_365D();
            case "3Y": return getGraphPoints_3Y();
            case "5Y": return getGraphPoints_5Y();
            case "YTD": return getGraphPoints_YTD();
            case "ATH": return getGraphPoints_ATH();
            case "ALL": return getGraphPoints_ALL();
            default: return getGraphPoints_1D();
        }
    }

    /**
     * Returns the stored JSON text without parsing it, so the result can be null or malformed.
     * Unknown codes return the 1D string, the same fallback the other three dispatchers use.
     */
    public String getGraphPointsJsonArray(String period) {
        switch (period) {
            case "1H": return graphPoints_1H;
            case "1D": return graphPoints_1D;
            case "7D": return graphPoints_7D;
            case "30D": return graphPoints_30D;
            case "90D": return graphPoints_90D;
            case "180D": return graphPoints_180D;
            case "365D": return graphPoints_365D;
            case "3Y": return graphPoints_3Y;
            case "5Y": return graphPoints_5Y;
            case "YTD": return graphPoints_YTD;
            case "ATH": return graphPoints_ATH;
            case "ALL": return graphPoints_ALL;
            default: return graphPoints_1D;
        }
    }

    /**
     * Uses the same code table as the readers, so a value written here under a code reads back
     * under that code. An unknown code silently writes the 1D series instead. On a Realm-managed
     * instance, this, like every setter, must run inside a write transaction.
     */
    public void setGraphPoints(String period, String jsonArray) {
        switch (period) {
            case "1H": setGraphPoints_1H(jsonArray); break;
            case "1D": setGraphPoints_1D(jsonArray); break;
            case "7D": setGraphPoints_7D(jsonArray); break;
            case "30D": setGraphPoints_30D(jsonArray); break;
            case "90D": setGraphPoints_90D(jsonArray); break;
            case "180D": setGraphPoints_180D(jsonArray); break;
            case "365D": setGraphPoints_365D(jsonArray); break;
            case "3Y": setGraphPoints_3Y(jsonArray); break;
            case "5Y": setGraphPoints_5Y(jsonArray); break;
            case "YTD": setGraphPoints_YTD(jsonArray); break;
            case "ATH": setGraphPoints_ATH(jsonArray); break;
            case "ALL": setGraphPoints_ALL(jsonArray); break;
            default: setGraphPoints_1D(jsonArray); break;
        }
    }

    /**
     * This setter has no matching getter in this class.
     */
    public void setInclude_supply(String include_supply) {
        this.include_supply = include_supply;
    }

    /**
     * Setting this changes what getLast_market_cap_usd returns whenever last_market_cap_usd is
     * null or zero.
     */
    public void setMarket_cap_usd(Double market_cap_usd) {
        this.market_cap_usd = market_cap_usd;
    }

    public Double getMarket_cap_usd() {
        return market_cap_usd;
    }

    /**
     * Holds its own stored value; no method here derives it from market_cap_usd.
     */
    public Double getMarket_cap_local() {
        return market_cap_local;
    }

    public void setMarket_cap_local(Double market_cap_local) {
        this.market_cap_local = market_cap_local;
    }

    /**
     * The ATH date is kept as a string, and no code here parses or checks its format.
     */
    public void setAth_date(String ath_date) {
        this.ath_date = ath_date;
    }

    /**
     * Only the USD ATH price has a getter; the ETH and BTC ATH prices below have setters only.
     */
    public Double getAth_price_usd() {
        return ath_price_usd;
    }

    public void setAth_price_usd(Double ath_price_usd) {
        this.ath_price_usd = ath_price_usd;
    }

    public void setAth_price_eth(Double ath_price_eth) {
        this.ath_price_eth = ath_price_eth;
    }

    public void setAth_price_btc(Double ath_price_btc) {
        this.ath_price_btc = ath_price_btc;
    }

    /**
     * Volume rank has a setter only; market cap rank, below, has both a getter and a setter.
     */
    public void setVolume_rank(Integer volume_rank) {
        this.volume_rank = volume_rank;
    }

    public Integer getMarket_cap_rank() {
        return market_cap_rank;
    }

    public void setMarket_cap_rank(Integer market_cap_rank) {
        this.market_cap_rank = market_cap_rank;
    }

    /**
     * The ATH percent in the base set has a setter but no getter, unlike the other ten base-set
     * periods.
     */
    public void setPrice_change_ATH_percent(Double price_change_ATH_percent) {
        this.price_change_ATH_percent = price_change_ATH_percent;
    }

    /**
     * From here on, setters write the Btc set one period at a time; each stores its argument as
     * is, null included.
     */
    public void setPrice_change_1H_percentBtc(Double price_change_1H_percentBtc) {
        this.price_change_1H_percentBtc = price_change_1H_percentBtc;
    }

    public void setPrice_change_1D_percentBtc(Double price_change_1D_percentBtc) {
        this.price_change_1D_percentBtc = price_change_1D_percentBtc;
    }

    public void setPrice_change_7D_percentBtc(Double price_change_7D_percentBtc) {
        this.price_change_7D_percentBtc = price_change_7D_percentBtc;
    }

    public void setPrice_change_30D_percentBtc(Double price_change_30D_percentBtc) {
        this.price_change_30D_percentBtc = price_change_30D_percentBtc;
    }

    public void setPrice_change_90D_percentBtc(Double price_change_90D_percentBtc) {
        this.price_change_90D_percentBtc = price_change_90D_percentBtc;
    }

    public void setPrice_change_180D_percentBtc(Double price_change_180D_percentBtc) {
        this.price_change_180D_percentBtc = price_change_180D_percentBtc;
    }

    public void setPrice_change_365D_percentBtc(Double price_change_365D_percentBtc) {
        this.price_change_365D_percentBtc = price_change_365D_percentBtc;
    }

    public void setPrice_change_3Y_percentBtc(Double price_change_3Y_percentBtc) {
        this.price_change_3Y_percentBtc = price_change_3Y_percentBtc;
    }

    public void setPrice_change_5Y_percentBtc(Double price_change_5Y_percentBtc) {
        this.price_change_5Y_percentBtc = price_change_5Y_percentBtc;
    }

    public void setPrice_change_YTD_percentBtc(Double price_change_YTD_percentBtc) {
        this.price_change_YTD_percentBtc = price_change_YTD_percentBtc;
    }

    public void setPrice_change_ATH_percentBtc(Double price_change_ATH_percentBtc) {
        this.price_change_ATH_percentBtc = price_change_ATH_percentBtc;
    }

    /**
     * The Eth setters mirror the Btc ones period for period and do not touch the base or Btc sets.
     */
    public void setPrice_change_1H_percentEth(Double price_change_1H_percentEth) {
        this.price_change_1H_percentEth = price_change_1H_percentEth;
    }

    public void setPrice_change_1D_percentEth(Double price_change_1D_percentEth) {
        this.price_change_1D_percentEth = price_change_1D_percentEth;
    }

    public void setPrice_change_7D_percentEth(Double price_change_7D_percentEth) {
        this.price_change_7D_percentEth = price_change_7D_percentEth;
    }

    public void setPrice_change_30D_percentEth(Double price_change_30D_percentEth) {
        this.price_change_30D_percentEth = price_change_30D_percentEth;
    }

    public void setPrice_change_90D_percentEth(Double price_change_90D_percentEth) {
        this.price_change_90D_percentEth = price_change_90D_percentEth;
    }

    public void setPrice_change_180D_percentEth(Double price_change_180D_percentEth) {
        this.price_change_180D_percentEth = price_change_180D_percentEth;
    }

    public void setPrice_change_365D_percentEth(Double price_change_365D_percentEth) {
        this.price_change_365D_percentEth = price_change_365D_percentEth;
    }

    public void setPrice_change_3Y_percentEth(Double price_change_3Y_percentEth) {
        this.price_change_3Y_percentEth = price_change_3Y_percentEth;
    }

    public void setPrice_change_5Y_percentEth(Double price_change_5Y_percentEth) {
        this.price_change_5Y_percentEth = price_change_5Y_percentEth;
    }

    public void setPrice_change_YTD_percentEth(Double price_change_YTD_percentEth) {
        this.price_change_YTD_percentEth = price_change_YTD_percentEth;
    }

    /**
     * As with every setter in this class, the value is stored unchanged, with no range or null
     * check.
     */
    public void setPrice_change_ATH_percentEth(Double price_change_ATH_percentEth) {
        this.price_change_ATH_percentEth = price_change_ATH_percentEth;
    }
}
