// Stand-in for MPAndroidChart's Legend (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.components;

/** The chart's legend; never drawn. */
public class Legend extends ComponentBase {
}
