/*
 * Wraps a single full-size ImageView in a layout with 1 dp padding. It can also give itself a
 * white rounded background with a coloured border, built from a hex colour string.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvivel.util.DensityUtil;

import java.math.BigInteger;

public class IconImageView extends LinearLayout {

    public ImageView imageView;

    public IconImageView(Context context) {
        super(context);
        initView(context);
    }

    public IconImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);

        int pading = DensityUtil.dip2px(context,1);
        // The 1 dp padding keeps the image off the edges so the stroke drawn by setBorderColor
        // stays visible.
        setPadding(pading, pading,pading,pading);
    }

    public void setBorderColor(Context context, String colorStr){
        int radios = DensityUtil.dip2px(context,2);
        String head = "#";
        // When the string contains '#', the first character is dropped, on the assumption that the
        // '#' leads.
        if (colorStr.contains(head)){
            colorStr = colorStr.substring(1);
        }
        // Parses the hex digits, and intValue keeps the low 32 bits, so "#FFFF0000" gives
        // 0xFFFF0000. Non-hex text throws NumberFormatException.
        BigInteger bi = new BigInteger(colorStr, 16);
        int color = bi.intValue();
        int fillColor = Color.parseColor("#FFFFFF");//内部填充颜色
        GradientDrawable gd = new GradientDrawable();
        //设置颜色
        gd.setColor(fillColor);
        // The corner radius was converted from 2 dp above, while the stroke width below is a raw 2
        // pixels.
        gd.setCornerRadius(radios);
        //设置边框
        gd.setStroke(2, color);
        setBackground(gd);
    }
}
