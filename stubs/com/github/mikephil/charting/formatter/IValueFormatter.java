// Stand-in for MPAndroidChart's IValueFormatter (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Turns a chart value into its label text. */
public interface IValueFormatter {

    /** The label for value, which belongs to entry of the data set at dataSetIndex. */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
