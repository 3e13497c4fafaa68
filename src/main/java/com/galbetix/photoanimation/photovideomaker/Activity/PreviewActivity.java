/*
 * Previews a video that ImageCreatorService renders frame by frame into app.videoImages, and lets
 * the user edit it before export. A single PlaybackController runnable is reposted on the
 * main-thread handler every round(secondsPerImage × 30) ms and calls updatePlayback. That call
 * shows the next rendered frame through Glide, moves the seek bar and time labels on, and keeps a
 * looping MediaPlayer in step. Tool tabs open other screens with startActivityForResult, and
 * onActivityResult applies what they return: a theme (100), music (101), a sticker category (444),
 * a changed photo list (4444) or a text sticker (5555). Changing photos or duration stops the
 * service, clears its frames and starts it again, with the static flags MyApplication.isBreak and
 * isCancelled set around each stop and start; the done button draws bitmapContainer at video size
 * into previewBitmap and moves on to ProgressActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.download.FrameAdapter;
import app.theme.download.GalleryAdapter;
import app.theme.download.ThemeAdapter;

import ads.AdManager;

import animation.AnimationType;

import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.Model.StickerCategoryModel;
import com.galbetix.photoanimation.photovideomaker.Model.Theme;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.ClgSingleFingerView;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.StickerItem;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.StickerTag;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.Utill.EffectManager;
import com.galbetix.photoanimation.photovideomaker.Utill.FileMover;
import com.galbetix.photoanimation.photovideomaker.music.audio_activity_tab;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;

import transition.Transitions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own click listener for the back button and the preview tap area, as the seek bar
 * listener, and as FrameAdapter's selection listener for border frames.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FrameAdapter.OnFrameSelectedListener {

    /**
     * Set by the done button to the captured overlay at MyApplication.videoWidth × videoHeight;
     * being static, it is still held after this activity finishes, which happens right after it is
     * set.
     */
    public static Bitmap previewBitmap;
    /**
     * Name of the sticker folder most recently passed to loadStickers.
     */
    public static String stickerCategory;
    /**
     * Loading overlay: updatePlayback hides it once a rendered frame can be shown, and picking a
     * new duration shows it again.
     */
    public static View loadingView;
    public RecyclerView categoryList;
    View playPauseView;
    ImageView previewImage;
    FrameLayout stickerContainer;
    ClgSingleFingerView imageSticker;
    ClgSingleFingerView textSticker;
    private ImageView storeButton;
    LinearLayout editLayout;
    SeekBar playSeekBar;
    TextView endTimeText;
    TextView currentTimeText;
    RelativeLayout bitmapContainer;
    RecyclerView effectList;
    RecyclerView themeList;
    int previewHeight;
    int previewWidth;
    RecyclerView durationList;
    /**
     * Choices listed by DurationAdapter, in seconds per image; the entry equal to secondsPerImage
     * is drawn checked.
     */
    Float[] secondsOptions = {1f, 1.5f, 2f, 2.5f, 3f, 4f};
    /**
     * Created on the main thread when the activity is constructed, so PlaybackController ticks run
     * there together with the view updates they make.
     */
    Handler handler = new Handler();
    /**
     * Index of the next rendered frame to show, equal to the seek bar progress except while the
     * user drags; reset sets it back to 0, as do several result paths.
     */
    int playbackPosition = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, updatePlayback
     * leaves the seek bar progress alone and onProgressChanged drives the preview directly.
     */
    boolean isSeeking = false;
    LayoutInflater inflater;
    RequestManager glideRequests;
    MyApplication app;
    ArrayList<ImageData> imageData;
    /**
     * One instance is posted and removed by identity, so calling
     * removeCallbacks(playbackController) before each post keeps at most one tick chain pending.
     */
    PlaybackController playbackController = new PlaybackController();
    ThemeAdapter themeAdapter;
    ImageView frameImage;
    LinearLayout stickerLayout;
    RecyclerView stickerList;
    /**
     * Last non-null border chosen in the frame list; restartRendering draws it again once
     * rendering has restarted.
     */
    Bitmap selectedFrame;
    MediaPlayer mediaPlayer;
    /**
     * The tick delay and the time labels derive from this value; onCreate replaces the 2.5 default
     * with app.secondsPerImage, and DurationAdapter writes each new choice to both.
     */
    float secondsPerImage = 2.5f;
    LinearLayout styleThemeLayout;
    LinearLayout styleClick;
    ImageView styleIcon;
    TextView styleLabel;
    LinearLayout frameLayout;
    LinearLayout frameClick;
    ImageView frameIcon;
    TextView frameLabel;
    LinearLayout editViewLayout;
    LinearLayout editClick;
    ImageView editIcon;
    TextView editLabel;
    LinearLayout photoClick;
    LinearLayout musicClick;
    ImageView photoIcon;
    TextView photoLabel;
    ImageView musicIcon;
    TextView musicLabel;
    ImageView textIcon;
    TextView textLabel;
    ImageView stickerIcon;
    TextView stickerLabel;
    LinearLayout stickerClick;
    ImageView durationIcon;
    TextView durationLabel;
    LinearLayout doneButton;
    ProgressBar doneProgressBar;
    /**
     * One entry per item in the sticker directory, holding the path of that item's thumb.png;
     * StickerCategoryAdapter positions index this list.
     */
    ArrayList<StickerCategoryModel> stickerCategories = new ArrayList<>();
    /**
     * Absolute paths of the current category's stickers. GalleryAdapter is built on this very
     * list, so loadStickers clears and refills it in place and callers then notify the adapter.
     */
    ArrayList<String> stickerFiles = new ArrayList<>();
    StickerCategoryAdapter stickerCategoryAdapter;
    ImageView stickerMore;
    GalleryAdapter stickerAdapter;
    /**
     * Index into themes of the applied theme; the done button reads it to build AdFlags.framePath.
     */
    private int selectedTheme;
    /**
     * Animates the theme overlay in overlayImage; play and pause start and stop it, and
     * selectTheme stops the old one before replacing it.
     */
    private EffectManager.EffectController effectController;
    ArrayList<String> effectFiles;
    private ImageView overlayImage;
    private LinearLayout nativeAdLayout;
    /**
     * One Theme per entry of the theme directory, in listing order: its name is the entry name,
     * its icon is <entry>/thumb.png and getZip returns the entry's absolute path.
     */
    ArrayList<Theme> themes = new ArrayList<>();
    LinearLayout overlayClick;
    LinearLayout overlayLayout;
    ImageView overlayIcon;
    TextView overlayLabel;
    ImageView loadingAnimatedIcon;

    /**
     * Decodes every file in the assets "Border" folder, in the order AssetManager.list returns
     * them. Any exception stops the loop and is dropped, so the result holds whatever was decoded
     * before it, possibly nothing.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> borderList = new ArrayList<>();
        try {
            String[] borderNames = activity.getAssets().list("Border");
            for (String borderName : borderNames) {
                borderList.add(BitmapFactory.decodeStream(activity.getAssets().open("Border" + File.separator + borderName)));
            }
        } catch (Exception ignored) {
        }
        return borderList;
    }

    /**
     * Negative button of the exit dialog; it only dismisses the dialog, so playback stays paused
     * as onBackPressed left it.
     */
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Null clears the frame image and leaves selectedFrame as it was. A non-null bitmap is
     * remembered so restartRendering can draw it again.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
            return;
        }
        this.selectedFrame = bitmap;
        showScaledBitmap(bitmap);
    }

    /**
     * Shows a bitmap in the border view stretched to exactly MyApplication.videoWidth ×
     * videoHeight with no filtering, so the border takes the video's aspect rather than its own;
     * null is ignored.
     */
    private void showScaledBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight, false);
        frameImage.setImageBitmap(scaledBitmap);
    }

    /**
     * Positive button of the exit dialog. It calls super.onBackPressed so the override below,
     * which would show the dialog again, is bypassed, then finishes the activities held in
     * ArrangeActivity.activity and GalleryActivity.currentActivity when they are set.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        super.onBackPressed();
        if (ArrangeActivity.activity != null) {
            ArrangeActivity.activity.finish();
        }
        if (GalleryActivity.currentActivity != null) {
            GalleryActivity.currentActivity.finish();
        }
        MyApplication.isCancelled = true;
        MyApplication.isBreak = true;
        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
        CacheManager.clearCache();
    }

    /**
     * Adds an entry for every item the sticker directory lists, file or folder, pointing at
     * <item>/thumb.png without checking that the thumb exists; a directory that cannot be listed
     * leaves the list empty.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();

        File stickerFolder = new File(AdFlags.getStickerDir(this));

        File[] files = stickerFolder.listFiles();
        if (files != null) {
            for (File file1 : files) {
                stickerCategories.add(new StickerCategoryModel(file1.getAbsolutePath() + "/thumb.png", false));
                Log.e("loadStickerCategory: ", file1.getAbsolutePath() + "/thumb.png");
            }
        }
    }

    /**
     * Rebuilds themes from scratch; when the theme path is not a directory the list stays empty.
     * The inner loop logs every theme gathered so far after each addition.
     */
    private void loadThemes() {
        themes.clear();

        File directoryThemes = new File(AdFlags.getThemeDir(this));

        if (directoryThemes.isDirectory()) {
            File[] listFiles = directoryThemes.listFiles();
            // Android runs with assertions disabled, so this line checks nothing at run time; a
            // null listing would make the loop below throw NullPointerException.
            assert listFiles != null;
            for (int i = 0; i < listFiles.length; i++) {
                themes.add(new Theme(listFiles[i].getAbsoluteFile().getName(), listFiles[i].getAbsoluteFile() + "/thumb.png", String.valueOf(listFiles[i].getAbsoluteFile())));
                for (int j = 0; j < themes.size(); j++) {
                    Log.e("loadThemes name = " + j, themes.get(j).getName());
                    Log.e("loadThemes icon = " + j, themes.get(j).getIcon());
                    Log.e("loadThemes zip = " + j, themes.get(j).getZip());
                }
            }
        }
    }

    /**
     * Puts every tool tab back to its idle look, white icon tint and white label, and hides every
     * tool panel; each tab click calls this first and then highlights itself, so a click leaves
     * only the clicked tab marked.
     */
    void resetToolTabs() {
        photoIcon.setColorFilter(getResources().getColor(R.color.white));
        musicIcon.setColorFilter(getResources().getColor(R.color.white));
        styleIcon.setColorFilter(getResources().getColor(R.color.white));
        styleThemeLayout.setVisibility(View.GONE);

        frameIcon.setColorFilter(getResources().getColor(R.color.white));
        frameLayout.setVisibility(View.GONE);

        editIcon.setColorFilter(getResources().getColor(R.color.white));
        editViewLayout.setVisibility(View.GONE);

        overlayIcon.setColorFilter(getResources().getColor(R.color.white));
        overlayLayout.setVisibility(View.GONE);
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        styleLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        editLabel.setTextColor(getResources().getColor(R.color.white));
        photoLabel.setTextColor(getResources().getColor(R.color.white));


        stickerLayout.setVisibility(View.GONE);
        stickerList.setVisibility(View.GONE);
        durationList.setVisibility(View.GONE);
        durationIcon.setColorFilter(getResources().getColor(R.color.white));
        textIcon.setColorFilter(getResources().getColor(R.color.white));
        stickerIcon.setColorFilter(getResources().getColor(R.color.white));

        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        durationLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Does nothing while app.musicData is null. Otherwise the mediaPlayer field is released and
     * replaced by a new looping player, or by null when the track cannot be opened. Exceptions
     * from the extra prepare() are only logged, and the player is kept.
     */
    private void prepareMusic() {
        if (app.musicData != null) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // track_data is parsed as a Uri; for theme music it is the absolute path of the
            // temp.mp3 that MusicLoaderThread writes.
            Uri uri = Uri.parse(app.musicData.track_data);
            mediaPlayer = MediaPlayer.create(this, uri);
            if (mediaPlayer == null) {
                return;
            }
            // Looping keeps the music going while the preview wraps or waits for frames.
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Moves the preview on by one frame; every controller tick calls it, and onProgressChanged
     * calls it while the user drags. Nothing new is shown until the service has rendered a frame
     * for the current position.
     */
    private synchronized void updatePlayback() {
        try {
            // Past the end, position and progress go back to 0 and reset pauses playback, so run
            // posts no further tick and the preview stops until play is called again.
            if (playbackPosition >= playSeekBar.getMax()) {
                playbackPosition = 0;
                playSeekBar.setProgress(0);
                playbackController.reset();
                return;
            } else {
                // Restarts the music on a tick that finds the loader still showing after playback
                // has moved past position 0; the loader itself is hidden a few lines below once a
                // frame is ready.
                if (playbackPosition > 0 && loadingView.getVisibility() == View.VISIBLE && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Secondary progress counts the frames rendered so far, for example 40 while the
                // service is still working; onProgressChanged clamps dragging to it.
                playSeekBar.setSecondaryProgress(app.videoImages.size());
                // A frame is shown only when the progress is below the rendered count; otherwise
                // the position is not advanced and the next tick tries the same frame again.
                if (playSeekBar.getProgress() < playSeekBar.getSecondaryProgress()) {
                    loadingView.setVisibility(View.GONE);
                    // Wraps the index into the rendered list; the check above means the list holds
                    // at least one path, so the modulo cannot divide by zero. With 40 frames,
                    // position 43 becomes 3.
                    playbackPosition %= app.videoImages.size();
                    // The load is asynchronous: the bitmap reaches previewImage when Glide
                    // delivers it, while the position moves on at once.
                    glideRequests.asBitmap().load(app.videoImages.get(playbackPosition)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    });
                    playbackPosition++;
                    // While the user drags, the thumb stays where the finger put it.
                    if (!isSeeking) {
                        playSeekBar.setProgress(playbackPosition);
                    }
                    // The maximum is 1.35 × frameCount per image pair, truncated; for example a
                    // frameCount of 20 and 5 images give (int)(1.35 × 80) = 108. It is recomputed
                    // on every shown frame, so a changed image list takes effect here.
                    playSeekBar.setMax((int) (1.35d * (double) ((int) Transitions.frameCount * (imageData.size() - 1))));
                    // Elapsed seconds count frameCount + 5 positions per image; with frameCount
                    // 20, position 50 and 2.5 s per image, 50 / 25 × 2.5 = 5, shown as "00:05".
                    int dur = (int) ((((float) playbackPosition) / (Transitions.frameCount + 5.0f)) * secondsPerImage);
                    currentTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(dur / 60), Integer.valueOf(dur % 60)}));
                    // Total is one transition per image pair times seconds per image. For example,
                    // 8 images at 2.5 s give 17, shown as "00:17".
                    int durationSeconds = (int) (((float) (imageData.size() - 1)) * secondsPerImage);
                    endTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(durationSeconds / 60), Integer.valueOf(durationSeconds % 60)}));
                    return;
                }
                // Rendering lags behind the playhead, so nothing changes on this tick.
                Log.e("displayImage", "displayImage");
                return;
            }
        } catch (Exception e) {
            // Any exception in the tick is swallowed here and a fresh RequestManager is taken; the
            // controller still posts the next tick as usual.
            glideRequests = Glide.with(this);
        }
    }

    /**
     * Rebuilds the row of theme thumbnails in effectLayout from the thumb.png of each folder in
     * the theme directory. It also looks up overlayImage, which selectTheme hands to
     * EffectManager, so it must run before the first selectTheme. Thumbnail i calls
     * selectTheme(i), which reads themes.get(i), so this listing and the one in loadThemes must
     * come out in the same order.
     */
    private void loadEffectThumbnails() {
        overlayImage = (ImageView) findViewById(R.id.ivOverlay);
        LinearLayout effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> bitmaps = new ArrayList<>();

        File directory = new File(AdFlags.getThemeDir(this));
        File[] themes = directory.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();

        assert themes != null;
        for (int i = 0; i < themes.length; i++) {
            // A missing thumb decodes to null and leaves that item blank, but the item is still
            // added, which keeps the indices in line with the listing.
            bitmaps.add(BitmapFactory.decodeFile(themes[i].getAbsolutePath() + "/thumb.png", options));
        }

        // Holds every thumbnail so a click can clear the selection on the others before marking
        // itself.
        final List<ImageView> items = new ArrayList<>(bitmaps.size());
        for (int i = 0; i < bitmaps.size(); i++) {
            final View item = inflater.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView thumb = item.findViewById(R.id.effectItem);
            thumb.setImageBitmap(bitmaps.get(i));
            // Marks the thumbnail of the current theme, so a row rebuilt after selectTheme shows
            // the new choice.
            if (i == selectedTheme) {
                thumb.setSelected(true);
            }
            final int index = i;
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    for (ImageView v: items) {
                        v.setSelected(false);
                    }

                    thumb.setSelected(true);
                    selectTheme(index);
                    playbackController.play();
                }
            });
            items.add(thumb);
            // The view with id frameItemLayout is what gets attached; the item was inflated
            // without attaching it to effectLayout.
            effectLayout.addView(item.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Switches the overlay animation to theme i: stops the current controller, records i, counts
     * the theme folder's overlay files and starts a new EffectManager controller on overlayImage
     * with the numbered paths. It also sets AdFlags.isThemeApplied, which makes the done button
     * record this theme's framePath. i must be a valid index into themes.
     */
    public final void selectTheme(int i) {
        if (effectController != null) {
            effectController.stop();
        }
        selectedTheme = i;
        effectFiles = new ArrayList<String>();
        File file = new File(themes.get(i).getZip());
        File[] listFiles = file.listFiles();
        assert listFiles != null;
        for (File file1 : listFiles) {
            // A file is left out when its absolute path contains "thumb", which drops the folder's
            // thumb.png.
            if (!file1.getAbsolutePath().contains("thumb")) {
                effectFiles.add(file1.getAbsolutePath());
            }
        }
        Collections.sort(effectFiles, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj2) {
                return ((String) obj).compareToIgnoreCase((String) obj2);
            }
        });
        List arrayList = new ArrayList();
        // Names are built from the count alone, starting at 1. For example, 5 non-thumb files give
        // d1.png to d5.png. The done button's "/d%d.png" pattern relies on this naming.
        for (int i2 = 1; i2 <= effectFiles.size(); i2++) {
            arrayList.add(file.getAbsolutePath() + "/d" + i2 + ".png");
        }
        // The new controller starts at once whether or not playback is paused; play and pause
        // start and stop it afterwards.
        effectController = EffectManager.with(this).load(overlayImage, arrayList);
        effectController.start();
        AdFlags.isThemeApplied = true;
    }

    /**
     * FrameAdapter position 0 removes the border from the preview; any other position shows the
     * given bitmap stretched to video size.
     */
    @Override
    public final void onFrameSelected(int i, Bitmap bitmap) {
        if (i == 0) {
            showPreviewBitmap(null);
            return;
        }
        showPreviewBitmap(bitmap);
    }

    /**
     * Loads the sticker paths of one category folder under the sticker directory, leaving out its
     * thumb. A name that is not a folder leaves stickerFiles empty; callers notify stickerAdapter
     * afterwards.
     */
    public final void loadStickers(String str) {
        stickerCategory = str;

        stickerFiles.clear();

        File stickerFolder = new File(AdFlags.getStickerDir(this) + "/" + stickerCategory);

        if (stickerFolder.isDirectory()) {
            File[] listFiles = stickerFolder.listFiles();
            assert listFiles != null;
            for (File file : listFiles) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerFiles.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * With custom music the chosen track is reopened and playback restarts from position 0 at
     * once; otherwise MusicLoaderThread first copies the theme's bundled track to a file, then
     * prepares and plays it on the UI thread.
     */
    public final void startOrRestartMusic() {
        if (this.app.isCustomMusic) {
            this.playbackPosition = 0;
            this.prepareMusic();
            this.playbackController.play();
            return;
        }
        new PreviewActivity.MusicLoaderThread().start();
    }

    /**
     * Discards every rendered frame and starts ImageCreatorService again with the current theme.
     * Pending ticks are removed and the controller reset, so the preview stays paused until the
     * delayed runnable at the end calls startOrRestartMusic, which plays again and is followed by
     * a redraw of the chosen border. Glide's memory cache is cleared here and its disk cache on a
     * worker thread, since Glide requires disk clearing off the main thread.
     */
    public final void restartRendering() {
        MyApplication.isBreak = false;
        final ArrayList<String> unselectedImages = this.app.videoImages;
        // toArray copies the paths before the list is cleared below. The content URI of each
        // scanned file is then deleted through the content resolver; if that throws, the raw path
        // parsed as a Uri is tried instead.
        MediaScannerConnection.scanFile(this, unselectedImages.toArray(new String[unselectedImages.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String s, Uri uri) {
                try {
                    PreviewActivity.this.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        PreviewActivity.this.getContentResolver().delete(Uri.parse(s), null, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        // The old list is emptied and then replaced by a new one, so any other holder of the old
        // list sees it empty.
        this.app.videoImages.clear();
        this.app.videoImages = new ArrayList<String>();
        AppPaths.clearTempImages();
        MyApplication.isCancelled = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent intent2 = new Intent(this.app, ImageCreatorService.class);
        intent2.putExtra("selected_theme", this.app.getSelectedTheme());
        this.app.startService(intent2);
        this.handler.removeCallbacks(this.playbackController);
        this.playbackController.reset();
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }).start();
        this.glideRequests = Glide.with(this);
        // After 5 s, music and playback restart and the border is drawn again at video size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                PreviewActivity.this.startOrRestartMusic();
                PreviewActivity.this.showScaledBitmap(PreviewActivity.this.selectedFrame);
            }
        }, 5000);
    }

    /**
     * Every result first leaves edit mode. Request codes map to the tabs: 100 theme store, 101
     * music picker, 444 sticker store, 4444 gallery, 5555 text editor. Only the music request does
     * anything more when the result is not RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.app.isEditMode = false;
        Intent intent2;
        int i3;
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                loadThemes();

                // The returned name is matched to a theme folder name ignoring case; themes are
                // reloaded first so that folders added since the last load are included.
                String selected = intent.getStringExtra("result");

                selected = selected.toLowerCase();

                for (i3 = 0; i3 < themes.size(); i3++) {
                    if (themes.get(i3).getName().equalsIgnoreCase(selected)) {
                        // selectTheme runs before the thumbnails are rebuilt, so the rebuilt row
                        // marks the new index.
                        selectTheme(i3);
                        loadEffectThumbnails();
                        playbackController.play();
                    }
                }
            } else if (requestCode == 101) {
                // From here on startOrRestartMusic treats app.musicData as the chosen track
                // instead of copying the theme music.
                this.app.isCustomMusic = true;
                this.playbackPosition = 0;
                this.prepareMusic();
                this.resetToolTabs();
                this.musicLabel.setTextColor(this.getResources().getColor(R.color.blue));
                this.musicIcon.setColorFilter(this.getResources().getColor(R.color.transparent));
            } else if (requestCode == 4444) {
                for (i3 = 0; i3 < this.app.selectedImages.size(); ++i3) {
                    Log.e("spider-after", this.app.selectedImages.get(i3).imagePath);
                }
                // The service can keep going only if the old list is a prefix of the new one. For
                // example, old [a, b, c] and new [a, b, c, d] keep it running, while new [a, c, b,
                // d] differs at index 1 and new [a, b] is shorter, so both force a restart with
                // isBreak set.
                boolean needRestart = true;
                if (this.imageData.size() <= this.app.selectedImages.size()) {
                    needRestart = false;
                    for (int j = 0; j < this.imageData.size(); ++j) {
                        if (!this.imageData.get(j).imagePath.equals(this.app.selectedImages.get(j).imagePath)) {
                            MyApplication.isBreak = true;
                            needRestart = true;
                            break;
                        }
                    }
                } else {
                    MyApplication.isBreak = true;
                    needRestart = true;
                    Log.e("isNeedRestart", "isNeedRestart size");
                }
                // On restart the service is stopped and playback reset now, and
                // ServiceRestartRunnable starts it again from an empty frame list 1 s later.
                if (needRestart) {
                    this.stopService(new Intent(this.getApplicationContext(), ImageCreatorService.class));
                    this.playbackController.reset();
                    this.playSeekBar.postDelayed(new PreviewActivity.ServiceRestartRunnable(), 1000L);
                } else {
                    // With only appended images, a running service goes on with the longer list;
                    // it is restarted only if its previous run had finished.
                    MyApplication.isBreak = false;
                    if (ImageCreatorService.isExportFinished) {
                        this.app.videoImages.clear();
                        this.app.maxImageCount = Integer.MAX_VALUE;
                        intent2 = new Intent(this.getApplicationContext(), ImageCreatorService.class);
                        intent2.putExtra("selected_theme", this.app.getSelectedTheme());
                        this.startService(intent2);
                        this.playbackPosition = 0;
                        this.playSeekBar.setProgress(0);
                    }
                }
                final int durationSeconds = (int) (((float) (this.imageData.size() - 1)) * this.secondsPerImage);
                this.imageData = this.app.selectedImages;
                // Sets the maximum to 30 positions per image pair, so 6 images give 150;
                // updatePlayback replaces it with its own formula when it shows the next frame.
                this.playSeekBar.setMax((this.imageData.size() - 1) * 30);
                this.endTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(durationSeconds / 60), Integer.valueOf(durationSeconds % 60)}));
            } else if (requestCode == 444) {
                // The category list is reloaded before matching, so a folder added by the store is
                // found. The returned name is matched as a substring of each category's thumb
                // path, and each match is selected alone, has its stickers loaded and refreshes
                // both adapters.
                this.loadStickerCategories();

                String selected = intent.getStringExtra("result");

                for (i3 = 0; i3 < this.stickerCategories.size(); i3++) {
                    if (this.stickerCategories.get(i3).getPath().contains(selected)) {

                        for (int j = 0; j < this.stickerCategories.size(); j++) {
                            this.stickerCategories.get(j).setSelected(false);
                        }

                        this.stickerCategories.get(i3).setSelected(true);

                        loadStickers(selected);

                        playbackController.play();

                        stickerAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 5555) {
                playbackController.reset();
                // Inflating with a root attaches the sticker and returns the root, so stickerFrame
                // is stickerContainer itself and its last child is the sticker just added.
                FrameLayout stickerFrame = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.stickerContainer);
                this.textSticker = (ClgSingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
                // The tag and the StickerItem both take the count before the add, and counter then
                // points at the new last index; with two stickers already present, all three
                // values are 2.
                this.textSticker.setTag(new StickerTag(CacheManager.selectedStickers.size(), ""));
                CacheManager.selectedStickers.add(new StickerItem(this.textSticker, CacheManager.selectedStickers.size()));
                CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                BitmapDrawable drawable2 = new BitmapDrawable(this.getResources(), TextnewActivity.savedBitmap);
                this.textSticker.setDrawable(drawable2);
                this.textSticker.initControls();

                // Hides the controls of every sticker, the new one included.
                for (i3 = 0; i3 < CacheManager.selectedStickers.size(); ++i3) {
                    CacheManager.selectedStickers.get(i3).stickerView.hideControls();
                }
            }
        } else if (requestCode == 101) {
            // The music tab stopped the player before the picker opened, so a cancelled pick
            // prepares it again.
            this.prepareMusic();
        }
    }

    /**
     * A first back press while the edit layout is hidden only brings it back and leaves edit mode.
     * Otherwise playback pauses and a confirmation dialog opens; it cannot be dismissed by back or
     * an outside tap, so only its buttons close it.
     */
    @Override
    public void onBackPressed() {
        if (this.editLayout.getVisibility() != View.VISIBLE) {
            this.editLayout.setVisibility(View.VISIBLE);
            this.app.isEditMode = false;
        } else {
            if (this.playbackController != null) {
                this.playbackController.pause();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?").setTitle("Confirmation");
            AlertDialog dialog = builder.setCancelable(false).setPositiveButton("Yes", (dialogInterface, i) -> onExitConfirmed(dialogInterface, i)).setNegativeButton("Cancel", (dialogInterface, i) -> cancelDialog(dialogInterface, i)).create();
            dialog.show();
            // getButton returns the buttons only after show, so they are recoloured after the
            // dialog is shown.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);

        }
    }

    /**
     * The tap area toggles between play and pause using the controller's paused flag.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.video_clicker) {
            if (playbackController.paused) {
                playbackController.play();
            } else {
                playbackController.pause();
            }
        }
    }

    /**
     * Starts ImageCreatorService at once with an empty frame list, then wires views, tabs and
     * adapters while it renders. The bundled theme1 and stiker archives are unpacked when their
     * folders are missing, so the theme and sticker lists have entries before they are indexed
     * below; theme 0 is applied and the first sticker category marked. selectedImages must hold at
     * least one image, because the first one is shown before any frame is rendered.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.adView));

        this.app = MyApplication.getInstance();

        // Clears frames left from an earlier run so the seek bar's rendered count starts at 0.
        this.app.videoImages.clear();
        MyApplication.isBreak = false;
        MyApplication.isCancelled = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme());
        this.startService(intent);

        this.storeButton = findViewById(R.id.imgStore);
        // Pauses playback, then opens the theme store under request 100 once an interstitial has
        // closed, or at once when none is shown; JZUtils.isWifiConnected must report true,
        // otherwise a toast appears instead.
        this.storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackController.pause();
                if (AdManager.showInterstitial(PreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(PreviewActivity.this, false);
                            if (JZUtils.isWifiConnected(PreviewActivity.this)) {
                                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, StoreActivity.class), 100);
                            } else {
                                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    if (JZUtils.isWifiConnected(PreviewActivity.this)) {
                        PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, StoreActivity.class), 100);
                    } else {
                        Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        this.stickerContainer = findViewById(R.id.llContainer);
        this.bitmapContainer = findViewById(R.id.ll_bitmapSF);
        this.frameImage = findViewById(R.id.mIvFrame);
        this.effectList = findViewById(R.id.recyclerFrameEffect);
        this.loadingView = findViewById(R.id.flLoader);
        this.loadingAnimatedIcon = findViewById(R.id.iv_gifff);
        // Spins the loader icon about its own centre, one turn every 500 ms, without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500);
        rotate.setRepeatCount(Animation.INFINITE);
        loadingAnimatedIcon.startAnimation(rotate);
        nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdll);

        AdManager.showNativeAd(this, nativeAdLayout);

        // swallow touches while the loader is shown
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        this.previewImage = (ImageView) findViewById(R.id.previewImageView1);
        this.playSeekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.currentTimeText = (TextView) findViewById(R.id.tvTime);
        this.editLayout = (LinearLayout) findViewById(R.id.llEdit);
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.themeList = (RecyclerView) findViewById(R.id.rvThemes);
        this.durationList = (RecyclerView) findViewById(R.id.rvDuration);
        this.effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.effectList.setAdapter(new FrameAdapter(this, loadBorderBitmaps(this)));
        this.effectList.setItemAnimator(new DefaultItemAnimator());
        // Records the preview's measured size once, on its first draw, then removes itself;
        // returning true lets that draw go ahead.
        this.previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                previewHeight = previewImage.getMeasuredHeight();
                previewWidth = previewImage.getMeasuredWidth();
                return true;
            }
        });

        secondsPerImage = app.secondsPerImage;
        this.inflater = LayoutInflater.from(this);
        this.glideRequests = Glide.with(this);
        this.app = MyApplication.getInstance();
        this.imageData = this.app.selectedImages;
        // Same formula as updatePlayback, so the seek bar has its full range before the first
        // frame arrives.
        this.playSeekBar.setMax((int) (1.35 * (double) ((int) Transitions.frameCount * (this.imageData.size() - 1))));
        int durationSeconds = (int) (((float) (this.imageData.size() - 1)) * this.secondsPerImage);
        this.endTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(durationSeconds / 60), Integer.valueOf(durationSeconds % 60)}));
        this.themeAdapter = new ThemeAdapter(this);

        this.themeList.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        this.themeList.setItemAnimator(new DefaultItemAnimator());
        this.themeList.setAdapter(this.themeAdapter);

        this.durationList.setHasFixedSize(true);
        this.durationList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.durationList.setAdapter(new PreviewActivity.DurationAdapter());
        // Shows the first chosen photo while frames are still being rendered.
        this.glideRequests.load(this.app.selectedImages.get(0).imagePath).into(this.previewImage);
        // Starts the music and the first tick chain; with theme music this happens later, on the
        // UI thread, after MusicLoaderThread has written the file.
        this.startOrRestartMusic();
        this.findViewById(R.id.video_clicker).setOnClickListener(this);
        this.playSeekBar.setOnSeekBarChangeListener(this);
        this.findViewById(R.id.ivBack).setOnClickListener(this);
        this.stickerLayout = (LinearLayout) this.findViewById(R.id.stickerLayout);

        this.stickerList = (RecyclerView) this.findViewById(R.id.rvselect_strickers);
        this.stickerList.setLayoutManager(new GridLayoutManager(this, 5));

        this.styleThemeLayout = (LinearLayout) this.findViewById(R.id.ll_styletheme_layout);
        this.styleClick = (LinearLayout) this.findViewById(R.id.ll_ivStyle_theme_click);
        this.styleIcon = (ImageView) this.findViewById(R.id.ivStyle_theme);
        this.styleLabel = (TextView) this.findViewById(R.id.txtStyle);
        // Each tab listener bounces its button, calls resetToolTabs, then shows its own panel and
        // highlights its own icon and label.
        this.styleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(styleClick);

                resetToolTabs();
                styleIcon.setColorFilter(getResources().getColor(R.color.transparent));
                styleThemeLayout.setVisibility(View.VISIBLE);
                styleLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        this.frameLayout = (LinearLayout) this.findViewById(R.id.ll_frame_layout);
        this.frameClick = (LinearLayout) this.findViewById(R.id.ll_ivFramerecycle_click);
        this.frameIcon = (ImageView) this.findViewById(R.id.ivFramerecycle);
        this.frameLabel = (TextView) this.findViewById(R.id.txtFrame);
        frameClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(frameClick);

                resetToolTabs();
                editViewLayout.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                frameIcon.setColorFilter(getResources().getColor(R.color.transparent));
                frameLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        overlayClick = (LinearLayout) this.findViewById(R.id.ll_ivoverlay_click);
        overlayLayout = (LinearLayout) this.findViewById(R.id.ll_overlay_layout);
        overlayIcon = (ImageView) this.findViewById(R.id.ivoverlay);
        overlayLabel = (TextView) this.findViewById(R.id.txtOverlay);
        overlayClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(overlayClick);

                resetToolTabs();
                overlayLayout.setVisibility(View.VISIBLE);
                overlayIcon.setColorFilter(getResources().getColor(R.color.transparent));
                overlayLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        this.photoClick = (LinearLayout) this.findViewById(R.id.ll_ibAddPhoto_click);
        this.photoLabel = (TextView) this.findViewById(R.id.txtPhoto);
        this.photoIcon = (ImageView) this.findViewById(R.id.ibAddPhoto);
        photoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(photoClick);

                resetToolTabs();

                // isBreak is raised before the gallery opens; onActivityResult for 4444 then
                // decides whether to lower it again or restart the service.
                MyApplication.isBreak = true;
                app.isEditMode = true;
                for (int i = 0; i < app.selectedImages.size(); i++) {
                    Log.e("spider-before", app.selectedImages.get(i).imagePath);
                }
                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, GalleryActivity.class).putExtra("onActivity", true), 4444);
                photoIcon.setColorFilter(getResources().getColor(R.color.transparent));
                photoLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        this.editViewLayout = (LinearLayout) this.findViewById(R.id.ll_edit_view);
        this.editClick = (LinearLayout) this.findViewById(R.id.ll_iveditview_click);
        this.editIcon = (ImageView) this.findViewById(R.id.iveditview);
        this.editLabel = (TextView) this.findViewById(R.id.txtEdit);
        editClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(editClick);

                resetToolTabs();
                editViewLayout.setVisibility(View.VISIBLE);
                editIcon.setColorFilter(getResources().getColor(R.color.transparent));
                editLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        this.musicClick = (LinearLayout) this.findViewById(R.id.ll_ibAddMusic_click);
        this.musicLabel = (TextView) this.findViewById(R.id.txtMusic);
        this.musicIcon = (ImageView) this.findViewById(R.id.ibAddMusic);
        musicClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // stop() rather than pause() leaves the player needing to be prepared again, which
                // is why both outcomes of request 101 call prepareMusic.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

                AdManager.bounceView(musicClick);

                resetToolTabs();
                musicIcon.setColorFilter(getResources().getColor(R.color.transparent));
                musicLabel.setTextColor(getResources().getColor(R.color.blue));
                startActivityForResult(new Intent(PreviewActivity.this, audio_activity_tab.class), 101);
            }
        });

        this.textIcon = (ImageView) this.findViewById(R.id.ibAddText);
        this.textLabel = (TextView) this.findViewById(R.id.txtText);
        // The finished text comes back through TextnewActivity.savedBitmap and is added as a
        // sticker under request 5555.
        textIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(textIcon);

                resetToolTabs();
                textIcon.setColorFilter(getResources().getColor(R.color.transparent));
                textLabel.setTextColor(getResources().getColor(R.color.blue));
                Intent intent = new Intent(PreviewActivity.this, TextnewActivity.class);
                startActivityForResult(intent, 5555);
            }
        });

        this.stickerIcon = (ImageView) this.findViewById(R.id.ibAddStrickers);
        this.stickerLabel = (TextView) this.findViewById(R.id.txtSticker);
        this.stickerClick = (LinearLayout) this.findViewById(R.id.ll_ibAddStrickers);
        stickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(stickerIcon);

                resetToolTabs();
                stickerList.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                stickerIcon.setColorFilter(getResources().getColor(R.color.transparent));
                stickerLabel.setTextColor(getResources().getColor(R.color.blue));

                // A new adapter over the shared stickerFiles list is made each time the tab opens;
                // loadStickers must refill that list in place for the adapter to see new paths.
                stickerAdapter = new GalleryAdapter(stickerFiles, PreviewActivity.this);

                stickerList.setAdapter(stickerAdapter);

                // Picking a sticker decodes its file, resets playback and adds a movable sticker
                // to stickerContainer in the same way as the text sticker result, then hides the
                // controls of every sticker.
                stickerAdapter.listener = new GalleryAdapter.OnItemClickListener() {
                    @Override
                    public final void onItemClick(String str) {

                        Bitmap bitmap = BitmapFactory.decodeFile(new File(str).getAbsolutePath());

                        playbackController.reset();
                        FrameLayout stickerFrame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, PreviewActivity.this.stickerContainer);
                        imageSticker = (ClgSingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
                        imageSticker.setTag(new StickerTag(CacheManager.selectedStickers.size(), ""));
                        CacheManager.selectedStickers.add(new StickerItem(imageSticker, CacheManager.selectedStickers.size()));
                        CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                        BitmapDrawable drawable = new BitmapDrawable(PreviewActivity.this.getResources(), bitmap);
                        imageSticker.setDrawable(drawable);
                        imageSticker.initControls();

                        for (int i = 0; i < CacheManager.selectedStickers.size(); i++) {
                            CacheManager.selectedStickers.get(i).stickerView.hideControls();
                        }
                    }
                };
            }
        });

        this.durationIcon = (ImageView) this.findViewById(R.id.ibAddDuration);
        this.durationLabel = (TextView) this.findViewById(R.id.txtDuration);
        this.durationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(durationIcon);

                resetToolTabs();
                editViewLayout.setVisibility(View.VISIBLE);
                durationList.setVisibility(View.VISIBLE);
                durationIcon.setColorFilter(getResources().getColor(R.color.transparent));
                durationLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        this.doneButton = (LinearLayout) this.findViewById(R.id.iv_next_done);
        this.doneProgressBar = (ProgressBar) this.findViewById(R.id.ProgressBarsaveData1);
        doneButton.setVisibility(View.VISIBLE);
        doneProgressBar.setVisibility(View.GONE);
        // Draws bitmapContainer into a bitmap, scales it to video size, records the theme's frame
        // path if a theme was applied, then moves on to ProgressActivity and finishes this
        // activity.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                AdManager.bounceView(doneButton);

                View view1;
                // textSticker and imageSticker hold only the most recently added stickers; their
                // controls are hidden so they stay out of the capture.
                if (PreviewActivity.this.textSticker != null) {
                    PreviewActivity.this.textSticker.hideControls();
                }

                if (PreviewActivity.this.imageSticker != null) {
                    PreviewActivity.this.imageSticker.hideControls();
                }

                view1 = PreviewActivity.this.bitmapContainer;
                view1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // Uses the container's current measured size; a width or height of 0 makes
                // createBitmap throw IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(view1.getMeasuredWidth(), view1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                view1.draw(canvas);

                int screenWidth = MyApplication.videoWidth;
                int screenHeight = MyApplication.videoHeight;
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // scale the captured overlay so it covers the whole video frame, centered
                float scale = Math.max((float) screenWidth / (float) bitmapWidth, (float) screenHeight / (float) bitmapHeight);

                // For a 720 × 1280 video and a 1080 × 1500 capture, scale is max(0.667, 0.853) =
                // 0.853, giving 921.6 × 1280, so left is -100.8 and top is 0: about 101 px are cut
                // from each side.
                float scaledBitmapWidth = scale * (float) bitmapWidth;
                float scaledBitmapHeight = scale * (float) bitmapHeight;
                float left = (screenWidth - scaledBitmapWidth) / (float) 2;
                float top = (screenHeight - scaledBitmapHeight) / (float) 2;

                RectF targetRect = new RectF(left, top, scaledBitmapWidth + left, scaledBitmapHeight + top);

                // dest has exactly the video size and the capture's config; parts of targetRect
                // that fall outside it are clipped.
                Bitmap dest = Bitmap.createBitmap(screenWidth, screenHeight, bitmap.getConfig());
                Canvas canvas1 = new Canvas(dest);
                canvas1.drawBitmap(bitmap, null, targetRect, null);

                previewBitmap = dest;
                // framePath ends in "/d%d.png", a pattern to be filled with a frame number; for a
                // theme folder /t/theme1 it reads /t/theme1/d%d.png.
                if (AdFlags.isThemeApplied) {
                    AdFlags.framePath = themes.get(selectedTheme).getZip() + "/d%d.png";
                    Log.e("spiderloadProgress: ", AdFlags.framePath);
                }

                // Pausing and removing the pending tick stops the preview before ProgressActivity
                // opens.
                playbackController.pause();
                handler.removeCallbacks(playbackController);
                if (AdManager.showInterstitial(PreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(PreviewActivity.this, false);
                            Intent intent = new Intent(app, ProgressActivity.class);
                            PreviewActivity.this.startActivity(intent);
                            PreviewActivity.this.finish();
                        }
                    });
                } else {
                    PreviewActivity.this.startActivity(new Intent(app, ProgressActivity.class));
                    PreviewActivity.this.finish();
                }

                // The button is swapped for a spinner while the ad or the next screen opens;
                // onResume swaps them back.
                doneButton.setVisibility(View.GONE);
                doneProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // The bundled theme1.zip is unpacked only when its folder is missing; a failure is only
        // printed.
        if (!new File(AdFlags.getThemeDir(this) + "/theme1").exists()) {
            try {
                FileMover.unzip(getAssets().open("theme1.zip"), AdFlags.getThemeDir(this) + "/theme1");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        loadThemes();

        loadEffectThumbnails();
        // Applies the first listed theme, so at least one theme must have been loaded.
        selectTheme(0);

        if (!new File(AdFlags.getStickerDir(this) + "/stiker").exists()) {
            try {
                FileMover.unzip(getAssets().open("stiker.zip"), AdFlags.getStickerDir(this) + "/stiker");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        String defaultSticker = "stiker";
        loadStickerCategories();
        loadStickers(defaultSticker);
        // Marks the first listed category as selected, which needs at least one entry; the
        // stickers loaded above come from the "stiker" folder either way.
        stickerCategories.get(0).setSelected(true);
        this.stickerMore = (ImageView) this.findViewById(R.id.stickerMore);
        this.categoryList = (RecyclerView) this.findViewById(R.id.rvcat_strickers);
        this.categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        stickerCategoryAdapter = new PreviewActivity.StickerCategoryAdapter();
        this.categoryList.setAdapter(stickerCategoryAdapter);
        // Same ad and Wi-Fi flow as the store button, but opens the sticker store under request
        // 444.
        this.stickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                playbackController.pause();
                if (AdManager.showInterstitial(PreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(PreviewActivity.this, false);
                            if (JZUtils.isWifiConnected(PreviewActivity.this)) {
                                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, StickerStoreActivity.class), 444);
                            } else {
                                Toast.makeText(PreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    if (JZUtils.isWifiConnected(PreviewActivity.this)) {
                        PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, StickerStoreActivity.class), 444);
                    } else {
                        Toast.makeText(PreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * onResume does not resume playback; it continues only when something calls play, such as a
     * tap on the preview.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.playbackController.pause();
    }

    /**
     * Clearing the field after release means a later prepareMusic does not release the same player
     * a second time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs on every progress change, including the ones updatePlayback makes with setProgress, and
     * each time stores the new value in playbackPosition. Only a drag goes further: progress is
     * clamped to the rendered count, that frame is shown at once and the music follows.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.playbackPosition = i;
        if (this.isSeeking) {
            seekBar.setProgress(Math.min(i, seekBar.getSecondaryProgress()));
            this.updatePlayback();
            if (mediaPlayer != null) {
                try {
                    // The music position in ms is position / 30 × seconds per image, wrapped by
                    // the track length; position 60 at 2.5 s gives 5000 ms, which on a 4000 ms
                    // track becomes 1000.
                    mediaPlayer.seekTo((int) (this.playbackPosition / 30f * secondsPerImage * 1000f) % mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        doneButton.setVisibility(View.VISIBLE);
        doneProgressBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    /**
     * Lists the seconds-per-image choices. Picking one stores it in the activity and the app,
     * stops the service and drops its frames, shows the loader and restarts rendering 1 s later;
     * the rebind that follows checks only the new choice.
     */
    final class DurationAdapter extends RecyclerView.Adapter {

        private DurationAdapter() {
        }

        @Override
        public final int getItemCount() {
            return PreviewActivity.this.secondsOptions.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PreviewActivity.DurationAdapter.DurationViewHolder(PreviewActivity.this.inflater.inflate(R.layout.duration_list_item, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
            final DurationAdapter.DurationViewHolder viewHolder1 = (PreviewActivity.DurationAdapter.DurationViewHolder) viewHolder;

            final Float secondsPerItem = PreviewActivity.this.secondsOptions[i];
            // Formatted with the default locale and one decimal, so 1.5 gives "1.5 Sec." in
            // locales that use a decimal point.
            viewHolder1.text.setText(String.format("%.1f Sec.", new Object[]{secondsPerItem}));
            CheckedTextView checkedTextView = viewHolder1.text;
            boolean isSelected = true;
            // The Float option is unboxed and compared by value, so the 2.5 option matches a
            // secondsPerImage of 2.5.
            if (secondsPerItem != PreviewActivity.this.secondsPerImage) {
                viewHolder1.text.setTextColor(PreviewActivity.this.getResources().getColor(R.color.black));
                isSelected = false;
            } else {
                viewHolder1.text.setTextColor(PreviewActivity.this.getResources().getColor(R.color.white));
            }
            checkedTextView.setChecked(isSelected);
            viewHolder1.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PreviewActivity.this.secondsPerImage = secondsPerItem;
                    PreviewActivity.this.app.secondsPerImage = PreviewActivity.this.secondsPerImage;
                    viewHolder1.text.setTextColor(PreviewActivity.this.getResources().getColor(R.color.white));
                    // isCancelled is raised before stopService, and restartRendering lowers it
                    // again.
                    MyApplication.isCancelled = true;
                    PreviewActivity.this.stopService(new Intent(PreviewActivity.this, ImageCreatorService.class));
                    PreviewActivity.this.glideRequests = Glide.with(PreviewActivity.this);
                    Glide.get(PreviewActivity.this).clearMemory();
                    final String path = PreviewActivity.this.app.selectedTheme.toString();
                    // Theme images are deleted on a worker thread so the click does not wait for
                    // file I/O.
                    new Thread() {
                        @Override
                        public final void run() {
                            AppPaths.deleteThemeImages(path);
                        }
                    }.start();
                    PreviewActivity.this.app.videoImages.clear();
                    app.setCurrentTheme(app.selectedTheme.toString());
                    loadingView.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    // restartRendering runs 1 s later and itself waits 5 s more before playback
                    // restarts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            PreviewActivity.this.restartRendering();
                        }
                    }, 1000);
                    DurationAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public final class DurationViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView text;

            public DurationViewHolder(View view) {
                super(view);
                this.text = (CheckedTextView) view.findViewById(R.id.text1_chechk);
            }
        }
    }

    /**
     * Copies the selected theme's bundled track to temp.mp3 in AppPaths.musicDir, 1 KB at a time,
     * after deleting any earlier copy. It then records the file as app.musicData and posts
     * MusicPlayerRestartRunnable to the UI thread; an exception skips to the post at the end, so
     * playback starts either way with whatever musicData the app holds.
     */
    final class MusicLoaderThread extends Thread {
        @Override
        public final void run() {
            AnimationType theme = PreviewActivity.this.app.selectedTheme;
            try {
                AppPaths.musicDir.mkdirs();
                File file = new File(AppPaths.musicDir, "temp.mp3");
                if (file.exists()) {
                    AppPaths.deleteFile(file);
                }
                InputStream inputStream = PreviewActivity.this.getResources().openRawResource(theme.getMusic());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        inputStream.close();
                        fileOutputStream.close();
                        // This local player is separate from the activity's mediaPlayer field;
                        // playback uses the player that prepareMusic opens from track_data.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        final MusicData musicData = new MusicData();
                        musicData.track_data = file.getAbsolutePath();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public final void onPrepared(MediaPlayer mediaPlayer) {
                                musicData.track_duration = mediaPlayer.getDuration();
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                        });
                        musicData.track_Title = "temp";
                        PreviewActivity.this.app.setMusicData(musicData);
                        PreviewActivity.this.runOnUiThread(new PreviewActivity.MusicLoaderThread.MusicPlayerRestartRunnable());
                        return;
                    }
                }
            } catch (Exception e) {
            }
            PreviewActivity.this.runOnUiThread(new PreviewActivity.MusicLoaderThread.MusicPlayerRestartRunnable());
        }

        /**
         * Runs on the UI thread: opens musicData's track in the field's player and starts the tick
         * chain.
         */
        final class MusicPlayerRestartRunnable implements Runnable {
            @Override
            public final void run() {
                PreviewActivity.this.prepareMusic();
                PreviewActivity.this.playbackController.play();
            }
        }
    }

    /**
     * Drives the preview as a Runnable on handler. Each run shows one frame through updatePlayback
     * and posts itself again unless paused; play starts the chain and pause only sets the flag, so
     * a tick already posted still runs once and then stops.
     */
    final class PlaybackController implements Runnable {
        ArrayList<ImageData> images = new ArrayList<>();
        boolean paused = false;

        /**
         * Fade-out listener used by play: the play/pause view stays visible during the fade and
         * becomes invisible at its end.
         */
        final class HideButtonAnimationListener implements Animation.AnimationListener {
            @Override
            public final void onAnimationEnd(Animation animation) {
                playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fade-in listener used by pause: the play/pause view is made visible as the fade starts.
         */
        final class ShowButtonAnimationListener implements Animation.AnimationListener {
            @Override
            public final void onAnimationEnd(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }

        PlaybackController() {
        }

        /**
         * Starts the overlay, clears the paused flag, starts the music if it is idle and posts the
         * first tick after round(secondsPerImage × 30) ms, which is 75 ms at 2.5 s or 120 ms at 4
         * s.
         */
        public final void play() {
            if (effectController != null) {
                effectController.start();
            }
            paused = false;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // Removing first keeps a second call to play from starting a parallel chain.
            handler.removeCallbacks(playbackController);
            handler.postDelayed(playbackController, Math.round(secondsPerImage * 30));
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new PreviewActivity.PlaybackController.HideButtonAnimationListener());
            playPauseView.startAnimation(alphaAnimation);
            // Coming back from a hidden edit layout also leaves edit mode and starts the service
            // again when ImageCreatorService.isExportFinished is set.
            if (PreviewActivity.this.editLayout.getVisibility() != View.VISIBLE) {
                PreviewActivity.this.editLayout.setVisibility(View.VISIBLE);
                PreviewActivity.this.app.isEditMode = false;
                if (ImageCreatorService.isExportFinished) {
                    Intent intent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                    intent.putExtra("selected_theme", PreviewActivity.this.app.getSelectedTheme());
                    PreviewActivity.this.startService(intent);
                }
            }
        }

        public final void pause() {
            if (effectController != null) {
                effectController.stop();
            }
            paused = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new PreviewActivity.PlaybackController.ShowButtonAnimationListener());
        }

        /**
         * Pauses, moves to position 0, stops the music and prepares a fresh player, and zeroes the
         * time label and seek bar. It posts no tick, so play must be called to continue.
         */
        public final void reset() {
            pause();
            PreviewActivity.this.playbackPosition = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            // A stopped player cannot start again, so prepareMusic replaces it whenever musicData
            // is set.
            prepareMusic();
            currentTimeText.setText(String.format("%02d:%02d", new Object[]{0, 0}));
            playSeekBar.setProgress(PreviewActivity.this.playbackPosition);
        }

        @Override
        public final void run() {
            PreviewActivity.this.updatePlayback();
            // A reset inside updatePlayback sets paused, so the chain ends when the preview
            // reaches its end.
            if (!paused) {
                handler.removeCallbacks(PreviewActivity.this.playbackController);
                handler.postDelayed(PreviewActivity.this.playbackController, Math.round(secondsPerImage * 30));
            }
        }
    }

    /**
     * Posted 1 s after the service was stopped for a changed photo list: clears isBreak and the
     * frame list, then starts the service with the current theme.
     */
    final class ServiceRestartRunnable implements Runnable {
        @Override
        public final void run() {
            MyApplication.isBreak = false;
            PreviewActivity.this.app.videoImages.clear();
            PreviewActivity.this.app.maxImageCount = Integer.MAX_VALUE;
            Intent intent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", PreviewActivity.this.app.getSelectedTheme());
            PreviewActivity.this.startService(intent);
        }
    }

    /**
     * One item per sticker category, showing its thumb; the selected one gets a white background
     * (-1 is opaque white as an ARGB int) and the others a transparent one. A tap selects that
     * category alone and loads its stickers into the shared list.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter {
        private StickerCategoryAdapter() {
        }

        @Override
        public final int getItemCount() {
            return PreviewActivity.this.stickerCategories.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PreviewActivity.StickerCategoryAdapter.StickerCategoryViewHolder(PreviewActivity.this.inflater.inflate(R.layout.stickercat_list_item, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
            PreviewActivity.StickerCategoryAdapter.StickerCategoryViewHolder stickerCategoryViewHolder = (PreviewActivity.StickerCategoryAdapter.StickerCategoryViewHolder) viewHolder;

            // The thumb is decoded from its file on the main thread at every bind.
            Bitmap bMap = BitmapFactory.decodeFile(new File(stickerCategories.get(i).getPath()).getAbsolutePath());
            stickerCategoryViewHolder.image.setImageBitmap(bMap);
            stickerCategoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The category name is the folder that holds the thumb.
                    String category = new File(stickerCategories.get(i).getPath()).getParentFile().getName();
                    Log.e("onClick: ", category);

                    // This loop's i is its own variable; the i used after the loop is the bound
                    // position.
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        stickerCategories.get(i).setSelected(false);
                    }

                    stickerCategories.get(i).setSelected(true);

                    loadStickers(category);

                    StickerCategoryAdapter.this.notifyDataSetChanged();
                    stickerAdapter.notifyDataSetChanged();
                }
            });

            if (stickerCategories.get(i).isSelected()) {
                stickerCategoryViewHolder.image.setBackgroundColor(-1);
            } else {
                stickerCategoryViewHolder.image.setBackgroundColor(0);
            }
        }

        public final class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public StickerCategoryViewHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(R.id.item_sticker_category);
            }
        }
    }

}
