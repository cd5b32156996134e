/*
 * Runs the app's launcher screen off a device and prints it. main starts the server, runs this
 * class's one test through JUnitCore under Robolectric, prints each failure's trace and exits with
 * 0 or 1. The test finds the launcher activity by a MAIN/LAUNCHER intent limited to the app's
 * package, brings it up, drains the main looper and prints the view tree, one view per line,
 * indented two more spaces per level.
 */
package com.zalralio.wifycab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The start: mvn -q test-compile exec:java
 * Starts the server stand-in on 127.0.0.1 (which sets the server setting wifycab.server), launches
 * the manifest's launcher activity under Robolectric and prints its screen. Not a test (surefire
 * runs only *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Nothing here uses ServerRule, so this is the only start and the server is not reset; it
        // runs before the test so the activity's first requests have a server to reach.
        System.out.println("server stand-in on " + StandInServer.start());
        Result r = JUnitCore.runClasses(StartApp.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        // Robolectric leaves a non-daemon main thread running; exec:java would wait for it forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Runs work the lifecycle left queued on the main looper, so the printed screen includes
        // posted changes.
        ShadowLooper.idleMainLooper();
        System.out.println("=== screen of " + cls.getName() + " ===");
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids with no resource entry, such as ones made at run time, fall back to their hex
            // value.
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { s.append(" #").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text wins over hint; a view with neither gets nothing appended.
            if (t.getText().length() > 0) s.append(" \"").append(t.getText()).append('"');
            else if (t.getHint() != null) s.append(" hint \"").append(t.getHint()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) s.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
