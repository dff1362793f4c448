/*
 * Turns chart x values into date labels. The period code picks a SimpleDateFormat pattern once at
 * construction. Each value, either epoch seconds minus Constants.GRAPH_SUBSTRACT_AMOUNT or an
 * index into a supplied list of such values, is shifted back by that offset and formatted by
 * DateConverter in the device's default time zone.
 */
package com.braritia.utilities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class DateAxisFormatter implements IValueFormatter {
    String formatter = "";
    String period;
    ArrayList<Float> dates = null;

    public DateAxisFormatter(String period) {

        this.period = period;
        // 1H and 1D show clock time, 7D to 90D show month and day, and longer periods and ATH add
        // the year. Any other code, including ALL, falls back to "dd.MM.yyyy".
        if(period.equals(Constants.PERIOD_1H))
            formatter = "HH:mm";
        else if(period.equals(Constants.PERIOD_1D))
            formatter = "HH:mm";
        else if(period.equals(Constants.PERIOD_7D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_30D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_90D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_180D))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_365D))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_3Y))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_5Y))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_YTD))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_ATH))
            formatter = "MMM d, yyyy";
        else
            formatter = "dd.MM.yyyy";
    }


    /**
     * Uses the same period patterns as the other constructor except YTD, which here shows month
     * and day without the year; dates is kept as the given list reference.
     */
    public DateAxisFormatter(String period, ArrayList<Float> dates) {
        this.dates = dates;
        this.period = period;
        if(period.equals(Constants.PERIOD_1H))
            formatter = "HH:mm";
        else if(period.equals(Constants.PERIOD_1D))
            formatter = "HH:mm";
        else if(period.equals(Constants.PERIOD_7D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_30D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_90D))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_180D))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_365D))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_3Y))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_5Y))
            formatter = "MMM d, yyyy";
        else if(period.equals(Constants.PERIOD_YTD))
            formatter = "MMM d";
        else if(period.equals(Constants.PERIOD_ATH))
            formatter = "MMM d, yyyy";
        else
            formatter = "dd.MM.yyyy";
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        try {
            // value is an index into dates when a date list is given
            if(dates!=null && dates.size() > value){
              value = dates.get((int) value) ;
            }
        } catch (Exception e) {
          ExtensionsKt.printStackTrace(e);
        }


        // The int cast drops fractions of a second; e.g. a value of 200000000 is formatted as
        // 1700000000 seconds.
        return DateConverter.getFormattedDateFromInteger((int) value + Constants.GRAPH_SUBSTRACT_AMOUNT,formatter);
    }
}
