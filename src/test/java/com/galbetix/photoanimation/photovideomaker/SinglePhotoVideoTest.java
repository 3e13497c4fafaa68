/*
 * Exercises the single-photo flow: the option screen picks a photo and hands it to UCrop, the crop
 * opens the effect editor, and the editor adds overlays, stickers, text, frames and music, then
 * renders a video. setUp fakes a 3000 ms duration for MediaPlayer and for temp.mp3 in the music
 * folder, so the editor's theme track loads without real audio. openEditor gives each test an
 * editor on a yellow photo and waits for MyApplication.musicData to be set. Helpers from the
 * slideshow, editor and music-picker tests make photos, download themes, add cut music and probe
 * the output.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.SelectEffectActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.TextnewActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.music.MusicPickerTest;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The single-photo effect video: pick and crop, the effect editor, the 10-second render. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePhotoVideoTest {
    private MyApplication app;

    @Before
    public void setUp() {
        TestSupport.grantMedia();
        app = MyApplication.getInstance();
        CacheManager.clearCache();
        // Every source reports a 3000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Key 9 is MediaMetadataRetriever's duration key, so temp.mp3 reports 3000 ms.
        ShadowMediaMetadataRetriever.addMetadata(new File(AppPaths.musicDir, "temp.mp3").getPath(), 9, "3000");
    }

    /** The effect editor on a cropped square photo, with the theme's track loaded. */
    private SelectEffectActivity openEditor() throws Exception {
        File photo = SlideshowVideoTest.photo(TestSupport.newFolder(), "CropImage.jpg", Color.YELLOW);
        Intent open = new Intent(app, SelectEffectActivity.class).putExtra("processedImagePath", photo.getPath());
        SelectEffectActivity editor = Robolectric.buildActivity(SelectEffectActivity.class, open).setup().get();
        // musicData is set in the background, so the editor is returned only once the track is
        // loaded.
        TestSupport.waitFor(() -> app.musicData != null, 5000);
        return editor;
    }

    @Test
    public void pickedPhotoIsCroppedSquareAndOpensTheEffectEditor() throws Exception {
        File wide = new File(TestSupport.newFolder(), "wide.jpg");
        // A 96x64 red photo, wider than tall, so the square crop must trim its width.
        Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(wide)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        SelectOptionActivity select = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        select.findViewById(R.id.singleRL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(7458, pick.requestCode);
        // The gallery result is a file URI to the wide photo.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));

        ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Done on the cropper sets RESULT_OK together with the cropped output.
        cropper.findViewById(R.id.ucrop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Intent effect = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectEffectActivity.class.getName(), effect.getComponent().getClassName());
        Bitmap square = BitmapFactory.decodeFile(effect.getStringExtra("processedImagePath"));
        // The square takes the short side, 64 px, so 96x64 becomes 64x64.
        assertEquals(64, square.getWidth());
        assertEquals(64, square.getHeight());
    }

    @Test
    public void editorPlaysTheOverlayAndAddsStickerTextAndFrame() throws Exception {
        SelectEffectActivity editor = openEditor();
        assertTrue(app.musicData.track_data.endsWith("temp.mp3"));
        LinearLayout themes = editor.findViewById(R.id.effectLayout);
        themes.getChildAt(0).findViewById(R.id.effectItem).performClick();
        // The overlay is set after a short delay, hence 300 ms of idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(((ImageView) editor.findViewById(R.id.ivOverlay)).getDrawable());

        editor.findViewById(R.id.ll_ibAddStrickers).performClick();
        RecyclerView stickers = editor.findViewById(R.id.rvselect_strickers);
        TestSupport.waitFor(() -> stickers.getChildCount() > 0, 5000);
        stickers.getChildAt(0).performClick();
        FrameLayout layer = editor.findViewById(R.id.llContainer);
        // One sticker gives one child in the layer container.
        assertEquals(1, layer.getChildCount());

        // The text result carries no data, so the text layer is taken from this static bitmap.
        TextnewActivity.savedBitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        editor.findViewById(R.id.ll_text_click).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The text becomes a second child next to the sticker.
        assertEquals(2, layer.getChildCount());

        editor.findViewById(R.id.ll_frame_click).performClick();
        RecyclerView frames = editor.findViewById(R.id.recyclerFrameEffect);
        TestSupport.waitFor(() -> frames.getChildCount() > 1, 5000);
        frames.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertNotNull(((ImageView) editor.findViewById(R.id.mIvFrame)).getDrawable());
    }

    /** The music picker stops the track; cancelling it and tapping the preview plays the track again. */
    @Test
    public void cancelledMusicPickPlaysTheTrackAgain() throws Exception {
        SelectEffectActivity editor = openEditor();
        // The player is made in the background, so its field is polled until set.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(editor, "musicPlayer") != null, 5000);
        // As on a device, starting a stopped player fails.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(editor, "musicPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        editor.findViewById(R.id.ll_ibAddMusic_click).performClick();
        // Cancelling the picker returns no data.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        editor.findViewById(R.id.effectPreviewLayout).performClick();
        // The track plays again even though the picker had stopped it.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(editor, "musicPlayer")).isPlaying());
    }

    @Test
    public void storeResultHighlightsTheDownloadedTheme() throws Exception {
        SelectEffectActivity editor = openEditor();
        // After the theme store returns with Sparkle downloaded, that theme is selected in the
        // strip.
        VideoEditorTest.downloadTheme(editor, "Sparkle");
        LinearLayout strip = editor.findViewById(R.id.effectLayout);
        assertTrue(strip.getChildAt(VideoEditorTest.position(AdFlags.getThemeDir(app), "Sparkle")).findViewById(R.id.effectItem).isSelected());
    }

    @Test
    public void nextRendersATenSecondVideoWithTheCutMusicAndOpensIt() throws Exception {
        SelectEffectActivity editor = openEditor();
        MusicPickerTest.addCutMusic(editor, "my song.mp3");
        // The cut track is stored in the app's music folder.
        assertTrue(app.musicData.track_data.startsWith(AppPaths.musicDir.getPath()));
        editor.findViewById(R.id.iv_next_done).performClick();
        Intent[] done = new Intent[1];
        // A one-element array lets the lambda keep the started intent; the render may take up to
        // two minutes.
        TestSupport.waitFor(() -> (done[0] = shadowOf(editor).getNextStartedActivity()) != null, 120000);
        assertEquals(VideoViewActivity.class.getName(), done[0].getComponent().getClassName());
        File video = new File(done[0].getStringExtra("filepath"));
        assertEquals(AppPaths.videoDirectory, video.getParentFile());
        // probe gives the stream types in order and then the duration, one per line.
        String[] probe = SlideshowVideoTest.probe(video).split("\n");
        assertEquals("video", probe[0]);
        assertEquals("audio", probe[1]);
        // The output lasts ten seconds, within 0.2 s.
        assertEquals(10.0, Double.parseDouble(probe[2]), 0.2);
    }

    /** The picked track is gone when Next is tapped: the audio step fails and the render dialog closes. */
    @Test
    public void failedAudioStepClosesTheRenderDialog() throws Exception {
        SelectEffectActivity editor = openEditor();
        MusicPickerTest.addCutMusic(editor, "song.mp3");
        // The track file is removed so the audio step has nothing to read.
        assertTrue(new File(app.musicData.track_data).delete());
        editor.findViewById(R.id.iv_next_done).performClick();
        // The render dialog is already showing right after the tap.
        Dialog render = ShadowDialog.getLatestDialog();
        assertTrue(render.isShowing());
        // The failure closes the dialog within 30 s.
        TestSupport.waitFor(() -> !render.isShowing(), 30000);
    }
}
