package com.valvivel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivel.util.DBManager;
import com.valvivel.util.IWebService.IWebService;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import soapserver.SoapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: a fresh server replacement on loopback for each test, the app's service pointed
 * at it, the device's permissions granted and its location set, as the host and the user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public abstract class AppTestBase {
    protected SoapServer server;
    protected Application app;
    private final List<Activity> activities = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        server = SoapServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // state that outlives one test in the app's process: the image cache, the file provider's roots, the links
        resetStatic(DBManager.class, "dbManager");
        resetStatic(FileProvider.class, "sCache");
        MainActivity.h5CacheModel = null;
        IWebService service = ServiceMgr.getService();
        service.setSERVICE_URL(server.url());
        service.setUsername("");
        service.setPassword("");
        service.setVerifyCode("");
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.915);
        location.setLongitude(116.404);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, name.equals("sCache") ? new java.util.HashMap<>() : null);
    }

    @After
    public void tearDownHost() throws Exception {
        server.stop();
        // main screens left open keep polling for the links every 20 s; a later test's server must not answer them
        java.lang.reflect.Field timer = MainActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        for (Activity activity : activities) {
            if (activity instanceof MainActivity && timer.get(activity) != null) {
                ((java.util.Timer) timer.get(activity)).cancel();
            }
        }
    }

    /** Lets the app's worker threads answer and its main looper run, for about the given milliseconds. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the app until the condition holds (at most 10 s); returns whether it held. */
    protected static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity with the intent (or none) and lets it load. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent.setClass(app, type));
        T activity = controller.setup().get();
        run(300);
        return activity;
    }

    /** The next activity the given one started, waiting for it, or null. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Waits for a toast and gives its text, or null. */
    protected static String toast() {
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a visible text view under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
