/*
 * Turns chart x-axis values into hour labels by using each value as an index into the list given
 * at construction.
 */
package com.valvivel.util.ChartFormatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Maps x-axis indexes to the matching hour labels.
 */
public class TimeAxisValueFormatter implements IAxisValueFormatter {
    private List<String> mHourList;
    public TimeAxisValueFormatter(List<String> hourList){
        mHourList = hourList;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int mEntryCount = axis.mEntryCount;


        String retStr = "";
        // Fractional values are truncated, so 2.7 shows the label at index 2; anything below 0 or
        // at size and above gets an empty label.
        if(value>=0 && value<mHourList.size()){
            retStr = mHourList.get((int)value);
        }

        return retStr;
    }
}
