/*
 * Adds three gestures to a ListView, sorted in dispatchTouchEvent: swiping a SwipeRow to reveal
 * its menu, pulling the built-in header down to refresh, and pushing up at the footer to load
 * more. State leaves idle only through startRefresh or startLoadMore, and returns to idle only
 * through complete(), which the caller must call when its work ends. When a menu creator is set,
 * setAdapter wraps the caller's adapter so each row becomes a SwipeRow, and openRow tracks the
 * single row whose menu is open.
 */
package com.valvivel.view.ext.refreshlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.util.DensityUtil;

/**
 * ListView with pull-down refresh (its own header, added before any other header), load-more
 * (its own footer; on reaching the bottom or pulling up there) and, once a SwipeMenuCreator is
 * set, rows that swipe left to reveal a menu. A refresh or load-more fires once and then waits
 * for complete(). Row ids are the caller adapter's; the header and footer are not selectable.
 */
public class RefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    static final int STATE_IDLE = 0, STATE_REFRESHING = 1, STATE_LOADING = 2;
    /**
     * touchMode is fixed once per gesture: NONE until the finger passes the slop, then kept until
     * the gesture ends; BLOCKED swallows the rest of a gesture whose down only closed an open
     * menu.
     */
    static final int TOUCH_NONE = 0, TOUCH_SCROLL = 1, TOUCH_SWIPE = 2, TOUCH_PULL = 3, TOUCH_PUSH = 4,
            TOUCH_BLOCKED = 5;
    // Finger distance per pixel of header shown.
    static final float PULL_RATIO = 2f;

    int state = STATE_IDLE;
    OnRefreshListener refreshListener;
    OnMenuItemClickListener menuItemClickListener;
    SwipeMenuCreator menuCreator;

    View headerView, headerBox, footerView;
    TextView headerText, footerText;
    ProgressBar headerProgress, footerProgress;
    /**
     * The height the header is held at while refreshing, and the pull needed to trigger a refresh;
     * half of it is the push needed to load more.
     */
    int headerContentHeight;

    int touchSlop, touchMode = TOUCH_NONE, startOffset;
    float downX, downY;
    /**
     * touchRow is the swipeable row under the current down event; openRow is the one row left
     * open, or null.
     */
    SwipeRow touchRow, openRow;

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContentHeight = DensityUtil.dip2px(context, 60f);
        // Inflated with this list as parent only to get layout params, not attached; addHeaderView
        // and addFooterView attach the views below.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
        headerBox = headerView.findViewById(R.id.refresh_header_box);
        headerText = (TextView) headerView.findViewById(R.id.refresh_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_header_progress);
        footerView = LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, this, false);
        footerText = (TextView) footerView.findViewById(R.id.refresh_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_footer_progress);
        // The header starts collapsed, so it takes no space until a pull.
        setHeaderHeight(0);
        // Added in the constructor, so it comes before any header the caller adds and is always
        // position 0; false keeps it unselectable.
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        menuItemClickListener = l;
    }

    /** Set before setAdapter: the adapter is wrapped so that each row carries a menu. */
    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    /** The callers only use mode 0: refresh and load-more. */
    public void setListViewMode(int mode) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // If no creator is set by this time, the rows stay plain views and never swipe.
        super.setAdapter(menuCreator != null ? new SwipeMenuAdapter(adapter) : adapter);
    }

    /**
     * Ends a refresh or load-more and resets header and footer; harmless when idle.
     */
    public void complete() {
        state = STATE_IDLE;
        setHeaderHeight(0);
        headerText.setText("下拉刷新");
        headerProgress.setVisibility(GONE);
        footerText.setText("上拉加载更多");
        footerProgress.setVisibility(GONE);
    }

    void startRefresh() {
        state = STATE_REFRESHING;
        setHeaderHeight(headerContentHeight);
        headerText.setText("正在刷新...");
        headerProgress.setVisibility(VISIBLE);
        // refreshListener is called without a null check, so it must be set before a pull can
        // finish.
        refreshListener.onRefresh();
    }

    void startLoadMore() {
        state = STATE_LOADING;
        footerText.setText("正在加载...");
        footerProgress.setVisibility(VISIBLE);
        refreshListener.onLoadMore();
    }

    /** ListView would read a header height of 0 as "wrap", so the box inside the header is sized. */
    void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        // Negative heights from a short pull become 0, and the params are reassigned only when the
        // height changes, so repeated move events with the same height request no new layout.
        height = Math.max(0, height);
        if (lp.height != height) {
            lp.height = height;
            headerBox.setLayoutParams(lp);
        }
        headerBox.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    boolean canRefresh() {
        return state == STATE_IDLE;
    }

    boolean canLoadMore() {
        // getCount includes the header and footer, so this is the number of data rows; an empty
        // list never loads more.
        return state == STATE_IDLE && getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0;
    }

    boolean atTop() {
        // Position 0 is the refresh header, so the list is at the top when that header is first
        // and not scrolled above the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    boolean atBottom() {
        // The last position is the footer, so this holds only when the footer is fully in view.
        return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    void closeMenu() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    void cancelSuper(MotionEvent ev) {
        // Once this class takes a gesture, ListView gets a cancel built from a copy of the event,
        // so it drops its press and scroll tracking while the original event stays unchanged.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Gestures are sorted once the finger passes the touch slop: a horizontal move on a row with a
     * menu swipes it, a pull down at the top drags the header, a pull up at the bottom drags the
     * footer, anything else is ordinary list scrolling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                touchMode = TOUCH_NONE;
                touchRow = null;
                int position = pointToPosition((int) x, (int) y);
                // Converts the adapter position to a child index; the header or footer gives a
                // view that is not a SwipeRow, and empty space gives null.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (openRow != null && child != openRow) {
                    // A touch outside the open row only closes its menu.
                    closeMenu();
                    // BLOCKED makes the moves and the up of this gesture return true as well, so
                    // none of them reach ListView.
                    touchMode = TOUCH_BLOCKED;
                    return true;
                }
                // A row whose menu has no items has width 0 and is never swiped.
                if (child instanceof SwipeRow && ((SwipeRow) child).menuWidth() > 0) {
                    touchRow = (SwipeRow) child;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - downX, dy = y - downY;
                if (touchMode == TOUCH_NONE) {
                    // A swipe needs a horizontal move past the slop that is larger than the
                    // vertical one; dx = -30 and dy = 5 with a slop of 8 start a swipe.
                    if (touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchMode = TOUCH_SWIPE;
                        // Starting from the row's current offset lets a drag on an open row slide
                        // it closed.
                        startOffset = touchRow.offset;
                        cancelSuper(ev);
                    } else if (Math.abs(dy) > touchSlop) {
                        if (dy > 0 && canRefresh() && atTop()) {
                            touchMode = TOUCH_PULL;
                            cancelSuper(ev);
                        } else if (dy < 0 && canLoadMore() && atBottom()) {
                            touchMode = TOUCH_PUSH;
                            cancelSuper(ev);
                        } else {
                            // A scroll that began on the open row closes its menu.
                            touchMode = TOUCH_SCROLL;
                            closeMenu();
                        }
                    }
                }
                if (touchMode == TOUCH_SWIPE) {
                    // Moving left makes dx negative and the offset grow: from 0, dx = -50 gives
                    // 50, then setOffset clamps it to the menu width.
                    touchRow.setOffset(startOffset - (int) dx);
                    return true;
                } else if (touchMode == TOUCH_PULL) {
                    // The first slop of movement is dropped and the rest halved: with a slop of 8
                    // and a 120 px content height, the header reaches full size at dy = 248.
                    setHeaderHeight((int) ((dy - touchSlop) / PULL_RATIO));
                    headerText.setText(headerBox.getLayoutParams().height >= headerContentHeight ? "松开刷新" : "下拉刷新");
                    return true;
                } else if (touchMode == TOUCH_PUSH) {
                    // Only the footer text changes; the footer itself does not move.
                    // headerContentHeight / 2 is integer division, so with 120 px the finger must
                    // rise 120 px.
                    footerText.setText(-dy / PULL_RATIO >= headerContentHeight / 2 ? "松开加载更多" : "上拉加载更多");
                    return true;
                } else if (touchMode == TOUCH_BLOCKED) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int mode = touchMode;
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Reset before the branches so the next gesture starts fresh, whichever branch
                // returns.
                touchMode = TOUCH_NONE;
                if (mode == TOUCH_SWIPE) {
                    // Snaps at half the menu width: with a 200 px menu an offset of 120 opens
                    // fully and 90 closes; a cancel always closes.
                    if (up && touchRow.offset > touchRow.menuWidth() / 2) {
                        touchRow.setOffset(touchRow.menuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.setOffset(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    return true;
                } else if (mode == TOUCH_PULL) {
                    // Below full height, or on a cancel, complete() collapses the header; state is
                    // still idle here because canRefresh held when the pull began.
                    if (up && headerBox.getLayoutParams().height >= headerContentHeight) {
                        startRefresh();
                    } else {
                        complete();
                    }
                    return true;
                } else if (mode == TOUCH_PUSH) {
                    footerText.setText("上拉加载更多");
                    // Uses the same threshold as the footer text during the move; a cancel never
                    // loads.
                    if (up && (downY - y) / PULL_RATIO >= headerContentHeight / 2) {
                        startLoadMore();
                    }
                    return true;
                } else if (mode == TOUCH_BLOCKED) {
                    return true;
                }
                break;
            }
        }
        // Taps and ordinary scrolls reach ListView unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll or fling that comes to rest with the footer in view loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && canLoadMore()) {
            // Reached only when idle and with data rows, so a load that is already running is not
            // started again.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    void onMenuClick(SwipeRow row, int index) {
        // row.position is the position SwipeMenuAdapter.getView last bound the row to;
        // menuItemClickListener must be set whenever rows have menus, since it is called without a
        // check.
        menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        /** position is the data index (headers excluded), index the menu item's index. */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the caller's view at full width with the menu laid out just past its right edge;
     * offset slides both left to reveal the menu.
     */
    class SwipeRow extends ViewGroup {

        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position, offset;

        /**
         * Builds one button per menu item, each item.width px wide and filled to the row height,
         * whose click reports that item's index to onMenuClick.
         */
        SwipeRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(SwipeRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
            // Gives the row the AbsListView.LayoutParams type that ListView uses for its children.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void setContent(View view) {
            // A caller adapter that hands back the recycled view as-is needs no re-add; a new view
            // goes in at index 0, under the menu.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.width;
            }
            return width;
        }

        void setOffset(int value) {
            // Clamped to 0..menuWidth: with a 200 px menu, -20 gives 0 and 250 gives 200. Content
            // and menu move together, so the menu stays flush with the content's right edge.
            offset = Math.max(0, Math.min(menuWidth(), value));
            content.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A positive fixed height on the caller's view is kept exactly; anything else lets the
            // content take its natural height.
            int contentHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu takes its items' total width at the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            content.layout(0, 0, width, height);
            // Placed just past the right edge, outside the row's bounds, so it shows only when the
            // offset slides it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Wraps the caller's adapter so that each row is a SwipeRow; everything else, ids included,
     * is the caller's.
     */
    class SwipeMenuAdapter extends BaseAdapter {

        ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the caller's adapter, so its notifyDataSetChanged reaches the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                // The caller recycles its own view through row.content while the row keeps its
                // menu; menuCreator runs only when a new row is made.
                row.setContent(adapter.getView(position, row.content, parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row = new SwipeRow(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            }
            // A row rebound to a position starts closed.
            if (openRow == row) {
                openRow = null;
            }
            // Offset 0 shows the row closed; position is read later by onMenuClick.
            row.setOffset(0);
            row.position = position;
            return row;
        }
    }
}
