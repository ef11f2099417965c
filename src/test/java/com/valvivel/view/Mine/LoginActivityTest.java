package com.valvivel.view.Mine;

import android.app.Activity;
import android.widget.EditText;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.MD5Util;
import com.valvivel.util.UserCache;
import com.valvivel.util.IWebService.ServiceMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class LoginActivityTest extends AppTestBase {

    /** Logs the seed user 13800000001 in through the login screen, as the user does. */
    public static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, "13800000001", "123456");
        runUntil(login::isFinishing);
        ShadowToast.reset();
    }

    /** Types the texts into the fields (id, text, ...), taps the button and gives the toast that follows. */
    static String tap(Activity a, int button, Object... fields) {
        ShadowToast.reset();
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        a.findViewById(button).performClick();
        return toast();
    }

    private static String login(LoginActivity a, String phone, String pwd) {
        return tap(a, R.id.id_login_btn, R.id.id_login_username, phone, R.id.id_login_password, pwd);
    }

    /** The seed user logs in; the user and the credentials are kept and the screen closes. */
    @Test
    public void logInStoresUser() {
        LoginActivity a = start(LoginActivity.class, null);
        assertEquals("登录成功", login(a, "13800000001", "123456"));
        assertTrue(a.isFinishing());
        assertEquals(MD5Util.MD5("123456"), server.lastRequest("MLoginPub").getString("pass"));
        assertEquals(0, UserCache.getUserCache().getLoginStatus(app));
        assertEquals("张晓", UserCache.getUserCache().getName(app));
        assertEquals("u10001", ServiceMgr.getService().getUsername());
        assertEquals(MD5Util.MD5("123456"), ServiceMgr.getService().getPassword());
        assertEquals(MD5Util.MD5("123456"), UserCache.getUserCache().getDesPass(app));
        assertEquals("", UserCache.getUserCache().getPassWord(app));
    }

    /** Checks: each field with its message, a wrong password refused with the server's message, and offline. */
    @Test
    public void logInChecks() {
        LoginActivity a = start(LoginActivity.class, null);
        assertEquals("请输入手机号", login(a, "", "123456"));
        assertEquals("请输入密码", login(a, "13800000001", ""));
        assertEquals("密码为6位数字", login(a, "13800000001", "12345"));
        assertEquals("手机号或密码错误", login(a, "13800000001", "654321"));
        assertEquals(-1, UserCache.getUserCache().getLoginStatus(app));
        online(false);
        assertEquals("网络连接失败", login(a, "13800000001", "123456"));
        assertFalse(a.isFinishing());
    }
}
