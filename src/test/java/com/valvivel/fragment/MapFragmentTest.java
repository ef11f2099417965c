package com.valvivel.fragment;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.valvivel.R;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;
import com.valvivel.view.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends TabTestBase {

    private static View infoWindow(MainActivity main) {
        MapView view = main.findViewById(R.id.id_baidumap_view);
        return view.getChildCount() > 1 ? view.getChildAt(1) : null;
    }

    private static Marker marker(BaiduMap map, double lat) {
        for (Overlay o : map.getOverlays()) {
            if (Math.abs(((Marker) o).getPosition().latitude - lat) < 1e-6) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Opens the region list from the toolbar. */
    private static ListView regions(MainActivity main) {
        main.findViewById(R.id.search_region).performClick();
        return main.mapFragment.popList.popupWindow.getContentView().findViewById(R.id.dialog_list_view_bg);
    }

    /** Flips the map tab to its list (or back) and lets the card turn. */
    private static ListView flip(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        run(800);
        return list(main, R.id.id_map_list);
    }

    private static boolean listShown(MainActivity main) {
        return main.findViewById(R.id.id_main_back_view).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.id_main_front_view).getVisibility() == View.GONE;
    }

    /** The map centres on the user and marks the pools in view; a marker opens a window with the pool's name, a map tap closes it. */
    @Test
    public void mapMarksPoolsWithWindow() {
        MainActivity main = main();
        BaiduMap map = mapTab(main);
        MapStatus status = map.getMapStatus();
        assertEquals(39.915, status.target.latitude, 1e-6);
        for (Overlay o : map.getOverlays()) {
            double lat = ((Marker) o).getPosition().latitude;
            assertTrue(lat > status.bound.southwest.latitude && lat < status.bound.northeast.latitude);
        }
        map.performMarkerClick(marker(map, 39.922433));
        assertTrue(shows(infoWindow(main), "龙潭湖游泳场"));
        MapView view = main.findViewById(R.id.id_baidumap_view);
        float x = view.getWidth() - 2, y = view.getHeight() - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(infoWindow(main));
    }

    /** The locate button centres the map on the new fix and reloads the home list there. */
    @Test
    public void recentre() {
        MainActivity main = main();
        BaiduMap map = mapTab(main);
        Location there = new Location(LocationManager.NETWORK_PROVIDER);
        there.setLatitude(39.93);
        there.setLongitude(116.45);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, there);
        main.findViewById(R.id.id_map_loc_now).performClick();
        run(500);
        assertEquals(39.93, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(116.45, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(39.93, server.lastRequest("MGetHomepageEprListPub").getDoubleValue("lat"), 1e-9);
    }

    /** Zoom rule: the zoom buttons step the zoom; at zoom 8 or less the map shows no markers, above it they come back. */
    @Test
    public void noMarkersAtCityScale() {
        MainActivity main = main();
        BaiduMap map = mapTab(main);
        while (map.getMapStatus().zoom > 8) {
            main.findViewById(R.id.id_map_zoom_out).performClick();
            run(50);
        }
        assertTrue(map.getOverlays().isEmpty());
        main.findViewById(R.id.id_map_zoom_in).performClick();
        assertTrue(runUntil(() -> map.getOverlays().size() == 10));
    }

    /** A sub-district from the region list marks only its pools, and the list side then shows only them. */
    @Test
    public void regionFilter() {
        MainActivity main = main();
        BaiduMap map = mapTab(main);
        ListView regions = regions(main);
        assertTrue(main.mapFragment.popList.popupWindow.isShowing());
        assertEquals(4, regions.getCount());
        regions.performItemClick(null, 2, 2);
        run(300);
        assertFalse(main.mapFragment.popList.popupWindow.isShowing());
        assertEquals("西城区", ((TextView) main.findViewById(R.id.search_region_text)).getText().toString());
        Set<Double> lats = new HashSet<>();
        for (Overlay o : map.getOverlays()) {
            lats.add(((Marker) o).getPosition().latitude);
        }
        assertEquals(new HashSet<>(Arrays.asList(39.918588, 39.928163, 39.904707)), lats);
        ListView list = flip(main);
        assertEquals("110102", server.lastRequest("MGetEprListPubEx").getString("subdisid"));
        assertTrue(runUntil(() -> rows(list) == 3));
    }

    /** The fab turns the map into the list of pools nearest first (distance, memo, grade) and back. */
    @Test
    public void fabFlipsToList() {
        MainActivity main = main();
        mapTab(main);
        ListView list = flip(main);
        assertTrue(listShown(main));
        assertEquals(10, rows(list));
        assertTrue(shows(row(list, 0), "龙潭湖游泳场"));
        assertTrue(shows(row(list, 0), "921m | 东城区龙潭路37号"));
        assertTrue(shows(row(list, 0), "3.6分"));
        assertTrue(shows(row(list, 1), "1.55km | 东城区东单北大街88号"));
        flip(main);
        assertFalse(listShown(main));
    }

    /** A sort option re-sorts the list and is kept on refresh; a rule without options sorts at once; closing the options picks nothing. */
    @Test
    public void sortList() {
        MainActivity main = main();
        mapTab(main);
        ListView list = flip(main);
        RadioButton byGrade = main.findViewById(R.id.top_menu_2);
        byGrade.performClick();
        ListView options = main.mapFragment.popSortList.popupWindow.getContentView().findViewById(R.id.dialog_sort_list_view_bg);
        assertEquals(2, options.getCount());
        options.performItemClick(null, 1, 1);
        run(300);
        assertEquals("评分从低到高", byGrade.getText().toString());
        assertEquals(2, server.lastRequest("MGetEprListPubEx").getIntValue("orderoption"));
        assertTrue(runUntil(() -> shows(row(list, 0), "朝阳公园游泳馆")));
        pull(list, true);
        assertEquals(2, server.lastRequest("MGetEprListPubEx").getIntValue("orderflag"));
        assertEquals(2, server.lastRequest("MGetEprListPubEx").getIntValue("orderoption"));
        main.findViewById(R.id.top_menu_1).performClick();
        assertTrue(runUntil(() -> shows(row(list, 0), "龙潭湖游泳场")));
        assertFalse(server.lastRequest("MGetEprListPubEx").containsKey("orderoption"));
        RadioButton byPeople = main.findViewById(R.id.top_menu_3);
        byPeople.performClick();
        main.mapFragment.popSortList.popupWindow.getContentView().findViewById(R.id.dialog_sort_list_bg).performClick();
        run(300);
        assertFalse(byPeople.isChecked());
        assertEquals(1, server.lastRequest("MGetEprListPubEx").getIntValue("orderflag"));
    }

    /** With three sort rules: the list opens and a tap on a rule sorts by it. */
    @Test
    public void threeSortRules() {
        MainActivity main = main();
        MainActivity.h5CacheModel.getSortrules().remove(3);
        mapTab(main);
        flip(main);
        main.findViewById(R.id.top_menu_3).performClick();
        main.mapFragment.popSortList.popupWindow.getContentView().findViewById(R.id.dialog_sort_list_bg).performClick();
        main.findViewById(R.id.top_menu_1).performClick();
        run(300);
        assertEquals(1, server.lastRequest("MGetEprListPubEx").getIntValue("orderflag"));
    }

    /** A list row and a marker's window open the pool's detail. */
    @Test
    public void openPoolFromListAndWindow() {
        MainActivity main = main();
        BaiduMap map = mapTab(main);
        map.performMarkerClick(marker(map, 39.922433));
        infoWindow(main).performClick();
        Intent it = nextStarted(main);
        assertEquals(EprDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(11010103L, it.getLongExtra("eprid", 0));
        click(flip(main), 1);
        it = nextStarted(main);
        assertEquals(11010101L, it.getLongExtra("eprid", 0));
        assertEquals("东单游泳馆", it.getStringExtra("eprName"));
    }

    private EprDetailActivity detail(long eprid) {
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", eprid));
        assertTrue(runUntil(() -> ((TextView) detail.findViewById(R.id.id_detail_name)).getText().length() > 0));
        return detail;
    }

    /** 定位 on a pool's detail opens the map tab centred on that pool with its window. */
    @Test
    public void detailShowsPoolOnMap() {
        MainActivity main = main();
        EprDetailActivity detail = detail(11010501L);
        detail.findViewById(R.id.id_detail_location).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(runUntil(() -> main.findViewById(R.id.id_baidumap_view) != null && shows(infoWindow(main), "团结湖游泳场")));
        BaiduMap map = ((MapView) main.findViewById(R.id.id_baidumap_view)).getMap();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_menu_map)).isChecked());
        assertEquals(39.911632, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(16, map.getMapStatus().zoom, 1e-4);
    }

    /** Show-on-map rules: an open map list turns back to the map and region 全部; a broadcast without a pool says 定位失败. */
    @Test
    public void showOnMapFromListAndWithoutPool() {
        MainActivity main = main();
        mapTab(main);
        regions(main).performItemClick(null, 3, 3);
        flip(main);
        detail(11010101L).findViewById(R.id.id_detail_location).performClick();
        run(1500);
        assertFalse(listShown(main));
        assertEquals("全部", ((TextView) main.findViewById(R.id.search_region_text)).getText().toString());
        BaiduMap map = ((MapView) main.findViewById(R.id.id_baidumap_view)).getMap();
        assertEquals(39.928658, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(16, map.getMapStatus().zoom, 1e-4);
        ShadowToast.reset();
        app.sendBroadcast(new Intent("ACTION_EPR_LOCATION"));
        assertEquals("定位失败", toast());
    }

    /** The search box on the map tab opens the search screen. */
    @Test
    public void searchBoxOpensSearch() {
        MainActivity main = main();
        mapTab(main);
        main.findViewById(R.id.id_search_edt).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Offline, before the links arrive: the map tab opens, and the list side waits for the sort rules. */
    @Test
    public void mapWithoutLinks() {
        server.stop();
        MainActivity main = start(MainActivity.class, null);
        ((RadioButton) main.findViewById(R.id.tab_menu_map)).setChecked(true);
        run(300);
        ShadowToast.reset();
        main.findViewById(R.id.fab).performClick();
        assertEquals("正在获取配置信息 请稍后", toast());
        assertFalse(listShown(main));
    }

    /** Map list paging: an offline load-more is asked again; loading past the last page keeps the rows; a refresh reloads page 0 in place. */
    @Test
    public void listPagingEnd() {
        MainActivity main = main();
        mapTab(main);
        ListView list = flip(main);
        online(false);
        ShadowToast.reset();
        pull(list, false);
        assertEquals("网络连接失败", toast());
        online(true);
        pull(list, false);
        assertEquals(1, server.lastRequest("MGetEprListPubEx").getIntValue("page"));
        assertEquals(10, rows(list));
        pull(list, true);
        assertEquals(0, server.lastRequest("MGetEprListPubEx").getIntValue("page"));
        assertEquals(10, rows(list));
    }
}
