// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What the chart reads from a data set to draw it. */
public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    float getLineWidth();
}
