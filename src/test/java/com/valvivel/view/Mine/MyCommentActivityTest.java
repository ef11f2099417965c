/*
 * Tests the screen listing the logged-in user's pool ratings. logIn signs a seed user in through
 * the login screen before each screen is started; the list is then read with shows, rows and drag,
 * shared with CommentListActivityTest. Taps on a row and on a photo are checked through the
 * intents they start, and the service URL is switched to another city's path to get an empty list.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.view.EprBannerActivity;
import com.valvivel.view.EprDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.valvivel.view.CommentListActivityTest.drag;
import static com.valvivel.view.CommentListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCommentActivityTest extends AppTestBase {

    /** The user's ratings of this city's pools; a row opens the pool for result and a photo the gallery. */
    @Test
    public void myRatings() {
        // The user must be logged in before the screen starts, as the guest case below shows.
        logIn("13800000001");
        MyCommentActivity my = start(MyCommentActivity.class, null);
        ListView list = my.findViewById(R.id.id_my_comments_list);
        assertTrue(runUntil(() -> shows(list, "东单游泳馆")));
        assertTrue(shows(list, "4.5分") && shows(list, "水很清澈") && shows(list, "水质清澈,环境整洁"));
        // A pool from another city is not listed.
        assertFalse(shows(list, "天塔游泳池"));
        assertEquals(1, rows(list));
        assertEquals("u10001", server.lastRequest("MGetMyRatingListPub").getString("Username"));

        // Header views come first, so the first data row sits after them.
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.item_my_comment_img0).performClick();
        Intent gallery = nextStarted(my);
        assertEquals(EprBannerActivity.class.getName(), gallery.getComponent().getClassName());
        // Both sides are parsed as JSON so key order does not matter.
        assertEquals(JSON.parseObject("{\"position\":0,\"eprid\":11010101,\"images\":[2]}"), JSON.parseObject(gallery.getStringExtra("data")));

        // The position and id are offset by the headers as well, matching the row taken above.
        list.performItemClick(row, list.getHeaderViewsCount(), list.getAdapter().getItemId(list.getHeaderViewsCount()));
        ShadowActivity.IntentForResult detail = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(EprDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The pool is opened for result with code 103; a result of 0 leaves the list open and 104
        // finishes it.
        assertEquals(103, detail.requestCode);
        assertEquals(11010101L, detail.intent.getLongExtra("eprid", 0));
        assertEquals("东单游泳馆", detail.intent.getStringExtra("eprName"));
        shadowOf(my).receiveResult(detail.intent, 0, null);
        assertFalse(my.isFinishing());
        shadowOf(my).receiveResult(detail.intent, 104, null);
        assertTrue(my.isFinishing());
    }

    /** A guest is refused through chargeStatus; no ratings in the city shows the empty view; load more asks the next page and keeps the rows. */
    @Test
    public void guestEmptyAndPaging() {
        MyCommentActivity guest = start(MyCommentActivity.class, null);
        assertEquals("请先登录", toast());
        // Refusing a guest does not show the empty view.
        assertEquals(View.GONE, guest.findViewById(R.id.id_my_comments_null).getVisibility());

        logIn("13800000002");
        MyCommentActivity my = start(MyCommentActivity.class, null);
        ListView list = my.findViewById(R.id.id_my_comments_list);
        // The second seed user has two ratings in this city.
        assertTrue(runUntil(() -> rows(list) == 2));
        // Dragging the list up by 400 px triggers loading more.
        drag(list, -400);
        // Page 1 is the one after the first page, 0.
        assertTrue(runUntil(() -> server.lastRequest("MGetMyRatingListPub").getIntValue("page") == 1));
        run(300);
        // Still two rows: the next page added nothing and the rows already shown stay.
        assertEquals(2, rows(list));
        assertTrue(shows(list, "什刹海游泳场") && shows(list, "东单游泳馆"));

        // The Tianjin path on the same test server, where this user has no ratings.
        ServiceMgr.getService().setSERVICE_URL(server.url().replace("/hbservice/", "/tj/hbservice/"));
        MyCommentActivity tianjin = start(MyCommentActivity.class, null);
        assertTrue(runUntil(() -> tianjin.findViewById(R.id.id_my_comments_null).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, tianjin.findViewById(R.id.id_my_comments_list).getVisibility());
    }

    /** Logs in as a seed user through the login screen. */
    private void logIn(String phone) {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.id_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.id_login_password)).setText("123456");
        login.findViewById(R.id.id_login_btn).performClick();
        // The assert stops the test here if the login fails, before the screen under test starts.
        assertEquals("登录成功", toast());
    }
}
