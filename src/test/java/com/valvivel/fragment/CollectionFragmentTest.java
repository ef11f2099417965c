/*
 * Exercises the favourites tab of the main screen against the loopback server from the base class.
 * Pools are collected by opening their detail screen and tapping collect, then the tab's rows,
 * empty view, row taps and reload-on-return are checked. The list, row and click helpers come from
 * TabTestBase.
 */
package com.valvivel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valvivel.R;
import com.valvivel.model.EprModel;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionFragmentTest extends TabTestBase {

    /** Pools collected on their detail screens are listed in the favourites tab with their distance, and a row opens the detail. */
    @Test
    public void favourites() {
        MainActivity main = main();
        collect(11010101L, "东单游泳馆");
        collect(11010103L, "龙潭湖游泳场");
        ListView list = favouritesTab(main);
        // The list fills asynchronously, so the row count is polled for up to 10 s instead of
        // being read once.
        assertTrue(runUntil(() -> rows(list) == 2));
        assertTrue(shows(row(list, 0), "东单游泳馆"));
        assertTrue(shows(row(list, 0), "1.55km | 东城区东单北大街88号"));
        assertTrue(shows(row(list, 1), "龙潭湖游泳场"));
        assertTrue(shows(row(list, 1), "920m | 东城区龙潭路37号"));
        assertEquals(View.GONE, main.findViewById(R.id.id_collection_null).getVisibility());
        click(list, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EprDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11010101L, detail.getLongExtra("eprid", 0));
        assertEquals("东单游泳馆", detail.getStringExtra("eprName"));
    }

    /** The empty view without favourites; the list is read again when the tab comes back; another city's favourite is not listed. */
    @Test
    public void emptyReloadAndCity() {
        MainActivity main = main();
        ListView list = favouritesTab(main);
        // Before anything is collected, only the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_collection_null).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        collect(11010202L, "什刹海游泳场");
        // This favourite is written straight to the local store, bypassing the detail screen and
        // the server.
        EprModel elsewhere = new EprModel();
        elsewhere.setEprid(12010101L);
        elsewhere.setName("和平游泳馆");
        elsewhere.setCity("天津市");
        elsewhere.save();
        ((RadioButton) main.findViewById(R.id.tab_menu_main)).setChecked(true);
        // Going to the home tab and back is what makes the tab read the store again; the same list
        // reference from before is then checked.
        run(100);
        favouritesTab(main);
        // The list is read right away, without polling, so the reload must finish within the 100
        // ms run inside favouritesTab.
        assertEquals(1, rows(list));
        assertTrue(shows(row(list, 0), "什刹海游泳场"));
        assertEquals(View.GONE, main.findViewById(R.id.id_collection_null).getVisibility());
    }

    /** Collects the pool on its detail screen. */
    private void collect(long eprid, String name) {
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", eprid).putExtra("eprName", name));
        // Collect is tapped only after the detail background becomes visible, meaning the detail
        // has finished loading.
        assertTrue(runUntil(() -> detail.findViewById(R.id.id_detail_bg).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.id_detail_collect).performClick();
        // toast() waits up to 10 s for the confirmation.
        assertEquals("收藏成功", toast());
    }

    private static ListView favouritesTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_menu_collect)).setChecked(true);
        // Gives the tab switch 100 ms to settle before the list is looked up.
        run(100);
        return list(main, R.id.id_collection_list);
    }
}
