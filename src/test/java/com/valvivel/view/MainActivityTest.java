package com.valvivel.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.model.CacheModel;
import com.valvivel.model.H5Model;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.util.UserCache;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** Starts MainActivity with the device's reverse geocoder naming the city (null: none), and lets it load. */
    private MainActivity launch(String city) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        if (city != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            shadowOf(controller.get().mSearch.getGeocoder()).setFromLocation(Collections.singletonList(address));
        }
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        runUntil(() -> main.configJson != null && MainActivity.h5CacheModel != null);
        return main;
    }

    /** Whether the config and links of the Tianjin service have been loaded. */
    private static boolean tianjinLoaded(MainActivity main) {
        return main.configJson != null && main.configJson.getDoubleValue("clat") == 39.134
                && MainActivity.h5CacheModel != null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String tjUrl() {
        return server.url().replace("/hbservice/", "/tj/hbservice/");
    }

    /** A new install runs as guest; a stored user is put back into the requests after a restart. */
    @Test
    public void guestSessionAndStoredUser() {
        launch(null);
        assertEquals(1, UserCache.getUserCache().getLoginStatus(app));
        assertEquals("guest", server.lastRequest("MGetCities").getString("Username"));

        ServiceMgr.getService().setUsername("");
        Map<String, String> user = new HashMap<>();
        user.put("username", "u10001");
        user.put("des_password", "e10adc3949ba59abbe56e057f20f883e");
        UserCache.getUserCache().addShare(app, user);
        launch(null);
        assertTrue(runUntil(() -> "u10001".equals(server.lastRequest("MGetCities").getString("Username"))));
        assertEquals(0, UserCache.getUserCache().getLoginStatus(app));
    }

    /** The server's links and config are loaded: home buttons named by the server, marker image cached. */
    @Test
    public void loadsLinksAndConfig() {
        MainActivity main = launch(null);
        assertEquals(1, DataSupport.findAll(H5Model.class).size());
        assertEquals("健康知识", text(main, R.id.id_main_b2_text));
        assertEquals("0", server.lastRequest("MGetSysConfigPubII").getString("gistype"));
        assertTrue(runUntil(() -> new File(main.getExternalCacheDir(), "slxj/imgs/9.png").isFile()));
    }

    /** Located in another city on a later launch, the user is asked, and 确定 switches the service. */
    @Test
    public void locatedCityIsOfferedAndSwitched() {
        launch("北京市").finish();
        MainActivity main = launch("天津市");
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位您在天津市,是否切换？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> tianjinLoaded(main)));
        assertEquals("天津市", text(main, R.id.left_topbar));
        assertEquals(tjUrl(), ServiceMgr.getService().getSERVICE_URL());
        assertEquals("天津市", DataSupport.findAll(CacheModel.class).get(0).getCity());
    }

    /** On the first launch the located city is taken without asking; the city already selected asks nothing. */
    @Test
    public void firstLaunchTakesLocatedCitySilently() {
        MainActivity main = launch("天津市");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("天津市", text(main, R.id.left_topbar));
        assertEquals(tjUrl(), ServiceMgr.getService().getSERVICE_URL());
        main.finish();
        launch("天津市");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Unread messages put a dot on the 我的 tab and their count on its page. */
    @Test
    public void unreadMarksMine() {
        MainActivity main = launch(null);
        assertTrue(runUntil(() -> main.checkNum && main.checkVersion));
        View mine = main.findViewById(R.id.tab_menu_mine);
        assertTrue(ReflectionHelpers.<Boolean>getField(mine, "showSmallDot"));
        mine.performClick();
        assertTrue(runUntil(() -> shows(main.findViewById(R.id.main_content), "3")));
    }

    /** Tabs swap the toolbar: city on 首页, search bar on 地图, title elsewhere. */
    @Test
    public void tabsSwitchToolbar() {
        MainActivity main = launch(null);
        assertEquals("北京市", text(main, R.id.left_topbar));
        main.findViewById(R.id.tab_menu_map).performClick();
        run(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_topbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_topbar).getVisibility());
        main.findViewById(R.id.tab_menu_collect).performClick();
        run(300);
        assertEquals("收藏", text(main, R.id.txt_topbar));
        assertEquals(View.GONE, main.findViewById(R.id.left_topbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_topbar).getVisibility());
    }

    /** The first back press only asks to press again. */
    @Test
    public void firstBackAsksAgain() {
        MainActivity main = launch(null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出泳池", toast());
        assertFalse(main.isFinishing());
    }

    /** The city label opens the picker; a picked city replaces the service, also after the map was opened. */
    @Test
    public void pickedCitySwitchesAfterMapWasOpened() {
        MainActivity main = launch(null);
        main.findViewById(R.id.tab_menu_map).performClick();
        run(500);
        main.findViewById(R.id.tab_menu_main).performClick();
        main.findViewById(R.id.left_topbar).performClick();
        Intent pick = nextStarted(main);
        assertEquals(PickCityActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, 1000,
                new Intent().putExtra("current_city", "天津市").putExtra("current_url", tjUrl()));
        assertTrue(runUntil(() -> tianjinLoaded(main)));
        assertEquals("天津市", text(main, R.id.left_topbar));
        assertEquals(tjUrl(), ServiceMgr.getService().getSERVICE_URL());
        assertEquals("天津市", DataSupport.findAll(CacheModel.class).get(0).getCity());
    }
}
