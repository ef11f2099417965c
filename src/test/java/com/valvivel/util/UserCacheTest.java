/*
 * Checks that UserCache derives the login status from the stored "username" value: -1 with none, 1
 * for "guest", 0 for any other name. A later addShare replaces the earlier name, and removing the
 * key brings the status back to -1 and the name to an empty string.
 */
package com.valvivel.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserCacheTest {

    /** The login status follows the stored user name: none -1, guest 1, any other user 0; a new value replaces the old. */
    @Test
    public void loginStatusRules() {
        Application app = RuntimeEnvironment.getApplication();
        UserCache cache = UserCache.getUserCache();
        // Relies on a fresh application with no stored name, so the first status is -1.
        assertEquals(-1, cache.getLoginStatus(app));
        cache.addShare(app, Collections.singletonMap("username", "guest"));
        assertEquals(1, cache.getLoginStatus(app));
        cache.addShare(app, Collections.singletonMap("username", "u10001"));
        assertEquals(0, cache.getLoginStatus(app));
        assertEquals("u10001", cache.getUserName(app));
        cache.removeShare(app, Collections.singleton("username"));
        assertEquals(-1, cache.getLoginStatus(app));
        assertEquals("", cache.getUserName(app));
    }
}
