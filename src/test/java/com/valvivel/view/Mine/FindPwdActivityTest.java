/*
 * Tests password recovery by SMS: tapWith fills the phone, code and password fields and taps
 * either the send button or the submit button, returning the toast. A successful reset must update
 * the server request, the stored user and the service's credentials alike.
 */
package com.valvivel.view.Mine;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.MD5Util;
import com.valvivel.util.UserCache;
import com.valvivel.util.IWebService.ServiceMgr;

import org.junit.Test;

import static com.valvivel.view.Mine.LoginActivityTest.tap;
import static org.junit.Assert.*;

public class FindPwdActivityTest extends AppTestBase {
    /**
     * SEND is the button that sends the code and SUBMIT the one that submits the reset.
     */
    private static final int SEND = R.id.id_findpwd_time, SUBMIT = R.id.id_findpwd_commitbtn;

    private static String tapWith(FindPwdActivity a, int button, String phone, String code, String pwd) {
        return tap(a, button, R.id.id_findpwd_phonenum, phone, R.id.id_findpwd_verifycode, code, R.id.id_findpwd_password, pwd);
    }

    /** The logged-in user resets the password by SMS; the stored and the service credentials follow. */
    @Test
    public void recoverPasswordBySms() {
        LoginActivityTest.logIn();
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.id_login_findpwd).performClick();
        // Only the link's target is checked; the recovery screen is then started fresh.
        assertEquals(FindPwdActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        FindPwdActivity a = start(FindPwdActivity.class, null);
        // Sending needs only the phone, so the other fields stay empty.
        assertEquals("发送成功", tapWith(a, SEND, "13800000001", "", ""));
        assertEquals("密码找回成功", tapWith(a, SUBMIT, "13800000001", server.smsCode("13800000001"), "654321"));
        assertTrue(a.isFinishing());
        assertEquals(MD5Util.MD5("654321"), server.lastRequest("MChangePassByVCodePub").getString("pass"));
        assertEquals(MD5Util.MD5("654321"), UserCache.getUserCache().getDesPass(app));
        assertEquals("", UserCache.getUserCache().getPassWord(app));
        assertEquals(MD5Util.MD5("654321"), ServiceMgr.getService().getPassword());
    }

    /** Checks: each field with its message, then a wrong SMS code refused with the server's message. */
    @Test
    public void recoverChecks() {
        FindPwdActivity a = start(FindPwdActivity.class, null);
        assertEquals("请输入手机号", tapWith(a, SEND, "", "", ""));
        assertEquals("手机号格式不正确", tapWith(a, SEND, "1380000000a", "", ""));
        // Submit runs the same phone checks before looking at the code.
        assertEquals("请输入手机号", tapWith(a, SUBMIT, "", "123456", "112233"));
        assertEquals("手机号格式不正确", tapWith(a, SUBMIT, "1380000000a", "123456", "112233"));
        assertEquals("请输入验证码", tapWith(a, SUBMIT, "13800000001", "", "112233"));
        assertEquals("验证码为6位数字", tapWith(a, SUBMIT, "13800000001", "12345", "112233"));
        assertEquals("请输入密码", tapWith(a, SUBMIT, "13800000001", "123456", ""));
        assertEquals("密码为6位数字", tapWith(a, SUBMIT, "13800000001", "123456", "11"));
        // No code was sent in this test, so 123456 passes the format check but the server refuses
        // it.
        assertEquals("验证码错误或已过期", tapWith(a, SUBMIT, "13800000001", "123456", "112233"));
        assertFalse(a.isFinishing());
    }
}
