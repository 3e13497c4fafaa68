/*
 * Drives the slideshow flow under Robolectric with native graphics. A fake MediaStore provider
 * feeds the gallery. Picks land in MyApplication's static lists, ArrangeActivity reorders them,
 * and PreviewActivity starts ImageCreatorService, whose frames and final video are then checked.
 * The tests share static state on MyApplication, ImageCreatorService, ProgressActivity and the
 * Images provider, so setUp resets the flags and cache before each test, and each test that
 * registers the provider clears its paths first. The helpers build photos, run the service from a
 * captured start intent and inspect its output. The export check needs an ffprobe executable on
 * the PATH.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.ArrangeActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.GalleryActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.PreviewActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.ProgressActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.music.MusicPickerTest;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import animation.AnimationType;
import transition.Transitions;

/** The slideshow: gallery picks, arranging, the preview's style and duration, the export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowVideoTest {
    /**
     * The application singleton, taken again in every setUp; it holds the selected images, music,
     * theme, seconds per image and rendered frames that the screens and the service share.
     */
    private MyApplication app;

    /** The device's images as MediaStore lists them: one "_data" path a row. */
    public static class Images extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test see the same list;
         * it outlives a test, so each test that registers the provider clears it first.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order and returns every stored path in
         * insertion order under the single column "_data"; an empty list gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * The provider is read-only: the write methods change nothing and report null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        TestSupport.grantMedia();
        app = MyApplication.getInstance();
        // Reset the static state a previous test's render, cancel or progress screen may have
        // left; otherwise a finished flag from an earlier export would end the next wait at once.
        CacheManager.clearCache();
        MyApplication.isCancelled = false;
        ProgressActivity.instance = null;
        ImageCreatorService.isExportFinished = false;
        // Every MediaPlayer data source reports a 3000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Key 9 is MediaMetadataRetriever's duration key, so temp.mp3 in the music folder reads as
        // 3000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(new File(AppPaths.musicDir, "temp.mp3").getPath(), 9, "3000");
    }

    /**
     * Creates dir if needed and writes a 64x64 JPEG filled with one color at quality 100; tests
     * compare its byte length or bytes with the copies the gallery makes.
     */
    static File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Three picked photos, as the gallery leaves them. */
    private void pickThree() throws Exception {
        // A fresh folder per call keeps the names p0 to p2 from clashing; the images go straight
        // into the selection, skipping the gallery's copy step.
        File dir = TestSupport.newFolder();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            ImageData image = new ImageData();
            image.setImagePath(photo(dir, "p" + i + ".jpg", colors[i]).getPath());
            app.addSelectedImage(image);
        }
    }

    /**
     * Runs every main-looper task that is due now without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the oldest service start recorded on the application, or null if there is none; once
     * taken, the next call returns the following start.
     */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the service as Android would for this start and waits until its frames are written. */
    private void render(Intent start) throws Exception {
        // Flags 0 and start id 1; the frames are written off the calling thread, so the result
        // must be awaited.
        Robolectric.buildService(ImageCreatorService.class, start).create().startCommand(0, 1);
        // Waits up to 120000 ms; setUp resets the flag, so an earlier test's render cannot end
        // this wait.
        TestSupport.waitFor(() -> ImageCreatorService.isExportFinished, 120000);
    }

    static String probe(File file) throws Exception {
        // Prints each stream's codec_type and then the format duration as bare CSV, one value per
        // line, e.g. video, audio, then the seconds.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        // All output is read before waitFor, so the process cannot block on a full output pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return out;
    }

    @Test
    public void galleryListsImagesByFolderAndCopiesTwoToFiftyPicksFromAnyFolder() throws Exception {
        // Three photos in two folders: two in DCIM/Camera and one in Pictures/Download; "media" is
        // MediaStore's authority, so the gallery's queries reach Images.
        File device = TestSupport.newFolder();
        File a1 = photo(new File(device, "DCIM/Camera"), "a1.jpg", Color.RED);
        File a2 = photo(new File(device, "DCIM/Camera"), "a2.jpg", Color.GREEN);
        File b1 = photo(new File(device, "Pictures/Download"), "b1.jpg", Color.BLUE);
        Images.paths.clear();
        Images.paths.add(a1.getPath());
        Images.paths.add(a2.getPath());
        Images.paths.add(b1.getPath());
        Robolectric.buildContentProvider(Images.class).create("media");

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView folders = gallery.findViewById(R.id.gridview);
        GridView images = gallery.findViewById(R.id.gridview_sub);
        // Two folder cells appear, and the image grid shows the first folder's two photos.
        TestSupport.waitFor(() -> images.getAdapter() != null && folders.getChildCount() == 2, 10000);
        assertEquals(2, images.getAdapter().getCount());

        // A single pick followed by Next gives a toast and starts no screen.
        images.getAdapter().getView(0, null, images).performClick();
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // After the second pick, tapping the strip's item at position 1 removes it and leaves one
        // item.
        images.getAdapter().getView(1, null, images).performClick();
        RecyclerView strip = gallery.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> strip.getChildCount() == 2, 5000);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();
        assertEquals(1, strip.getAdapter().getItemCount());

        // Switching to the second folder shows its single photo; picking it gives two picks, a1
        // and b1, from different folders.
        TestSupport.tapOnScreen(folders.getChildAt(1));
        assertEquals(1, images.getAdapter().getCount());
        images.getAdapter().getView(0, null, images).performClick();
        assertEquals(2, MyApplication.selectedPaths.size());

        // Next starts ArrangeActivity after copying the picks in pick order to .SelectedImage as
        // img00.jpg and img01.jpg; equal lengths tie each copy to its source.
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals(ArrangeActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        File picks = new File(AppPaths.appFolder, ".SelectedImage");
        assertEquals(new File(picks, "img00.jpg").getPath(), MyApplication.selectedImages.get(0).imagePath);
        assertEquals(2, MyApplication.selectedImages.size());
        assertEquals(a1.length(), new File(picks, "img00.jpg").length());
        assertEquals(b1.length(), new File(picks, "img01.jpg").length());
    }

    /** Picks kept from an earlier Next show in the strip: one is removed, and Next copies the others again. */
    @Test
    public void restoredPicksCanBeRemovedAndAreCopiedAgain() throws Exception {
        // Each photo is listed on the device, marked as picked, and already copied to
        // .SelectedImage/imgNN.jpg, as if an earlier Next had run; copies keeps each copy's bytes.
        File device = TestSupport.newFolder();
        File picks = new File(AppPaths.appFolder, ".SelectedImage");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        byte[][] copies = new byte[3][];
        Images.paths.clear();
        for (int i = 0; i < 3; i++) {
            Images.paths.add(photo(device, "p" + i + ".jpg", colors[i]).getPath());
            MyApplication.selectedPaths.add(Images.paths.get(i));
            File copy = photo(picks, String.format("img%02d.jpg", i), colors[i]);
            copies[i] = Files.readAllBytes(copy.toPath());
            ImageData image = new ImageData();
            image.setImagePath(copy.getPath());
            app.addSelectedImage(image);
        }
        Robolectric.buildContentProvider(Images.class).create("media");

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView images = gallery.findViewById(R.id.gridview_sub);
        RecyclerView strip = gallery.findViewById(R.id.recyclerView);
        // Waits until the three restored picks show in the strip.
        TestSupport.waitFor(() -> images.getAdapter() != null && strip.getChildCount() == 3, 10000);
        // Removes the middle, green pick.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();
        assertEquals(2, strip.getAdapter().getItemCount());

        // After Next, the two remaining entries must hold the red and blue copies' bytes, so the
        // green copy's file may not end up under the second entry.
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals(2, MyApplication.selectedImages.size());
        assertArrayEquals(copies[0], Files.readAllBytes(new File(MyApplication.selectedImages.get(0).imagePath).toPath()));
        assertArrayEquals(copies[2], Files.readAllBytes(new File(MyApplication.selectedImages.get(1).imagePath).toPath()));
    }

    /** Adding photos from the preview: a pick deleted from the device meanwhile is not handed back as copied. */
    @Test
    public void aPickThatCannotBeCopiedIsLeftOut() throws Exception {
        // Only the kept photo is listed; pickThree stands for photos already in the preview, and
        // the second pick's file is deleted before Next.
        File device = TestSupport.newFolder();
        File kept = photo(device, "a.jpg", Color.RED);
        File deleted = photo(device, "b.jpg", Color.GREEN);
        Images.paths.clear();
        Images.paths.add(kept.getPath());
        Robolectric.buildContentProvider(Images.class).create("media");
        pickThree();
        MyApplication.selectedPaths.add(kept.getPath());
        MyApplication.selectedPaths.add(deleted.getPath());
        assertTrue(deleted.delete());

        // The "onActivity" extra opens the gallery in the mode used when adding from the preview.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("onActivity", true)).setup().get();
        gallery.findViewById(R.id.iv_next).performClick();
        // The selection then holds only the copy of the kept photo: neither the three earlier
        // entries nor the deleted pick remain.
        assertEquals(1, MyApplication.selectedImages.size());
        assertEquals(kept.length(), new File(MyApplication.selectedImages.get(0).imagePath).length());
    }

    @Test
    public void arrangeDragReordersThePhotos() throws Exception {
        pickThree();
        List<String> before = new ArrayList<>();
        for (ImageData image : MyApplication.selectedImages) before.add(image.imagePath);
        ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);
        TestSupport.waitFor(() -> grid.getChildCount() == 3, 5000);

        // Drag: a touch down at the first cell's centre, a long click to start the drag, then
        // moves 10 px apart from its centre to 5 px short of the third cell's right edge, each
        // followed by 20 ms of looper time, and finally an up.
        View first = grid.getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, y, 0));
        first.findViewById(R.id.ivThumb).performLongClick();
        for (float x = first.getWidth() / 2f; x < grid.getChildAt(2).getRight() - 5; x += 10) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        idle();
        // The first photo ends last and the other two move up one place: order 1, 2, 0.
        assertEquals(before.get(1), MyApplication.selectedImages.get(0).imagePath);
        assertEquals(before.get(2), MyApplication.selectedImages.get(1).imagePath);
        assertEquals(before.get(0), MyApplication.selectedImages.get(2).imagePath);

        // The OK button leads on to PreviewActivity.
        arrange.findViewById(R.id.imgOk).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new track releases the player of the old one; a track that cannot be opened leaves the preview without music. */
    @Test
    public void pickedTrackReplacesTheOldPlayerAndAnUnopenableOneIsSkipped() throws Exception {
        pickThree();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Waits for the preview to load its default track, so a player exists to be replaced.
        TestSupport.waitFor(() -> app.musicData != null, 5000);
        // Read by reflection from the private field "mediaPlayer" before the new track arrives.
        MediaPlayer old = (MediaPlayer) ReflectionHelpers.getField(preview, "mediaPlayer");
        // The music button starts a picker; its intent is kept so a result can be delivered for
        // it.
        preview.findViewById(R.id.ll_ibAddMusic_click).performClick();
        Intent picker = shadowOf(preview).getNextStartedActivity();
        MusicData gone = new MusicData();
        // The path points into a fresh folder and is never created; ShadowMediaPlayer is told to
        // throw IOException when it is set as a data source.
        gone.track_data = new File(TestSupport.newFolder(), "gone.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(gone.track_data)), new IOException("cannot open"));
        app.setMusicData(gone);
        // The RESULT_OK reply makes the preview load the track now in app.musicData.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, new Intent());
        // The old player ends up released (END), and the field is null because the new track could
        // not be opened.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertNull(ReflectionHelpers.getField(preview, "mediaPlayer"));
    }

    @Test
    public void styleListRestartsRenderingWithTheNewTheme() throws Exception {
        pickThree();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The first render starts with the theme "Shine".
        assertEquals("Shine", nextService().getStringExtra("selected_theme"));
        RecyclerView styles = preview.findViewById(R.id.rvThemes);
        // Waits until every AnimationType has a row, so a child's index equals the type's ordinal.
        TestSupport.waitFor(() -> styles.getChildCount() == AnimationType.values().length, 5000);

        styles.getChildAt(AnimationType.Circle_SPD.ordinal()).findViewById(R.id.clickableView).performClick();
        assertEquals(AnimationType.Circle_SPD, app.selectedTheme);
        // The new start is only recorded after the clock moves one second forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = nextService();
        assertEquals("Circle_SPD", restart.getStringExtra("selected_theme"));

        render(restart);
        // Three photos give two transitions of frameCount + 8 frames each; with a frameCount of 22
        // that would be 2 × 30 = 60 frames.
        assertEquals(2 * ((int) Transitions.frameCount + 8), app.videoImages.size());
        // The circle of the next photo opens from the middle of the first one.
        Bitmap frame = BitmapFactory.decodeFile(new File(AppPaths.getImageDirectory("Circle_SPD", 0), "img12.jpg").getPath());
        // The frame is larger than the 64 px sources: at (240, 240) it shows the green second
        // photo, and at the corner (2, 2) it still shows the red first one.
        assertTrue(Color.green(frame.getPixel(240, 240)) > 200 && Color.red(frame.getPixel(240, 240)) < 60);
        assertTrue(Color.red(frame.getPixel(2, 2)) > 200 && Color.green(frame.getPixel(2, 2)) < 60);
    }

    @Test
    public void durationChangeRestartsRendering() throws Exception {
        pickThree();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Discards the first render's start so the next call returns the restart.
        nextService();
        preview.findViewById(R.id.ibAddDuration).performClick();
        RecyclerView durations = preview.findViewById(R.id.rvDuration);
        TestSupport.waitFor(() -> durations.getChildCount() > 1, 5000);

        // The second row sets 1.5 s per image and at once cancels the render in progress.
        durations.getChildAt(1).findViewById(R.id.text1_chechk).performClick();
        assertEquals(1.5f, app.secondsPerImage, 0);
        assertTrue(MyApplication.isCancelled);
        // A second later the render restarts with the same theme, the cancel flag is cleared and
        // the old frames are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Shine", nextService().getStringExtra("selected_theme"));
        assertTrue(!MyApplication.isCancelled && app.videoImages.isEmpty());
    }

    @Test
    public void photoAddedWhileRenderingIsRenderedToo() throws Exception {
        pickThree();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Set before the service starts, so the running render is in edit mode.
        MyApplication.isEditMode = true;
        // Started without waiting for the render to finish.
        Robolectric.buildService(ImageCreatorService.class, nextService()).create().startCommand(0, 1);
        // The first Shine frame on disk shows the render is under way when the photo is added.
        TestSupport.waitFor(() -> new File(AppPaths.getImageDirectory("Shine", 0), "img00.jpg").isFile(), 10000);

        // The add-photo button opens the gallery with "onActivity" set; the test adds a fourth
        // photo itself, as the gallery would, and returns RESULT_OK.
        preview.findViewById(R.id.ll_ibAddPhoto_click).performClick();
        Intent gallery = shadowOf(preview).getNextStartedActivity();
        assertTrue(gallery.getBooleanExtra("onActivity", false));
        ImageData added = new ImageData();
        added.setImagePath(photo(TestSupport.newFolder(), "p3.jpg", Color.YELLOW).getPath());
        app.addSelectedImage(added);
        shadowOf(preview).receiveResult(gallery, Activity.RESULT_OK, new Intent());

        TestSupport.waitFor(() -> ImageCreatorService.isExportFinished, 120000);
        // Four photos give three transitions of frameCount + 8 frames each, so the added photo was
        // rendered too.
        assertEquals(3 * ((int) Transitions.frameCount + 8), app.videoImages.size());
    }

    @Test
    public void storeResultHighlightsTheDownloadedTheme() throws Exception {
        pickThree();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        VideoEditorTest.downloadTheme(preview, "Sparkle");
        LinearLayout strip = preview.findViewById(R.id.effectLayout);
        // The effect strip cell at Sparkle's position in the theme folder is the one marked
        // selected.
        assertTrue(strip.getChildAt(VideoEditorTest.position(AdFlags.getThemeDir(app), "Sparkle")).findViewById(R.id.effectItem).isSelected());
    }

    /** The progress screen opened with no captured preview (e.g. in a recreated process) closes instead of crashing. */
    @Test
    public void progressScreenWithoutACapturedPreviewCloses() {
        // previewBitmap is static; clearing it stands for a process in which no preview was ever
        // captured.
        PreviewActivity.previewBitmap = null;
        assertTrue(Robolectric.buildActivity(ProgressActivity.class).setup().get().isFinishing());
    }

    @Test
    public void exportEncodesTheFramesCutMusicAndLayerIntoAVideo() throws Exception {
        pickThree();
        // The service's frames are rendered at 3 s per image before the export starts.
        app.secondsPerImage = 3f; // as the duration list leaves it
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        render(nextService());
        // The default track must load before a cut track can replace it; the cut file must sit in
        // the music folder.
        TestSupport.waitFor(() -> app.musicData != null, 5000);
        MusicPickerTest.addCutMusic(preview, "my song.mp3");
        assertTrue(app.musicData.track_data.startsWith(AppPaths.musicDir.getPath()));

        // On a device set to German, which writes the frame rate of 3 s an image with a decimal comma.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        preview.findViewById(R.id.iv_next_done).performClick();
        // Done sets the overlay frame pattern to theme1's numbered dN.png files.
        assertTrue(AdFlags.framePath.endsWith("theme1/d%d.png"));
        // Done opens the progress screen; building it writes the captured preview to
        // bitmap_temp.png.
        Intent progress = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        Robolectric.buildActivity(ProgressActivity.class, progress).setup();
        assertTrue(new File(AppPaths.appFolder, "bitmap_temp.png").isFile());

        // The export start that Done issued, run with start id 2.
        Robolectric.buildService(ImageCreatorService.class, nextService()).create().startCommand(0, 2);
        // A one-element array lets the lambda keep the start it found; the export ends by opening
        // VideoViewActivity from the application.
        Intent[] done = new Intent[1];
        TestSupport.waitFor(() -> (done[0] = shadowOf(app).getNextStartedActivity()) != null, 120000);
        assertEquals(VideoViewActivity.class.getName(), done[0].getComponent().getClassName());
        // The "filepath" extra names the encoded file, which must sit in the video folder.
        File video = new File(done[0].getStringExtra("filepath"));
        assertEquals(AppPaths.videoDirectory, video.getParentFile());
        String[] probe = probe(video).split("\n");
        assertEquals("video", probe[0]);
        assertEquals("audio", probe[1]);
        // The length is one 3 s span per gap between the three photos: (3 − 1) × 3 = 6 s, within
        // 0.2 s.
        assertEquals((3 - 1) * 3, Double.parseDouble(probe[2]), 0.2);
    }
}
