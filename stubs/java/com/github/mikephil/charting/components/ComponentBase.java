// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.components;

/** The stand-in chart draws no labels, legend or description, so these settings are not kept. */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
