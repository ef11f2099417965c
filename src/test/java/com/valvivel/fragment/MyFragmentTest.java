/*
 * Exercises the mine tab of the main screen, first as a guest and then as a logged-in user,
 * checking the head text, the unread count and which activity each entry starts. The activity
 * controller is kept so the same activity can be paused and resumed after login, which is when the
 * tab is expected to show the new user.
 */
package com.valvivel.fragment;

import android.content.Intent;
import android.view.View;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.view.MainActivity;
import com.valvivel.view.Mine.ChangeNameActivity;
import com.valvivel.view.Mine.LoginActivity;
import com.valvivel.view.Mine.LoginActivityTest;
import com.valvivel.view.Mine.RecordsActivity;
import com.valvivel.view.Mine.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class MyFragmentTest extends AppTestBase {

    /**
     * Clicks the view with the given id and returns the class name of the next started activity,
     * so each check reads the intent from its own click.
     */
    private static String click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return nextStarted(main).getComponent().getClassName();
    }

    /** The mine tab sends a guest to log in, then shows the user, the unread count and the account screens. */
    @Test
    public void mineHub() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        run(300);
        main.findViewById(R.id.tab_menu_mine).performClick();
        run(300);
        View head = main.findViewById(R.id.id_my_head);
        assertTrue(shows(head, "登录/注册"));
        // As a guest the name entry leads to LoginActivity; after login the same view must lead to
        // ChangeNameActivity instead.
        assertEquals(LoginActivity.class.getName(), click(main, R.id.id_my_change_name));
        assertEquals(RecordsActivity.class.getName(), click(main, R.id.id_my_records));
        LoginActivityTest.logIn();
        // The pause and resume after logIn is what the later waits rely on; the head and the
        // unread count of 3 are polled with runUntil rather than asserted at once.
        controller.pause().resume();
        assertTrue(runUntil(() -> shows(head, "张晓") && main.unReadNum == 3));
        assertTrue(shows(main.findViewById(R.id.id_my_msg), "3"));
        assertEquals(ChangeNameActivity.class.getName(), click(main, R.id.id_my_change_name));
        main.findViewById(R.id.id_my_setting).performClick();
        Intent setting = nextStarted(main);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // The default given to getBooleanExtra is the opposite of the expected value, so a missing
        // extra fails the check instead of passing on the default.
        assertEquals(main.hasNewVerison, setting.getBooleanExtra("hasNewVerison", !main.hasNewVerison));
        assertEquals(main.apkUrl, setting.getStringExtra("apkUrl"));
    }
}
