// Replacement for indexablerecyclerview (not served by the registry): a RecyclerView listing the
// adapter's entities sorted and grouped by the first letter of their pinyin, header lists on top, and an
// index bar at the right that scrolls to a group.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = 0, TYPE_CONTENT = 1;
    private static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    /**
     * No sticky title is drawn above the list, unlike the library, which pins the current group's
     * title at the top while scrolling.
     */
    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private TextView overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IndexableAdapter adapter;
    private final List<SimpleHeaderAdapter> headers = new ArrayList<>();
    private List<EntityWrapper> groups = new ArrayList<>();
    private final List<EntityWrapper> rows = new ArrayList<>();
    private int sortGeneration;

    /**
     * No XML attributes are read here, while the library can style its index bar from layout
     * attributes.
     */
    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RowAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** The app only uses mode 0: sorted by the index letter, keeping the given order inside a letter. */
    public void setCompareMode(int mode) {
    }

    /** The app only uses false: the index bar lists the indexes present. */
    public void showAllLetter(boolean showAll) {
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        sortDatas(adapter);
    }

    /** A header added later is shown above those added before. */
    public <T extends IndexableEntity> void addHeaderAdapter(SimpleHeaderAdapter<T> header) {
        headers.add(0, header);
        rebuild();
    }

    /** While the index bar is touched, its letter is shown large in the middle of the layout. */
    public void setOverlayStyle_Center() {
        overlay = new TextView(getContext());
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(dp(8));
        overlay.setBackground(bg);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    @SuppressWarnings("unchecked")
    void sortDatas(final IndexableAdapter a) {
        if (a != adapter) {
            return;
        }
        final List<IndexableEntity> datas = new ArrayList<>(a.datas);
        final int generation = ++sortGeneration;
        new Thread(() -> {
            final List<EntityWrapper> sorted = group(datas);
            mainHandler.post(() -> {
                if (generation != sortGeneration) {
                    return;
                }
                groups = sorted;
                rebuild();
                if (a.callback != null) {
                    a.callback.onFinished(sorted);
                }
            });
        }).start();
    }

    /** Title and content rows of the entities, grouped under the upper-case first letter of their pinyin. */
    @SuppressWarnings("unchecked")
    private List<EntityWrapper> group(List<IndexableEntity> datas) {
        final List<EntityWrapper> entries = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            IndexableEntity entity = datas.get(i);
            String pinyin = Pinyin.toPinyin(entity.getFieldIndexBy(), "").toUpperCase();
            entity.setFieldPinyinIndexBy(pinyin);
            char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            String index = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            entries.add(new EntityWrapper(index, index, entity, i));
        }
        // A stable sort by the index letter only.
        Collections.sort(entries, new Comparator<EntityWrapper>() {
            @Override
            public int compare(EntityWrapper a, EntityWrapper b) {
                return ALL_LETTERS.indexOf(a.index) - ALL_LETTERS.indexOf(b.index);
            }
        });
        List<EntityWrapper> result = new ArrayList<>();
        for (EntityWrapper entry : entries) {
            if (result.isEmpty() || !result.get(result.size() - 1).index.equals(entry.index)) {
                result.add(new EntityWrapper(entry.index, entry.index, null, -1));
            }
            result.add(entry);
        }
        return result;
    }

    private void rebuild() {
        rows.clear();
        for (SimpleHeaderAdapter header : headers) {
            if (header.datas == null || header.datas.isEmpty()) {
                continue;
            }
            rows.add(new EntityWrapper(header.index, header.indexTitle, null, -1));
            for (Object data : header.datas) {
                rows.add(new EntityWrapper(header.index, header.indexTitle, data, -1));
            }
        }
        rows.addAll(groups);
        recyclerView.getAdapter().notifyDataSetChanged();
        indexBar.setLetters(letters());
    }

    private List<String> letters() {
        List<String> letters = new ArrayList<>();
        for (EntityWrapper row : rows) {
            if (row.isTitle()) {
                letters.add(row.index);
            }
        }
        return letters;
    }

    private void scrollToIndex(String index) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).index.equals(index)) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).isTitle() ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = adapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        EntityWrapper row = rows.get(position);
                        adapter.contentClickListener.onItemClick(v, row.originalPosition, position, row.data);
                    }
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EntityWrapper row = rows.get(position);
            if (row.isTitle()) {
                adapter.onBindTitleViewHolder(holder, row.indexTitle);
            } else {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) row.data);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /** The column of indexes; touching a letter scrolls to its group. */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float line;
        private List<String> letters = new ArrayList<>();

        IndexBar(Context context) {
            super(context);
            paint.setColor(0xFF666666);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            line = paint.getTextSize() * 1.5f;
        }

        void setLetters(List<String> letters) {
            this.letters = letters;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = Math.min((int) (line * letters.size()), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(letters.isEmpty() ? 0 : (int) (line * 1.4f), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float step = letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
            for (int i = 0; i < letters.size(); i++) {
                canvas.drawText(letters.get(i), getWidth() / 2f, step * i + (step - paint.ascent() - paint.descent()) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                overlay.setVisibility(GONE);
                return true;
            }
            int i = (int) (event.getY() * letters.size() / Math.max(getHeight(), 1));
            String letter = letters.get(Math.max(0, Math.min(letters.size() - 1, i)));
            scrollToIndex(letter);
            overlay.setText(letter);
            overlay.setVisibility(VISIBLE);
            return true;
        }
    }
}
