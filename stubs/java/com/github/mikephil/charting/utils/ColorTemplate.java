// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    /** The app's chart line colour (the blue of its chart fill). */
    public static final int HEAT_LINE = 0xFF0192F7;
}
