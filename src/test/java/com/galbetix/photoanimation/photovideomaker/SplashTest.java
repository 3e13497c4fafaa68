/*
 * Checks two parts of SplashActivity's start-up. With a reply cached under today's date, it fills
 * the update fields and the more-apps list from that cache instead of from the server's update,
 * and after a delay it opens the Dashboard. At start it also deletes downloaded themes, sticker
 * packs and music files whose names contain a space. cachedToday seeds USER_PREF before each test
 * and clears the static moreApps list, which the tests would otherwise share.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galbetix.photoanimation.photovideomaker.Activity.DashboardActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.SplashActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The Robolectric application, used to write and read USER_PREF.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A later launch: the push id is stored and a reply was cached today. */
    @Before
    public void cachedToday() {
        // Cached reply: an update with id 3, version code 7 and type 3, plus one app named
        // "Cached".
        String reply = "{\"flag\":\"true\",\"message\":\"ok\",\"update\":{\"id\":\"3\",\"status\":\"true\",\"url\":\"https://example.org/u\","
                + "\"version_code\":\"7\",\"message\":\"Update\",\"type\":\"3\"},\"data\":[{\"name\":\"Cached\",\"url\":\"https://example.org/c\","
                + "\"logo\":\"https://example.org/c.png\",\"description\":\"c\",\"rating\":\"4\"}]}";
        // A stored gcm_id and a "moreApp" stamp holding today's date in yyyy/MM/dd; commit writes
        // them at once, before the activity reads them.
        app.getSharedPreferences("USER_PREF", 0).edit().putString("gcm_id", "token1").putString("moreAppRes", reply)
                .putString("moreApp", new SimpleDateFormat("yyyy/MM/dd").format(new Date())).commit();
        MyApplication.moreApps.clear();
    }

    @Test
    public void cachedReplyIsParsedWithoutAsking() throws Exception {
        // The server's update has version code 8 and type 1, so a 7 and a 3 in the preferences can
        // only come from the cache.
        File content = TestSupport.newFolder();
        new File(content, "more_apps").mkdirs();
        Files.writeString(new File(content, "more_apps/update.json").toPath(),
                "{\"id\":\"4\",\"status\":\"false\",\"url\":\"u\",\"version_code\":\"8\",\"message\":\"m\",\"type\":\"1\"}");
        ContentServer server = TestSupport.startServer(content);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Twenty rounds of idling with 50 ms sleeps give background work about a second to
            // post its results to the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            PreferenceHelper prefs = new PreferenceHelper(app);
            assertEquals("7", prefs.getUpdateVersionCode());
            assertEquals("3", prefs.getUpdateType());
            assertEquals("Cached", MyApplication.moreApps.get(0).name);
            assertEquals(1, MyApplication.moreApps.size());
            // The Dashboard start appears only once 2000 ms of looper time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadsWithASpaceInTheirNameAreRemoved() throws Exception {
        // Each folder (Theme_Zip, Sticker, OnlineMusic) gets a space-named entry and a counterpart
        // without a space; the two directories hold one file each, so they are not empty.
        File files = app.getFilesDir();
        File[] gone = {new File(files, "Theme_Zip/My Theme"), new File(files, "Sticker/Cute Pack"), new File(files, "OnlineMusic/my song.mp3")};
        File[] kept = {new File(files, "Theme_Zip/theme1"), new File(files, "Sticker/stiker"), new File(files, "OnlineMusic/song.mp3")};
        for (int i = 0; i < 2; i++) {
            gone[i].mkdirs();
            Files.write(new File(gone[i], "d1.png").toPath(), new byte[]{1});
            kept[i].mkdirs();
        }
        gone[2].getParentFile().mkdirs();
        Files.write(gone[2].toPath(), new byte[]{1});
        Files.write(kept[2].toPath(), new byte[]{1});
        // No wait follows setup, so the deletion must be done by the time setup returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            // The path is the failure message, so a failure names the file.
            assertFalse(gone[i].getPath(), gone[i].exists());
            assertTrue(kept[i].getPath(), kept[i].exists());
        }
    }
}
