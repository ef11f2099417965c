// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Keeps the formatter and the minimum; the stand-in chart draws no axis line, labels or grid. */
public abstract class AxisBase extends ComponentBase {
    /** Number of labels; the stand-in draws none, so it stays 0. */
    public int mEntryCount;
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum = Float.NaN;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGridColor(int color) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    /** NaN (the default) means the axis starts at the data's minimum. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
