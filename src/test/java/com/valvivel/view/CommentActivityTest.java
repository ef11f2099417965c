/*
 * Drives the pool rating screen end to end under Robolectric against the seeded SOAP server. It
 * covers the entry from the pool detail screen, each input check and the config flags that switch
 * those checks, photo picking with its permission prompts, and the server's failure and complaint
 * paths. Each test logs in through the real login screen first, because rating needs a session.
 * The tests then act through views, dialogs and shadowed activity results, and check the toasts
 * and the last request the server recorded.
 */
package com.valvivel.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.base.WebActivity;
import com.valvivel.model.H5Model;
import com.valvivel.util.DesUtil;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.view.Mine.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import soapserver.SoapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentActivityTest extends AppTestBase {

    /**
     * eprid of a seeded pool that exists on the server; 12010101L, used later, is one the server
     * reports as missing.
     */
    private static final long POOL = 11010101L;
    /**
     * Toast expected when the text is too short: both the 3-character and the 9-character texts
     * below get it.
     */
    private static final String LENGTH = "请填写10个字以上200字以内的评语以便我们提供更好的服务";

    /** A logged-in user rates a pool from its detail screen with a tag, text, four ratings and a photo. */
    @Test
    public void ratePool() throws Exception {
        logIn();
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", POOL).putExtra("eprName", "东单游泳馆"));
        detail.findViewById(R.id.id_detail_comment).performClick();
        // The detail screen starts the rating screen only when the user is logged in, which is why
        // logIn runs first.
        Intent next = nextStarted(detail);
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        CommentActivity rate = open(next.getLongExtra("eprid", 0));
        tap(rate.findViewById(R.id.id_tags_bg), "水质清澈");
        ((EditText) rate.findViewById(R.id.id_comment_edt)).setText("水很干净，救生员也很负责。");
        rate(rate, 4, 4);
        rate.findViewById(R.id.id_add_img).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // Choosing the album option fires a GET_CONTENT request, and receiveResult below answers
        // it with a file Uri for a real PNG.
        Intent pick = shadowOf(rate).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(rate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(new File(app.getCacheDir(), "p.png"))));
        // The picture loads asynchronously, so the test waits until the counter reads one of
        // three.
        assertTrue(runUntil(() -> shows(rate.findViewById(R.id.id_comment_img_size), "1/3")));
        ShadowToast.reset();
        rate.findViewById(R.id.id_comment_commit).performClick();
        assertEquals("评价成功", toast());
        assertTrue(rate.isFinishing());
        JSONObject sent = server.lastRequest("MUserRatingPub");
        // The image list is replaced by its size, so the comparison does not depend on how the
        // photo was encoded.
        sent.put("imglist", sent.getJSONArray("imglist").size());
        // tags:[1] comes from the tapped tag and grades from rate(rate, 4, 4), which gives each of
        // the four bars four stars.
        assertEquals(JSON.parseObject("{Username:'u10001',eprid:'11010101',tags:[1],grades:[4,4,4,4],content:'水很干净，救生员也很负责。',imglist:1}"), sent);
    }

    /** Rating needs a login; with tags and text both asked, each input check stops the commit with its message. */
    @Test
    public void entryAndInputChecks() {
        EprDetailActivity detail = start(EprDetailActivity.class, new Intent().putExtra("eprid", POOL).putExtra("eprName", "东单游泳馆"));
        detail.findViewById(R.id.id_detail_comment).performClick();
        // Without a login the tap only toasts, and no activity is started.
        assertEquals("请先登录后再评价", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        logIn();
        CommentActivity rate = open(POOL);
        EditText text = rate.findViewById(R.id.id_comment_edt);
        // Neither a tag nor text is given, so the combined check fires first.
        assertCommit(rate, "请选择标签或填写评论内容");
        text.setText("太短了");
        // The counter counts characters: the 3 characters of 太短了 give 3/200.
        assertEquals("3/200", ((TextView) rate.findViewById(R.id.id_comment_num)).getText().toString());
        assertCommit(rate, LENGTH);
        // Long enough, but the € characters trip the character check.
        text.setText("水质很好环境也不错€€€");
        assertCommit(rate, "含有非法字符");
        // The text is cleared and a tag is picked, so the content checks pass and the rating check
        // is reached.
        text.setText("");
        tap(rate.findViewById(R.id.id_tags_bg), "人多拥挤");
        // Only three of the four bars are rated, which leaves the rating incomplete.
        rate(rate, 3, 3);
        assertCommit(rate, "请完成评价后再提交");
        // None of the refused commits reached the server.
        assertNull(server.lastRequest("MUserRatingPub"));
    }

    /** The config's flags choose the sections and the checks: tags only, then text only. */
    @Test
    public void configFlagsChooseChecks() throws Exception {
        logIn();
        // This is the server's live seed object, so changing it alters what the next open()
        // receives.
        JSONObject config = ratingConfig();
        config.put("inputFlag", 0);
        // The config is read when the screen opens, so a new screen is needed after each flag
        // change.
        CommentActivity tagsOnly = open(POOL);
        assertEquals(View.GONE, tagsOnly.findViewById(R.id.id_comment_edt_bg).getVisibility());
        assertCommit(tagsOnly, "请选择标签");

        config.put("inputFlag", 1);
        config.put("tagFlag", 0);
        config.put("uploadImgFlag", 0);
        CommentActivity textOnly = open(POOL);
        assertEquals(View.GONE, textOnly.findViewById(R.id.id_tags_bg).getVisibility());
        assertEquals(View.GONE, textOnly.findViewById(R.id.id_comment_add_img_bg).getVisibility());
        assertCommit(textOnly, "请填写评论内容");
        ((EditText) textOnly.findViewById(R.id.id_comment_edt)).setText("九个字的评价内容哦");
        assertCommit(textOnly, LENGTH);
        ((EditText) textOnly.findViewById(R.id.id_comment_edt)).setText("水质很好环境也不错€€€");
        assertCommit(textOnly, "含有非法字符");
    }

    /** Photos: storage and camera permissions, a camera shot, a cancelled shot, delete, and no add button at three. */
    @Test
    public void photos() throws Exception {
        logIn();
        CommentActivity rate = open(POOL);
        View add = rate.findViewById(R.id.id_add_img);
        TextView size = rate.findViewById(R.id.id_comment_img_size);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        add.performClick();
        assertEquals("请在设置中打开存储权限", toast());
        // Request code 103 is the storage prompt and 102, below, is the camera prompt.
        assertEquals(103, shadowOf(rate).getLastRequestedPermission().requestCode);
        // Calls the result callback directly, as if the user had granted storage, which lets the
        // source dialog open.
        rate.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        assertEquals(102, shadowOf(rate).getLastRequestedPermission().requestCode);
        ShadowToast.reset();
        rate.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请在设置中打开相机权限", toast());
        // Grants both permissions so the shots below go straight to the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // The camera result carries no data, so the screen must find the shot at this path; the
        // file is written beforehand.
        picture(new File(Environment.getExternalStorageDirectory(), "slxj/camera.jpeg"));
        shoot(rate, Activity.RESULT_OK);
        assertTrue(runUntil(() -> shows(size, "1/3")));
        shoot(rate, Activity.RESULT_CANCELED);
        // Leaves time for any late update, to show the cancelled shot added nothing.
        run(500);
        assertEquals("1/3", size.getText().toString());
        shoot(rate, Activity.RESULT_OK);
        shoot(rate, Activity.RESULT_OK);
        assertTrue(runUntil(() -> shows(size, "3/3")));
        // At three images the add button hides, and deleting one, below, brings it back.
        assertEquals(View.GONE, add.getVisibility());
        ViewGroup images = rate.findViewById(R.id.id_comment_imgs_bg);
        images.getChildAt(0).findViewById(R.id.id_img_del).performClick();
        assertEquals("2/3", size.getText().toString());
        assertEquals(2, images.getChildCount());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** A failed config request shows the network toast and leaves commit harmless; a refused rating reaches chargeStatus; a low first rating opens the complaint page. */
    @Test
    public void errorsAndComplaint() throws Exception {
        logIn();
        // Base URL of the test server with the service path removed, reused for the H5 links.
        String base = server.url().replace("/hbservice/hbservice.asmx", "");
        // Points the client at a path the server does not serve, so the config request fails.
        ServiceMgr.getService().setSERVICE_URL(base + "/none.asmx");
        CommentActivity offline = start(CommentActivity.class, new Intent().putExtra("eprid", POOL));
        assertEquals(offline.getString(R.string.network_error), toast());
        assertEquals(View.GONE, offline.findViewById(R.id.id_comment_bg).getVisibility());
        // The form never appeared; the click must only not throw.
        offline.findViewById(R.id.id_comment_commit).performClick();
        ServiceMgr.getService().setSERVICE_URL(server.url());

        CommentActivity otherCity = open(12010101L);
        tap(otherCity.findViewById(R.id.id_tags_bg), "水质清澈");
        rate(otherCity, 5, 4);
        // The server refuses the rating with its own message, and the screen stays open.
        assertCommit(otherCity, "场所不存在");
        assertFalse(otherCity.isFinishing());

        H5Model links = new H5Model();
        links.setJsonObj(new JSONObject().fluentPut("complainturl", base + "/h5/complaint"));
        links.save();
        CommentActivity low = open(POOL);
        tap(low.findViewById(R.id.id_tags_bg), "人多拥挤");
        // All four bars get one star.
        rate(low, 1, 4);
        assertCommit(low, "评价成功");
        Intent web = nextStarted(low);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The complaint URL gets the user id appended, encrypted with DesUtil.
        assertEquals(base + "/h5/complaint?userId=" + DesUtil.encryptUserId("u10001"), web.getStringExtra("url"));
        assertTrue(low.isFinishing());
    }

    /** Logs in as the first seed user through the login screen. */
    private void logIn() {
        // Cleared so toast() below reads the login toast and not an earlier one.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.id_login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.id_login_password)).setText("123456");
        login.findViewById(R.id.id_login_btn).performClick();
        assertEquals("登录成功", toast());
        // Cleared again so the caller's first toast check cannot see the login toast.
        ShadowToast.reset();
    }

    /** Starts the rating screen and waits for its form. */
    private CommentActivity open(long eprid) {
        CommentActivity rate = start(CommentActivity.class, new Intent().putExtra("eprid", eprid));
        // The form becomes visible only once the config reply is applied; on a failed config it
        // stays hidden.
        assertTrue(runUntil(() -> rate.findViewById(R.id.id_comment_bg).getVisibility() == View.VISIBLE));
        return rate;
    }

    /**
     * Resets toasts before the click, so the comparison sees only the toast this commit raised.
     */
    private static void assertCommit(CommentActivity rate, String message) {
        ShadowToast.reset();
        rate.findViewById(R.id.id_comment_commit).performClick();
        assertEquals(message, toast());
    }

    /** Touches the first of the four rating bars at the star. */
    private static void rate(CommentActivity rate, int stars, int bars) {
        int[] ids = {R.id.id_comment_rating_0, R.id.id_comment_rating_1, R.id.id_comment_rating_2, R.id.id_comment_rating_3};
        for (int i = 0; i < bars; i++) {
            View bar = rate.findViewById(ids[i]);
            float x = (stars - 0.5f) * bar.getWidth() / 6f * 1.25f;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        }
    }

    /** Clicks the visible text view under the view that shows the text. */
    static void tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            run(100);
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                tap(((ViewGroup) view).getChildAt(i), text);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** Takes a photo with the camera app (its file written) or cancels it. */
    private static void shoot(CommentActivity rate, int result) {
        rate.findViewById(R.id.id_add_img).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = shadowOf(rate).getNextStartedActivityForResult().intent;
        // Null result data makes the screen rely on the file already written at the camera path.
        shadowOf(rate).receiveResult(camera, result, null);
        run(100);
    }

    /** A PNG picture written to the file. */
    private Uri picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream in = SoapServer.class.getResourceAsStream("img/blue.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    /** The rating config the server replacement answers with (seed data), to change its flags. */
    private JSONObject ratingConfig() throws Exception {
        // Reads the private service field of SoapServer and its seed field by reflection; the
        // returned ratingconfig is the live object, not a copy.
        Field service = SoapServer.class.getDeclaredField("service");
        service.setAccessible(true);
        Object hb = service.get(server);
        Field seed = hb.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JSONObject) seed.get(hb)).getJSONObject("ratingconfig");
    }
}
