/*
 * Tests changing the password and the link to recovery: change fills the old, new and confirmation
 * fields and taps the confirm button, returning the toast. The results are read from the server's
 * last request, the stored user and the service's credentials.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.MD5Util;
import com.valvivel.util.UserCache;
import com.valvivel.util.IWebService.ServiceMgr;

import org.junit.Test;

import static com.valvivel.view.Mine.LoginActivityTest.tap;
import static org.junit.Assert.*;

public class ChangePwdActivityTest extends AppTestBase {

    private static String change(ChangePwdActivity a, String old, String first, String second) {
        // tap reads the arguments in id, text pairs, so their order must stay as given.
        return tap(a, R.id.id_change_right, R.id.id_change_pwd_old_edt, old, R.id.id_change_pwd_first_edt, first,
                R.id.id_change_pwd_second_edt, second);
    }

    /** The user changes the password; the forget link opens the recovery for the user's phone. */
    @Test
    public void changePassword() {
        LoginActivityTest.logIn();
        ChangePwdActivity a = start(ChangePwdActivity.class, null);
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.id_change_pwd_tel)).getText().toString());
        a.findViewById(R.id.id_change_pwd_forget).performClick();
        Intent find = nextStarted(a);
        assertEquals(FindPwdActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("13800000001", find.getStringExtra("tel"));
        assertEquals("修改成功", change(a, "123456", "654321", "654321"));
        assertTrue(a.isFinishing());
        // The new password is sent as its MD5 hash, not as the digits.
        assertEquals(MD5Util.MD5("654321"), server.lastRequest("MChangePassPub").getString("pass"));
        assertEquals(MD5Util.MD5("654321"), UserCache.getUserCache().getDesPass(app));
        // After the change the plain password is stored as empty; only the hash is kept.
        assertEquals("", UserCache.getUserCache().getPassWord(app));
        assertEquals(MD5Util.MD5("654321"), ServiceMgr.getService().getPassword());
    }

    /** Checks: no phone for the forget link, each field with its message, a wrong old password refused by the server. */
    @Test
    public void changeChecks() {
        // The screen starts before any login, so no phone is stored and the forget link only shows
        // a toast; the login that follows updates the cache while this screen stays open.
        ChangePwdActivity a = start(ChangePwdActivity.class, null);
        a.findViewById(R.id.id_change_pwd_forget).performClick();
        assertEquals("未绑定手机号", toast());
        LoginActivityTest.logIn();
        // Each call from here breaks exactly one rule, so each message is tied to a single field
        // and check.
        assertEquals("请输入旧密码", change(a, "", "654321", "654321"));
        assertEquals("密码为6位数字", change(a, "1234", "654321", "654321"));
        assertEquals("请输入新密码", change(a, "123456", "", "654321"));
        assertEquals("密码为6位数字", change(a, "123456", "65432", "654321"));
        assertEquals("请再次确认新密码", change(a, "123456", "654321", ""));
        assertEquals("密码为6位数字", change(a, "123456", "654321", "6543"));
        assertEquals("新密码两次输入不一致", change(a, "123456", "654321", "654320"));
        assertEquals("新密码与旧密码相同", change(a, "123456", "123456", "123456"));
        // The only case that reaches the server: 111111 passes every format check but is not the
        // seed password 123456.
        assertEquals("原密码错误", change(a, "111111", "654321", "654321"));
        assertFalse(a.isFinishing());
        // The stored hash is still that of 123456, so no refused attempt changed it.
        assertEquals(MD5Util.MD5("123456"), UserCache.getUserCache().getDesPass(app));
    }
}
