// Stand-in for MPAndroidChart's Entry (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.data;

/** One chart point: an x and a y value. */
public class Entry {
    private final float x;
    private float y;

    /** A point at x, y. */
    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The x value. */
    public float getX() {
        return x;
    }

    /** The y value. */
    public float getY() {
        return y;
    }

    /** Sets the y value. */
    public void setY(float y) {
        this.y = y;
    }
}
