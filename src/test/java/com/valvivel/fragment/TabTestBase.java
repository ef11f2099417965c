package com.valvivel.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.view.MainActivity;


import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its home list loaded, and the list and map gestures of the two tabs. */
abstract class TabTestBase extends AppTestBase {

    MainActivity main() {
        MainActivity main = start(MainActivity.class, null);
        assertTrue(runUntil(() -> rows(list(main, R.id.id_main_list)) == 11 && MainActivity.h5CacheModel != null));
        return main;
    }

    static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static void click(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        run(100);
    }

    /** Opens the map tab and waits for its markers. */
    static BaiduMap mapTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_menu_map)).setChecked(true);
        run(100);
        BaiduMap map = ((MapView) main.findViewById(R.id.id_baidumap_view)).getMap();
        assertTrue(runUntil(() -> map.getOverlays().size() > 0));
        return map;
    }

    /** A finger pull down at the top (refresh) or up at the bottom (load more) of the list. */
    static void pull(ListView list, boolean down) {
        list.setSelection(down ? 0 : list.getCount() - 1);
        run(100);
        float x = list.getWidth() / 2f, y = down ? 5 : list.getHeight() - 5, dy = down ? 600 : -600;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        run(500);
    }

    /** The urls of the web pages the activity started since the last call. */
    static List<String> webPages(MainActivity main) {
        List<String> urls = new ArrayList<>();
        for (Intent it; (it = shadowOf(main).getNextStartedActivity()) != null; ) {
            urls.add(it.getStringExtra("url"));
        }
        return urls;
    }
}
