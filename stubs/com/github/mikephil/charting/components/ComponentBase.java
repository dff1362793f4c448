// Stand-in for MPAndroidChart's ComponentBase (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.components;

/** A part of the chart besides the line (axis, legend, description); the stand-in draws none. */
public abstract class ComponentBase {

    /** Ignored: the component is never drawn. */
    public void setEnabled(boolean enabled) {
    }
}
