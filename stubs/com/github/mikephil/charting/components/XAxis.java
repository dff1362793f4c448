// Stand-in for MPAndroidChart's XAxis (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.components;

/** The chart's x axis; never drawn, so its setters are ignored. */
public class XAxis extends ComponentBase {

    /** Where the x axis labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    /** Ignored. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    /** Ignored. */
    public void setCenterAxisLabels(boolean enabled) {
    }

    /** Ignored. */
    public void setPosition(XAxisPosition position) {
    }

    /** Ignored. */
    public void setTextColor(int color) {
    }

    /** Ignored. */
    public void setGridColor(int color) {
    }

    /** Ignored. */
    public void setLabelCount(int count, boolean force) {
    }

    /** Ignored. */
    public void setDrawGridLines(boolean enabled) {
    }
}
