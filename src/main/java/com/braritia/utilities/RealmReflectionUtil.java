/*
 * Reads a numeric value from an object by turning a lower-case, underscore-separated key into a
 * getter name, invoking that getter through reflection and returning the result as a Double. Both
 * public methods normalise the key the same way. Both special-case price_change_all_percent, which
 * has no getter and is computed from the coin's ALL chart series and its last USD price. They
 * differ only in how they report a missing or failed value.
 */
package com.braritia.utilities;

import com.braritia.application.CommonUtils;
import com.braritia.models.Coin;
import com.github.mikephil.charting.data.Entry;

import java.lang.reflect.Method;
import java.util.List;

public class RealmReflectionUtil {
    /**
     * Lower-cases the text and upper-cases the first letter of each word, where a new word starts
     * only after whitespace, a period or an apostrophe; underscores do not start a word, so
     * "price_change_7d_percent" becomes "Price_change_7d_percent".
     */
    private static String capitalizeString(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    public static Double getFieldThroughGetterAsDoubleWithNullTransform(Object object, String fieldName) {

        try {
            fieldName = capitalizeString(fieldName);

            // Restores upper case on the period and ratio segments that the lower-casing removed,
            // matching on the surrounding underscores; for example "Price_change_7d_percent"
            // becomes "Price_change_7D_percent", giving the getter getPrice_change_7D_percent.
            fieldName = fieldName.replace("_1h_", "_1H_");
            fieldName = fieldName.replace("_1d_", "_1D_");

            fieldName = fieldName.replace("_7d_", "_7D_");
            fieldName = fieldName.replace("_30d_", "_30D_");
            fieldName = fieldName.replace("_90d_", "_90D_");
            fieldName = fieldName.replace("_180d_", "_180D_");
            fieldName = fieldName.replace("_365d_", "_365D_");

            fieldName = fieldName.replace("_3y_", "_3Y_");
            fieldName = fieldName.replace("_5y_", "_5Y_");

            fieldName = fieldName.replace("_ytd_", "_YTD_");
            fieldName = fieldName.replace("_ath_", "_ATH_");

            fieldName = fieldName.replace("_percentbtc", "_percentBtc");

            fieldName = fieldName.replace("_percenteth", "_percentEth");


            // Compared in lower case because capitalizeString has already upper-cased the first
            // letter.
            if(fieldName.toLowerCase().equals("price_change_all_percent")) {
                List<Entry> graphListReal = CommonUtils.getInstance().getCoinGraphEntryArray("ALL",((Coin) object).getSymbol());

                if (object instanceof Coin && graphListReal.size()>0) {

                    double ath_new = ((Coin) object).getLast_price_usd();
                    double ath = graphListReal.get(0).getY();

                    // Equals (last / first - 1) * 100, the percent change from the first chart
                    // entry's Y value to the last price; first 100 and last 150 give (1 - 1.5) *
                    // -1 * 100 = 50.
                    double percentCalculated = (1 - ath_new/ath) * -1 * 100;

                    return percentCalculated;

                } else {
                    return 0.00;
                }
            } else {
                // getMethod finds only public no-argument methods; a missing one throws
                // NoSuchMethodException, which the catch below handles.
                Method getter = object.getClass().getMethod("get" + fieldName);

                // Concatenating with "" turns a null result into the text "null", which
                // parseDouble rejects, so a null field ends in the catch and yields null.
                return Double.parseDouble(getter.invoke(object) + "");
            }
        } catch (Exception e) {
            // Any failure, from a missing getter to a non-numeric value, is reported as null.
            return null;
        }
    }

    /**
     * Same key handling as the method above, but it never returns null: a null field value or any
     * exception gives 0.
     */
    public static Double getFieldThroughGetterAsDoubleTransform(Object object, String fieldName) {
        try {
            fieldName = capitalizeString(fieldName);

            fieldName = fieldName.replace("_1h_", "_1H_");
            fieldName = fieldName.replace("_1d_", "_1D_");

            fieldName = fieldName.replace("_7d_", "_7D_");
            fieldName = fieldName.replace("_30d_", "_30D_");
            fieldName = fieldName.replace("_90d_", "_90D_");
            fieldName = fieldName.replace("_180d_", "_180D_");
            fieldName = fieldName.replace("_365d_", "_365D_");

            fieldName = fieldName.replace("_3y_", "_3Y_");
            fieldName = fieldName.replace("_5y_", "_5Y_");

            fieldName = fieldName.replace("_ytd_", "_YTD_");
            fieldName = fieldName.replace("_ath_", "_ATH_");

            fieldName = fieldName.replace("_percentbtc", "_percentBtc");

            fieldName = fieldName.replace("_percenteth", "_percentEth");

            if(fieldName.toLowerCase().equals("price_change_all_percent")) {
                List<Entry> graphListReal = CommonUtils.getInstance().getCoinGraphEntryArray("ALL",((Coin) object).getSymbol());

                if (object instanceof Coin && graphListReal.size()>0) {

                    double ath_new = ((Coin) object).getLast_price_usd();
                    double ath = graphListReal.get(0).getY();

                    double percentCalculated = (1 - ath_new/ath) * -1 * 100;

                    return percentCalculated;

                } else {
                    return 0.00;
                }
            } else {
                Method getter = object.getClass().getMethod("get" + fieldName);

                Object value = getter.invoke(object);

                return value != null ? Double.parseDouble(value.toString()) : 0;
            }
        } catch (Exception e) {
            return 0.00;
        }
    }
}
