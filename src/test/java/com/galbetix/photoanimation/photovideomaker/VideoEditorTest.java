/*
 * Tests the video editor from start to finish, using the real ffmpeg and ffprobe tools to make the
 * input clips and to measure the output. clip() writes a 2-second red 160x120 MP4, and openEditor
 * starts VideoPreviewActivity with it. The editor is known to be ready when its theme strip has
 * children, which is also when the square 400x400 temporary copy exists under AppPaths.appFolder.
 * The store screens are not run here: each test asserts that the editor launched the store with
 * the expected request code, then unpacks a zip into the theme or sticker folder with
 * FileMover.unzip and delivers a result as the store would. Each test drives the UI with clicks
 * and then runs the main looper before checking views, bitmaps and files.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.StickerStoreActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.StoreActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.TextnewActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoPreviewActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.ClgSingleFingerView;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.FileMover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The video editor: a picked video converted to a square clip, themes, stickers, text, frames, export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorTest {
    /**
     * Robolectric gives each test a fresh application, and with it fresh app folders.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String run(String... command) throws Exception {
        // stderr goes to the test's own output, so a tool's error messages stay visible while
        // stdout is captured.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // stdout is read to the end before waitFor, so a tool that prints a lot cannot block on a
        // full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        // A non-zero exit code fails the test at this point, so any returned output comes from a
        // successful run.
        assertEquals(0, process.waitFor());
        return out;
    }

    private static String probe(File file, String entries) throws Exception {
        // With csv=p=0 the tool prints only the bare values, so width and height come out as
        // "400,400" and a duration as a plain number of seconds.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    /** A 2 s red 160x120 video, as a camera app would leave one. */
    private static File clip() throws Exception {
        File clip = new File(TestSupport.newFolder(), "clip.mp4");
        // The lavfi color source makes the clip without any input file, and yuv420p is the pixel
        // format that common MP4 decoders accept.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=160x120:d=2", "-pix_fmt", "yuv420p", clip.getPath());
        return clip;
    }

    /** Opens the editor as the select screen does and waits until the clip is converted. */
    private static VideoPreviewActivity openEditor(Intent intent) throws Exception {
        VideoPreviewActivity editor = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        LinearLayout themeStrip = editor.findViewById(R.id.effectLayout);
        // Conversion can take a while with the real ffmpeg, so the test allows up to 60 seconds.
        TestSupport.waitFor(() -> themeStrip.getChildCount() > 0, 60000);
        return editor;
    }

    private VideoPreviewActivity openEditor() throws Exception {
        // Passes the path as a file Uri string and the duration in milliseconds, as the select
        // screen does.
        return openEditor(new Intent(app, VideoPreviewActivity.class)
                .putExtra("path", Uri.fromFile(clip()).toString()).putExtra("duration", 2000L));
    }

    private static void idle() {
        // A single pass runs every task already queued on the main looper, so views updated from
        // posted results can then be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of a folder in the order the editor lists its parent folder. */
    /** The theme store, opened from the editor's store button, hands back a green theme it unpacked. */
    static void downloadTheme(Activity editor, String name) throws Exception {
        // The editor's store button is expected to open the store only when a network is
        // connected.
        StoresTest.wifi();
        editor.findViewById(R.id.imgStore).performClick();
        // Request code 100 is the one the editor is expected to use for the theme store.
        ShadowActivity.IntentForResult store = started(editor, StoreActivity.class, 100);
        File zip = StoresTest.zip(new File(TestSupport.newFolder(), name), Color.GREEN, "thumb.png", "d1.png", "d2.png");
        // The theme folder path is joined to the name with plain string concatenation, so the new
        // folder sits beside the bundled themes.
        FileMover.unzip(zip.getPath(), AdFlags.getThemeDir(editor) + name + "/");
        // Sends the result the store would return, with the folder name in the "result" extra.
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", name));
        idle();
    }

    static int position(String parent, String name) {
        // Returns -1 if the folder is absent. The tests use the result as a child index, relying
        // on the editor listing the folder in this same listFiles order.
        List<File> folders = Arrays.asList(new File(parent).listFiles());
        return folders.indexOf(new File(parent, name));
    }

    private static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen, int requestCode) {
        // Removes the launch request from the queue, so each call checks the next launch made for
        // a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    @Test
    public void pickedVideoIsConvertedToASquareClipAndOpensTheEditor() throws Exception {
        TestSupport.grantMedia();
        SelectOptionActivity select = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        select.findViewById(R.id.videoRL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        // Tapping the video tile is expected to launch a picker with request code 444.
        assertEquals(444, pick.requestCode);

        // This clip has no duration registered with the shadow MediaMetadataRetriever, so reading
        // its duration returns nothing.
        Uri untimed = Uri.fromFile(clip());
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(untimed));
        // -1 is the default, so 0 shows that the editor is opened with an explicit zero duration
        // when none can be read.
        assertEquals(0L, shadowOf(select).getNextStartedActivity().getLongExtra("duration", -1));

        Uri video = Uri.fromFile(clip());
        // The shadow retriever only reports metadata that has been registered for that data
        // source, so the 2000 ms duration is added here by hand.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        Intent open = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2000L, open.getLongExtra("duration", 0));

        openEditor(open);
        // The 160x120 input is converted to a 400x400 temporary clip.
        assertEquals("400,400", probe(new File(AppPaths.appFolder, ".Tempvideos/Temp_Video.mp4"), "stream=width,height"));
    }

    @Test
    public void aVideoThatCannotBeConvertedClosesTheEditor() throws Exception {
        File broken = new File(TestSupport.newFolder(), "broken.mp4");
        // Bytes that are not a video make ffmpeg fail, so the editor is expected to close itself
        // instead of waiting forever.
        Files.write(broken.toPath(), "not a video".getBytes());
        VideoPreviewActivity editor = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)
                .putExtra("path", Uri.fromFile(broken).toString())).setup().get();
        // The 60-second limit allows time for the converter to fail.
        TestSupport.waitFor(editor::isFinishing, 60000);
    }

    @Test
    public void themeStripListsBundledAndDownloadedThemesAndTheStoreResultPlaysIt() throws Exception {
        VideoPreviewActivity editor = openEditor();
        // The bundled theme is expected to be unpacked into the theme folder by the time the
        // editor is open.
        assertTrue(new File(AdFlags.getThemeDir(app), "theme1/d4.png").isFile());

        downloadTheme(editor, "Sparkle");

        LinearLayout strip = editor.findViewById(R.id.effectLayout);
        // Two children: the bundled theme and the downloaded one.
        assertEquals(2, strip.getChildCount());
        // The theme returned by the store is expected to be selected and playing.
        assertTrue(strip.getChildAt(position(AdFlags.getThemeDir(app), "Sparkle")).findViewById(R.id.effectItem).isSelected());
        ImageView overlay = editor.findViewById(R.id.ivOverlay);
        // The overlay shows a frame of the green pack, so a pixel of the overlay is green.
        assertEquals(Color.GREEN, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(5, 5));

        ImageView bundled = strip.getChildAt(position(AdFlags.getThemeDir(app), "theme1")).findViewById(R.id.effectItem);
        bundled.performClick();
        idle();
        assertTrue(bundled.isSelected());
        // The bundled theme's overlay is expected to be 200 pixels wide, unlike the 20-pixel
        // frames of the test packs, which shows that the overlay changed.
        assertEquals(200, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappedStickerIsPlacedAndTheStickerStoreResultSelectsItsPack() throws Exception {
        VideoPreviewActivity editor = openEditor();
        editor.findViewById(R.id.ll_ibAddStrickers).performClick();
        RecyclerView grid = editor.findViewById(R.id.rvselect_strickers);
        TestSupport.waitFor(() -> grid.getChildCount() > 0, 5000);
        // The bundled sticker pack offers three stickers.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        FrameLayout stickers = editor.findViewById(R.id.llContainer);
        assertEquals(1, stickers.getChildCount());
        // A tapped sticker is added to the container as a movable sticker view.
        assertTrue(stickers.getChildAt(0) instanceof ClgSingleFingerView);

        StoresTest.wifi();
        editor.findViewById(R.id.stickerMore).performClick();
        // Request code 444 is the one the editor is expected to use for the sticker store.
        ShadowActivity.IntentForResult store = started(editor, StickerStoreActivity.class, 444);
        File zip = StoresTest.zip(new File(TestSupport.newFolder(), "LovePack"), Color.RED, "thumb.png", "heart.png", "kiss.png");
        FileMover.unzip(zip.getPath(), AdFlags.getStickerDir(app) + "LovePack/");
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "LovePack"));
        // The returned pack becomes the current category; its zip has three entries, but two items
        // are expected in the grid.
        assertEquals(2, grid.getAdapter().getItemCount());

        RecyclerView categories = editor.findViewById(R.id.rvcat_strickers);
        TestSupport.waitFor(() -> categories.getChildCount() == 2, 5000);
        // Tapping the bundled "stiker" category switches the grid back to its three stickers.
        categories.getChildAt(position(AdFlags.getStickerDir(app), "stiker")).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void styledTextFromTheTextScreenIsAddedAsASticker() throws Exception {
        VideoPreviewActivity editor = openEditor();
        editor.findViewById(R.id.ll_text_click).performClick();
        // Request code 5555 is the one the editor is expected to use for the text screen.
        ShadowActivity.IntentForResult request = started(editor, TextnewActivity.class, 5555);

        TextnewActivity text = Robolectric.buildActivity(TextnewActivity.class, request.intent).setup().get();
        EditText input = text.findViewById(R.id.edText);
        input.setText("Hello");
        Typeface before = input.getTypeface();
        GridView fonts = text.findViewById(R.id.gridFont);
        TestSupport.waitFor(() -> fonts.getChildCount() == 3, 5000);
        // performItemClick calls the grid's item listener as a real tap would, here for the second
        // font.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        assertNotEquals(before, input.getTypeface());
        text.findViewById(R.id.txtColor).performClick();
        GridView colors = text.findViewById(R.id.gridTextColor);
        TestSupport.waitFor(() -> colors.getChildCount() > 2, 5000);
        colors.performItemClick(colors.getChildAt(2), 2, 2);
        // The third colour in the colour grid is expected to be this opaque red.
        assertEquals(0xFFF44336, input.getCurrentTextColor());
        text.findViewById(R.id.txtShadow).performClick();
        text.findViewById(R.id.yesShadowBtn).performClick();
        // Turning the shadow on is expected to set a shadow radius of 3.
        assertEquals(3f, input.getShadowRadius(), 0);
        text.findViewById(R.id.txtBg).performClick();
        GridView backgrounds = text.findViewById(R.id.gridTextBg);
        TestSupport.waitFor(() -> backgrounds.getChildCount() > 1, 5000);
        backgrounds.performItemClick(backgrounds.getChildAt(1), 1, 1);
        assertEquals(Color.WHITE, ((ColorDrawable) input.getBackground()).getColor());
        text.findViewById(R.id.txtOpacity).performClick();
        ((SeekBar) text.findViewById(R.id.seekBarOpacity)).setProgress(128);
        // Opacity is the seek bar's value out of 255, so 128 gives an alpha of about 0.502.
        assertEquals(128 / 255f, input.getAlpha(), 0.001);
        idle();
        text.findViewById(R.id.imgTextOk).performClick();

        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The text screen hands its rendered bitmap over through this static field, not through
        // the result intent.
        assertTrue(TextnewActivity.savedBitmap.getWidth() > 0);
        // The result carries no data, so the editor is expected to read the bitmap from the static
        // field.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        FrameLayout stickers = editor.findViewById(R.id.llContainer);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof ClgSingleFingerView);
    }

    @Test
    public void tappedFrameShowsOverTheVideoAndTheFirstClearsIt() throws Exception {
        VideoPreviewActivity editor = openEditor();
        editor.findViewById(R.id.ll_frame_click).performClick();
        RecyclerView frames = editor.findViewById(R.id.recyclerFrameEffect);
        TestSupport.waitFor(() -> frames.getChildCount() == 3, 5000);
        ImageView frame = editor.findViewById(R.id.mIvFrame);

        frames.getChildAt(1).findViewById(R.id.imageView).performClick();
        // A frame is expected to be drawn at the same width as the video.
        assertEquals(MyApplication.videoWidth, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        frames.getChildAt(0).findViewById(R.id.imageView).performClick();
        // The first entry is "no frame": it leaves a BitmapDrawable with no bitmap.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void exportWritesAnMp4OfTheClipsLengthAndOpensTheFinishedVideo() throws Exception {
        VideoPreviewActivity editor = openEditor();
        editor.findViewById(R.id.ll_frame_click).performClick();
        RecyclerView frames = editor.findViewById(R.id.recyclerFrameEffect);
        TestSupport.waitFor(() -> frames.getChildCount() > 1, 5000);
        frames.getChildAt(1).findViewById(R.id.imageView).performClick();
        File converted = new File(AppPaths.appFolder, ".Tempvideos/Temp_Video.mp4");
        // ffprobe reports the duration in seconds, so for example 2.0 becomes 2000 ms.
        long ms = Math.round(1000 * Double.parseDouble(probe(converted, "format=duration")));
        // The shadow retriever cannot read real files, so the converted clip's measured length is
        // registered for the export step to read.
        ShadowMediaMetadataRetriever.addMetadata(converted.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));

        editor.findViewById(R.id.iv_next_done).performClick();
        // Export runs the real encoder, so the test allows up to 2 minutes for the finished screen
        // to be launched.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 120000);

        Intent finished = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), finished.getComponent().getClassName());
        File video = new File(finished.getStringExtra("filepath"));
        // The finished video is written straight into the app's video folder.
        assertEquals(AppPaths.videoDirectory, video.getParentFile());
        assertEquals("400,400", probe(video, "stream=width,height"));
        // The export is expected to keep the clip's 2-second length, within 0.2 seconds.
        assertEquals(2.0, Double.parseDouble(probe(video, "format=duration")), 0.2);
        File still = new File(TestSupport.newFolder(), "still.png");
        run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", still.getPath());
        // The clip is pure red with no green, so a green value above 50 at this pixel shows that
        // the chosen frame was drawn into the export.
        assertTrue(Color.green(BitmapFactory.decodeFile(still.getPath()).getPixel(10, 200)) > 50);
    }
}
