/*
 * Measures each visible child with its margins and places it after the previous one on the current
 * row. A new row starts when the next child would pass the content width. onMeasure and onLayout
 * run the same wrap rule, so the rows that are measured are the rows that get laid out. The
 * layout-params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvivel.util.DensityUtil;

/**
 * Lays children out left to right and wraps them to a new row when the width runs out.
 * Child margins are honoured; hSpace and vSpace are the gaps between children and rows (px).
 */
public class WarpLinearLayout extends ViewGroup {

    /**
     * Both default to 10 dp; they are protected so a subclass can replace them before measuring.
     */
    protected int hSpace, vSpace;

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hSpace = DensityUtil.dip2px(context, 10f);
        vSpace = DensityUtil.dip2px(context, 10f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit nothing ever wraps, and all children form one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test puts a child wider than the row on a row of its own instead of
            // opening an empty row first. With maxWidth 300, hSpace 10 and children 120 wide: the
            // first sits at 0, the second at 130 and ends at 250, and the third would end at 380,
            // so it wraps.
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight + vSpace;
                x = 0;
                rowHeight = 0;
            }
            // Taken before hSpace is added, so the gap after a row's last child is not counted in
            // the width.
            usedWidth = Math.max(usedWidth, x + cw);
            x += cw + hSpace;
            rowHeight = Math.max(rowHeight, ch);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int maxWidth = r - l - getPaddingRight() - left;
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight + vSpace;
                x = 0;
                rowHeight = 0;
            }
            // Margins shift the child inside its slot; the slot width cw already includes them, so
            // the next child starts after this one's right margin plus hSpace.
            int cl = left + x + lp.leftMargin, ct = y + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            x += cw + hSpace;
            rowHeight = Math.max(rowHeight, ch);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // A plain LayoutParams keeps its width and height and gets zero margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
