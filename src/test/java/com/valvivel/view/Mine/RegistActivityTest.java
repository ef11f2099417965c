/*
 * Tests SMS-code registration in RegistActivity against the test server. The shared tap helper
 * from LoginActivityTest fills the four fields, presses a button and returns the message, which
 * each test compares with the expected text. A successful register reads the sent code back with
 * server.smsCode, so it has to follow a send for the same phone number.
 */
package com.valvivel.view.Mine;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.MD5Util;

import org.junit.Test;

import static com.valvivel.view.Mine.LoginActivityTest.tap;
import static org.junit.Assert.*;

public class RegistActivityTest extends AppTestBase {
    /**
     * SEND is the send-code text view, which also shows the countdown; SUBMIT is the register
     * button.
     */
    private static final int SEND = R.id.id_regist_time, SUBMIT = R.id.id_regist_commitbtn;

    /**
     * Hands the fields to tap as id/text pairs in the order phone, code, user name and password.
     */
    private static String tapWith(RegistActivity a, int button, String phone, String code, String name, String pwd) {
        return tap(a, button, R.id.id_regist_phonenum, phone, R.id.id_regist_verifycode, code,
                R.id.id_regist_username, name, R.id.id_regist_password, pwd);
    }

    /** From the login screen, a new phone gets an SMS code and registers with it. */
    @Test
    public void registerWithSmsCode() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.id_login_register).performClick();
        assertEquals(RegistActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        RegistActivity a = start(RegistActivity.class, null);
        assertEquals("发送成功", tapWith(a, SEND, "13900000009", "", "", ""));
        TextView time = a.findViewById(SEND);
        // After a send, the text starts with 重发验证码 and the view stays disabled, so it cannot be
        // tapped again during the countdown.
        assertTrue(runUntil(() -> time.getText().toString().startsWith("重发验证码") && !time.isEnabled()));
        assertEquals("注册成功", tapWith(a, SUBMIT, "13900000009", server.smsCode("13900000009"), "小泳", "112233"));
        assertTrue(a.isFinishing());
        JSONObject req = server.lastRequest("MRegNewPubUser");
        assertEquals("小泳", req.getString("name"));
        // The password is sent as MD5Util.MD5 of the typed digits, not as the digits themselves.
        assertEquals(MD5Util.MD5("112233"), req.getString("pass"));
        assertEquals("13900000009", req.getString("mp"));
    }

    /** Checks: each field with its message, then a wrong SMS code refused with the server's message. */
    @Test
    public void registerChecks() {
        RegistActivity a = start(RegistActivity.class, null);
        // The phone is checked before the code, name and password, so each case fills every
        // earlier field validly. For example, 1390000000 has ten digits, and 12900000009 has
        // eleven digits but still fails the format check.
        assertEquals("请输入手机号", tapWith(a, SEND, "", "", "", ""));
        assertEquals("手机号格式不正确", tapWith(a, SEND, "1390000000", "", "", ""));
        assertEquals("请输入手机号", tapWith(a, SUBMIT, "", "123456", "小泳", "112233"));
        assertEquals("手机号格式不正确", tapWith(a, SUBMIT, "12900000009", "123456", "小泳", "112233"));
        assertEquals("请输入验证码", tapWith(a, SUBMIT, "13900000009", "", "小泳", "112233"));
        assertEquals("验证码为6位数字", tapWith(a, SUBMIT, "13900000009", "12345", "小泳", "112233"));
        assertEquals("请输入用户名", tapWith(a, SUBMIT, "13900000009", "123456", "", "112233"));
        assertEquals("用户名格式不正确", tapWith(a, SUBMIT, "13900000009", "123456", "小", "112233"));
        assertEquals("请输入密码", tapWith(a, SUBMIT, "13900000009", "123456", "小泳", ""));
        assertEquals("密码为6位数字", tapWith(a, SUBMIT, "13900000009", "123456", "小泳", "11223"));
        // 000000 passes every local rule and is refused only by the server, with its message. A
        // refusal leaves the activity open.
        assertEquals("验证码错误或已过期", tapWith(a, SUBMIT, "13900000009", "000000", "小泳", "112233"));
        assertFalse(a.isFinishing());
    }
}
