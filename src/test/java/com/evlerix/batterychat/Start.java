/*
 * The level comes from the system property "battery", 50 when unset; a non-integer value fails in
 * parseInt. The launcher class is found by name through the package manager's launch intent, so no
 * activity is named here. print walks the content view depth first and writes one line per visible
 * leaf: its class, resource entry name, and text or content description.
 */
package com.evlerix.batterychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The README's start command, not a test: under Robolectric, the app's host here, it launches the
// manifest's launcher activity, sends it the battery level N of 100 and prints the views shown.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the launch intent itself, so it sees a real launch's action
        // and category.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.parseInt(System.getProperty("battery", "50")))
                .putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();

        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden group hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        // A visible leaf without an id makes getResourceEntryName throw
        // Resources.NotFoundException, which ends the run.
        String line = view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            line += ": " + ((TextView) view).getText();
        } else if (view.getContentDescription() != null) {
            line += ": " + view.getContentDescription();
        }
        System.out.println(line);
    }
}
