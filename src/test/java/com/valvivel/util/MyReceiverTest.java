/*
 * Checks that broadcasts received by the app put a launcher badge intent out when the device maker
 * is Xiaomi. The sent helper broadcasts an intent, idles the main looper so receivers run, and
 * returns every broadcast the application has recorded, so the receiver's output is read from the
 * end of that list. Build.MANUFACTURER is replaced by reflection for the test and restored in
 * finally so later tests see the real value.
 */
package com.valvivel.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The returned list is cumulative and includes the test's own broadcast, so after the boot
     * intent that intent is second to last and the badge intent last.
     */
    private List<Intent> sent(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents();
    }

    /** A pushed notification on a Xiaomi phone puts the number of shown notifications on the launcher badge; the boot notice, without extras, sets it too. */
    @Test
    public void notificationSetsXiaomiBadge() {
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
            // Two notifications are posted so the badge text should be "2", the count of shown
            // notifications.
            nm.notify(1, new Notification());
            nm.notify(2, new Notification());
            List<Intent> sent = sent(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                    .putExtra("cn.jpush.android.ALERT", "水质通知").putExtra("cn.jpush.android.NOTIFICATION_ID", 2));
            Intent badge = sent.get(sent.size() - 1);
            assertEquals("android.intent.action.APPLICATION_MESSAGE_UPDATE", badge.getAction());
            assertEquals("2", badge.getStringExtra("android.intent.extra.update_application_message_text"));
            // With every notification cancelled, the boot broadcast must produce a badge with an
            // empty text, not "0".
            nm.cancelAll();
            sent = sent(new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(Intent.ACTION_BOOT_COMPLETED, sent.get(sent.size() - 2).getAction());
            assertEquals("", sent.get(sent.size() - 1).getStringExtra("android.intent.extra.update_application_message_text"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
