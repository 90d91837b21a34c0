/*
 * Smoke-tests startup by resolving every launcher activity of the app's package and running each
 * one through Robolectric's full setup, then checking that its layout is visible and laid out.
 */
package com.lorderix.fruits.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The app's start: each launcher screen of the manifest opens and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eachLauncherScreenOpens() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The manifest must declare exactly five launcher entries; adding or removing one changes
        // this count.
        assertEquals(5, screens.size());
        for (ResolveInfo screen : screens) {
            Class<? extends Activity> type =
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
            // The start intent keeps the launcher action and category, so each screen gets what a
            // home-screen tap would send.
            Intent start = new Intent(launcher).setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
            try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, start).setup()) {
                View layout = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
                // The content frame's first child is the inflated layout, and a zero width means
                // it was never measured. The class name labels any failure.
                assertTrue(screen.activityInfo.name, layout.isShown() && layout.getWidth() > 0);
            }
        }
    }
}
