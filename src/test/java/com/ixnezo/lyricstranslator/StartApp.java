package com.ixnezo.lyricstranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=StartApp` launches the manifest's launcher activity in Robolectric,
 * with the web stand-in running, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the intent, rather than naming a class, ties the run to whichever activity the
        // manifest declares with the launcher category.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + info.activityInfo.name + ", titled \"" + screen.getTitle() + "\":");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view ends the walk at that point, so none of its children are printed either.
        if (!view.isShown()) return;
        // Only ids in the app's own package space (top byte 0x7f) get their resource name;
        // framework ids, generated ids and NO_ID (-1) print the class name alone.
        String line = view.getClass().getSimpleName() + (view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " " + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " text \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            line += image instanceof AnimationDrawable ? " animation of " + ((AnimationDrawable) image).getNumberOfFrames()
                    + " frames, " + (((AnimationDrawable) image).isRunning() ? "running" : "stopped")
                    : " image " + view.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
        }
        if (view.getContentDescription() != null) line += " (" + view.getContentDescription() + ")";
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
