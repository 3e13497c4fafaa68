/*
 * Builds the activity that the launcher intent names, with a local content server serving an
 * update file and an app list. It checks what the splash stores in USER_PREF and parses into
 * MyApplication.moreApps, and that after two seconds of looper time it starts the Dashboard and
 * finishes. The Dashboard is then built from that same intent and must show its main layout. The
 * server is stopped in a finally block, even when an assertion fails.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galbetix.photoanimation.photovideomaker.Activity.DashboardActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ContentServer;

/** The start: the manifest's launcher intent, with the content server running, reaches the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFetchesMoreAppsAndOpensDashboard() throws Exception {
        // Served content: update.json with version code 99 and type 1, and apps.json listing the
        // two apps "One" and "Two".
        File content = TestSupport.newFolder();
        new File(content, "more_apps").mkdirs();
        Files.writeString(new File(content, "more_apps/update.json").toPath(),
                "{\"id\":\"1\",\"status\":\"false\",\"url\":\"https://example.org/u\",\"version_code\":\"99\",\"message\":\"New\",\"type\":\"1\"}");
        Files.writeString(new File(content, "more_apps/apps.json").toPath(),
                "[{\"name\":\"One\",\"url\":\"https://example.org/1\",\"logo\":\"https://example.org/1.png\",\"description\":\"d1\",\"rating\":\"4\"},"
                        + "{\"name\":\"Two\",\"url\":\"https://example.org/2\",\"logo\":\"https://example.org/2.png\",\"description\":\"d2\",\"rating\":\"5\"}]");
        // Grants the media permissions so start-up does not stop at a permission request.
        TestSupport.grantMedia();
        Context app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (a request parameter); Robolectric has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        // The static list may still hold another test's apps.
        MyApplication.moreApps.clear();
        ContentServer server = TestSupport.startServer(content);
        try {
            // Resolving the launcher entry from the package manager covers the manifest's
            // MAIN/LAUNCHER declaration instead of naming the splash class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            SharedPreferences prefs = app.getSharedPreferences("USER_PREF", 0);
            // Waits up to 10000 ms until the reply is cached and both apps are parsed.
            TestSupport.waitFor(() -> prefs.contains("moreAppRes") && MyApplication.moreApps.size() == 2, 10000);

            PreferenceHelper helper = new PreferenceHelper(app);
            // A push id was stored, the reply's flag was saved under flagKey as "true", and a
            // "moreApp" stamp was written.
            assertFalse(helper.getGcmId().isEmpty());
            assertEquals("true", prefs.getString(helper.flagKey, null));
            assertFalse(prefs.getString("moreApp", "").isEmpty());
            assertEquals("99", helper.getUpdateVersionCode());
            assertEquals("1", helper.getUpdateType());
            // The JSON fields url and logo map to link and iconUrl, and the list keeps the served
            // order.
            assertEquals("https://example.org/2", MyApplication.moreApps.get(1).link);
            assertEquals("https://example.org/1.png", MyApplication.moreApps.get(0).iconUrl);

            // Nothing is started before the delay has passed.
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // Built from the very intent the splash sent.
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.rl_mainlayout).getVisibility());
        } finally {
            server.stop();
        }
    }
}
