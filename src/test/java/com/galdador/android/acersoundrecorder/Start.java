/*
 * Resolves the launcher activity from the package manager by intent, loads it by class name, and
 * builds it with the launch intent. It then walks its content view depth first. Each view becomes
 * one indented line: the class name, then the resource entry name if the view has an id, its text
 * if it is a TextView, its checked state if it is a CompoundButton, and flags for hidden or
 * disabled. The output is for a person to read; apart from the launch succeeding, nothing is
 * asserted.
 */
package com.galdador.android.acersoundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: mounts external storage with free space (the host's part), launches the
 * manifest's launcher activity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The launch intent is passed into buildActivity, so the activity's getIntent sees the same
     * MAIN/LAUNCHER intent that a home screen would send.
     */
    @Test
    public void launch() throws Exception {
        Host.mountStorage(500);
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) throws IndexOutOfBoundsException if no launcher activity is declared for this
        // package.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen of " + launcher.getName() + ":");
        // android.R.id.content is the container that setContentView fills, so printing starts just
        // above the app's own layout.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Each level of nesting adds two spaces, so a button inside the root layout prints as, for
     * example, `    Button #record_button "Record"`.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id are skipped here, because asking Resources for the entry name of
        // NO_ID would fail.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
        }
        // Only states that differ from visible and enabled are printed, which keeps the ordinary
        // lines short.
        line.append(view.getVisibility() == View.VISIBLE ? "" : " hidden");
        line.append(view.isEnabled() ? "" : " disabled");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
