/*
 * Tests moving the logged-in user to a new phone number in three steps, each shown as its own
 * panel: the current number, the new number with a code sent, then the SMS code. tel and code type
 * into the step's field and tap its button, returning the toast.
 */
package com.valvivel.view.Mine;

import android.view.View;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.UserCache;

import org.junit.Test;

import static com.valvivel.view.Mine.LoginActivityTest.tap;
import static org.junit.Assert.*;

public class ChangeTelActivityTest extends AppTestBase {

    private static String tel(ChangeTelActivity a, String tel) {
        return tap(a, R.id.id_change_tel_s2_next, R.id.id_change_tel_s2_edt, tel);
    }

    private static String code(ChangeTelActivity a, String code) {
        return tap(a, R.id.id_change_tel_s3_next, R.id.id_change_tel_s3_edt, code);
    }

    /** The user moves to a new phone number confirmed by an SMS code. */
    @Test
    public void changePhone() {
        LoginActivityTest.logIn();
        ChangeTelActivity a = start(ChangeTelActivity.class, null);
        // The stored number is shown masked, with its middle four digits hidden.
        assertEquals("138****0001", ((TextView) a.findViewById(R.id.id_change_tel_s1_tel)).getText().toString());
        a.findViewById(R.id.id_change_tel_s1_change).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_change_tel_s2_bg).getVisibility());
        assertEquals("发送成功", tel(a, "13900000005"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_change_tel_s3_bg).getVisibility());
        // server.smsCode gives the code the test server issued for that number.
        assertEquals("修改成功", code(a, server.smsCode("13900000005")));
        assertTrue(a.isFinishing());
        assertEquals("13900000005", server.lastRequest("MChangeMPPub").getString("mp"));
        assertEquals("13900000005", UserCache.getUserCache().getTel(app));
    }

    /** Checks: the new number and the code with their messages, and a wrong code refused by the server. */
    @Test
    public void changeChecks() {
        LoginActivityTest.logIn();
        ChangeTelActivity a = start(ChangeTelActivity.class, null);
        a.findViewById(R.id.id_change_tel_s1_change).performClick();
        assertEquals("请输入手机号", tel(a, ""));
        assertEquals("手机号格式不正确", tel(a, "23900000005"));
        // The number equals the current one, so it is refused before any code is sent.
        assertEquals("新手机号与旧手机号相同", tel(a, "13800000001"));
        assertEquals("发送成功", tel(a, "13900000005"));
        assertEquals("请输入验证码", code(a, ""));
        assertEquals("验证码为6位数字", code(a, "12345"));
        // A six-digit code different from the issued one is chosen, so it passes the format check
        // and the server refuses it: if the issued code is 000000, 111111 is sent.
        assertEquals("验证码错误或已过期", code(a, server.smsCode("13900000005").equals("000000") ? "111111" : "000000"));
        assertFalse(a.isFinishing());
        // The stored number is unchanged after the refusal.
        assertEquals("13800000001", UserCache.getUserCache().getTel(app));
    }
}
