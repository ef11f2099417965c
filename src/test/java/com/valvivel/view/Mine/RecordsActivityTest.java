/*
 * Tests the browsing history in RecordsActivity. Each test saves ScanHisModel rows through LitePal
 * before it starts the activity, so the rows are already stored when the activity loads. The tests
 * then check the idlist sent in MGetEprListByIdList, the rows shown, taps, swipe-menu deletion,
 * paging after a deletion and the empty note. The order in which visit saves rows decides the
 * order expected in idlist, with the latest save first.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.model.ScanHisModel;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

import static org.junit.Assert.*;

public class RecordsActivityTest extends AppTestBase {

    /**
     * Saves one history row with the pool id and name. Order matters: saving 11010101 and then
     * 11010102 gives the request idlist [11010102,11010101].
     */
    private static void visit(long eprid, String name) {
        ScanHisModel m = new ScanHisModel();
        m.setEprid(eprid);
        m.setName(name);
        m.save();
    }

    /** Visited pools list newest first from the server; a tap opens the pool, a swipe item deletes the entry. */
    @Test
    public void browsingHistory() {
        visit(11010101, "东单游泳馆");
        visit(11010102, "地坛游泳馆");
        RecordsActivity a = start(RecordsActivity.class, null);
        ListView list = a.findViewById(R.id.id_records_list);
        // The two entries sit at child indexes 1 and 2, so the count of 4 includes two other views
        // around them.
        assertTrue(runUntil(() -> list.getChildCount() == 4));
        assertEquals(JSONArray.parseArray("[11010102,11010101]"), server.lastRequest("MGetEprListByIdList").getJSONArray("idlist"));
        assertTrue(shows(list.getChildAt(1), "地坛游泳馆"));
        assertTrue(shows(list.getChildAt(2), "东单游泳馆"));
        // Position 2 holds the older entry 东单游泳馆, so the detail intent must carry its id 11010101
        // as eprid.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent detail = nextStarted(a);
        assertEquals(EprDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11010101L, detail.getLongExtra("eprid", 0));
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        // The click on the first child's swipe-menu item deletes the entry shown first. The wait
        // gives that deletion time to reach both the database and the list.
        run(400);
        List<ScanHisModel> left = DataSupport.findAll(ScanHisModel.class);
        // Only 地坛游泳馆 (11010102) was removed, so one row is left and the older entry moves up to
        // child 1.
        assertEquals(1, left.size());
        assertEquals(11010101L, left.get(0).getEprid());
        assertTrue(shows(list.getChildAt(1), "东单游泳馆"));
        assertFalse(shows(list, "地坛游泳馆"));
    }

    /** After a swipe delete on the first page, the next page starts at the first entry not yet shown. */
    @Test
    public void deleteThenLoadMore() {
        // Newest first, the list reads 11010504, 11010503 ... 11010101, 12010102, 12010101. An
        // adapter count of 12 with two extra views leaves ten entries on page one. Deleting
        // 11010504 leaves two entries unshown. An offset of ten into the remaining eleven would
        // skip 12010102, and the idlist assertion rules that out.
        long[] ids = {12010101, 12010102, 11010101, 11010102, 11010103, 11010201, 11010202, 11010203, 11010501,
                11010502, 11010503, 11010504};
        for (long id : ids) {
            visit(id, "" + id);
        }
        RecordsActivity a = start(RecordsActivity.class, null);
        RefreshSwipeMenuListView list = a.findViewById(R.id.id_records_list);
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 12));
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        run(400);
        // Moving to the last position and then reporting an idle scroll triggers the load-more.
        // The 1700 ms wait lets its request reach the server before lastRequest is read.
        list.setSelection(list.getCount() - 1);
        run(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        run(1700);
        assertEquals(JSONArray.parseArray("[12010102,12010101]"), server.lastRequest("MGetEprListByIdList").getJSONArray("idlist"));
    }

    /** With no history the empty note shows instead of the list. */
    @Test
    public void emptyHistory() {
        RecordsActivity a = start(RecordsActivity.class, null);
        // With no ScanHisModel rows, the note becomes visible and the list is set to GONE rather
        // than left empty.
        assertTrue(runUntil(() -> a.findViewById(R.id.id_records_null).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.id_records_list).getVisibility());
    }
}
