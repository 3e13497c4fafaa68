/*
 * Drives the magic-video screens under Robolectric against a local content server that serves one
 * template, t1. setUp makes a sample video with the ffmpeg binary, a thumbnail, an asset zip and
 * an info.json, then starts the server, and tearDown stops it. Most tests first set the shared
 * static state the screens are built from: MyApplication.selectedVideo through effect(), or the
 * static path and selection lists of GalleryActivity and ArrangeActivity. The tests follow the
 * user's path from the effect list through preview and share, asset download, gallery, arrange and
 * crop, to the ffmpeg render and its failure.
 */
package com.galbetix.photoanimation.photovideomaker.Magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Magic.Activity.ArrangeActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.GalleryActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.VideoEditActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.VideoPlayActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Crop.CropActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.ItemTouchHelperAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.SimpleItemTouchHelperCallback;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.TestSupport;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ContentServer;

/** The magic-video jobs: effect list, preview and share, create, gallery, arrange and crop, render. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicVideoTest {
    /**
     * Base of every template URL used in effect() and the assertions; its path part must match the
     * magic/t1 folder that setUp writes under content.
     */
    private static final String FILES = "http://127.0.0.1:8765/files/magic/t1/";
    /** Two photos of 1 s each, concatenated, with the template's frame.png laid over them. */
    private static final String SYSTEM_LOG = "{\"images\":[{\"prefix\":[\"-loop\",\"1\",\"-t\",\"1\",\"-i\"],\"postfix\":[]},"
            + "{\"prefix\":[\"-loop\",\"1\",\"-t\",\"1\",\"-i\"],\"postfix\":[]}],"
            + "\"initial_inputs\":[{\"prefix\":[\"-i\"],\"name\":\"frame.png\",\"postfix\":[]}],\"a\":[\"{system}\"],"
            + "\"b\":[\"[0:v]scale=160:120,{sarlog}=1[v0];[1:v]scale=160:120,{sarlog}=1[v1];[v0][v1]{syscon}=n=2:v=1:a=0[c];"
            + "[c][2:v]{logdash}=0:0,format=yuv420p[final]\"],\"b1\":[],\"c\":[\"{dashcode}\",\"[final]\"],\"d\":[\"-c:v\",\"libx264\"]}";

    /**
     * Started anew in setUp and stopped in tearDown; a test that stops it itself must start it
     * again, so tearDown still has a live server to stop.
     */
    private ContentServer server;
    /**
     * Root folder the server serves; counts() reads the counts.properties file here, which the
     * tests expect to change after a view or a download.
     */
    private File content;
    /**
     * Its length is the asset size effect() reports and the size the effect-list test expects on
     * the selected video.
     */
    private File zip;
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the device's MediaStore: the images the test inserts. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and keeps its rows until cleared;
         * insert appends and query returns every path in insert order.
         */
        static final ArrayList<String> paths = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            // The _id is the row count before adding plus one, so rows are numbered 1, 2, … in
            // insert order.
            for (String path : paths) c.addRow(new Object[]{c.getCount() + 1, path});
            return c;
        }
        /**
         * The returned URI ends in the new list size, e.g. the second insert gives …/2, the same
         * number query gives that row as its _id.
         */
        public Uri insert(Uri u, ContentValues v) { paths.add(v.getAsString("_data")); return Uri.withAppendedPath(u, "" + paths.size()); }
        public String getType(Uri u) { return "image/jpeg"; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.grantMedia();
        TestSupport.clearFileProviderCache();
        content = TestSupport.newFolder();
        File t = new File(content, "magic/t1");
        t.mkdirs();
        // A 1-second 160x120 test pattern at 10 frames a second: the sample the preview plays and
        // the share test downloads.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", new File(t, "t1.mp4").getPath());
        // The thumbnail, a 90x160 PNG in a solid colour.
        photo(new File(t, "t1.png"), 0xff3366cc, 90, 160);
        // A half-transparent green 160x120 overlay, kept outside the template folder so the server
        // offers it only inside the zip; the render test copies it into the assets by hand.
        File frame = photo(new File(content, "frame.png"), 0x8000ff00, 160, 120);
        // The zip holds the system log, frame.png and a nested file, which the create test expects
        // to find unpacked.
        zip = new File(t, "t1.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("t1_system_log.json"));
            z.write(SYSTEM_LOG.getBytes());
            z.putNextEntry(new ZipEntry("frame.png"));
            z.write(Files.readAllBytes(frame.toPath()));
            // a file in a subfolder that has no entry of its own
            z.putNextEntry(new ZipEntry("extra/frame2.png"));
            z.write(Files.readAllBytes(frame.toPath()));
        }
        // no_of_image 2 matches the two image inputs in SYSTEM_LOG and the two gallery slots;
        // 160x120 matches the filter's scale and the photo size the gallery and crop tests check.
        Files.write(new File(t, "info.json").toPath(),
                "{\"id\":\"7\",\"no_of_image\":2,\"width\":160,\"height\":120,\"crop_width\":160,\"crop_height\":120,\"duration\":2}".getBytes());
        server = TestSupport.startServer(content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void effectListShowsTheServersEffectsAndOpensThePreview() throws Exception {
        // setup() runs the screen through create, start and resume, which starts the fetch of the
        // effect list.
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class).setup().get();
        RecyclerView list = magic.findViewById(R.id.rv_frame_list);
        // one effect, then the (empty) ad slot that follows a short list
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null, 10000);
        // Tapping the thumbnail selects that effect and opens its preview.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        assertEquals("t1", MyApplication.selectedVideo.getTitle());
        assertEquals(FILES + "t1.zip", MyApplication.selectedVideo.getNew_assets());
        // The asset size shown for the effect equals the real zip's length.
        assertEquals(zip.length(), MyApplication.selectedVideo.getAssets_size());
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(magic).getNextStartedActivity().getComponent().getClassName());

        // within a day the list comes from the cache, with no server
        server.stop();
        // Built after the server is gone, so two items can only come from the stored list.
        MagicActivity again = Robolectric.buildActivity(MagicActivity.class).setup().get();
        RecyclerView cached = again.findViewById(R.id.rv_frame_list);
        TestSupport.waitFor(() -> cached.getAdapter().getItemCount() == 2, 5000);

        // a day later the fetch fails: the cached list shows and the loading animation goes
        app.getSharedPreferences("USER_PREF", 0).edit().putString("magical", "2000/01/01").commit();
        MagicActivity later = Robolectric.buildActivity(MagicActivity.class).setup().get();
        RecyclerView stale = later.findViewById(R.id.rv_frame_list);
        // A longer wait than the cached case, since the request to the stopped server has to fail
        // before the stored list is shown.
        TestSupport.waitFor(() -> stale.getAdapter().getItemCount() == 2, 15000);
        assertEquals(View.GONE, later.findViewById(R.id.lv_progress_container).getVisibility());
        // Restarted so tearDown has a running server to stop.
        server = TestSupport.startServer(content);
    }

    @Test
    public void previewPlaysTheSampleCountsTheViewAndSharesTheDownloadedVideo() throws Exception {
        MyApplication.selectedVideo = effect();
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        PlayerView playerView = play.findViewById(R.id.pv_video_player);
        // The player is handed the remote sample URL rather than a local copy.
        assertEquals(FILES + "t1.mp4", playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // Opening the preview counts one view for effect id 7.
        TestSupport.waitFor(() -> counts().contains("MagiclyVideoWatchCount.7=1"), 5000);

        play.findViewById(R.id.share_button).performClick();
        // Share downloads the video first, so the chooser starts only once the download ends.
        TestSupport.waitFor(() -> shadowOf(play).peekNextStartedActivity() != null, 10000);
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served through the app's own FileProvider authority.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        File shared = new File(Utils.getVideoDirectory(), "t1.mp4");
        // The shared file has the full length of the served sample, so the download was complete.
        assertEquals(new File(content, "magic/t1/t1.mp4").length(), shared.length());
        // A finished download also counts once for id 7.
        TestSupport.waitFor(() -> counts().contains("MagiclyVideoDownloadCount.7=1"), 5000);
    }

    @Test
    public void shareSharesNothingWhenTheDownloadBreaksOff() throws Exception {
        // a server that sends the first 2000 bytes of the video, then drops the connection
        ServerSocket broken = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Each connection gets the same truncated reply; the loop ends when accept throws after
        // broken.close(). The chunk header announces 2000 bytes, which are sent, but no closing
        // chunk follows before the socket closes.
        new Thread(() -> {
            while (true) {
                try (Socket s = broken.accept()) {
                    // The request is read and thrown away before the reply is written.
                    s.getInputStream().read(new byte[8192]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7d0\r\n".getBytes());
                    s.getOutputStream().write(new byte[2000]);
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        MyApplication.selectedVideo = effect();
        MyApplication.selectedVideo.setNew_video("http://127.0.0.1:" + broken.getLocalPort() + "/t1.mp4");
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        play.findViewById(R.id.share_button).performClick();
        // The progress dialog closing marks the end of the failed download.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        broken.close();
        // No chooser was started, and no partial file is left in the video directory.
        assertNull(shadowOf(play).peekNextStartedActivity());
        assertFalse(new File(Utils.getVideoDirectory(), "t1.mp4").exists());
    }

    @Test
    public void createDownloadsAndUnpacksTheAssetsThenOpensTheGallery() throws Exception {
        MyApplication.selectedVideo = effect();
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        // Create downloads the zip and unpacks it before it moves on to the gallery.
        play.findViewById(R.id.create_button).performClick();
        TestSupport.waitFor(() -> shadowOf(play).peekNextStartedActivity() != null, 10000);
        assertEquals(GalleryActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // The zip is unpacked into a t1 folder under the assets directory, joined by plain string
        // concatenation.
        assertTrue(new File(Utils.getAssetsDirectory(app) + "t1/t1_system_log.json").isFile());
        assertTrue(new File(Utils.getAssetsDirectory(app) + "t1/frame.png").isFile());
        // A file whose parent folder has no zip entry of its own still lands in that folder.
        assertTrue(new File(Utils.getAssetsDirectory(app) + "t1/extra/frame2.png").isFile());
        // Nothing is left under files/Download/t1 once unpacking ends.
        assertFalse(new File(app.getFilesDir(), "Download/t1").exists());
    }

    @Test
    public void galleryFillsEverySlotWritesThePhotosAndOpensArrange() throws Exception {
        MyApplication.selectedVideo = effect();
        // Registered under the media authority, so queries on
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        File dir = app.getExternalFilesDir(null);
        // Two 200x100 photos in two different folders, both wider than the 160x120 template, so
        // writing must resize them.
        for (String name : new String[]{"DCIM/Camera/a.jpg", "Pictures/Download/b.jpg"}) {
            ContentValues values = new ContentValues();
            values.put("_data", photo(new File(dir, name), 0xffcc3333, 200, 100).getPath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView folders = gallery.findViewById(R.id.gridview);
        GridView images = gallery.findViewById(R.id.gridview_sub);
        // Waits for the image adapter and both folder cells.
        TestSupport.waitFor(() -> images.getAdapter() != null && folders.getChildCount() == 2, 10000);
        // Fills slot 0 with the only image in the folder shown first.
        images.getAdapter().getView(0, null, images).performClick();
        // Switches to the second folder, whose one image fills slot 1.
        TestSupport.tapOnScreen(folders.getChildAt(1));
        assertEquals(1, images.getAdapter().getCount());
        images.getAdapter().getView(0, null, images).performClick();
        // Next writes the photos in the background; the main looper is idled a second at a time
        // for up to five seconds until the arrange screen starts.
        gallery.findViewById(R.id.iv_next).performClick();
        for (int i = 0; i < 5 && shadowOf(gallery).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent arrange = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ArrangeActivity.class.getName(), arrange.getComponent().getClassName());
        ArrayList<String> written = arrange.getStringArrayListExtra("stringArrayList");
        assertEquals(2, written.size());
        for (int i = 0; i < 2; i++) {
            // Each slot i is written as img0i.jpg under .saved_picture on external storage and
            // scaled to the template's 160x120.
            File saved = new File(Environment.getExternalStorageDirectory(), ".saved_picture/img0" + i + ".jpg");
            assertEquals(saved.getPath(), written.get(i));
            BitmapFactory.Options size = bounds(saved);
            assertEquals(160, size.outWidth);
            assertEquals(120, size.outHeight);
        }
        // selections keep the source paths in pick order.
        assertTrue(GalleryActivity.selections.get(0).getFilepath().endsWith("a.jpg"));
        assertTrue(GalleryActivity.selections.get(1).getFilepath().endsWith("b.jpg"));
    }

    @Test
    public void galleryCopesWithNoImagesARotationAndAnExportFolderItCannotMake() throws Exception {
        MyApplication.selectedVideo = effect();
        Robolectric.setupContentProvider(Media.class, "media");
        // Emptied so that the first screen finds no images at all.
        Media.paths.clear();
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView none = empty.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> none.getAdapter() != null, 10000);
        assertEquals(0, none.getAdapter().getCount());

        // the loader hands its cursor over again to the screen made anew after a rotation
        ContentValues values = new ContentValues();
        values.put("_data", photo(new File(app.getExternalFilesDir(null), "DCIM/a.jpg"), 0xffcc3333, 200, 100).getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        // The folder cell must appear before the rotation, so the loader already has a cursor to
        // hand over.
        TestSupport.waitFor(() -> ((GridView) controller.get().findViewById(R.id.gridview)).getChildCount() == 1, 10000);
        controller.recreate();
        GridView folders = controller.get().findViewById(R.id.gridview);
        TestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1, 10000);

        // a file stands where the export folder would be made
        File blocked = new File(Environment.getExternalStorageDirectory(), ".saved_picture");
        blocked.getParentFile().mkdirs();
        // A plain file at .saved_picture makes it impossible to create that folder.
        assertTrue(blocked.createNewFile());
        // Both slots are filled directly with the one image, so Next goes on to writing the
        // photos.
        GalleryActivity.selections.set(0, new SelectionData(0, 0, Media.paths.get(0)));
        GalleryActivity.selections.set(1, new SelectionData(0, 0, Media.paths.get(0)));
        controller.get().findViewById(R.id.iv_next).performClick();
        // Nothing is asserted after this; the test passes if three seconds of idling throw
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void arrangeReordersByDragAndTheCropReturnsToItsSlot() throws Exception {
        MyApplication.selectedVideo = effect();
        File dir = new File(app.getExternalFilesDir(null), "pics");
        String a = photo(new File(dir, "a.jpg"), 0xffcc3333, 200, 100).getPath();
        String b = photo(new File(dir, "b.jpg"), 0xff3333cc, 200, 100).getPath();
        // savedPaths are the scaled images the arrange list shows; selections keep the source
        // files the crop opens.
        String savedA = photo(new File(dir, "img00.jpg"), 0xffcc3333, 160, 120).getPath();
        String savedB = photo(new File(dir, "img01.jpg"), 0xff3333cc, 160, 120).getPath();
        GalleryActivity.savedPaths = new ArrayList<>(Arrays.asList(savedA, savedB));
        GalleryActivity.selections = new ArrayList<>(Arrays.asList(new SelectionData(0, 0, a), new SelectionData(0, 1, b)));
        ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
        RecyclerView rv = arrange.findViewById(R.id.rvVideoAlbum);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null, 5000);

        // A callback on the list's adapter follows the same onMove then clearView path a drag
        // takes, here moving slot 0 onto slot 1.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) rv.getAdapter());
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(0));
        // After the move the saved images are in swapped order.
        assertEquals(Arrays.asList(savedB, savedA), ArrangeActivity.arrangedPaths);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null, 5000);

        // Slot 1 now shows A, and its add button opens the crop with A's source photo, so the
        // source selections moved together with the saved images.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivadd).performClick();
        Intent cropIntent = shadowOf(arrange).getNextStartedActivityForResult().intent;
        assertEquals(a, cropIntent.getStringExtra("mUrl"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.imgDone).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = result.getStringExtra("cropUrl");
        // The crop comes out at the template's 160x120.
        BitmapFactory.Options size = bounds(new File(cropped));
        assertEquals(160, size.outWidth);
        assertEquals(120, size.outHeight);

        // The crop result replaces the path in slot 1 and leaves slot 0 as it was.
        shadowOf(arrange).receiveResult(cropIntent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList(savedB, cropped), ArrangeActivity.arrangedPaths);
        // OK hands the arranged list on to the render screen.
        arrange.findViewById(R.id.imgOk).performClick();
        assertEquals(VideoEditActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renderMakesTheVideoFromTheTemplateAndOpensTheFinishedVideo() throws Exception {
        File assets = templateWithTwoArrangedPhotos();
        // The frame is copied in by hand, since this test sets up the assets without the create
        // step.
        Files.copy(new File(content, "frame.png").toPath(), new File(assets, "frame.png").toPath());
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // The render starts on its own when the screen opens; up to a minute is allowed for the
        // encoder.
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null, 60000);
        Intent done = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity", done.getComponent().getClassName());
        File video = new File(done.getStringExtra("filepath"));
        assertEquals(AppPaths.videoDirectory, video.getParentFile());
        // ffprobe reports the container duration as a bare number.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        // Two photos of one second each give two seconds, allowing 0.2 s either way.
        assertEquals(2.0, seconds, 0.2);
    }

    @Test
    public void renderThatFailsClosesTheScreenWithAMessage() throws Exception {
        // the template's frame.png is missing, so the encoder fails
        templateWithTwoArrangedPhotos();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // The screen finishes itself once the encoder fails.
        TestSupport.waitFor(edit::isFinishing, 60000);
        assertEquals("Video could not be made", ShadowToast.getTextOfLatestToast());
        // No finished-video screen was opened.
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }

    /** Selects template t1, writes its system log into its asset folder and arranges two photos there. */
    private File templateWithTwoArrangedPhotos() throws Exception {
        MyApplication.selectedVideo = effect();
        // The same t1 assets folder that create unpacks into.
        File assets = new File(Utils.getAssetsDirectory(app) + "t1");
        assets.mkdirs();
        Files.write(new File(assets, "t1_system_log.json").toPath(), SYSTEM_LOG.getBytes());
        // The photos are already 160x120, so the render gets them as arrange would hand them over.
        ArrangeActivity.arrangedPaths = new ArrayList<>(Arrays.asList(
                photo(new File(assets, "p0.jpg"), 0xffcc3333, 160, 120).getPath(),
                photo(new File(assets, "p1.jpg"), 0xff3333cc, 160, 120).getPath()));
        return assets;
    }

    private EffectClass effect() {
        // Template id 7 and title t1, with the zip's length as its size and the server URLs of the
        // sample video, the zip and the thumbnail.
        return new EffectClass("7", "t1", 160, 120, 2, (int) zip.length(), 120, 160, FILES + "t1.mp4", FILES + "t1.zip", FILES + "t1.png", 2);
    }

    private String counts() {
        // Gives an empty string until the file exists, so waitFor keeps polling instead of
        // failing.
        try {
            return new String(Files.readAllBytes(new File(content, "counts.properties").toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    private static File photo(File file, int color, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A name ending in .png gives a PNG; any other name gives a JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read, and no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites existing output and -v error keeps ffmpeg quiet except for errors.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        // The test fails unless ffmpeg exits with 0.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
