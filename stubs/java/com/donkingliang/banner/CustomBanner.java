// Replacement for CustomBanner (not served by the registry): a ViewPager of pages made by a ViewCreator
// that wrap around, turn by themselves when asked, report taps, and show dots or "i/n" at the bottom.
// It reads no XML attributes.
package com.donkingliang.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomBanner<T> extends FrameLayout {

    /** Pager positions per data item when there are several items, so that swiping wraps around. */
    private static final int ROUNDS = 1000;

    public enum IndicatorStyle { NUMBER, ORDINARY }

    /** The app only moves the indicator to the right. */
    public enum IndicatorGravity { RIGHT }

    public interface ViewCreator<T> {
        View createView(Context context, int position);

        void updateUI(Context context, View view, int position, T item);
    }

    public interface OnPageClickListener<T> {
        void onPageClick(int position, T item);
    }

    public final BannerViewPager mBannerViewPager;
    /** Holds the dots or the number of the current page. */
    public final LinearLayout mIndicatorLayout;

    private List<T> datas = new ArrayList<>();
    private ViewCreator<T> creator;
    private OnPageClickListener<T> clickListener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private int indicatorInterval;
    private long interval;
    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 1) {
                int next = mBannerViewPager.getCurrentItem() + 1;
                if (next < mBannerViewPager.getAdapter().getCount()) {
                    mBannerViewPager.setCurrentItem(next, true);
                } else {
                    mBannerViewPager.setCurrentItem(firstPage(), false);
                }
            }
            postDelayed(this, interval);
        }
    };

    /**
     * No XML attributes are read here, so the indicator's look and placement come only from the
     * setters below, while the library can also take them from layout attributes.
     */
    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorInterval = DensityUtils.dp2px(context, 6);
        mBannerViewPager = new BannerViewPager(context);
        addView(mBannerViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBannerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtils.dp2px(context, 8);
        mIndicatorLayout.setPadding(pad, pad, pad, pad);
        addView(mIndicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> datas) {
        this.creator = creator;
        this.datas = datas;
        mBannerViewPager.setAdapter(new BannerAdapter());
        mBannerViewPager.setCurrentItem(firstPage(), false);
        buildIndicator();
        return this;
    }

    /** position is the index in the list given to setPages. */
    public CustomBanner<T> setCurrentItem(int position) {
        mBannerViewPager.setCurrentItem(firstPage() + position, false);
        return this;
    }

    /** Advances one page every intervalMs. */
    public CustomBanner<T> startTurning(long intervalMs) {
        interval = intervalMs;
        removeCallbacks(turning);
        postDelayed(turning, interval);
        return this;
    }

    public CustomBanner<T> setOnPageClickListener(OnPageClickListener<T> listener) {
        clickListener = listener;
        return this;
    }

    public CustomBanner<T> setIndicatorStyle(IndicatorStyle style) {
        indicatorStyle = style;
        buildIndicator();
        return this;
    }

    /**
     * The gravity argument is ignored and the indicator always goes to the bottom right, unlike
     * the library, which places it according to the gravity passed in.
     */
    public CustomBanner<T> setIndicatorGravity(IndicatorGravity gravity) {
        ((LayoutParams) mIndicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mIndicatorLayout.requestLayout();
        return this;
    }

    /** Space in px between the dots. */
    public CustomBanner<T> setIndicatorInterval(int px) {
        indicatorInterval = px;
        buildIndicator();
        return this;
    }

    private int firstPage() {
        return datas.size() > 1 ? datas.size() * (ROUNDS / 2) : 0;
    }

    private int dataIndex(int page) {
        return datas.isEmpty() ? 0 : page % datas.size();
    }

    private void buildIndicator() {
        mIndicatorLayout.removeAllViews();
        if (indicatorStyle == IndicatorStyle.NUMBER) {
            TextView number = new TextView(getContext());
            number.setTextColor(Color.WHITE);
            number.setShadowLayer(2, 1, 1, Color.BLACK);
            mIndicatorLayout.addView(number);
        } else if (indicatorStyle == IndicatorStyle.ORDINARY && datas.size() > 1) {
            int size = DensityUtils.dp2px(getContext(), 6);
            for (int i = 0; i < datas.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = i == 0 ? 0 : indicatorInterval;
                mIndicatorLayout.addView(new View(getContext()), lp);
            }
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (datas.isEmpty()) {
            return;
        }
        int current = dataIndex(mBannerViewPager.getCurrentItem());
        if (indicatorStyle == IndicatorStyle.NUMBER) {
            ((TextView) mIndicatorLayout.getChildAt(0)).setText((current + 1) + "/" + datas.size());
            return;
        }
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            // Dots are fixed white ovals, while the library lets the app supply its own drawables
            // for the selected and unselected dots.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            mIndicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size() > 1 ? datas.size() * ROUNDS : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            final int position = dataIndex(page);
            final T item = datas.get(position);
            View view = creator.createView(getContext(), position);
            creator.updateUI(getContext(), view, position, item);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(position, item);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }

    /** A ViewPager whose swiping can be turned off (isCanScroll = false). */
    public static class BannerViewPager extends ViewPager {
        public boolean isCanScroll = true;

        public BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return isCanScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return isCanScroll && super.onTouchEvent(ev);
        }
    }
}
