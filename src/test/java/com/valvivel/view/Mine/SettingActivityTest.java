/*
 * Tests SettingActivity, which the open helper starts with the extras hasNewVerison, apkVerName
 * and apkUrl. The tests cover the version line, the protocol link taken from a stored H5Model, the
 * cache size and clearing, the update download and log-off. The state the screen reads lives in
 * LitePal tables, in files under slxj on external storage and in the user cache. Anything shown at
 * once, such as the cache size, is set up before open.
 */
package com.valvivel.view.Mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.base.WebActivity;
import com.valvivel.model.H5Model;
import com.valvivel.model.SplashModel;
import com.valvivel.util.UserCache;
import com.valvivel.view.MainActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    /**
     * apkVerName is fixed at 2.0.0, the value the update label and the dialog title are checked
     * against.
     */
    private SettingActivity open(boolean newVersion, String apkUrl) {
        return start(SettingActivity.class, new Intent().putExtra("hasNewVerison", newVersion)
                .putExtra("apkVerName", "2.0.0").putExtra("apkUrl", apkUrl));
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The version shows; the protocol needs the stored links; with no new version there is nothing to update. */
    @Test
    public void versionAndProtocol() throws Exception {
        SettingActivity a = open(false, "");
        // The expected text is built from the package's own versionName, so it follows the build.
        assertEquals("当前版本号V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                text(a, R.id.id_setting_ver));
        assertEquals(View.GONE, a.findViewById(R.id.id_setting_update_new).getVisibility());
        a.findViewById(R.id.id_setting_update).performClick();
        assertEquals("当前已是最新版本！", toast());
        // Clears the earlier toast, so the next toast() read is the one from the protocol tap.
        ShadowToast.reset();
        a.findViewById(R.id.id_setting_protocol).performClick();
        // With no H5Model row carrying srvandppurl, the tap only toasts. Saving a row afterwards
        // makes the same tap open WebActivity with that URL, so the link is read at tap time.
        assertEquals("暂无链接", toast());
        H5Model h5 = new H5Model();
        h5.setJsonObj(new JSONObject().fluentPut("srvandppurl", "http://127.0.0.1/h5/terms"));
        h5.save();
        a.findViewById(R.id.id_setting_protocol).performClick();
        Intent web = nextStarted(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/terms", web.getStringExtra("url"));
    }

    /** After confirmation the cached files and rows are removed and the size is shown again. */
    @Test
    public void clearCache() throws Exception {
        File img = new File(Environment.getExternalStorageDirectory(), "slxj/imgs/a.jpg");
        img.getParentFile().mkdirs();
        // 2048 zero bytes show as 2.00K, that is 2048 / 1024 with two decimals. The SplashModel
        // row stands in the database part of the cache.
        Files.write(img.toPath(), new byte[2048]);
        new SplashModel().save();
        SettingActivity a = open(false, "");
        assertEquals("2.00K", text(a, R.id.id_setting_cache_size));
        a.findViewById(R.id.id_setting_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认清除缓存？", shadowOf(dialog).getMessage().toString());
        // Files and rows are removed only through the positive button, after the dialog's message
        // has been checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("缓存清除成功！", toast());
        assertFalse(img.exists());
        assertEquals(0, DataSupport.findAll(SplashModel.class).size());
        assertTrue(text(a, R.id.id_setting_cache_size).matches("(\\d+\\.00B)?")); // at most Glide's fresh journal
    }

    /** The new version the server names is downloaded after confirmation; a package that is not this app's is not installed. */
    @Test
    public void updateDownloads() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // apkUrl is filled by MainActivity from the server, and the test waits until it is
        // non-empty, so the download goes to the test server.
        assertTrue(runUntil(() -> main.apkUrl.length() > 0));
        SettingActivity a = open(true, main.apkUrl);
        assertEquals("2.0.0", text(a, R.id.id_setting_update_new));
        a.findViewById(R.id.id_setting_update).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("检测到新版本2.0.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is saved to slxj/update.apk before the install is tried, so its bytes can still
        // be read back after the 更新失败 toast.
        assertEquals("更新失败", toast());
        assertEquals("Placeholder update package of the SOAP server replacement: not an Android package.\n",
                new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "slxj/update.apk").toPath()), "UTF-8"));
    }

    /** The log-off button shows for a logged-in user only and clears the user. */
    @Test
    public void logOff() {
        // Without a login the button is GONE. LoginActivityTest.logIn then stores a user before
        // the second open.
        assertEquals(View.GONE, open(false, "").findViewById(R.id.id_setting_logoff).getVisibility());
        LoginActivityTest.logIn();
        SettingActivity a = open(false, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_setting_logoff).getVisibility());
        a.findViewById(R.id.id_setting_logoff).performClick();
        assertTrue(a.isFinishing());
        assertEquals(-1, UserCache.getUserCache().getLoginStatus(app));
    }
}
