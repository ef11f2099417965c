package com.valvivel.view.Mine;

import android.widget.AbsListView;
import android.widget.ListView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.*;

public class MyMsgActivityTest extends AppTestBase {
    private TimeZone zone;

    @Before
    public void chinaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    /** The messages list newest first with their dates; an offline load-more is asked again; loading past the last page keeps the rows. */
    @Test
    public void listMessages() {
        MyMsgActivity a = start(MyMsgActivity.class, null);
        ListView list = a.findViewById(R.id.id_msg_list);
        assertTrue(runUntil(() -> list.getChildCount() == 5));
        assertTrue(shows(list.getChildAt(1), "2025.06.20"));
        assertTrue(shows(list.getChildAt(1), "部分场所开放时间调整，请以场所公示为准。"));
        assertTrue(shows(list.getChildAt(3), "2025.05.01"));
        // offline, the load-more ends with the toast and the same page is asked for once back online
        online(false);
        ((RefreshSwipeMenuListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("网络连接失败", toast());
        online(true);
        ((RefreshSwipeMenuListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(runUntil(() -> server.lastRequest("MGetHisMsgs").getIntValue("page") == 1));
        run(300);
        assertEquals(5, list.getChildCount());
        assertTrue(shows(list.getChildAt(1), "2025.06.20"));
    }
}
