/*
 * Runs the lyrical-video flow end to end under Robolectric in native graphics mode, so Bitmap
 * compress and decode work on real JPEG bytes. setUp points LyricalConst's folders at this test's
 * base directory and uses ffmpeg to build one template, t1: a preview video, a two-second overlay
 * with sound, a thumbnail, and an info.json with img_count 2 and second 2. It then starts a
 * ContentServer on that folder for the app to download from. Each test covers one step in app
 * order, and each waits on background work by polling TestSupport.waitFor. The render output is
 * then checked with ffprobe and ffmpeg.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.GalleryActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.LyricalActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.SwapAndEditActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Service.Watermark;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.ContentServer;

/** The lyrical-video jobs: template list, preview, share, next, gallery, arrange, render. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricalTest {
    /**
     * Root of the served template tree; tests compare downloaded files byte for byte against the
     * files here.
     */
    private File content;
    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantMedia();
        TestSupport.clearFileProviderCache();
        // LyricalConst computes its folders once per process from MyApplication.baseDir; each test has a new one.
        String dir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/";
        LyricalConst.appDir = dir;
        LyricalConst.shareVideoDir = dir + ".sharevideo/";
        LyricalConst.overlayDir = dir + ".overlay/";
        LyricalConst.tempImagesDir = dir + ".tempImages/";
        LyricalConst.tempDir = dir + ".temp/";
        content = TestSupport.newFolder();
        File t = new File(content, "lyrical/t1");
        t.mkdirs();
        // Test-pattern preview clip, 72x128 and one second long, used by the preview and share
        // tests.
        ffmpeg("-f", "lavfi", "-i", "testsrc=s=72x128:d=1", "-pix_fmt", "yuv420p", new File(t, "t1.mp4").getPath());
        // Two seconds of black with a sine track; -shortest cuts both streams to the shorter
        // input, and the length matches the "second":2 in info.json.
        ffmpeg("-f", "lavfi", "-i", "color=black:s=72x128:d=2", "-f", "lavfi", "-i", "sine=d=2", "-shortest", "-pix_fmt", "yuv420p", new File(t, "t1_overlay.mp4").getPath());
        // A single frame is written as the template's png image.
        ffmpeg("-f", "lavfi", "-i", "color=red:s=72x128", "-frames:v", "1", new File(t, "t1.png").getPath());
        // img_count 2 is what later arrives as the ImageCount extra checked in the next-step test.
        Files.write(new File(t, "info.json").toPath(), "{\"id\":1,\"img_count\":2,\"second\":2}".getBytes());
        server = TestSupport.startServer(content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void ffmpeg(String... args) throws Exception {
        // Prefixes four fixed arguments, so ffmpeg("-i", "x") runs "ffmpeg -y -loglevel error -i
        // x"; a nonzero exit fails the test.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg"; cmd[1] = "-y"; cmd[2] = "-loglevel"; cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private static File jpeg(File file, int color) throws Exception {
        // A 90x160 portrait bitmap of one colour; real pixel data depends on the class's NATIVE
        // graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the parent folder because tempImagesDir and appDir/images may not exist yet in a
        // fresh base directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Starts the template list and waits until the template's row is bound. */
    private LyricalActivity openList() throws Exception {
        LyricalActivity activity = Robolectric.buildActivity(LyricalActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lyricalRecyclerview);
        // The list fills in the background, so this polls for up to 10 s until a row is bound.
        TestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
        return activity;
    }

    private static View row(LyricalActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.lyricalRecyclerview);
        // Row 0 is the only row, since the server holds one template.
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void templateListComesFromServerThenFromCache() throws Exception {
        assertEquals("t1", ((TextView) row(openList(), R.id.tv_name)).getText().toString());
        // Stopping the server and opening a new list still shows t1, so the second list must come
        // from data stored by the first load.
        server.stop();
        assertEquals("t1", ((TextView) row(openList(), R.id.tv_name)).getText().toString());
    }

    @Test
    public void thumbnailPreviewsTheOriginalVideo() throws Exception {
        LyricalActivity activity = openList();
        row(activity, R.id.video_thumb).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_video).getVisibility());
        // The VideoView is the first child of the R.id.videoView container, not that view itself;
        // the fully qualified name avoids a clash with the imported VideoViewActivity.
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) activity.findViewById(R.id.videoView)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(player);
        assertTrue(shadow.getVideoURIString().endsWith("/lyrical/t1/t1.mp4"));
        // Robolectric does not prepare media, so the test calls the player's prepared listener
        // itself to reach the started state.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void shareDownloadsTheOriginalAndSendsIt() throws Exception {
        LyricalActivity activity = openList();
        row(activity, R.id.iv_share).performClick();
        // peek waits without consuming, leaving the intent for the next line to take.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // The started intent is a chooser; the SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galbetix.photoanimation.photovideomaker.fileprovider", uri.getAuthority());
        File shared = new File(LyricalConst.shareVideoDir, "t1.mp4");
        // Equal bytes show the share copy in shareVideoDir is the whole served original.
        assertArrayEquals(Files.readAllBytes(new File(content, "lyrical/t1/t1.mp4").toPath()), Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void shareOfAFailedDownloadSendsNothing() throws Exception {
        LyricalActivity activity = openList();
        // Removing the source after the list has loaded makes only the download fail.
        new File(content, "lyrical/t1/t1.mp4").delete();
        row(activity, R.id.iv_share).performClick();
        // The share icon becoming visible again marks the end of the download attempt, after which
        // no intent may have been started.
        TestSupport.waitFor(() -> row(activity, R.id.iv_share).getVisibility() == View.VISIBLE, 10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextDownloadsTheOverlayThenOpensTheGallery() throws Exception {
        LyricalActivity activity = openList();
        row(activity, R.id.iv_next).performClick();
        File overlay = new File(LyricalConst.overlayDir, "t1_overlay.mp4");
        // The first tap only downloads the overlay; the wait continues until the file exists and
        // the button is back.
        TestSupport.waitFor(overlay::exists, 10000);
        TestSupport.waitFor(() -> row(activity, R.id.iv_next).getVisibility() == View.VISIBLE, 10000);
        // The second tap, with the overlay present, opens the gallery.
        row(activity, R.id.iv_next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("ImageCount", 0));
        // LyricalConst.videoPath now points at the downloaded overlay for the render step.
        assertEquals(overlay.getPath(), LyricalConst.videoPath);
    }

    /** The device's images: rows of MediaStore's image table. */
    public static class Media extends ContentProvider {
        /**
         * Static, so every provider instance and any test in the same JVM share these rows;
         * inserts append and nothing removes them.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{"_data"});

        public boolean onCreate() { return true; }
        /**
         * Every query returns this one cursor whatever its arguments, rewound to before the first
         * row so each reader starts from the top.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
        public String getType(Uri uri) { return null; }
        /**
         * Only the _data column is kept from the inserted values.
         */
        public Uri insert(Uri uri, ContentValues v) { rows.addRow(new Object[]{v.getAsString("_data")}); return uri; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPicksImageCountPhotos() throws Exception {
        // Puts this provider in place of MediaStore's, so the gallery reads the rows inserted
        // below.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        File download = new File(app.getExternalFilesDir(null), "Pictures/Download");
        // Two photos in two separate folders, so the gallery should list two folder cells.
        for (File photo : new File[]{jpeg(new File(camera, "red.jpg"), Color.RED), jpeg(new File(download, "blue.jpg"), Color.BLUE)}) {
            ContentValues row = new ContentValues();
            row.put("_data", photo.getPath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("ImageCount", 2)).setup().get();
        GridView folders = gallery.findViewById(R.id.gridview);
        GridView images = gallery.findViewById(R.id.gridview_sub);
        TestSupport.waitFor(() -> folders.getChildCount() == 2, 5000);
        // Folder cell 1 holds one image; the assertions below show it is the Download folder,
        // since its blue photo becomes img00.
        TestSupport.tapOnScreen(folders.getChildAt(1));
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(null, 0, 0);
        TestSupport.tapOnScreen(folders.getChildAt(0));
        // Pick order is blue then red, and the files are copied under that order's indices.
        images.performItemClick(null, 0, 0);
        gallery.findViewById(R.id.iv_next).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SwapAndEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("ImageCount", 0));
        // Picked photos are copied unchanged into tempImagesDir as img%02d.jpg, numbered in pick
        // order.
        assertArrayEquals(Files.readAllBytes(new File(download, "blue.jpg").toPath()), Files.readAllBytes(new File(LyricalConst.tempImagesDir, "img00.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(camera, "red.jpg").toPath()), Files.readAllBytes(new File(LyricalConst.tempImagesDir, "img01.jpg").toPath()));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event whose down time and event time are the same instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void arrangeReordersByDragAndStartsTheRender() throws Exception {
        // The two images are placed straight into tempImagesDir, as the gallery step would leave
        // them.
        byte[] first = Files.readAllBytes(jpeg(new File(LyricalConst.tempImagesDir, "img00.jpg"), Color.RED).toPath());
        byte[] second = Files.readAllBytes(jpeg(new File(LyricalConst.tempImagesDir, "img01.jpg"), Color.BLUE).toPath());
        SwapAndEditActivity arrange = Robolectric.buildActivity(SwapAndEditActivity.class, new Intent(app, SwapAndEditActivity.class).putExtra("ImageCount", 2)).setup().get();
        RecyclerView grid = arrange.findViewById(R.id.rv_image);
        TestSupport.waitFor(() -> grid.getChildCount() == 2, 5000);
        View a = grid.getChildAt(0), b = grid.getChildAt(1);
        float y = a.getTop() + a.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, a.getLeft() + 10, y);
        // The long click on the thumbnail starts the drag that the following moves and up
        // continue.
        a.findViewById(R.id.thumbnail).performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, b.getLeft() + 30, y);
        // The drag ends near the right edge of cell b, past its middle, which swaps the two cells.
        touch(grid, MotionEvent.ACTION_MOVE, b.getRight() - 10, y);
        touch(grid, MotionEvent.ACTION_UP, b.getRight() - 10, y);
        arrange.findViewById(R.id.iv_next).performClick();
        Intent intent = shadowOf(arrange).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        // Next writes the arranged order into appDir/images, so after the swap img00 holds the
        // blue image and img01 the red one.
        File images = new File(LyricalConst.appDir, "images");
        assertArrayEquals(second, Files.readAllBytes(new File(images, "img00.jpg").toPath()));
        assertArrayEquals(first, Files.readAllBytes(new File(images, "img01.jpg").toPath()));
    }

    /** Renders the arranged images (one per colour) over the template's 2-second overlay and returns the finished video. */
    private File render(int... colors) throws Exception {
        File images = new File(LyricalConst.appDir, "images");
        // Writes the arranged images straight into appDir/images, skipping the gallery and arrange
        // steps.
        for (int i = 0; i < colors.length; i++) jpeg(new File(images, String.format("img%02d.jpg", i)), colors[i]);
        // Sets LyricalConst as the next step would, so the render uses the served overlay and its
        // two-second length.
        LyricalConst.videoPath = new File(content, "lyrical/t1/t1_overlay.mp4").getPath();
        LyricalConst.durationSeconds = 2;
        LyricalConst.overlayImage = "";
        // Building the player only records the Watermark start request; Robolectric does not run
        // the service on its own.
        Robolectric.buildActivity(VideoViewActivity.class, new Intent(app, VideoViewActivity.class).putExtra("ImageCount", colors.length)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Watermark.class.getName(), service.getComponent().getClassName());
        // The test creates the recorded service itself and delivers one start command with flags 0
        // and startId 1.
        Robolectric.buildService(Watermark.class, service).create().startCommand(0, 1);
        // Encoding can be slow, so the wait allows up to 180 s for the finished-video screen.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 180000);
        Intent done = shadowOf(app).getNextStartedActivity();
        // The class is named as a string because this is the main package's VideoViewActivity, not
        // the Lyrical one imported here.
        assertEquals("com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity", done.getComponent().getClassName());
        return new File(done.getStringExtra("filepath"));
    }

    @Test
    public void renderPutsTheOverlayOverThePhotosIntoANewVideo() throws Exception {
        File video = render(Color.RED, Color.BLUE);
        // Prints one CSV line per stream in the form codec_type,width,height,duration, for example
        // video,720,1280,2.000000.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height,duration", "-of", "csv=p=0", video.getPath()).start();
        String[] streams = new String(probe.getInputStream().readAllBytes()).trim().split("\n");
        assertEquals(0, probe.waitFor());
        // The output is 720x1280 even though the photos are 90x160 and the overlay is 72x128.
        assertTrue(streams[0], streams[0].startsWith("video,720,1280,"));
        // The duration must be within 0.1 s of the 2 s set in durationSeconds.
        assertEquals(2.0, Double.parseDouble(streams[0].split(",")[3]), 0.1);
        assertTrue(streams[1].startsWith("audio,"));
        // the black overlay is keyed out over the photos, and the frames run on to the last photo (blue)
        Process last = new ProcessBuilder("ffmpeg", "-v", "error", "-sseof", "-0.1", "-i", video.getPath(), "-frames:v", "1", "-s", "1x1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = last.getInputStream().readAllBytes();
        // Low red and high blue mean the last frame shows the blue photo.
        assertTrue((rgb[0] & 255) < 64 && (rgb[2] & 255) > 192);
    }

    /** One image makes a video of all its 241 zoom frames (250 / 1 - 9), whichever way it zooms. */
    @Test
    public void oneImageMakesAVideoOfEveryZoomFrame() throws Exception {
        File video = render(Color.RED);
        // nb_frames reads the frame count stored for the video stream.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=nb_frames", "-of", "csv=p=0", video.getPath()).start();
        assertEquals("241", new String(probe.getInputStream().readAllBytes()).trim());
    }
}
