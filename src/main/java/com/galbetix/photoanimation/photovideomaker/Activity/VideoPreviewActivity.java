/*
 * Lets the user decorate a chosen video with an animated theme overlay, a border frame, image
 * stickers and text stickers, then exports the result. onCreate first runs FFmpeg on a background
 * thread to turn the video named by the "path" extra into a square 400x400 clip in a temp folder.
 * Only after that succeeds does it return to the UI thread to build the editor: bundled theme and
 * sticker zips are unpacked, themes and sticker categories are read from disk, the first theme's
 * frame animation starts and the thumbnail strip is built. Store and text screens report back
 * through onActivityResult, which reloads the lists from disk. On done, the sticker layer is
 * captured to a PNG, and a second FFmpeg run overlays the theme frames and that PNG on the clip
 * before opening the result.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.google.android.gms.ads.AdListener;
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
import com.galbetix.photoanimation.photovideomaker.Utill.UriPathResolver;

import ads.AdManager;
import app.theme.download.FrameAdapter;
import app.theme.download.GalleryAdapter;
import cn.jzvd.JZUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registered with FrameAdapter as its listener, so border picks arrive in onFrameSelected. Most
 * view fields are assigned only in initViews, which runs after the first conversion succeeds.
 */
public class VideoPreviewActivity extends AppCompatActivity implements FrameAdapter.OnFrameSelectedListener {

    /**
     * Filled from the theme folder by loadThemes; selectedTheme and the thumbnail strip positions
     * index into this list.
     */
    ArrayList<Theme> themes;
    /**
     * Rebuilt by every selectTheme call from the chosen theme folder's non-thumb files.
     */
    ArrayList<String> themeFiles;
    /**
     * Parsed from the "path" extra and resolved to a file path for the first FFmpeg run.
     */
    Uri videoUri;

    /**
     * Temp_Video.mp4 inside .Tempvideos: the converted square clip is written here, then played by
     * videoView and used as input 0 of the export.
     */
    String tempVideoPath;
    /**
     * Target view for the theme frame animation driven by effectPlayer.
     */
    ImageView overlayImage;
    VideoView videoView;
    RelativeLayout effectPreviewLayout;
    View playPauseButton;
    ImageView backButton;
    /**
     * Drawn into a bitmap at export time, so whatever is visible inside it at that moment ends up
     * in the overlay PNG.
     */
    RelativeLayout captureLayout;
    /**
     * Holds the last capture, already scaled to MyApplication.videoWidth x videoHeight.
     */
    Bitmap capturedBitmap;
    ImageView storeButton;
    LinearLayout nextDoneLayout;
    LinearLayout overlayClickLayout;
    ImageView overlayIcon;
    TextView overlayLabel;

    LinearLayout stickerClickLayout;
    ImageView stickerIcon;
    TextView stickerLabel;

    LinearLayout textClickLayout;
    ImageView textIcon;
    TextView textLabel;

    LinearLayout frameClickLayout;
    ImageView frameIcon;
    TextView frameLabel;

    /**
     * Controller for the current theme animation. Each selectTheme replaces it, and
     * PlaybackController starts and stops it; it stays null until the first theme is selected.
     */
    private EffectManager.EffectController effectPlayer;

    FrameLayout container;


    LinearLayout effectSelectLayout;
    LinearLayout stickerLayout;
    LinearLayout frameLayout;
    RecyclerView stickerCategoryList;
    RecyclerView stickerList;
    ImageView stickerMoreButton;

    RecyclerView effectList;
    /**
     * The most recently added image sticker and text sticker; the full list of stickers lives in
     * CacheManager.selectedStickers.
     */
    ClgSingleFingerView stickerView,   textStickerView;
    /**
     * Taken from this activity in onCreate; used to add sticker views into container and to
     * inflate category items.
     */
    LayoutInflater inflater;


    /**
     * Export dialog: created by showVideoProgressDialog, shown by showDialogCapture and dismissed
     * by the export thread.
     */
    Dialog progressDialog;

    GalleryAdapter stickerListAdapter;
    StickerCategoryAdapter stickerCategoryAdapter;

    ImageView frameImage;
    /**
     * Percentage label inside videoFixDialog during conversion; exportProgressText plays the same
     * role inside progressDialog during export.
     */
    TextView progressText;
    TextView exportProgressText;
    /**
     * One entry per item in the sticker folder, holding the path of its thumb.png and a selected
     * flag; StickerCategoryAdapter reads this list directly.
     */
    ArrayList<StickerCategoryModel> stickerCategories = new ArrayList<>();

    /**
     * Non-cancellable dialog shown while the first conversion runs.
     */
    Dialog videoFixDialog;

    private String currentStickerFolder;

    /**
     * The same list instance is handed to every GalleryAdapter, so selectStickerCategory refills
     * it in place and callers then call notifyDataSetChanged.
     */
    ArrayList<String> stickerFiles = new ArrayList<>();
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the activity; PlaybackController posts itself here.
     */
    Handler handler = new Handler();

    /**
     * Decodes every file in the assets Border folder, in listing order, for the frame list. Any
     * exception ends the loop silently and returns what was decoded so far; if the third file
     * fails to open, the list holds two bitmaps. A file that is not an image adds null, because
     * decodeStream returns null for it.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {


        ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();

        String[] assetFiles;
        try {

            assetFiles = activity.getAssets().list("Border");
            for (String file : assetFiles) {
                InputStream is = activity.getAssets().open("Border" + File.separator + file);
                Bitmap tempBitmap = BitmapFactory.decodeStream(is);
                stickerBitmaps.add(tempBitmap);
            }


        } catch (Exception e) {
        }

        return stickerBitmaps;

    }

    /**
     * Handler for the exit dialog's Cancel button: it only closes the dialog, so the editor stays
     * as it was, with playback paused.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Null clears the frame image; any other bitmap is shown as a stretched copy through
     * setScaledOverlay.
     */
    private  void showOverlay(Bitmap bitmap) {

        if (bitmap == null) {
            frameImage.setImageBitmap(null);
            return;
        }

        setScaledOverlay(bitmap);

    }

    /**
     * The bitmap is stretched to exactly videoWidth x videoHeight without keeping aspect ratio,
     * and with filtering off. A null bitmap leaves the current frame untouched, whereas
     * showOverlay clears it.
     */
    private void setScaledOverlay(Bitmap bitmap) {

        if (bitmap == null) return;

        // Scale bitmap to the output size
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                MyApplication.videoWidth,
                MyApplication.videoHeight,
                false
        );

        frameImage.setImageBitmap(scaledBitmap);
    }





    /**
     * Reads the container's duration metadata and truncates it to whole seconds. Any failure, such
     * as an unreadable file or a missing key, is printed and yields 0. The export passes this
     * value to -t.
     */
    private static long getVideoDurationSeconds(String path) {
        long durationMs = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            String durationStr =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            durationMs = Long.parseLong(durationStr); // milliseconds

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Integer division drops the remainder: 9800 ms becomes 9, and anything under 1000 ms
        // becomes 0.
        durationMs = durationMs / 1000;

        return durationMs;
    }

    /**
     * Calls super.onBackPressed directly, so this class's override, which only shows the
     * confirmation dialog, is skipped and the default back handling runs. CacheManager is cleared
     * afterwards.
     */
    private void exitConfirmed(DialogInterface dialog, int id) {

        super.onBackPressed();
        CacheManager.clearCache();

    }

    /**
     * Binds every editor view and listener. It runs only after the conversion, because the video
     * path it sets is the converted clip. setupStickerCategoryList, selectTheme and
     * showDialogCapture rely on the views found here.
     */
    private void initViews() {
        overlayImage = (ImageView) findViewById(R.id.ivOverlay);
        videoView = (VideoView) findViewById(R.id.viFootage);
        videoView.setVideoPath(tempVideoPath);
        // Looping keeps the preview repeating while the user edits.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        playPauseButton = findViewById(R.id.ivPlayPause);

        // Starts the preview at once. effectPlayer is still null here, so only the video starts;
        // the theme animation starts later in selectTheme.
        playback.resumePlayback();


        effectPreviewLayout = (RelativeLayout) findViewById(R.id.effectPreviewLayout);
        // Tapping the preview toggles playback based on PlaybackController's shared paused flag.
        effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playback.paused) playback.resumePlayback();
                else playback.pausePlayback();
            }
        });

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the back handler, which then shows the exit confirmation.
                playback.pausePlayback();
                VideoPreviewActivity.this.onBackPressed();
            }
        });

        storeButton = findViewById(R.id.imgStore);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playback.pausePlayback();
                // When an interstitial is shown, the store opens only after the ad closes;
                // otherwise it opens at once. Both paths need JZUtils to report Wi-Fi, or they
                // only show a toast. The store's result returns under code 100.
                if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(VideoPreviewActivity.this, false);
                            if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {

                                Intent storeIntent = new Intent(VideoPreviewActivity.this, StoreActivity.class);
                                startActivityForResult(storeIntent,100);
                            } else {
                                Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {

                        Intent storeIntent = new Intent(VideoPreviewActivity.this, StoreActivity.class);
                        startActivityForResult(storeIntent,100);
                    } else {
                        Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });


        captureLayout = findViewById(R.id.ll_bitmapSF);

        nextDoneLayout = findViewById(R.id.iv_next_done);
        nextDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the resize handles of the latest image and text stickers so they are not
                // drawn into the captured layer; earlier stickers were hidden when the next one
                // was added.
                if (textStickerView != null) textStickerView.hideControls();
                if (stickerView != null) stickerView.hideControls();
                playback.pausePlayback();

                // Same interstitial pattern as the store button: export starts in onAdClosed when
                // an ad is shown, or immediately otherwise.
                if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(VideoPreviewActivity.this, false);
                            showDialogCapture();
                        }
                    });

                } else {
                    showDialogCapture();
                }
            }
        });


        overlayClickLayout = findViewById(R.id.ll_ivoverlay_click);
        overlayIcon = findViewById(R.id.ivoverlay);
        overlayLabel = findViewById(R.id.txtOverlay);

        stickerClickLayout = findViewById(R.id.ll_ibAddStrickers);
        stickerIcon = findViewById(R.id.ibAddStrickers);
        stickerLabel = findViewById(R.id.txtSticker);

        textClickLayout = findViewById(R.id.ll_text_click);
        textIcon = findViewById(R.id.ivtextview);
        textLabel = findViewById(R.id.txtText);

        frameClickLayout = findViewById(R.id.ll_frame_click);
        frameIcon = findViewById(R.id.ivframeview);
        frameLabel = findViewById(R.id.txtFrame);

        container = (FrameLayout) findViewById(R.id.llContainer);

        effectSelectLayout = findViewById(R.id.selectEffectLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        frameLayout = findViewById(R.id.frameLayout);


        stickerCategoryList = findViewById(R.id.rvcat_strickers);
        stickerList = findViewById(R.id.rvselect_strickers);
        // Sticker thumbnails are laid out in a grid of five columns.
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        stickerMoreButton = findViewById(R.id.stickerMore);

        effectList = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Border bitmaps are decoded once here; the adapter reports picks back through
        // onFrameSelected.
        effectList.setAdapter(new FrameAdapter(VideoPreviewActivity.this,loadBorderBitmaps(VideoPreviewActivity.this)));
        effectList.setItemAnimator(new DefaultItemAnimator());

        frameImage = findViewById(R.id.mIvFrame);




        // The overlay, sticker and frame tabs each reset all four tabs first, then highlight
        // themselves and show their own panel, so at most one of the three panels is visible.
        overlayClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetToolbarColors();
                effectSelectLayout.setVisibility(View.VISIBLE);
                overlayIcon.setColorFilter(getResources().getColor(R.color.transparent));
                overlayLabel.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        stickerClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolbarColors();
                stickerIcon.setColorFilter(getResources().getColor(R.color.transparent));
                stickerLabel.setTextColor(getResources().getColor(R.color.blue));
                stickerLayout.setVisibility(View.VISIBLE);
                // A new adapter is made on every tap, but it always shares stickerFiles, so
                // category changes reach it through notifyDataSetChanged.
                stickerListAdapter = new GalleryAdapter(stickerFiles, VideoPreviewActivity.this);
                stickerList.setAdapter(stickerListAdapter);
                stickerListAdapter.listener = new GalleryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String path) {
                        File file = new File(path);
                        // The sticker file is decoded at full size.
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        playback.pausePlayback();

                        // Inflating with a root attaches the layout to container and returns
                        // container, so the last child is the sticker that was just added.
                        FrameLayout stickerFrame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, container);
                        int itemCount0 = stickerFrame.getChildCount();
                        stickerView = (ClgSingleFingerView) stickerFrame.getChildAt(itemCount0 - 1);
                        // Both the tag and the item index equal the list size before the add. With
                        // two stickers already present, the new one gets 2, and counter becomes 2.
                        StickerTag tag0 = new StickerTag(CacheManager.selectedStickers.size(), "");
                        stickerView.setTag(tag0);
                        CacheManager.selectedStickers.add(new StickerItem(stickerView, CacheManager.selectedStickers.size()));
                        CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                        BitmapDrawable drawabl = new BitmapDrawable(getResources(), bmp);
                        stickerView.setDrawable(drawabl);
                        stickerView.initControls();
                        // Hides the controls of every sticker, the new one included.
                        for (int i = 0; i < CacheManager.selectedStickers.size(); i++) {
                            CacheManager.selectedStickers.get(i).stickerView.hideControls();
                        }
                    }
                };
            }
        });

        textClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolbarColors();
                playback.pausePlayback();
                textIcon.setColorFilter(getResources().getColor(R.color.transparent));
                textLabel.setTextColor(getResources().getColor(R.color.blue));
                // The text editor's result returns under 5555, where TextnewActivity.savedBitmap
                // becomes a new sticker.
                Intent intent = new Intent(VideoPreviewActivity.this, TextnewActivity.class);

                startActivityForResult(intent, 5555);

            }
        });

        frameClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolbarColors();
                frameIcon.setColorFilter(getResources().getColor(R.color.transparent));
                frameLabel.setTextColor(getResources().getColor(R.color.blue));
                // Shows the border list that initViews filled from the Border assets.
                frameLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Unpacks the bundled theme1.zip into the theme folder only while a theme1 folder is absent
     * there. An IOException is logged and skipped, so loadThemes sees whatever folders exist.
     */
    private void copyThemeZip() {
        if (!new File(AdFlags.getThemeDir(this) + "/theme1").exists()) {
            try {
                FileMover.unzip(getAssets().open("theme1.zip"), AdFlags.getThemeDir(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    /**
     * Same pattern for stiker.zip. onCreate then opens this "stiker" folder as the first sticker
     * category.
     */
    private void copyStickerZip() {
        if (!new File(AdFlags.getStickerDir(this) + "/stiker").exists()) {
            try {
                FileMover.unzip(getAssets().open("stiker.zip"), AdFlags.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the horizontal category list to stickerCategories and wires the "more" button to the
     * sticker store. The store uses the same ad and Wi-Fi flow as the theme store, and its result
     * returns under code 444.
     */
    private void setupStickerCategoryList() {
        stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        stickerCategoryList.setAdapter(stickerCategoryAdapter);

        stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playback.pausePlayback();
                if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(VideoPreviewActivity.this, false);
                            if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                                Intent storeIntent = new Intent(VideoPreviewActivity.this, StickerStoreActivity.class);
                                startActivityForResult(storeIntent, 444);
                            } else {
                                Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                        Intent storeIntent = new Intent(VideoPreviewActivity.this, StickerStoreActivity.class);
                        startActivityForResult(storeIntent, 444);
                    } else {
                        Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Clears the list, then adds one entry per item listed in the sticker folder, plain files
     * included, each pointing at that item's thumb.png. Every entry starts unselected, so callers
     * mark the selection. An unreadable folder leaves the list empty.
     */
    void loadStickerCategories() {
        stickerCategories.clear();
        File stickerFolder = new File(AdFlags.getStickerDir(this));

        File[] stickerDirs = stickerFolder.listFiles();
        if (stickerDirs != null) {
            for (File dir : stickerDirs) {
                stickerCategories.add(new StickerCategoryModel(dir.getAbsolutePath() + "/thumb.png", false));
                Log.e("loadStickerCategory: ", dir.getAbsolutePath() + "/thumb.png");
            }
        }


    }

    /**
     * Clears and refills themes from the theme folder. Each entry's name is the folder name and
     * its icon is thumb.png; its zip field holds the folder path, which selectTheme and the export
     * read.
     */
    void loadThemes() {
        themes.clear();
        File f = new File(AdFlags.getThemeDir(this));
        if (f.isDirectory()) {
            File[] fileThemes = f.listFiles();
            if (fileThemes != null) {
                for (File fileTheme : fileThemes) {
                    themes.add(new Theme(fileTheme.getAbsoluteFile().getName(), fileTheme.getAbsoluteFile() + "/thumb.png", String.valueOf(fileTheme.getAbsoluteFile())));

                    // The whole list is logged after each addition, so with three themes the first
                    // is logged three times.
                    for (int i = 0; i < themes.size(); i++) {
                        Log.e("loadThemes name = " + i, themes.get(i).getName());
                        Log.e("loadThemes icon = " + i, themes.get(i).getIcon());
                        Log.e("loadThemes zip = " + i, themes.get(i).getZip());

                    }
                }
            }
        }
    }

    /**
     * Index into themes. Starting at 0 means the first listed theme plays after setup; the
     * thumbnail strip highlights this index and the export reads frames from its folder.
     */
    int selectedTheme = 0;


    /**
     * Rebuilds the theme strip from scratch, so it can run again after the theme store returns.
     * Thumbnails come from listing the same theme folder that loadThemes lists, and each position
     * is passed to selectTheme as an index into themes. A missing thumb.png decodes to null and
     * still produces an item.
     */
    void loadEffectThumbnails() {
        LinearLayout effectLayout = findViewById(R.id.effectLayout);

        effectLayout.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> effectThumbs = new ArrayList<>();


        File f = new File(AdFlags.getThemeDir(this));

        File[] fileThemes = f.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fileThemes != null) {
            for (int i = 0; i<fileThemes.length; i++)
                effectThumbs.add(BitmapFactory.decodeFile(fileThemes[i].getAbsolutePath()+"/thumb.png", options));
        }

        // Collected so that a click can clear every highlight before setting its own.
        final List<ImageView> thumbViews = new ArrayList<>(effectThumbs.size());

        for (int index = 0; index < effectThumbs.size(); index++) {
            View effectItemView = inflater.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView effectItem = effectItemView.findViewById(R.id.effectItem);
            effectItem.setImageBitmap(effectThumbs.get(index));
            if (index == selectedTheme) effectItem.setSelected(true);
            final int ei = index;
            effectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImageView thumbView : thumbViews) thumbView.setSelected(false);
                    effectItem.setSelected(true);
                    selectTheme(ei);
                    playback.resumePlayback();
                }
            });
            thumbViews.add(effectItem);
            effectLayout.addView(effectItemView.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Stops the old animation first, so two players never drive overlayImage at once. It then
     * records the index for the export and starts a new frame animation from the numbered frames
     * of the chosen folder.
     */
    public void selectTheme(int index) {
        if (effectPlayer != null) {
            effectPlayer.stop();
        }
        
        selectedTheme = index;
        themeFiles = new ArrayList<>();
        // index must be valid in themes as filled by loadThemes.
        File f = new File(themes.get(index).getZip());
        
        File[] files = f.listFiles();
        for (File file : files) {
            if (!file.getAbsolutePath().contains("thumb")) {
                themeFiles.add(file.getAbsolutePath());
            }
        }
        
        Collections.sort(themeFiles, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        
        ArrayList<String> effectFrames = new ArrayList<>();
        // Only the count of themeFiles is used. Names are rebuilt from d1.png upward, so 24
        // non-thumb files give d1.png through d24.png. Frames must be named d1.png, d2.png and so
        // on in the theme folder.
        for (int i = 1; i <= themeFiles.size(); i++) {
            String framePath = f.getAbsolutePath() + "/d" + i + ".png";
            effectFrames.add(framePath);
        }
        
        // The frame list is bound to overlayImage and started right away.
        effectPlayer = EffectManager.with(this).load(overlayImage, effectFrames);
        effectPlayer.start();
    }




    /**
     * Position 0 clears the frame whatever bitmap comes with it; any other position shows the
     * bitmap stretched to the output size.
     */
    @Override
    public void onFrameSelected(int index, Bitmap frameBitmap) {

        if(index==0)
            showOverlay(null);
        else
            showOverlay(frameBitmap);
    }

    /**
     * Takes a folder name under the sticker directory, empties stickerFiles and fills it with the
     * folder's non-thumb paths. It does not notify any adapter; callers do. A name that is not a
     * directory leaves the list empty.
     */
    public void selectStickerCategory(String category) {

        currentStickerFolder = category;
        stickerFiles.clear();

        File folder = new File(AdFlags.getStickerDir(VideoPreviewActivity.this) + "/" + currentStickerFolder);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getAbsolutePath().contains("thumb")) {
                        stickerFiles.add(file.getAbsolutePath());

                    }
                }
            }
        }
    }

    /**
     * Keeps the video and the theme animation running or paused together, around one paused flag
     * shared by the preview tap, the tool buttons and the dialogs. It also animates the play/pause
     * indicator.
     */
    final class PlaybackController implements Runnable {

        boolean paused = false;

        PlaybackController() {
        }

        /**
         * Starts both players, clears the flag and schedules run. It then fades the indicator out
         * over 500 ms, visible at the start and invisible at the end.
         */
        public void resumePlayback() {
            if (videoView != null) videoView.start();
            if (effectPlayer != null) effectPlayer.start();
            paused = false;
            // Removing before posting keeps at most one pending post, however often resume is
            // called. The delay is Math.round(2.5 * 30) = 75 ms.
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(hideDelaySeconds * 30));

            Animation fadeout = new AlphaAnimation(1, 0);
            fadeout.setDuration(500);
            fadeout.setFillAfter(true);
            fadeout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            playPauseButton.startAnimation(fadeout);
        }

        /**
         * Pauses both players and sets the flag, then fades the indicator in over 500 ms;
         * fillAfter keeps it shown. Nothing is posted here, and run's check ends the posting
         * chain.
         */
        public void pausePlayback() {
            if (videoView != null) videoView.pause();
            if (effectPlayer != null) effectPlayer.stop();
            paused = true;
            Animation fadein = new AlphaAnimation(0, 1);
            fadein.setDuration(500);
            fadein.setFillAfter(true);
            playPauseButton.startAnimation(fadein);

            fadein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * While not paused, run only posts itself again after 75 ms. Once paused is true it stops
         * re-posting, until the next resumePlayback starts the chain again.
         */
        @Override
        public void run() {
            if (!paused) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, Math.round(hideDelaySeconds * 30));
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before initViews uses it. hideDelaySeconds is
     * read only when these methods run, after every field initializer has finished.
     */
    PlaybackController playback = new PlaybackController();



    /**
     * Greys all four tool icons and labels and hides all three panels; the tab listeners then
     * highlight one tab.
     */
    public void resetToolbarColors() {


        overlayIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        stickerIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        textIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        frameIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));

        overlayLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        stickerLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        textLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        frameLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));

        effectSelectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);


    }

    /**
     * Builds the export dialog but does not show it; showDialogCapture shows it. The label it
     * finds is reset to 0% each time the dialog is built.
     */
    void showVideoProgressDialog() {
        progressDialog = new Dialog(VideoPreviewActivity.this, R.style.dailogtheme);
        // The dialog fills the screen. It cannot be cancelled, so only the export thread's
        // dismiss closes it.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.setContentView(R.layout.dialog_creating_video);
        progressDialog.setCancelable(false);

        LottieAnimationView animationView = progressDialog.findViewById(R.id.iv_Loading);
        animationView.setAnimation("rander_animation.json");
        animationView.playAnimation();

        exportProgressText = (TextView) progressDialog.findViewById(R.id.iv_textprocess);
        exportProgressText.setText("0%");
        LinearLayout nativeAdLayout = (LinearLayout) progressDialog.findViewById(R.id.nativeAdll);
        // A native ad is placed inside the dialog's ad container.
        AdManager.showNativeAd(VideoPreviewActivity.this,nativeAdLayout);
    }


    /**
     * Handles three request codes: 100 for the theme store, 444 for the sticker store and 5555 for
     * the text editor. The store results reload their lists from disk before matching, so newly
     * downloaded folders are found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    loadThemes();
                    // The name from the "result" extra is lower-cased here, and the comparison
                    // below also ignores case.
                    String info = data.getStringExtra("result").toLowerCase();
                    
                    for (int i = 0; i < themes.size(); i++) {
                        // Names are compared ignoring case. A match selects the theme, then
                        // rebuilds the thumbnail strip so that it highlights this theme.
                        if (themes.get(i).getName().equalsIgnoreCase(info)) {
                            selectTheme(i);
                            loadEffectThumbnails();
                            playback.resumePlayback();
                        }
                    }

                }
                return;
            case 444:
                if (resultCode == RESULT_OK) {
                    // A category matches when its thumbnail path contains the returned name. Each
                    // match clears the others, so when several match, the last one stays selected.
                    // The name is then opened as a folder.
                    loadStickerCategories();
                    String str = data.getStringExtra("result");

                    for (int i = 0; i < stickerCategories.size(); i++) {
                        if (stickerCategories.get(i).getPath().contains(str)) {
                            for (int j=0; j<stickerCategories.size(); j++) stickerCategories.get(j).setSelected(false);
                            stickerCategories.get(i).setSelected(true);
                            selectStickerCategory(str);
                            stickerListAdapter.notifyDataSetChanged();
                            stickerCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            case 5555:
                if (resultCode == RESULT_OK) {
                    // Same steps as adding an image sticker, with the bitmap taken from
                    // TextnewActivity.savedBitmap.
                    FrameLayout stickerFrame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, container);
                    int itemCount0 = stickerFrame.getChildCount();
                    textStickerView = (ClgSingleFingerView) stickerFrame.getChildAt(itemCount0 - 1);
                    StickerTag tag0 = new StickerTag(CacheManager.selectedStickers.size(), "");
                    textStickerView.setTag(tag0);
                    CacheManager.selectedStickers.add(new StickerItem(textStickerView, CacheManager.selectedStickers.size()));
                    CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                    BitmapDrawable drawabl = new BitmapDrawable(getResources(), TextnewActivity.savedBitmap);
                    textStickerView.setDrawable(drawabl);
                    textStickerView.initControls();
                    for (int i = 0; i < CacheManager.selectedStickers.size(); i++) {
                        CacheManager.selectedStickers.get(i).stickerView.hideControls();
                    }
                }
        }
    }

    /**
     * Pauses playback and shows a non-cancellable confirmation. The activity leaves only through
     * Yes, which calls exitConfirmed.
     */
    @Override
    public void onBackPressed() {


        if (playback != null) {
            playback.pausePlayback();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?").setTitle("Confirmation");

        builder.setCancelable(false).setPositiveButton("Yes",(dialog, which) ->
                exitConfirmed(dialog, which)).setNegativeButton("Cancel",(dialog, which) ->
                cancelDialog(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
        // These calls come after show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);

    }



    /**
     * Shows the banner, copies overlay.png, empties the temp folder and starts the conversion. The
     * editor itself is built later, from the conversion thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        LinearLayout adContainer_layout = findViewById(R.id.adView);
        AdManager.showBannerAd(VideoPreviewActivity.this, adContainer_layout);

        inflater = LayoutInflater.from(this);


        // overlay.png is copied from assets into the app folder only while it is missing, and
        // written as a full-quality PNG.
        File overlayFile = new File(AppPaths.appFolder, "overlay.png");
        if (!overlayFile.exists()) {

            AssetManager am = getAssets();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(am.open("overlay.png"));
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(overlayFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Created here because loadThemes only clears and refills it.
        themes = new ArrayList<>();

        videoUri = Uri.parse(getIntent().getStringExtra("path"));

        // Files left in .Tempvideos from an earlier run are deleted on each launch; subfolders are
        // only deleted if they are empty.
        File tempFolder = new File(AppPaths.appFolder, ".Tempvideos");
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        } else {
            if (tempFolder.isDirectory()) {
                String[] children = tempFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(tempFolder, children[i]).delete();
                }
            }
        }
        // The conversion writes this path with -y, which overwrites any existing file.
        tempVideoPath = (new File(tempFolder, "Temp_Video.mp4")).getAbsolutePath();
        if (videoUri != null) {

            // Shows a Lottie animation, a native ad and a percentage while the conversion runs; it
            // cannot be cancelled.
            videoFixDialog = new Dialog(this);
            videoFixDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            videoFixDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            videoFixDialog.setContentView(R.layout.dialog_creating_video2);
            videoFixDialog.setCancelable(false);

            progressText = videoFixDialog.findViewById(R.id.progressText);

            LottieAnimationView animationView = (LottieAnimationView) videoFixDialog.findViewById(R.id.iv_Loading);
            animationView.setAnimation("rander_animation.json");
            animationView.playAnimation();

            LinearLayout adContainer_layout2 = videoFixDialog.findViewById(R.id.nativeAdll);
            AdManager.showNativeAd(VideoPreviewActivity.this, adContainer_layout2);

            progressText.setText("0%");



            // The conversion below needs a file path, so the Uri is resolved first. A
            // URISyntaxException closes the screen with a message. In the command, the
            // foreground keeps its aspect at height 400 and is centred by (W-w)/2. A 720x1280 clip
            // becomes 225x400 at x = 87. A 1280x720 clip becomes 711x400 at x = -155, so its sides
            // are cut off. "0:a?" maps audio only when the input has it, so silent clips still
            // convert. Output runs at 25 fps into tempVideoPath, which the preview plays
            // afterwards.
            String filePath = null;
            try {
                filePath = UriPathResolver.getPath(this, videoUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                showFixFailed();
                return;
            }

            // Square 400x400 video: blurred copy as background, original scaled on top
            String[] ffmpegCommand = {
                    "-y",
                    "-i", filePath,

                    "-filter_complex",
                    "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];" +
                            "[0:v]scale=-1:400[ov];" +
                            "[bg][ov]overlay=(W-w)/2:0[mix]",

                    "-map", "[mix]",
                    "-map", "0:a?",

                    "-r", "25",

                    tempVideoPath
            };


            // The "duration" extra, 0 by default, is the divisor for the conversion progress, so
            // it has to be in the same units as the statistics time.
            long videoDuration = getIntent().getLongExtra("duration", 0);
            videoFixDialog.show();
            // The conversion runs off the UI thread. FFmpeg.execute blocks this thread until it
            // finishes, and every view update goes through runOnUiThread.
            new Thread(new Runnable() {
                private void showFixProgress(int progressPercent) {
                    progressText.setText("Please Wait \nVideo Fixing...." + progressPercent + "%");
                }

                private void onFixProgress(final long videoDuration, Statistics statics) {

                    // Values of 100 or more are not posted, so the label stays below 100%.
                    // Example: a time of 4500 with a duration of 9000 gives 50.
                    final int progressPercent = (int) ((statics.getTime() * 100) / videoDuration);

                    if (progressPercent < 100) {
                        runOnUiThread(() -> showFixProgress(progressPercent));
                    }

                }

                @Override
                public void run() {

                    // Config holds a single statistics callback. The export later installs its
                    // own, replacing this one.
                    Config.enableStatisticsCallback(statics -> onFixProgress(videoDuration, statics));

                    FFmpeg.execute(ffmpegCommand);
                    // The editing screen is built only when this check yields 0. Otherwise the
                    // dialog closes and the screen closes with a message, as none of the views,
                    // lists or dialogs below are created.
                    if (Config.getLastReturnCode() == 0) {
                        videoFixDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The setup below runs once, either after the ad closes or at
                                // once. Its order matters: selectTheme needs loaded themes,
                                // setupStickerCategoryList needs views from initViews, and
                                // stickerCategories.get(0) needs at least one category. The strip
                                // is built last, so it highlights the theme that is playing.
                                if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                                    AdManager.interstitial.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            AdManager.showInterstitial(VideoPreviewActivity.this, false);
                                            showVideoProgressDialog();
                                            initViews();
                                            copyThemeZip();
                                            loadThemes();
                                            copyStickerZip();
                                            loadStickerCategories();
                                            selectStickerCategory("stiker");
                                            stickerCategories.get(0).setSelected(true);
                                            setupStickerCategoryList();
                                            selectTheme(selectedTheme);
                                            loadEffectThumbnails();
                                        }
                                    });
                                    return;
                                }
                                showVideoProgressDialog();
                                initViews();
                                copyThemeZip();
                                loadThemes();
                                copyStickerZip();
                                loadStickerCategories();
                                selectStickerCategory("stiker");
                                stickerCategories.get(0).setSelected(true);
                                setupStickerCategoryList();
                                selectTheme(selectedTheme);
                                loadEffectThumbnails();
                            }
                        });
                        return;
                    }
                    videoFixDialog.dismiss();
                    runOnUiThread(() -> showFixFailed());
                }
            }).start();

        }

    }




    /**
     * Used when the Uri cannot be resolved or the conversion fails: it shows a toast and closes
     * the screen.
     */
    private void showFixFailed() {
        Toast.makeText(this, "This video could not be opened", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Exports the edit. It shows the dialog, captures captureLayout and scales it to the output
     * size, saves it as bitmap_temp.png, then runs FFmpeg on a background thread. The video, the
     * theme frames and the capture are combined into the path from AdFlags.getOutputVideoPath.
     */
    private void showDialogCapture() {
        long videoDuration = getIntent().getLongExtra("duration", 0L);
        progressDialog.show();
        View captureView = captureLayout;
        captureView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The bitmap takes the view's size from its last measure pass; the layout params set above
        // affect only later layouts.
        Bitmap captured = Bitmap.createBitmap(captureView.getMeasuredWidth(), captureView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        captureView.draw(new Canvas(captured));
        int targetWidth = MyApplication.videoWidth;
        int targetHeight = MyApplication.videoHeight;
        int width = captured.getWidth();
        int height = captured.getHeight();
        // Scale the captured layer to cover the output size, centred
        float scale = Math.max((float) targetWidth / width, (float) targetHeight / height);
        float scaledWidth = width * scale;
        float scaledHeight = scale * height;
        float left = (targetWidth - scaledWidth) / 2.0F;
        float top = (targetHeight - scaledHeight) / 2.0F;
        RectF targetRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, captured.getConfig());
        new Canvas(output).drawBitmap(captured, null, targetRect, null);
        capturedBitmap = output;
        // The PNG written here is read as input 2 of the command below, so it is complete before
        // FFmpeg starts. Write errors are printed and the export still runs.
        File imageFile = new File(AppPaths.appFolder, "bitmap_temp.png");
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            OutputStream stream = new FileOutputStream(imageFile);
            capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // %d is FFmpeg's image-sequence number, so the pattern reads the same numbered d*.png
        // frames that selectTheme plays.
        AdFlags.framePath = themes.get(selectedTheme).getZip() + "/d%d.png";
        File lastVideosFolder = new File(AppPaths.appFolder, ".lastvideos");
        if (!lastVideosFolder.exists()) {
            lastVideosFolder.mkdirs();
        }
        new File(lastVideosFolder, "Temp_Video.mp4");
        // Whole seconds of the converted clip, used for -t.
        long duration = getVideoDurationSeconds(tempVideoPath);
        File overlayBitmapFile = new File(AppPaths.appFolder, "bitmap_temp.png");
        String outputPath = AdFlags.getOutputVideoPath();
        // Input 0 is the clip, input 1 is the theme frames looped at 9 fps, and input 2 is the
        // captured layer. Each is scaled to 400x400 with square pixels, the frames are overlaid on
        // the clip and the capture is placed on top. -t ends the output at the clip's length,
        // because the looped frame input never ends on its own.
        StringBuilder command = new StringBuilder().append("-y -i ").append(tempVideoPath).append(" -r 9 -loop 1 -i ")
                .append(AdFlags.framePath).append(" -i ").append(overlayBitmapFile)
                .append(" -filter_complex [0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[2]scale=400:400,setsar=1[2_scalled];[0_scalled][1_scalled]overlay=0:0[a1];[a1][2_scalled]overlay=0:0 -c:v libx264 -t ")
                .append(duration).append(" -pix_fmt yuv420p ").append(outputPath);
        new Thread(new Runnable() {
            private void showExportProgress(int progressPercent) {
                exportProgressText.setText("Exporting Video (" + progressPercent + "%)...");
            }

            private void onExportProgress(final long videoDuration, Statistics statics) {

                // Same calculation as the conversion progress: only values under 100 are shown,
                // and the divisor is the "duration" extra.
                final int progressPercent = (int) ((statics.getTime() * 100) / videoDuration);

                if (progressPercent < 100) {
                    runOnUiThread(() -> showExportProgress(progressPercent));
                }

            }

            @Override
            public void run() {
                Config.enableStatisticsCallback(statics -> onExportProgress(videoDuration, statics));
                FFmpeg.execute(command.toString());
                // On success the cache is cleared and the result is opened with its path in the
                // "filepath" extra. The dialog is dismissed whether or not the run succeeded.
                if (Config.getLastReturnCode() == 0) {
                    CacheManager.clearCache();
                    Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                    intent.putExtra("filepath", outputPath);
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }
        }).start();
    }




    /**
     * Shows one thumbnail per entry of stickerCategories. A tap makes that category the only
     * selected one, refills stickerFiles from its folder and refreshes both lists.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter {
                                              private StickerCategoryAdapter() {
                                              }

                                              @Override
                                              public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                                  View push = inflater.inflate(R.layout.stickercat_list_item, parent, false);
                                                  return new StickerCategoryHolder(push);
                                              }

                                              @Override
                                              public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                                                  StickerCategoryHolder holder0 = (StickerCategoryHolder) holder;
                                                  // The thumbnail is decoded from disk again on every
                                                  // bind.
                                                  Bitmap bmp = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getPath()).getAbsolutePath());
                                                  holder0.thumbnail.setImageBitmap(bmp);
                                                  holder0.thumbnail.setBackgroundColor(Color.TRANSPARENT);
                                                  holder0.itemView.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          String thumnailPath = stickerCategories.get(position).getPath();
                                                          // The category name is the name of the folder that
                                                          // holds the thumbnail.
                                                          String category = new File(thumnailPath).getParentFile().getName();
                                                          Log.e("onClick: ", category);
                                                          for (int i=0; i<stickerCategories.size(); i++) stickerCategories.get(i).setSelected(false);
                                                          stickerCategories.get(position).setSelected(true);
                                                          selectStickerCategory(category);

                                                          StickerCategoryAdapter.this.notifyDataSetChanged();
                                                          stickerListAdapter.notifyDataSetChanged();
                                                      }
                                                  });

                                                  // A white background marks the selected category;
                                                  // every other category gets a transparent one.
                                                  if (stickerCategories.get(position).isSelected()) holder0.thumbnail.setBackgroundColor(Color.WHITE);
                                                  else holder0.thumbnail.setBackgroundColor(Color.TRANSPARENT);

                                              }

                                              @Override
                                              public int getItemCount() {
                                                  return stickerCategories.size();
                                              }

    /**
     * Holds the category thumbnail view found in stickercat_list_item.
     */
    public final class StickerCategoryHolder extends RecyclerView.ViewHolder {
                                          public ImageView thumbnail;

                                          public StickerCategoryHolder(View itemView) {
                                              super(itemView);
                                              this.thumbnail = itemView.findViewById(R.id.item_sticker_category);

                                          }
                                      }
                                  }

    /**
     * Multiplied by 30 to give PlaybackController's posting delay: 2.5 gives Math.round(75.0) = 75
     * ms.
     */
    float hideDelaySeconds = 2.5f;






}
