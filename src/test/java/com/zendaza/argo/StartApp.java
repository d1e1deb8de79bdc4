/*
 * Runs the app for a while against local servers and records what it shows. It starts the REST
 * server and the chat server script, then loops until a deadline, building each activity the app
 * asks to start, letting its images arrive and saving a PNG of its window. Started activities are
 * read from the application shadow after each slice of real and looper time, so the app's own
 * navigation decides which screen comes next. Every output line begins with "ARGO " so it can be
 * picked out of the build log.
 */
package com.zendaza.argo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the servers from stubs/ (the REST replacement on the port the build's
 * argo.server.port names, which the app reads as it loads, and the chat server), then launches the app under Robolectric from the
 * manifest's launcher intent, keeps its main looper going, prints each activity that comes to the front and saves
 * a picture of its screen under target/screens/. Not part of the test run; started with -Dtest=StartApp.
 * -Dargo.start.seconds=N sets how long the app runs (default 30); -Dargo.start.log=true prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With logging on, Robolectric's log goes to standard output and CustomLog's private
        // static LOG_ENABLE is switched on by reflection.
        if (Boolean.getBoolean("argo.start.log")) {
            ShadowLog.stream = System.out;
            java.lang.reflect.Field enable = Class.forName("com.zendaza.argo.Utils.CustomLog").getDeclaredField("LOG_ENABLE");
            enable.setAccessible(true);
            enable.set(null, true);
        }
        // Set before TestServers.api, so a server started here makes chat accounts on sign-up.
        System.setProperty("argo.xmpp.accounts", "true");
        TestServers.api();
        int port = Integer.getInteger("argo.server.port");
        // waitFor blocks until the script exits, so it has finished before the app launches.
        new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start().waitFor();
        System.out.println("ARGO server replacement on 127.0.0.1:" + port);

        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone permissions are granted up front, so the app finds them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The default of 30 puts the deadline 30 000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("argo.start.seconds", 30);
        int shown = 0;
        Activity front = null;
        while (System.currentTimeMillis() < end) {
            // On the first round intent is the launcher intent; afterwards it is whatever the app
            // last started, or null.
            if (intent != null) {
                ComponentName component = intent.getComponent();
                Class<? extends Activity> type =
                        Class.forName(component.getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("ARGO front activity: " + component.getShortClassName());
                if (Boolean.getBoolean("argo.start.log")) {
                    dump(front.getWindow().getDecorView(), "");
                }
                // images load on real background threads (Glide): let them arrive before the picture
                for (int i = 0; i < 10; i++) {
                    // Ten rounds of a 50 ms real sleep plus 50 ms of looper time, about half a
                    // second of each.
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                // Files are numbered in the order screens appeared, so the first screen of class X
                // is saved as 01-X.png.
                save(front, new File(dir, String.format("%02d-%s.png", ++shown, type.getSimpleName())));
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only one started activity is taken per round; any others stay queued on the shadow
            // for later rounds.
            intent = shadowOf(app).getNextStartedActivity();
            // An intent without a component is not an activity this loop can build by class name,
            // so it is printed and dropped.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("ARGO outside intent: " + intent);
                intent = null;
            }
        }
        if (front != null) {
            // The last screen is saved again at the end with a -last suffix, showing it after the
            // remaining run time.
            save(front, new File(dir, String.format("%02d-%s-last.png", ++shown, front.getClass().getSimpleName())));
        }
    }

    /**
     * Prints the view tree depth first, two spaces deeper per level, with each view's size and a
     * hidden mark for any view that is not VISIBLE.
     */
    private static void dump(View view, String indent) {
        System.out.println("ARGO view " + indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A window not yet laid out has width or height 0, so 480 by 800 is used then, and
        // createBitmap never gets a zero size.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ARGO screen saved: " + file);
    }
}
