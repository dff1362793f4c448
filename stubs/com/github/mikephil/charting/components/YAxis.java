// Stand-in for MPAndroidChart's YAxis (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.components;

/** A y axis of the chart; never drawn, so its setters are ignored. */
public class YAxis extends ComponentBase {

    /** Where the y axis labels go. */
    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    /** Ignored. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Ignored. */
    public void setLabelCount(int count, boolean force) {
    }
}
