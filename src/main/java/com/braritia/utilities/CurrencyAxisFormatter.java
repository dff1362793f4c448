/*
 * Formats chart values as amounts behind a currency symbol that is chosen once at construction;
 * the value is only formatted, not converted.
 */
package com.braritia.utilities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CurrencyAxisFormatter implements IValueFormatter {
    String currency_symbol = "";

    public CurrencyAxisFormatter(String currency) {
        // An unmapped code such as "CHF" becomes "CHF ", so the number does not run into the code.
        currency_symbol = Constants.CURRENCY_SYMBOLS.get(currency);
        if(currency_symbol==null)
            currency_symbol = currency + " ";
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // hideDrop is true, so formatAmountToString leaves out its own symbol; precision still
        // follows the user's preferred currency, because no currency is passed on.
        return  currency_symbol +   CurrencyConverter.formatAmountToString(Double.valueOf(value),true,false,false);
    }
}
