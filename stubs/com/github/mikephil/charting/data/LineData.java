// Stand-in for MPAndroidChart's LineData (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.data;

/** A line chart's data: here a single data set. */
public class LineData {
    private final LineDataSet dataSet;

    /** Data holding one data set. */
    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** The data set. */
    public LineDataSet getDataSet() {
        return dataSet;
    }
}
