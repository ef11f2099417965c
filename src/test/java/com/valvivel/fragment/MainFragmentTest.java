package com.valvivel.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.banner.CustomBanner;
import com.valvivel.R;
import com.valvivel.util.DesUtil;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.util.UserCache;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import soapserver.SoapServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainFragmentTest extends TabTestBase {

    /** The home tab shows the banner, the ad, then the city's pools nearest first. */
    @Test
    public void homeFeedShowsAdThenNearestPools() {
        MainActivity main = main();
        ListView list = list(main, R.id.id_main_list);
        assertTrue(shows(row(list, 0), "暑期游泳安全提示"));
        assertTrue(shows(row(list, 1), "龙潭湖游泳场"));
        assertTrue(shows(row(list, 10), "朝阳公园游泳馆"));
        assertEquals(View.GONE, main.findViewById(R.id.id_main_null).getVisibility());
        assertEquals(39.915, server.lastRequest("MGetHomepageEprListPub").getDoubleValue("lat"), 1e-9);
        assertEquals(3, ((CustomBanner<?>) main.findViewById(R.id.main_banner)).mIndicatorLayout.getChildCount());
    }

    /** The ad row and the banner pages with a url open that url; the page without one opens nothing. */
    @Test
    public void adRowAndBannerOpenTheirLinks() {
        MainActivity main = main();
        click(list(main, R.id.id_main_list), 0);
        assertEquals(Collections.singletonList(server.url().replace("/hbservice/hbservice.asmx", "/h5/ad1")), webPages(main));
        ViewPager pager = ((CustomBanner<?>) main.findViewById(R.id.main_banner)).mBannerViewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        List<String> pages = webPages(main);
        Collections.sort(pages);
        String base = server.url().replace("/hbservice/hbservice.asmx", "/h5/banner");
        assertEquals(Arrays.asList(base + 1, base + 2), pages);
    }

    /** A pool row opens its detail with the pool's id. */
    @Test
    public void poolRowOpensDetail() {
        MainActivity main = main();
        click(list(main, R.id.id_main_list), 2);
        Intent it = nextStarted(main);
        assertEquals(EprDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(11010101L, it.getLongExtra("eprid", 0));
        assertEquals("东单游泳馆", it.getStringExtra("eprName"));
    }

    /** 附近泳池 switches to the map tab. */
    @Test
    public void nearbyButtonOpensMapTab() {
        MainActivity main = main();
        main.findViewById(R.id.id_main_b0).performClick();
        run(300);
        assertTrue(main.mapFragment.isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_topbar).getVisibility());
    }

    /** The info buttons carry the server's labels and open policy, knowledge and news pages. */
    @Test
    public void infoButtonsOpenTheirPages() {
        MainActivity main = main();
        assertEquals("健康知识", ((TextView) main.findViewById(R.id.id_main_b2_text)).getText().toString());
        String base = server.url().replace("/hbservice/hbservice.asmx", "/h5/");
        int[] buttons = {R.id.id_main_b1, R.id.id_main_b2, R.id.id_main_b3};
        String[] pages = {"policy", "knowledge", "dynamic"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(Collections.singletonList(base + pages[i]), webPages(main));
        }
    }

    /** A guest is asked to log in before complaining; a user opens the complaint page with the coded id. */
    @Test
    public void complaintNeedsLogin() {
        MainActivity main = main();
        main.findViewById(R.id.id_main_b4).performClick();
        assertEquals("请先登录后再投诉", toast());
        assertTrue(webPages(main).isEmpty());
        UserCache.getUserCache().addShare(main, Collections.singletonMap("username", "u10001"));
        main.findViewById(R.id.id_main_b4).performClick();
        assertEquals(Collections.singletonList(server.url().replace("/hbservice/hbservice.asmx", "/h5/complaint")
                + "?userId=" + DesUtil.encryptUserId("u10001")), webPages(main));
    }

    /** Without a server the list stays empty and the link buttons say there is no link. */
    @Test
    public void offlineButtonsHaveNoLink() {
        server.stop();
        MainActivity main = start(MainActivity.class, null);
        assertEquals("网络连接失败", toast());
        ShadowToast.reset();
        for (int id : new int[]{R.id.id_main_b1, R.id.id_main_b2, R.id.id_main_b3, R.id.id_main_b4}) {
            main.findViewById(id).performClick();
            assertEquals("暂无链接", toast());
            ShadowToast.reset();
        }
        assertEquals(0, rows(list(main, R.id.id_main_list)));
        assertTrue(webPages(main).isEmpty());
    }

    /** Row rules: metres under 1 km, km with two decimals above; grade in 分; one image slot under 3 images; comment and tag lines. */
    @Test
    public void poolRowTexts() {
        ListView list = list(main(), R.id.id_main_list);
        View near = row(list, 1), far = row(list, 2);
        assertTrue(shows(near.findViewById(R.id.cell_main_t2), "921m"));
        assertTrue(shows(near, "3.6分"));
        assertEquals(View.GONE, near.findViewById(R.id.cell_main_t1).getVisibility());
        assertTrue(shows(far.findViewById(R.id.cell_main_t1), "1.55km"));
        assertTrue(shows(far, "4.7分"));
        TextView comment = far.findViewById(R.id.id_t1_comment), tag = far.findViewById(R.id.id_t1_infos_tag);
        assertEquals("“周末人比较多，建议错峰来。”", comment.getText().toString());
        assertEquals(0xffa8a4a3, comment.getCurrentTextColor());
        assertEquals("卫生信誉A级", tag.getText().toString());
        assertEquals(0xff2f80ed, tag.getCurrentTextColor());
    }

    /** Paging: a failed load-more is asked again; load-more past the last page keeps the rows; a pull to refresh reloads page 0 without doubling them. */
    @Test
    public void pagingEndAndRefresh() {
        ListView list = list(main(), R.id.id_main_list);
        server.stop();
        pull(list, false);
        assertEquals("网络连接失败", toast());
        server = SoapServer.start(0);
        ServiceMgr.getService().setSERVICE_URL(server.url());
        pull(list, false);
        assertEquals(1, server.lastRequest("MGetHomepageEprListPub").getIntValue("page"));
        assertEquals(11, rows(list));
        pull(list, true);
        assertEquals(0, server.lastRequest("MGetHomepageEprListPub").getIntValue("page"));
        assertEquals(11, rows(list));
    }
}
