// Stand-in for MPAndroidChart's ViewPortHandler (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; the project only passes it through a formatter's signature. */
public class ViewPortHandler {
}
