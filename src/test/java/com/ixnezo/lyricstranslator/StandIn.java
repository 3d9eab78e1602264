package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the web stand-in of stubs/ in its own JVM, on the port that the JVM's proxy
 * settings name, and waiting for background work on the paused main looper.
 */
public final class StandIn {

    /** Starts the stand-in once for this JVM; it exits when the JVM does (its stdin closes). */
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.running") != null) return;
        String port = System.getProperty("http.proxyPort");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", System.getProperty("standin.source"),
                port, System.getProperty("standin.keyStore"), "changeit").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (!("READY " + port).equals(ready)) throw new IOException("web stand-in did not start: " + ready);
        System.setProperty("standin.running", "true");
    }

    /** Opens PickSongsTabsActivity on the tab that MyApplication remembers. */
    public static PickSongsTabsActivity tabs(int lastTabPosition) {
        MyApplication.lastTabPosition = lastTabPosition;
        PickSongsTabsActivity a = Robolectric.buildActivity(PickSongsTabsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Points the JVM's http and https proxy at this port. */
    public static void proxy(Object port) {
        System.setProperty("http.proxyPort", "" + port);
        System.setProperty("https.proxyPort", "" + port);
    }

    /** Takes the phone's network away. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The message of the last alert shown, or null. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
