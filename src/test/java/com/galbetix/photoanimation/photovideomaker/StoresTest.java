/*
 * Tests the theme store and the sticker store against a local content server that serves zip packs
 * from a temporary folder. Each test writes its zips with zip(), starts the server, fakes a Wi-Fi
 * connection with wifi(), builds the store, and then runs the main looper through
 * TestSupport.waitFor until background work has posted its results. Each outcome is read from the
 * latest dialog, the activity's result code and intent, and the theme, sticker and download
 * folders. The server is kept in a field so that stopServer can stop it after every test,
 * including tests that never start one. The editor tests reuse wifi() and zip(), which are
 * package-visible.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.StickerStoreActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.StoreActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ContentServer;

/** The theme store and the sticker store: list, download with progress, unpack, result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresTest {
    /**
     * Robolectric gives each test a fresh application, so the preferences and folders written here
     * start empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no server; the null check in stopServer relies on this.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        // Frees the fixed port so the next test can start its own server on it.
        if (server != null) server.stop();
    }

    /** Connects the device to Wi-Fi: the stores and the editor's store buttons need it. */
    static void wifi() {
        // Robolectric's ConnectivityManager is changed through its shadow, so the app's own
        // network check sees this state.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, a subtype of 0, "available" set
        // to true, and the coarse state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Writes a zip of 20x20 PNGs of one colour, one per name. */
    static File zip(File file, int color, String... names) throws IOException {
        // Creates the missing parent folders, such as "themes" under a new content folder, so the
        // FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        // One bitmap is shared by every entry, so all images in a pack are identical and 20 pixels
        // square.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Try-with-resources closes the zip stream and writes the central directory, without which
        // the archive could not be read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry is a complete PNG written straight into the zip stream, and
                // closeEntry ends it before the next name.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.closeEntry();
            }
        }
        return file;
    }

    /** Waits for the store's list, taps its only row and waits for the store to finish. */
    private static void tapOnlyItem(Activity store) throws Exception {
        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        // Rows appear only after the list is fetched and laid out on the main looper, so the test
        // polls for up to 10 seconds.
        TestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
        // Each test arranges for exactly one pack to be offered, so child 0 is known to be that
        // pack.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // The store is expected to finish by itself once the download and unpacking are done, so
        // this wait covers the whole download.
        TestSupport.waitFor(store::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void themeStoreDownloadsTheTappedThemeIntoTheThemeFolder() throws Exception {
        File content = TestSupport.newFolder();
        // Two themes are served, and the one named with a space is the one expected to be offered.
        zip(new File(content, "themes/Red Heart.zip"), Color.RED, "thumb.png", "d1.png", "d2.png");
        zip(new File(content, "themes/Blue.zip"), Color.BLUE, "thumb.png", "d1.png");
        server = TestSupport.startServer(content);
        wifi();
        // Blue is pre-installed, and tapOnlyItem then asserts a single row, so themes already in
        // the theme folder are expected to be left off the list.
        new File(AdFlags.getThemeDir(app), "Blue").mkdirs();

        // setup() runs create, start and resume, so the store begins loading its list at once.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        tapOnlyItem(store);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the title exactly as it is written in the zip's file name, space
        // included.
        assertEquals("Red Heart", ((TextView) dialog.findViewById(R.id.tv_effect_name)).getText().toString());
        // The final progress text shows that the progress reached 100 percent before the store
        // finished.
        assertEquals("Download Effect...(100%)", ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        // The folder name returned to the caller drops the space, so "Red Heart" becomes
        // "RedHeart".
        assertEquals("RedHeart", shadowOf(store).getResultIntent().getStringExtra("result"));
        File folder = new File(AdFlags.getThemeDir(app), "RedHeart");
        assertTrue(new File(folder, "thumb.png").isFile() && new File(folder, "d2.png").isFile());
        // The temporary download copy is expected to be gone once the files are unpacked into the
        // theme folder.
        assertFalse(new File(AdFlags.getDownloadPath(app), "RedHeart").exists());
    }

    @Test
    public void stickerStoreDownloadsTheTappedPackIntoTheStickerFolder() throws Exception {
        File content = TestSupport.newFolder();
        zip(new File(content, "stickers/Love Pack.zip"), Color.RED, "thumb.png", "heart.png", "kiss.png");
        server = TestSupport.startServer(content);
        wifi();

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        tapOnlyItem(store);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Downloading Pack...(100%)", ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        assertEquals("LovePack", shadowOf(store).getResultIntent().getStringExtra("result"));
        File folder = new File(AdFlags.getStickerDir(app), "LovePack");
        assertTrue(new File(folder, "thumb.png").isFile() && new File(folder, "kiss.png").isFile());
        assertFalse(new File(AdFlags.getDownloadPath(app), "LovePack").exists());
    }

    @Test
    public void themeWhoseDownloadFailsIsNotInstalledAndItsDialogCloses() throws Exception {
        File content = TestSupport.newFolder();
        // The file itself exists on the server; the failure comes from the stored list, which
        // reports a size of 0 for it.
        zip(new File(content, "themes/Unsized.zip"), Color.RED, "thumb.png", "d1.png");
        server = TestSupport.startServer(content);
        wifi();
        // Today's theme list, whose one theme gives no size.
        app.getSharedPreferences("USER_PREF", 0).edit()
                .putString("effectResponse", "{\"flag\":\"true\",\"data\":[{\"title\":\"Unsized\",\"thumbnail\":\"\","
                        + "\"assets\":\"http://127.0.0.1:8765/files/themes/Unsized.zip\",\"assets_size\":0}]}")
                .putString("effectDate", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date())).commit();
        // The store is given no other theme to offer, so it is expected to show this single
        // unsized row.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        TestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The test waits for the dialog to close rather than for the store to finish, because a
        // failed download is expected to leave the store open.
        TestSupport.waitFor(() -> !dialog.isShowing(), 10000);
        // On failure the store stays open, and neither an installed folder nor a leftover download
        // is expected.
        assertFalse(store.isFinishing());
        assertFalse(new File(AdFlags.getThemeDir(app), "Unsized").exists());
        assertFalse(new File(AdFlags.getDownloadPath(app), "Unsized").exists());
    }

    @Test
    public void themeStoreShowsTheCachedListWhenTheServerIsUnreachable() throws Exception {
        wifi();
        // The stored list carries an old date, so the store refetches it; that fetch fails, and
        // the stored copy is the only list left.
        app.getSharedPreferences("USER_PREF", 0).edit()
                .putString("effectResponse", "{\"flag\":\"true\",\"data\":[{\"title\":\"Old Theme\",\"thumbnail\":\"\","
                        + "\"assets\":\"http://127.0.0.1:8765/files/themes/Old.zip\",\"assets_size\":10}]}")
                .putString("effectDate", "2000/01/01").commit();

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The error toast is posted from the failed fetch, so the test polls until it appears.
        TestSupport.waitFor(() -> "Something Went wrong".equals(ShadowToast.getTextOfLatestToast()), 10000);

        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        // The list stays visible and holds the single stored theme despite the error.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
