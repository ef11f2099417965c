/*
 * Tests renaming the logged-in user: change types a name into the field and taps commit through
 * LoginActivityTest.tap, which returns the toast that follows, and the server's last
 * MChangeNamePub request shows whether a request went out.
 */
package com.valvivel.view.Mine;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.UserCache;

import org.junit.Test;

import static com.valvivel.view.Mine.LoginActivityTest.tap;
import static org.junit.Assert.*;

public class ChangeNameActivityTest extends AppTestBase {

    private static String change(ChangeNameActivity a, String name) {
        return tap(a, R.id.id_change_name_commit, R.id.id_change_name_edt, name);
    }

    /** The user's new nickname is sent and kept. */
    @Test
    public void changeNickname() {
        LoginActivityTest.logIn();
        ChangeNameActivity a = start(ChangeNameActivity.class, null);
        assertEquals("修改成功", change(a, "泳者小王"));
        assertTrue(a.isFinishing());
        assertEquals("泳者小王", server.lastRequest("MChangeNamePub").getString("name"));
        assertEquals("泳者小王", UserCache.getUserCache().getName(app));
    }

    /** Checks: a malformed name and the current nickname are refused before any request. */
    @Test
    public void nicknameChecks() {
        LoginActivityTest.logIn();
        ChangeNameActivity a = start(ChangeNameActivity.class, null);
        assertEquals("用户名格式不正确", change(a, "王"));
        // This is the seed user's current nickname, so it is refused locally.
        assertEquals("不能使用当前用户名", change(a, "张晓"));
        assertFalse(a.isFinishing());
        // Null means neither refused name reached the server.
        assertNull(server.lastRequest("MChangeNamePub"));
    }
}
