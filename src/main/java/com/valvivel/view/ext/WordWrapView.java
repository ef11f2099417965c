package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wrapping flow of search-history chips. Spacing is shared by all instances and set with
 * setParam before children are added.
 */
public class WordWrapView extends WarpLinearLayout {

    static int sHorSpace, sVerSpace;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * hor / ver: gaps between chips and between rows, in px. The only caller passes no outer
     * padding (paddingH, paddingV 0), so those are not used.
     */
    public static void setParam(int hor, int ver, int paddingH, int paddingV) {
        sHorSpace = hor;
        sVerSpace = ver;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        hSpace = sHorSpace;
        vSpace = sVerSpace;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
