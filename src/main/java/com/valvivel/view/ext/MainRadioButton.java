package com.valvivel.view.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.valvivel.util.DensityUtil;

/**
 * Bottom tab button that can show a small red dot (unread messages or a new version) at the
 * top-right of its top icon.
 */
public class MainRadioButton extends RadioButton {

    boolean showSmallDot = false;
    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MainRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xffff3b30);
    }

    public void setShowSmallDot(boolean show) {
        showSmallDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showSmallDot) {
            return;
        }
        float radius = DensityUtil.dip2px(getContext(), 4f);
        float cx = getWidth() - getPaddingRight() - radius;
        float cy = getPaddingTop() + radius;
        Drawable top = getCompoundDrawables()[1];
        // The top icon is centred horizontally, so its right edge is half its width right of the centre.
        cx = Math.min(cx, getWidth() / 2f + top.getBounds().width() / 2f);
        canvas.drawCircle(cx, cy, radius, dotPaint);
    }
}
