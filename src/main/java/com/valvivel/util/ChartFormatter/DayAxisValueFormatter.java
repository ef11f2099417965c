/*
 * Turns a chart x value into a month.day label by counting days forward from 1 January of the year
 * in which the label is drawn.
 */
package com.valvivel.util.ChartFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Labels x values as day indexes of the current year (0 = 1 January), e.g. "03.31".
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {
    public DayAxisValueFormatter(LineChart chart){
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, 1);
        // Example: 89 added to 1 January of a non-leap year lands on 31 March; fractions are
        // dropped by the int cast.
        c.add(Calendar.DAY_OF_YEAR, (int) value);
        return new SimpleDateFormat("MM.dd", Locale.getDefault()).format(c.getTime());
    }
}
