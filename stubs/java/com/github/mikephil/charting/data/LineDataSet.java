// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Keeps the entries, colour, width and value formatter; the chart draws it as a plain line, so the rest of the look is not kept. */
public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private int color = Color.BLACK;
    private float lineWidth = 1f;
    private IValueFormatter valueFormatter;

    /**
     * The label is dropped here, while the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    /**
     * Mode, circle, fill, highlight and value text settings are ignored here, while the library
     * draws with them.
     */
    public void setMode(Mode mode) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setHighLightColor(int highLightColor) {
    }

    public void setValueTextColor(int valueTextColor) {
    }

    public void setFillColor(int fillColor) {
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setFillDrawable(Drawable fillDrawable) {
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }
}
