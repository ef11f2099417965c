/*
 * Robolectric tests of the launch screen and the main screen it hands over to, run against a test
 * server and the LitePal database. storeAd seeds the database and the app's files with an ad as a
 * previous launch would have cached it. The tests then start LaunchActivity and move the main
 * looper's clock forward so the posted countdown steps run. intercept swaps the static service in
 * ServiceMgr for a dynamic proxy that counts one method's calls or answers them, and
 * restoreService puts the saved service back after each test.
 */
package com.valvivel.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.base.WebActivity;
import com.valvivel.model.AdverModel;
import com.valvivel.model.LastVersion;
import com.valvivel.model.SplashModel;
import com.valvivel.util.IWebService.IWebService;
import com.valvivel.util.IWebService.ServiceMgr;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchActivityTest extends AppTestBase {

    /** Stores a launch ad as MainActivity caches one (after a first launch): an image file with its format and link. */
    private void storeAd(String imgid, String format, String url) throws IOException {
        // The LastVersion row is written only when the table is empty and holds the current
        // database version, so a second storeAd call in the same test adds no second row.
        if (DataSupport.findAll(LastVersion.class).isEmpty()) {
            new LastVersion(LitePal.getDatabase().getVersion()).save();
        }
        // The file gets a .gif name but holds an 8×8 PNG; the format recorded on the ad row is
        // what the tests vary.
        File file = new File(app.getFilesDir(), imgid + ".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdverModel ad = new AdverModel();
        ad.setImgid(imgid);
        ad.setFormat(format);
        ad.setUrl(url);
        // The absolute path is kept on the row; a later test reads it back through getPath to
        // delete the image while keeping the row.
        ad.setPath(file.getAbsolutePath());
        ad.save();
    }

    /** With no stored ads the splash hands over to the main screen, and the launch screen finishes. */
    @Test
    public void launchWithoutAdsOpensMain() {
        LaunchActivity launch = start(LaunchActivity.class, null);
        Intent next = nextStarted(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    /** One GIF ad shows with a 5 s countdown that opens main; several ads show as a banner; the skip label opens main. */
    @Test
    public void adsShowWithCountdownOrSkip() throws IOException {
        storeAd("4", "GIF", "");
        LaunchActivity gif = start(LaunchActivity.class, null);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.launch_iv).getVisibility());
        // The label begins at 5 s before any looper time has passed.
        assertEquals("5s跳过", ((TextView) gif.findViewById(R.id.launch_time)).getText().toString());
        // The ad's link is empty, so the tap opens nothing, as the next assert shows.
        gif.findViewById(R.id.launch_iv).performClick();
        assertNull(shadowOf(gif).getNextStartedActivity());
        // Six seconds of looper time cover the 5 s countdown, so its last step runs and starts
        // main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(), shadowOf(gif).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gif.isFinishing());

        // Ads 4 (GIF) and 5 (PNG) are now stored, two rows, which gives the banner instead of the
        // single image.
        storeAd("5", "PNG", "");
        LaunchActivity banner = start(LaunchActivity.class, null);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.launch_banner).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.launch_iv).getVisibility());
        banner.findViewById(R.id.launch_time).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(banner).getComponent().getClassName());
        assertTrue(banner.isFinishing());
    }

    /** A GIF ad whose file is gone still counts down to main; leaving during the countdown opens nothing. */
    @Test
    public void countdownWithoutGifFileAndLeftEarly() throws IOException {
        storeAd("4", "GIF", "");
        // Only the image file is deleted; the ad row stays and still points to it.
        new File(DataSupport.findAll(AdverModel.class).get(0).getPath()).delete();
        LaunchActivity gif = start(LaunchActivity.class, null);
        assertEquals("5s跳过", ((TextView) gif.findViewById(R.id.launch_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(), shadowOf(gif).getNextStartedActivity().getComponent().getClassName());

        storeAd("5", "PNG", "");
        // The controller is kept so the lifecycle can be driven by hand below, down to destroy.
        ActivityController<LaunchActivity> banner = Robolectric.buildActivity(LaunchActivity.class).setup();
        run(300);
        banner.get().onBackPressed();
        banner.pause().stop().destroy();
        // The clock passes the countdown only after destroy, so a null next activity shows a
        // destroyed screen starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(banner.get()).getNextStartedActivity());
    }

    /** Tapping an ad with a link opens main, which opens the link in the web page screen. */
    @Test
    public void adLinkOpensWebPageOverMain() throws IOException {
        // server.url() ends with the service path; swapping that path gives a page on the same
        // test server.
        String url = server.url().replace("/hbservice/hbservice.asmx", "/h5/ad1");
        storeAd("4", "GIF", url);
        LaunchActivity launch = start(LaunchActivity.class, null);
        launch.findViewById(R.id.launch_iv).performClick();
        Intent main = nextStarted(launch);
        assertEquals(url, main.getStringExtra("ad_url"));
        // MainActivity is started with the launch screen's intent, so it receives ad_url and must
        // forward it to WebActivity as url.
        Intent web = nextStarted(start(MainActivity.class, main));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
    }

    /** Main stores the server's ads and splash image, and the next launch shows them. */
    @Test
    public void mainCachesAdsAndSplashForNextLaunch() {
        // With no stored ads the launch screen's intent goes straight to main, which fetches and
        // stores the ads.
        start(MainActivity.class, nextStarted(start(LaunchActivity.class, null)));
        // The ads and the splash row are stored off the test thread, so the test waits until two
        // ad rows and one splash row exist.
        assertTrue(runUntil(() -> DataSupport.findAll(AdverModel.class).size() == 2
                && DataSupport.findAll(SplashModel.class).size() == 1));
        for (AdverModel ad : DataSupport.findAll(AdverModel.class)) {
            assertTrue(new File(ad.getPath()).isFile());
        }
        // The splash row's imgid comes from the test server's reply.
        assertEquals("10", DataSupport.findAll(SplashModel.class).get(0).getImgid());
        LaunchActivity launch = start(LaunchActivity.class, null);
        assertEquals(View.GONE, launch.findViewById(R.id.launch_banner).getVisibility());
        // The banner is hidden at first and visible after 2.2 s of looper time.
        run(2200);
        assertEquals(View.VISIBLE, launch.findViewById(R.id.launch_banner).getVisibility());
    }

    /** Location denied at the prompt shows a hint; the ads, storage granted before the prompt, are asked once. */
    @Test
    public void deniedLocationHintAndAdsStoredOnce() {
        // The first main run fills the ad table and is then finished, so only the second main is
        // counted below.
        start(MainActivity.class, nextStarted(start(LaunchActivity.class, null))).finish();
        assertTrue(runUntil(() -> DataSupport.findAll(AdverModel.class).size() == 2));
        // Location is denied so the second main requests permissions again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A null reply counts MGetAdvertsPub calls but still passes each one to the real service.
        AtomicInteger adCalls = intercept("MGetAdvertsPub", null);
        MainActivity main = start(MainActivity.class, null);
        // 100 is the request code main used; the result below is fed back with the same code.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        assertEquals("请在设置中打开定位权限", toast());
        run(1500);
        List<AdverModel> ads = DataSupport.findAll(AdverModel.class);
        assertEquals(2, ads.size());
        // One call in all shows that the storage grant in the result did not trigger a second ads
        // request.
        assertEquals(1, adCalls.get());
    }

    /** An ad image that doesn't arrive (offline) leaves no ads stored and nothing crashed. */
    @Test
    public void adImageFailureStoresNone() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected instead of ending the run, and the finally
        // block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // MGetImagePub answers with an empty string, as when offline; every other method still
            // reaches the real service.
            intercept("MGetImagePub", "");
            start(MainActivity.class, null);
            run(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(Collections.emptyList(), crashes);
        assertTrue(DataSupport.findAll(AdverModel.class).isEmpty());
    }

    /**
     * Null unless the test called intercept, so restoreService leaves ServiceMgr alone in the
     * other tests.
     */
    private IWebService realService;

    /** Puts a service before the app's that counts the calls of the method and, given a reply, answers them with it. */
    private AtomicInteger intercept(String method, String reply) {
        AtomicInteger calls = new AtomicInteger();
        realService = ServiceMgr.getService();
        // The private static field is set by reflection, so ServiceMgr.getService() returns the
        // proxy from now on.
        ReflectionHelpers.setStaticField(ServiceMgr.class, "service", Proxy.newProxyInstance(
                IWebService.class.getClassLoader(), new Class<?>[]{IWebService.class}, (proxy, m, args) -> {
                    // Every other method goes to the saved service with the same arguments.
                    if (!m.getName().equals(method)) {
                        return m.invoke(realService, args);
                    }
                    calls.incrementAndGet();
                    // For example intercept("MGetAdvertsPub", null) counts and returns the real
                    // reply, while intercept("MGetImagePub", "") returns "" without calling the
                    // server.
                    return reply != null ? reply : m.invoke(realService, args);
                }));
        return calls;
    }

    /**
     * Runs after each test so the proxy never leaks into the next one.
     */
    @After
    public void restoreService() {
        if (realService != null) {
            ReflectionHelpers.setStaticField(ServiceMgr.class, "service", realService);
        }
    }
}
