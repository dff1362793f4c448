// Stand-in for MPAndroidChart's Description (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.components;

/** The chart's description text; never drawn. */
public class Description extends ComponentBase {

    /** Ignored: the description is never drawn. */
    public void setText(String text) {
    }
}
