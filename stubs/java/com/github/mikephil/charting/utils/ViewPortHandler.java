// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.utils;

/** Passed to value formatters; this stand-in keeps no view port. */
public class ViewPortHandler {
}
