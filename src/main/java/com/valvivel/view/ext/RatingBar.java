/*
 * Draws five star paths side by side, each first in the empty colour and then overlaid with the
 * full colour for its share of rating. Star size comes from the height in onMeasure, and from the
 * smaller of height and width share in starSize. Touch handling reuses the same 1.25-size step to
 * map a finger's x to a star.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvivel.util.DensityUtil;

/**
 * Five drawn stars showing 0 to 5 in half steps. Display only by default; once a listener is set a
 * tap or drag sets whole stars 1 to 5 and reports them.
 */
public class RatingBar extends View {

    static final int STAR_COUNT = 5;
    /**
     * Not clamped by setStar; onDraw caps each star's fill at 1 and skips stars whose fill is 0 or
     * below.
     */
    float rating = 0f;
    OnRatingChangeListener listener;
    Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path starPath = new Path();

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullPaint.setColor(0xffffb400);
        emptyPaint.setColor(0xffdddddd);
    }

    public void setStar(float star) {
        rating = star;
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener l) {
        listener = l;
    }

    /**
     * Star size is the exact height when the layout gives one, otherwise 16dp; stars are a quarter
     * of their size apart.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dip2px(getContext(), 16f);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            size = Math.max(1, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        }
        // With a 40 px size: 5 * 40 + 4 * 40 / 4 = 240 px before padding, which is five stars plus
        // four gaps of a quarter size each.
        int w = STAR_COUNT * size + (STAR_COUNT - 1) * size / 4 + getPaddingLeft() + getPaddingRight();
        int h = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    float starSize() {
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Five stars and four quarter-size gaps need 6 sizes of width, so a 300 px content width
        // allows 50 px stars; the smaller of this and the height wins, so the stars fit both ways.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (STAR_COUNT + (STAR_COUNT - 1) / 4f);
        return Math.max(1f, Math.min(byHeight, byWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float step = size * 1.25f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * step;
            buildStar(left + size / 2f, top + size / 2f, size / 2f);
            canvas.drawPath(starPath, emptyPaint);
            // Rating 3.5 gives fills 1, 1, 1, 0.5 and -0.5: three full stars, a fourth clipped at
            // half width, and a fifth left in the empty colour.
            float fill = Math.min(1f, rating - i);
            if (fill >= 1f) {
                canvas.drawPath(starPath, fullPaint);
            } else if (fill > 0f) {
                // A half star: the full colour clipped to the left half of the cell.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, fullPaint);
                canvas.restore();
            }
        }
    }

    void buildStar(float cx, float cy, float outer) {
        // Ten points 36 degrees apart, starting straight up at -90 degrees, alternate between the
        // outer radius and an inner radius of 0.4 of it.
        float inner = outer * 0.4f;
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a listener keeps the bar display-only and lets the touch go to
        // the parent.
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; ACTION_DOWN then falls
                // through, so the touched star is set straight away.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                float step = starSize() * 1.25f;
                // With a 50 px step, x = 60 gives ceil(1.2) = 2; positions left of the first star
                // or past the last are clamped to 1 and 5.
                int star = (int) Math.ceil((event.getX() - getPaddingLeft()) / step);
                star = Math.max(1, Math.min(STAR_COUNT, star));
                if (star != rating) {
                    rating = star;
                    invalidate();
                    listener.onRatingChange(this, rating);
                }
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar ratingBar, float ratingCount);
    }
}
