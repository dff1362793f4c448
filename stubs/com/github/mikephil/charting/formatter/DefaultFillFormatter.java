// Stand-in for MPAndroidChart's DefaultFillFormatter (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.formatter;

/** The default fill formatter; a data set accepts it but draws no fill. */
public class DefaultFillFormatter implements IFillFormatter {
}
