/*
 * Checks how a pool's ratings are read: the short section on the detail screen, the paged list
 * screen, and the step from a rating photo into the gallery. Each test drives the real activities
 * and checks what rows show and what the seeded server last received for MGetEprRatingListPub.
 * Paging is driven by synthetic finger drags, and rows counts only data rows, so header and footer
 * views never skew the checks.
 */
package com.valvivel.view;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valvivel.AppTestBase;
import com.valvivel.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CommentListActivityTest extends AppTestBase {

    /**
     * The first pool has two seeded ratings; the second has none.
     */
    private static final long POOL = 11010101L, UNRATED_POOL = 11010102L;

    /** The detail screen shows the latest ratings, its link lists them all, and a rating photo opens the gallery. */
    @Test
    public void readRatings() {
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", POOL).putExtra("eprName", "东单游泳馆"));
        View section = detail.findViewById(R.id.id_detail_comment_view);
        assertTrue(runUntil(() -> shows(section, "李明") && shows(section, "张晓")));
        assertTrue(shows(section, "3.8分") && shows(section, "周末人比较多") && shows(section, "水质清澈,环境整洁"));
        detail.findViewById(R.id.id_detail_comment_txv).performClick();
        Intent next = nextStarted(detail);
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());

        CommentListActivity list = start(CommentListActivity.class, next);
        ViewGroup listView = list.findViewById(R.id.id_comment_list);
        assertTrue(runUntil(() -> shows(listView, "张晓")));
        assertEquals(POOL, server.lastRequest("MGetEprRatingListPub").getLongValue("eprid"));
        // The list asks for 10 ratings per page.
        assertEquals(10, server.lastRequest("MGetEprRatingListPub").getIntValue("pagesize"));
        row(listView, "张晓").findViewById(R.id.item_comment_img0).performClick();
        Intent gallery = nextStarted(list);
        assertEquals(EprBannerActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the tapped position, the pool and that rating's image ids.
        assertEquals(JSON.parseObject("{\"position\":0,\"eprid\":" + POOL + ",\"images\":[2]}"),
                JSON.parseObject(gallery.getStringExtra("data")));
    }

    /** A pool without ratings hides the detail section and shows the empty list view; load more asks the next page and keeps the rows, refresh asks page 0; a failed reply shows the network toast. */
    @Test
    public void emptyListPagingAndErrors() {
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", UNRATED_POOL).putExtra("eprName", "地坛游泳馆"));
        // Waits for the list request, then gives the reply 300 ms to be applied before checking
        // that the section is hidden.
        assertTrue(runUntil(() -> server.lastRequest("MGetEprRatingListPub") != null));
        run(300);
        assertEquals(View.GONE, detail.findViewById(R.id.id_detail_comment_view).getVisibility());
        CommentListActivity empty = start(CommentListActivity.class, new Intent().putExtra("eprid", UNRATED_POOL));
        assertTrue(runUntil(() -> empty.findViewById(R.id.id_comment_null).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.id_comment_list).getVisibility());

        CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("eprid", POOL));
        ListView listView = list.findViewById(R.id.id_comment_list);
        assertTrue(runUntil(() -> shows(listView, "张晓")));
        drag(listView, -400);
        // Dragging up asks for page 1.
        assertTrue(runUntil(() -> server.lastRequest("MGetEprRatingListPub").getIntValue("page") == 1));
        run(300);
        assertTrue(shows(listView, "张晓") && shows(listView, "李明"));
        // Both earlier rows are still shown, so a page that brings nothing leaves the list as it
        // was.
        assertEquals(2, rows(listView));
        drag(listView, 400);
        // Dragging down asks for page 0 again. The count stays 2, so a refresh replaces the rows
        // rather than appending them.
        assertTrue(runUntil(() -> server.lastRequest("MGetEprRatingListPub").getIntValue("page") == 0));
        run(300);
        assertEquals(2, rows(listView));

        // With the server stopped, the refresh fails with the network toast and the shown rows are
        // kept.
        server.stop();
        drag(listView, 400);
        assertEquals(list.getString(R.string.network_error), toast());
        assertEquals(2, rows(listView));
    }

    /** The row of a list that shows the text. */
    static View row(ViewGroup listView, String text) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (shows(listView.getChildAt(i), text)) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The number of data rows of a list. */
    public static int rows(ListView listView) {
        // getCount includes header and footer views: 2 ratings with one header and one footer give
        // 4 - 1 - 1 = 2.
        return listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** A finger drag over the middle of the view: up (negative) to load more, down to refresh. */
    public static void drag(View view, float dy) {
        // The drag starts 10 px inside the edge it moves away from, so the move stays over the
        // view. With a height of 800 and dy -400, it goes from 790 to 390.
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x, y + step[1] * dy, 0);
            // All three events share one timestamp, and each is recycled once it has been
            // dispatched.
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        run(100);
    }
}
