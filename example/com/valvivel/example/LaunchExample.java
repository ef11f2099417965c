/*
 * Drives the app end to end under Robolectric: a SOAP server is started and the shared web service
 * is pointed at it, permissions and a fixed network location are supplied, then LaunchActivity is
 * built and polled until it starts its next screen. That screen is built from the captured intent
 * and given time to load. Its visible texts are then printed and its decor view is drawn into
 * target/screenshot.png. The run helper paces each wait by mixing real sleeps with main-looper
 * idling.
 */
package com.valvivel.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.view.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import soapserver.SoapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (server, device, user) and launches the app's LaunchActivity under Robolectric.
 * Run with: mvn -q test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        SoapServer server = SoapServer.start(0);
        // Set before any activity exists, so the app's requests go to the local server's URL.
        ServiceMgr.getService().setSERVICE_URL(server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app's permission checks find them already granted and no
        // request dialog is needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.915);
        location.setLongitude(116.404);
        // Sets the shadow location manager's position for the network provider before the app asks
        // for a location.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);

        // setup() runs create, start, post-create, resume and visible, so the launch screen begins
        // its work straight away.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 200 rounds of about 100 ms, roughly 20 s, and stops at the first
        // activity the launch screen starts; if none starts, next stays null and the following
        // statement throws.
        for (int i = 0; i < 200 && next == null; i++) {
            run(100);
            next = shadowOf(launch).getNextStartedActivity();
        }
        // The class comes from the intent's component and asSubclass checks that it is an
        // Activity; passing the intent itself keeps its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // About 3 s for the main screen's requests to answer before its views are read.
        run(3000);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The decor view has been laid out by setup and the waits, so its width and height size
        // the bitmap; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Lets the app's worker threads answer and its main looper run, for about the given milliseconds. */
    private static void run(long millis) throws InterruptedException {
        // Works in 50 ms steps and rounds up: 100 gives 2 steps, 3000 gives 60, and 120 gives 3
        // steps (150 ms).
        for (long t = 0; t < millis; t += 50) {
            // The real sleep lets background threads make progress, since the looper clock does
            // not drive them.
            Thread.sleep(50);
            // Then the main looper's clock moves 50 ms and the tasks due by then run, such as
            // those that worker threads posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Prints depth first; a view that is not VISIBLE is skipped with its whole subtree, and empty
     * texts are left out. Buttons and edit fields are TextViews too, so their texts print as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
