package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wrapping flow of search-history chips. Spacing is shared by all instances and set with
 * setParam before children are added.
 */
public class WordWrapView extends WarpLinearLayout {

    // -1 keeps the defaults of WarpLinearLayout.
    static int sHorSpace = -1, sVerSpace = -1, sPaddingH = 0, sPaddingV = 0;

    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * hor / ver: gaps between chips and between rows; paddingH / paddingV: outer padding added
     * left-right / top-bottom. All in px.
     */
    public static void setParam(int hor, int ver, int paddingH, int paddingV) {
        sHorSpace = hor;
        sVerSpace = ver;
        sPaddingH = paddingH;
        sPaddingV = paddingV;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sHorSpace >= 0) {
            hSpace = sHorSpace;
        }
        if (sVerSpace >= 0) {
            vSpace = sVerSpace;
        }
        extraH = sPaddingH;
        extraV = sPaddingV;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
