/*
 * Draws a text view as a rounded, outlined tag on a white fill, whose outline and text switch
 * between a selected color and a default grey. The six-argument constructor assigns the fields
 * first and then runs init, so its text, size and selection state take effect; the other
 * constructors run init with the field defaults. The two-argument setSelected chooses the color
 * and hands it to setStrokeLine, which replaces the background with a new drawable on each call.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvivel.util.DensityUtil;

import java.math.BigInteger;

public class TagTextView extends AppCompatTextView {

    public boolean isSelected = false;
    public String tagText = "";
    /**
     * selColor and defColor are ARGB ints; tagId starts at -1.
     */
    public int selColor = 0xff7aaece, defColor = 0xffbdbdbd, mLeft = 0, mRight = 6, tagId = -1;
    public float textSize = 12f;

    public TagTextView(Context context) {
        super(context);
        init(context);
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TagTextView(Context context,
                       boolean isSelected,
                       String text,
                       String selColor,
                       int tagId,
                       float textSize) {
        super(context);
        this.isSelected = isSelected;
        this.tagText = text;
        // Parsed from hex text by stringToColor, so a malformed string throws here.
        this.selColor = this.stringToColor(selColor);
        this.textSize = textSize;
        this.tagId = tagId;
        init(context);
    }

    public void init(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(context, 24f));
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setText(tagText);
        setTextColor(defColor);
        // The single-argument setTextSize reads the value as sp.
        setTextSize(textSize);
        int padding = DensityUtil.dip2px(context, 20f);
        setPadding(padding, 0, padding, 0);
        // This overload does not call View.setSelected, so the view's built-in selected state is
        // left unchanged.
        setSelected(context, isSelected);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setSelected(Context context, boolean selected) {
        isSelected = selected;
        // For example, selected=true gives 0xff7aaece for both outline and text; false gives
        // 0xffbdbdbd.
        int color = defColor;
        if (isSelected) {
            color = selColor;
        }
        setStrokeLine(context, color);
        setTextColor(color);
    }

    public void setStrokeLine(Context context, int color) {
        int strokeWidth = DensityUtil.dip2px(context, 1f); // 1dp 边框宽度
        int roundRadius = DensityUtil.dip2px(context, 12f); // 12dp 圆角半径
        GradientDrawable gd = new GradientDrawable();//创建drawable
        // The fill stays white; only the stroke color varies.
        gd.setColor(Color.parseColor("#ffffff"));
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, color);
        this.setBackground(gd);
    }

    /**
     * For example "#ff7aaece" drops its first character to "ff7aaece" and parses to 0xff7aaece,
     * while six digits such as "7aaece" give 0x007aaece with alpha 0; null input throws on
     * contains.
     */
    public int stringToColor(String iColor) {
        if (iColor.contains("#")) {
            iColor = iColor.substring(1);
        }
        BigInteger bi = new BigInteger(iColor, 16);
        // intValue keeps the low 32 bits, so values above Integer.MAX_VALUE become the negative
        // ints Android uses for colors with high alpha.
        return bi.intValue();
    }
}
