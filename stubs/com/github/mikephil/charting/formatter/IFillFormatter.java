// Stand-in for MPAndroidChart's IFillFormatter (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.formatter;

/** Decides where a line's fill ends; the stand-in draws no fill, so it has no members. */
public interface IFillFormatter {
}
