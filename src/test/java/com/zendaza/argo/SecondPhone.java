package com.zendaza.argo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Others.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other phone of a direct call: the app signed in as a second account, in a JVM of its own (the app keeps who
 * is signed in, the call's room and the chat connection in statics, so one JVM holds one phone). Started by a test
 * through start(); not part of the test run. It logs in through the login form, waits on the video-call tab for
 * the incoming-call dialog, accepts and starts DirectCallActivity from the intent the app starts, accepts on the call
 * screen, and prints "ARGO second ready", then "ARGO second call {type} {roomId} on screen" (or "ended") and
 * "ARGO second connected true" once the call connects, and "ARGO second chat {line}" for the first chat line that
 * arrives; then it stays in the call until the test ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPhone {

    /** Starts the phone for the account in a new JVM with the test's class path and settings; its lines go to lines. */
    public static Process start(String email, List<String> lines) throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
                "-Dargo.server.port=" + Integer.getInteger("argo.server.port"), "-Dargo.second.email=" + email,
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", classPath, "org.junit.runner.JUnitCore", SecondPhone.class.getName())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                lines.add("ARGO second failed: " + e);
            }
        }, "second-phone-output");
        reader.setDaemon(true);
        reader.start();
        return process;
    }

    /** Waits up to the given seconds for a line that starts with the prefix; returns it, or null. */
    public static String line(List<String> lines, String prefix, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50; i++) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return null;
    }

    /** Lets the app's threads and main looper run for the given seconds. */
    private static void keepRunning(int seconds) throws InterruptedException {
        line(new CopyOnWriteArrayList<>(), "", seconds);
    }

    @Test
    public void answer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> main = SignedIn.login(app, System.getProperty("argo.second.email"));
        SignedIn.awaitMain(() -> ChatXMPP.getInstance().isAuthenticated());
        ((CustomViewPager) main.get().findViewById(R.id.main_view_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ARGO second ready " + ChatXMPP.getInstance().isAuthenticated());

        for (int i = 0; i < 60 && Dialogs.showing(AlertDialog.class) == null; i++) {
            keepRunning(1);
        }
        Dialogs.shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent call = shadowOf(app).getNextStartedActivity();
        while (call != null && !DirectCallActivity.class.getName().equals(call.getComponent().getClassName())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        DirectCallActivity screen = Robolectric.buildActivity(DirectCallActivity.class, call).setup().get();
        screen.findViewById(R.id.btn_directcall_connect).performClick();
        for (int i = 0; i < 60 && screen.findViewById(R.id.connecting_text).getVisibility() != View.GONE; i++) {
            keepRunning(1);
        }
        System.out.println("ARGO second call " + call.getStringExtra("type") + " " + DirectCallActivity.roomId
                + (screen.isFinishing() ? " ended" : " on screen"));
        System.out.println("ARGO second connected " + (screen.findViewById(R.id.connecting_text).getVisibility() == View.GONE));
        TextView chat = screen.findViewById(R.id.call_recv_chat_up);
        for (int i = 0; i < 60 && chat.getText().length() == 0; i++) {
            keepRunning(1);
        }
        System.out.println("ARGO second chat " + chat.getText());
        keepRunning(60);
    }
}
