// Stand-in for MPAndroidChart's LineDataSet (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

/**
 * A list of entries drawn as one line in its colour and line width. Styling the stand-in does
 * not draw (mode, fill, circles, values, label) is accepted and ignored.
 */
public class LineDataSet {

    /** How the line joins its points; the stand-in always draws straight segments. */
    public enum Mode {
        CUBIC_BEZIER
    }

    private final List<Entry> entries;
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    /** A data set over entries (kept, not copied); the label may be null and is not drawn. */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    /** The entries, as given. */
    public List<Entry> getEntries() {
        return entries;
    }

    /** Sets the line colour (ARGB). */
    public void setColor(int color) {
        this.color = color;
    }

    /** The line colour (ARGB), black unless set. */
    public int getColor() {
        return color;
    }

    /** Sets the line width in pixels. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** The line width in pixels, 1 unless set. */
    public float getLineWidth() {
        return lineWidth;
    }

    /** Ignored: the line is always drawn as straight segments. */
    public void setMode(Mode mode) {
    }

    /** Ignored: no fill is drawn. */
    public void setDrawFilled(boolean filled) {
    }

    /** Ignored: no circles are drawn. */
    public void setDrawCircles(boolean enabled) {
    }

    /** Ignored: no values are drawn. */
    public void setDrawValues(boolean enabled) {
    }

    /** Ignored: no fill is drawn. */
    public void setFillFormatter(IFillFormatter formatter) {
    }
}
