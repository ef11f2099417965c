package com.valvivel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.valvivel.R;
import com.valvivel.model.GlobalNew;
import com.valvivel.util.DesUtil;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.view.MainActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackFragmentTest extends TabTestBase {

    private static final String LATEST = "夏季游泳场所水质监督抽检结果公布";

    /** The hotline tab shows the latest type-3 news as a card, keeps it as the stored row, and opens it and the news list. */
    @Test
    public void latestNewsCard() {
        MainActivity main = hotlineTab(main());
        assertTrue(shows(main.findViewById(R.id.id_card), "2025-06-18"));
        assertEquals(3, server.lastRequest("MGetGlobalNewsPub").getIntValue("type"));
        List<GlobalNew> stored = DataSupport.findAll(GlobalNew.class);
        assertEquals(1, stored.size());
        assertEquals(LATEST, stored.get(0).getTitle());
        main.findViewById(R.id.id_card_show_bg).performClick();
        assertEquals(Collections.singletonList(page("news2")), webPages(main));
        main.findViewById(R.id.id_card_more).performClick();
        assertEquals(Collections.singletonList(page("news?Type=3")), webPages(main));
    }

    /** The suggestion page opens for the current (guest) user, with the user id encrypted. */
    @Test
    public void suggestion() {
        MainActivity main = hotlineTab(main());
        main.findViewById(R.id.id_fb_advise).performClick();
        assertEquals(Collections.singletonList(page("suggestion?userId=" + DesUtil.encryptUserId("guest"))), webPages(main));
    }

    /** The hotline button shows its label and opens the dialer with the number. */
    @Test
    public void dialHotline() {
        MainActivity main = hotlineTab(main());
        View report = main.findViewById(R.id.id_fb_report);
        assertTrue(shows(report, "卫生热线：12320"));
        report.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12320", dial.getDataString());
    }

    /** Offline, a new start shows the stored card with the network toast; after a city switch the hotline button that is still shown does nothing until the links are back. */
    @Test
    public void offlineAndCitySwitch() {
        MainActivity main = hotlineTab(main());
        main.handleCity(0);
        main.findViewById(R.id.id_fb_report).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        server.stop();
        ShadowToast.reset();
        MainActivity offline = start(MainActivity.class, null);
        ((RadioButton) offline.findViewById(R.id.tab_menu_feedback)).setChecked(true);
        run(100);
        assertTrue(runUntil(() -> shows(offline.findViewById(R.id.id_card), LATEST)));
        assertTrue(ShadowToast.showedToast(offline.getString(R.string.network_error)));
    }

    /** Without the links, the news list and suggestion buttons toast no_url and the hotline button is hidden. */
    @Test
    public void withoutLinks() {
        ServiceMgr.getService().setSERVICE_URL(server.url().replace("hbservice.asmx", "none.asmx"));
        MainActivity main = start(MainActivity.class, null);
        ((RadioButton) main.findViewById(R.id.tab_menu_feedback)).setChecked(true);
        run(500);
        assertEquals(View.GONE, main.findViewById(R.id.id_fb_report).getVisibility());
        ShadowToast.reset();
        main.findViewById(R.id.id_card_more).performClick();
        assertEquals(main.getString(R.string.no_url), toast());
        ShadowToast.reset();
        main.findViewById(R.id.id_fb_advise).performClick();
        assertEquals(main.getString(R.string.no_url), toast());
        assertEquals(Collections.emptyList(), webPages(main));
    }

    private static MainActivity hotlineTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_menu_feedback)).setChecked(true);
        run(100);
        assertTrue(runUntil(() -> shows(main.findViewById(R.id.id_card), LATEST)));
        return main;
    }

    private String page(String path) {
        return server.url().replace("hbservice/hbservice.asmx", "h5/" + path);
    }
}
