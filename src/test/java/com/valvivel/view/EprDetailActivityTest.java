package com.valvivel.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.banner.CustomBanner;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.base.WebActivity;
import com.valvivel.model.CacheModel;
import com.valvivel.model.EprModel;
import com.valvivel.model.H5Model;
import com.valvivel.model.ScanHisModel;
import com.valvivel.util.IWebService.ServiceMgr;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.ShareParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EprDetailActivityTest extends AppTestBase {

    private static final long EPRID = 11010101L;
    private EprDetailActivity detail;

    /** Opens the pool's detail as the lists do and waits until its header is filled. */
    private void open() {
        detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", EPRID).putExtra("eprName", "东单游泳馆"));
        runUntil(() -> detail.findViewById(R.id.id_detail_bg).getVisibility() == View.VISIBLE);
    }

    /** Stores the city's links as the main screen does after MGetSysLinksPub. */
    private String storeLinks() {
        H5Model h5 = new H5Model();
        h5.setJsonObj(JSON.parseObject(ServiceMgr.getService().MGetSysLinksPub()));
        h5.save();
        return server.url().replaceFirst("(//[^/]+).*", "$1");
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private Intent started(View clickable) {
        clickable.performClick();
        return nextStarted(detail);
    }

    /** A page view of the banner (an ImageView the banner made). */
    private static View page(CustomBanner banner) {
        return banner.mBannerViewPager.getChildAt(0);
    }

    /** The detail shows the pool's name, grade, hours, address, licence line, tag and instruments, and is kept in history. */
    @Test
    public void detailShowsPool() {
        open();
        assertEquals("东单游泳馆", text(R.id.id_detail_title));
        assertEquals("东单游泳馆", text(R.id.id_detail_name));
        assertEquals("4.7分", text(R.id.id_detail_rating));
        assertEquals("06:30-21:30", text(R.id.id_detail_st_et));
        assertTrue(text(R.id.id_detail_memo).endsWith(" | 北京市东城区东单北大街187号"));
        assertEquals("卫生许可证号:东城卫公字[2021]第4718号 | 卫生信誉度等级:A", text(R.id.id_detail_code));
        assertEquals("卫生信誉A级", text(R.id.id_infos_tag));
        // the default colour of a tag without one, six digits, is opaque
        assertEquals(0xFF57CC35, detail.stringToColor("#57cc35"));
        assertTrue(runUntil(() -> ((ViewGroup) detail.findViewById(R.id.id_detail_cds_bg)).getChildCount() == 5));
        assertEquals(EPRID, server.lastRequest("MGetEprInfoPubII").getLongValue("eprid"));
        List<ScanHisModel> history = DataSupport.where("eprid = ?", "" + EPRID).find(ScanHisModel.class);
        assertEquals(1, history.size());
        assertEquals("东单游泳馆", history.get(0).getName());
    }

    /** Rules: a tag tap shows infos[2]; a second visit keeps one history row; an unknown pool reports the server's message. */
    @Test
    public void tagHistoryAndUnknownPool() {
        open();
        TextView tag = detail.findViewById(R.id.id_infos_tag);
        assertEquals(0xff2f80ed, tag.getCurrentTextColor());
        tag.performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "卫生管理规范"));
        open();
        assertEquals(1, DataSupport.where("eprid = ?", "" + EPRID).find(ScanHisModel.class).size());

        detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", 12010101L));
        assertEquals("场所不存在", toast());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.id_detail_bg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.id_detail_banner).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_more);
        assertEquals("暂无数据", toast());
    }

    /** Both 72-hour charts get their series, labelled by hour, asked for with the quality and count ids. */
    @Test
    public void chartsOfLast72Hours() {
        open();
        LineChart quality = detail.findViewById(R.id.id_detail_quality_chart);
        LineChart count = detail.findViewById(R.id.id_detail_num_chart);
        assertTrue(runUntil(() -> quality.getData() != null && count.getData() != null));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_detail_quality_bg).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_detail_num_bg).getVisibility());
        JSONObject request = server.lastRequest("MGetPtHisData");
        assertEquals(1101010101L, request.getLongValue("ptid"));
        assertEquals(259200L, request.getLongValue("et") - request.getLongValue("st"));
        assertTrue(Arrays.asList(11, 3000).contains(request.getIntValue("cdid")));
        assertTrue(quality.getXAxis().getValueFormatter().getFormattedValue(0, quality.getXAxis()).matches("\\d\\d:00"));
        IValueFormatter q = ((LineDataSet) quality.getData().getDataSetByIndex(0)).getValueFormatter();
        IValueFormatter n = ((LineDataSet) count.getData().getDataSetByIndex(0)).getValueFormatter();
        assertEquals("7.46 23.5 157 13", q.getFormattedValue(7.456f, null, 0, null) + " "
                + q.getFormattedValue(23.45f, null, 0, null) + " " + q.getFormattedValue(156.7f, null, 0, null)
                + " " + n.getFormattedValue(12.6f, null, 0, null));
    }

    /** A banner page opens the gallery with the pool's image ids. */
    @Test
    public void bannerOpensGallery() {
        open();
        CustomBanner banner = detail.findViewById(R.id.id_detail_banner);
        assertTrue(runUntil(() -> banner.getVisibility() == View.VISIBLE && page(banner) != null));
        Intent gallery = started(page(banner));
        assertEquals(EprBannerActivity.class.getName(), gallery.getComponent().getClassName());
        JSONObject data = JSON.parseObject(gallery.getStringExtra("data"));
        assertEquals(EPRID, data.getLongValue("eprid"));
        assertEquals(Arrays.asList("2", "3", "4", "5"), data.getJSONArray("images").toJavaList(String.class));
    }

    /** The collect button saves the pool with the city as a favourite, a revisit refreshes it, and a second tap removes it. */
    @Test
    public void toggleFavourite() {
        CacheModel city = new CacheModel();
        city.setCity("北京市");
        city.save();
        open();
        detail.findViewById(R.id.id_detail_collect).performClick();
        assertEquals("收藏成功", toast());
        List<EprModel> saved = DataSupport.where("eprid = ?", "" + EPRID).find(EprModel.class);
        assertEquals(1, saved.size());
        assertEquals("东单游泳馆 北京市", saved.get(0).getName() + " " + saved.get(0).getCity());
        open();
        saved = DataSupport.where("eprid = ?", "" + EPRID).find(EprModel.class);
        assertEquals(1, saved.size());
        assertEquals("东单游泳馆 北京市", saved.get(0).getName() + " " + saved.get(0).getCity());
        detail.findViewById(R.id.id_detail_collect).performClick();
        assertEquals("取消收藏", toast());
        assertEquals(0, DataSupport.where("eprid = ?", "" + EPRID).find(EprModel.class).size());
    }

    /** The phone button asks with the contact and number, and 确定 opens the dialer. */
    @Test
    public void callThePool() {
        open();
        detail.findViewById(R.id.id_detail_tel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("东单游泳馆服务台", shadowOf(dialog).getTitle().toString());
        assertEquals("010-80433273", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-80433273", dial.getDataString());
    }

    /** Navigation offers both map apps; a missing one gives its toast, an installed one is started with the pool. */
    @Test
    public void navigateWithMapApp() {
        open();
        detail.findViewById(R.id.id_detail_navigation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("未发现高德地图,无法导航,请更换导航方式", toast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        detail.findViewById(R.id.id_detail_navigation).performClick();
        assertEquals("选择导航方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String uri = nextStarted(detail).getDataString();
        assertTrue(uri, uri.startsWith("baidumap://map/direction?") && uri.contains("latlng:39.928658,116.407637"));
    }

    /** The water-quality line opens the city's water-quality page; without stored links nothing opens. */
    @Test
    public void waterQualityPage() {
        open();
        detail.findViewById(R.id.id_detail_quality).performClick();
        run(200);
        assertNull(shadowOf(detail).getNextStartedActivity());
        String base = storeLinks();
        Intent web = started(detail.findViewById(R.id.id_detail_cds_bg));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/h5/waterquality", web.getStringExtra("url"));
    }

    /** The pool's news show in their banner with titles, and a page opens its article. */
    @Test
    public void poolNews() {
        open();
        CustomBanner news = detail.findViewById(R.id.id_detail_banner_news);
        assertTrue(runUntil(() -> news.getVisibility() == View.VISIBLE && page(news) != null));
        assertTrue(shows(news, "东单游泳馆"));
        Intent web = started(page(news));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").matches(".*/h5/(poolnews|waterquality)"));
    }

    /** The toolbar's more item lists the pool's H5 pages, and an entry opens its page. */
    @Test
    public void extraH5Menu() {
        open();
        assertTrue(runUntil(() -> detail.menuView != null));
        shadowOf(detail).clickMenuItem(R.id.action_more);
        assertTrue(detail.menuView.popupWindow.isShowing());
        ListView items = detail.menuView.popupWindow.getContentView().findViewById(R.id.dialog_menu_view_bg);
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        Intent web = nextStarted(detail);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/h5/eprinfo?eprid=" + EPRID));
        assertFalse(detail.menuView.popupWindow.isShowing());
    }

    /** Sharing to WeChat sends the pool's name, text and share link, and reports success; without links it says so. */
    @Test
    public void shareToWechat() {
        open();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Dialog board = ShadowDialog.getLatestDialog();
        ((ViewGroup) board.findViewById(R.id.share_board_items)).getChildAt(0).performClick();
        assertEquals(detail.getString(R.string.no_url), toast());
        String base = storeLinks();
        // a head image with no size has no drawing cache: the logo is shared instead
        detail.findViewById(R.id.id_detail_img).layout(0, 0, 0, 0);
        shadowOf(detail).clickMenuItem(R.id.action_share);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_board_items)).getChildAt(1).performClick();
        assertTrue(runUntil(() -> "分享成功".equals(toast())));
        ShareParams params = JShareInterface.getLastShareParams();
        assertEquals("WechatMoments", JShareInterface.getLastSharePlatform());
        assertEquals("东单游泳馆", params.getTitle());
        assertEquals(base + "/h5/share?eprid=" + EPRID, params.getUrl());
        assertTrue(params.getText().startsWith("东单游泳馆设有"));
    }
}
