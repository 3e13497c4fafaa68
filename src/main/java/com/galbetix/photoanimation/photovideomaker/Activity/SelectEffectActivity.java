/*
 * Lets the user decorate one processed photo and export it as a ten-second video. The photo path
 * comes from the launching intent, and the photo is shown under an animated overlay taken from a
 * theme folder of numbered frames. The user can add image and text stickers, a border and music,
 * picked from tabs or from started activities whose results return through onActivityResult.
 * Shared state ties this together: themes and selectedEffect choose the overlay, effectPlayer
 * plays it, PreviewController starts and stops it together with musicPlayer, and app.musicData
 * holds the track. On Next, the preview without the overlay is saved to bitmap_temp.png, and
 * renderVideo runs two FFmpeg steps, audio first and video second, before opening
 * VideoViewActivity with the result.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import app.theme.download.FrameAdapter;
import app.theme.download.GalleryAdapter;

import animation.AnimationType;

import cn.jzvd.JZUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.arthenica.mobileffmpeg.Config;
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
import com.galbetix.photoanimation.photovideomaker.Utill.ErrorHolder;
import com.galbetix.photoanimation.photovideomaker.Utill.FileMover;
import com.galbetix.photoanimation.photovideomaker.music.audio_activity_tab;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectEffectActivity extends AppCompatActivity implements FrameAdapter.OnFrameSelectedListener {
   private static final String TAG = SelectEffectActivity.class.getCanonicalName();

    ImageView previewImage;
    ImageView backButton;
    LinearLayout nextButton;

    /**
     * Full-screen dialog with a loading animation and renderProgressText that the user cannot
     * cancel. Next shows it before renderVideo, and it is dismissed when either FFmpeg step ends,
     * whether that step succeeds or fails.
     */
    Dialog renderDialog;
    TextView renderProgressText;
    LinearLayout overlayTab,musicTab,stickerTab,textTab,frameTab;
    ImageView overlayIcon,musicIcon,stickerIcon,textIcon,frameIcon;
    TextView overlayLabel,musicLabel,stickerLabel,textLabel,frameLabel;
    LinearLayout selectEffectLayout,stickerLayout,frameLayout;
    RecyclerView stickerCategoryList,stickerList,frameEffectList;
    /**
     * One entry per folder under the sticker directory, in the order listFiles returns them; each
     * model's path is that folder's thumb.png, not the folder itself.
     */
    ArrayList<StickerCategoryModel> stickerCategories = new ArrayList<>();
    /**
     * Absolute paths of the stickers in the selected category. Every GalleryAdapter gets this same
     * list object, so it is cleared and refilled in place and never replaced.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();
    RelativeLayout previewLayout;
    MediaPlayer musicPlayer;
    MyApplication app;
    /**
     * Couples overlay and music playback. While not paused it keeps itself posted on handler.
     */
    PreviewController previewController = new PreviewController();
    Handler handler = new Handler();
    int musicOffset = 0;
    /**
     * PreviewController re-posts itself after round(2.5 * 30) = 75 ms.
     */
    float previewDelaySeconds = 2.5f;
    View playPauseView;
    boolean videoRendered = false;
    /**
     * Index into themes of the overlay now shown. renderVideo reads the same index to pick the
     * folder of frames for the video.
     */
    int selectedEffect = 0;
    private ImageView storeButton;
    FrameLayout llContainer ;
    /**
     * The most recently added image sticker and text sticker. Before capture, the Next button
     * hides the controls of only these two views.
     */
    ClgSingleFingerView ivStrickers,imgTextView;
    LayoutInflater inflater;
    GalleryAdapter stickerListAdapter;
    ImageView moreSticker;
    StickerAdapter categoryAdapter;
    String outputVideoPath;
   File audioFile;
    private File audioInfoFile;
    private  boolean ready = false;
    /**
     * Decoded from processedImagePath in onCreate. It is null when that file is missing, and
     * ImageSaveTask then fails and finishes the activity.
     */
    private Bitmap selectedBitmap;
    private Bitmap renderedBitmap;
    private RelativeLayout previewContainer;
    /**
     * Overlay player built by applyEffect. The old one is stopped before each replacement.
     */
    private EffectManager.EffectController effectPlayer;
    private ImageView footageView;
    private ImageView overLayView;
    private String selectedCategory;
    /**
     * Starts as the intent extra. Once ImageSaveTask succeeds, it points to the private 480 by 480
     * copy instead.
     */
    private String processedImagePath;
    private String tempPicPath;
    /**
     * Spinner shown by ImageSaveTask while the resized copy is being written.
     */
    private ProgressDialog progressDialog;
    /**
     * One Theme per theme folder. getZip returns the folder path, which applyEffect and
     * renderVideo read frames from.
     */
    ArrayList<Theme> themes;
    /**
     * The current theme folder's files whose paths do not contain thumb. applyEffect counts them
     * to build the frame list.
     */
    ArrayList<String> themePaths;
    /**
     * Stretches the source to 480 by 480 with separate x and y scales, so the aspect ratio is not
     * kept. For example, a 960 by 720 source gets scaleX 0.5 and scaleY 480 / 720 ≈ 0.667. The
     * filter flag smooths the scaled pixels.
     */
    public static Bitmap resizeTo480(Bitmap source) {
        final int SIZE = 480;

        Bitmap resized = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);

        float scaleX = (float) SIZE / source.getWidth();
        float scaleY = (float) SIZE / source.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(resized);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return resized;
    }
    /**
     * Draws the view at its current measured size, then center-crops the result to
     * MyApplication.videoWidth by videoHeight. The scale is the larger of the two ratios, so the
     * target is fully covered. For example, a 1080 by 1200 view cropped to 480 by 480 gives
     * max(0.444, 0.4) = 0.444, an image of 480 by 533, and dy ≈ -27, which trims about 27 pixels
     * at the top and bottom. The layout params set first take effect only at the next layout pass.
     * A view that has not been measured has size 0, and createBitmap then throws.
     */
    public static Bitmap captureFullScreen(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        int canvasWidth = MyApplication.videoWidth;
        int canvasHeight = MyApplication.videoHeight;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleFactor = Math.max((float) canvasWidth / bitmapWidth, (float) canvasHeight / bitmapHeight);

        float scaledWidth = scaleFactor * bitmapWidth;
        float scaledHeight = scaleFactor * bitmapHeight;

        float dx = (canvasWidth - scaledWidth) / 2;
        float dy = (canvasHeight - scaledHeight) / 2;

        RectF dstRectF = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmap
                .getConfig());

        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, null, dstRectF, null);
        return canvasBitmap;
    }
    /**
     * Writes the bitmap as PNG to fileName inside the app-private directory that getDir returns
     * for folderName, and returns the file's path. PNG is lossless, so the quality value 100 has
     * no effect and the file extension does not change the format. A write error is logged and
     * rethrown to the caller.
     */
    public static String saveBitmapPrivate(Context context, Bitmap bitmap, String folderName, String fileName) throws Throwable {
        Log.i(TAG, "Start to save image to internal storage (mode private)...");

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the output stream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.e(TAG, "Error while saving image to internal storage!", e);
            throw e;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing file output stream!", e);
                throw e;
            }
        }

        return mypath.getPath();
    }

    /**
     * Decodes every file in the Border asset folder, in the order the asset manager lists them,
     * for FrameAdapter to show. Any exception silently ends the loop and returns the bitmaps
     * decoded so far, which may be an empty list.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> list = new ArrayList<>();

        try {
            String[] filenames = activity.getAssets().list("Border");

            for (String filename : filenames) {
                Bitmap bitmap = BitmapFactory.decodeStream(
                        activity.getAssets().open("Border" + File.separator + filename));
                list.add(bitmap);
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Negative button of the exit dialog. It closes the dialog and leaves the editor as it was,
     * still paused.
     */
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Calls the superclass onBackPressed directly, so this class's override does not show the
     * confirmation dialog a second time. CacheManager is cleared after that.
     */
    private void confirmExit(DialogInterface dialogInterface, int i) {
        super.onBackPressed();
           CacheManager.clearCache();
    }

    /**
     * Tap handler for the preview area. It chooses resume or pause from the controller's paused
     * flag.
     */
    private void togglePlayback(View view) {
        if (previewController.paused) {
            previewController.resume();
        } else {
            previewController.pause();
        }
    }

    /**
     * A null bitmap clears previewImage, which is how border position 0 removes the frame. Any
     * other bitmap is stretched by showScaledBitmap.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            previewImage.setImageBitmap(null);
        } else {
            showScaledBitmap(bitmap);
        }
    }

    /**
     * Highlights the frame tab and shows the border list. Unlike the text and music tabs, it
     * leaves the preview playing.
     */
    private void showFrameTab(View view) {
        resetTabColors();
        frameIcon.setColorFilter(getResources().getColor(R.color.transparent));
        frameLabel.setTextColor(getResources().getColor(R.color.blue));
        frameLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Stretches the bitmap to exactly videoWidth by videoHeight, which is the size
     * captureFullScreen crops to. It neither keeps the aspect ratio nor filters the pixels.
     */
    private void showScaledBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight,
                false);

        previewImage.setImageBitmap(scaledBitmap);
    }

    private void openTextEditor(View view) {
        resetTabColors();
        previewController.pause();
        textIcon.setColorFilter(getResources().getColor(R.color.transparent));
        textLabel.setTextColor(getResources().getColor(R.color.blue));
        // Request code 5555. The result adds TextnewActivity.savedBitmap as a new sticker.
        startActivityForResult(new Intent(this,TextnewActivity.class), 5555);
    }

    /**
     * Rebuilds themes from the subfolders of the theme directory. Each Theme gets the folder name,
     * the folder's thumb.png as icon and the folder path as zip. A missing or unreadable directory
     * leaves the list empty. applyEffect, renderVideo and the store result all index this list.
     * The inner loop logs the whole list again after each addition.
     */
    private void loadThemes() {
        themes.clear();
        File themeDir = new File(AdFlags.getThemeDir(this));
        if (themeDir.isDirectory()) {
            File[] themeFiles = themeDir.listFiles();
            if (themeFiles != null) {
                for (File f : themeFiles) {
                    themes.add(new Theme(f.getAbsoluteFile().getName(),f.getAbsoluteFile()+"/thumb.png",f.getAbsoluteFile()+""));
                    for (int i = 0; i < themes.size(); i++) {
                        Log.e("loadThemes name = "+i,themes.get(i).getName());
                        Log.e("loadThemes icon = "+i,themes.get(i).getIcon());
                        Log.e("loadThemes zip = "+i,themes.get(i).getZip());
                    }

                }
            }
        }
    }

    /**
     * Builds one thumbnail per entry of the theme directory. The directory is listed again here
     * rather than read from themes, and each entry's position is passed to applyEffect on tap. A
     * missing thumb.png decodes to null and shows an empty thumbnail. All click listeners share
     * thumbs, so a tap can clear every selection before marking its own and resuming the preview.
     */
    private void populateEffectList() {
        LinearLayout effectList = findViewById(R.id.effectLayout);
        effectList.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        BitmapFactory.Options options = new BitmapFactory.Options();
        List<Bitmap> bitmapArrayList = new ArrayList<>();
        File themeDir = new File(AdFlags.getThemeDir(this));
        File[] f = themeDir.listFiles();
        if (f != null) {
            for (int i = 0; i < f.length; i++) {
                Log.e("============>>>>>>>>>",f[i].getAbsolutePath()+"/thumb.png");
                bitmapArrayList.add(BitmapFactory.decodeFile(f[i].getAbsolutePath()+"/thumb.png",options));
            }

        }
        final List<ImageView> thumbs = new ArrayList<>(bitmapArrayList.size());
        for (int i = 0; i < bitmapArrayList.size(); i++) {
            final int index = i;
            // Inflated without being attached. Only its frameItemLayout view is added to the
            // strip.
            View itemView = inflater.inflate(R.layout.item_theme, effectList, false);
            ImageView imageView = itemView.findViewById(R.id.effectItem);
            final ImageView thumb = imageView;
            thumb.setImageBitmap(bitmapArrayList.get(i));
            if (i == selectedEffect) {
                thumb.setSelected(true);
            }
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    for (ImageView thumb : thumbs) {
                        thumb.setSelected(false);
                    }
                    thumb.setSelected(true);
                    applyEffect(index);
                    previewController.resume();
                }
            });
            thumbs.add(thumb);
            effectList.addView(itemView.findViewById(R.id.frameItemLayout));
        }
    }
    /**
     * Refills stickerCategories with one unselected entry per folder under the sticker directory.
     * The stored path is the folder's thumb.png, and StickerAdapter later recovers the category
     * name as that file's parent folder.
     */
    private void loadStickerCategories(){
        stickerCategories.clear();
        File stickerRootDir = new File(AdFlags.getStickerDir(this));
        File[] stickerCategoriesDirs = stickerRootDir.listFiles();
        if (stickerCategoriesDirs != null) {
            for (File f : stickerCategoriesDirs) {
                stickerCategories.add(new StickerCategoryModel(f.getAbsolutePath()+"/thumb.png",false));
                Log.e("loadStickerCategory: ",f.getAbsolutePath()+"/thumb.png");
            }
        }
    }
/**
 * Setup order matters. theme1 is unpacked before loadThemes so that applyEffect(0) finds a theme
 * unless the unzip fails. The stiker pack is unpacked before loadStickerCategories so that get(0)
 * has an entry. At the end, if app.musicSelected is set, the preview resumes without building
 * musicPlayer here. Otherwise AudioLoaderThread copies the theme's own track in the background and
 * then prepares the player and resumes.
 */
@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_effect);

        AdManager.showBannerAd(this,(LinearLayout) findViewById(R.id.adView));
        AdManager.showInterstitial(this,false);

            // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            app = MyApplication.getInstance();
            this.inflater = LayoutInflater.from(this);
            themes = new ArrayList<>();
            // theme1 is unpacked from assets only when its folder is missing. A failed unzip is
            // only logged, and loadThemes then lists whatever folders are present.
            File fv = new File(AdFlags.getThemeDir(this) + "/theme1");
        if (!fv.exists()) {
            try {
                FileMover.unzip(getAssets().open("theme1.zip"), AdFlags.getThemeDir(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
            llContainer = findViewById(R.id.llContainer);
            playPauseView = findViewById(R.id.ivPlayPause);
            overlayTab = findViewById(R.id.ll_ivoverlay_click);
            musicTab = findViewById(R.id.ll_ibAddMusic_click);
            stickerTab = findViewById(R.id.ll_ibAddStrickers);
            textTab = findViewById(R.id.ll_text_click);
            frameTab = findViewById(R.id.ll_frame_click);


            overlayIcon = findViewById(R.id.ivoverlay);
            musicIcon = findViewById(R.id.ibAddMusic);
            stickerIcon = findViewById(R.id.ibAddStrickers);
            textIcon = findViewById(R.id.ivtextview);
            frameIcon = findViewById(R.id.ivframeview);

            overlayLabel = findViewById(R.id.txtOverlay);
            musicLabel = findViewById(R.id.txtMusic);
            stickerLabel = findViewById(R.id.txtSticker);
            textLabel = findViewById(R.id.txtText);
            frameLabel = findViewById(R.id.txtFrame);

            selectEffectLayout = findViewById(R.id.selectEffectLayout);

            stickerLayout = findViewById(R.id.stickerLayout);
            frameLayout = findViewById(R.id.frameLayout);



            stickerCategoryList = findViewById(R.id.rvcat_strickers);
            stickerList = findViewById(R.id.rvselect_strickers);
            // Sticker grid with five columns.
            stickerList.setLayoutManager(new GridLayoutManager(this, 5));

            moreSticker =findViewById(R.id.stickerMore);

        frameEffectList = findViewById(R.id.recyclerFrameEffect);
        frameEffectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // FrameAdapter reports the chosen border through onFrameSelected with its position and
        // bitmap.
        frameEffectList.setAdapter(new FrameAdapter(this, loadBorderBitmaps(this)));
        frameEffectList.setItemAnimator(new DefaultItemAnimator());

            // Set up preview image
            previewImage = findViewById(R.id.mIvFrame);



            overlayTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTabColors();

                    selectEffectLayout.setVisibility(View.VISIBLE);


                    overlayIcon.setColorFilter(getResources().getColor(R.color.transparent));
                    overlayLabel.setTextColor(getResources().getColor(R.color.blue));


                }
            });

            // Pauses the preview and stops musicPlayer before opening the picker with code 101. A
            // stopped MediaPlayer cannot simply start again, so onActivityResult rebuilds it for
            // both outcomes of code 101.
            musicTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewController.pause();
                    if (musicPlayer != null)
                        musicPlayer.stop();
                    resetTabColors();
                    musicIcon.setColorFilter(getResources().getColor(R.color.transparent));
                    musicLabel.setTextColor(getResources().getColor(R.color.blue));
                    startActivityForResult(new Intent(SelectEffectActivity.this, audio_activity_tab.class),101);

                }
            });


        // Each opening of the sticker tab creates a new GalleryAdapter over the shared
        // stickerPaths and attaches the sticker tap listener to it.
        stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetTabColors();
                stickerIcon.setColorFilter(getResources().getColor(R.color.transparent));
                stickerLabel.setTextColor(getResources().getColor(R.color.blue));
                stickerLayout.setVisibility(View.VISIBLE);
                stickerListAdapter = new GalleryAdapter(stickerPaths, SelectEffectActivity.this);
                stickerList.setAdapter(stickerListAdapter);
                stickerListAdapter.listener = new GalleryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String stickerimagepath) {

                        // Adding a sticker also pauses the preview and rebuilds musicPlayer, so
                        // the music starts again from its beginning on the next resume.
                        File mFile = new File(stickerimagepath);
                        Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                        previewController.pause();
                        musicOffset = 0;
                        if (musicPlayer != null)
                            musicPlayer.stop();
                        prepareMusicPlayer();
                        // Inflating with llContainer as root attaches the layout and returns
                        // llContainer, so the new sticker view is its last child.
                        FrameLayout mainframe = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                        ivStrickers = (ClgSingleFingerView) mainframe.getChildAt(mainframe.getChildCount() - 1);
                        // The tag and the StickerItem index are both the list size before adding,
                        // so stickers are numbered 0, 1, 2 in the order they are added, and
                        // counter ends on the new sticker's index.
                        ivStrickers.setTag(new StickerTag(CacheManager.selectedStickers.size(), ""));
                        CacheManager.selectedStickers.add(new StickerItem(ivStrickers, CacheManager.selectedStickers.size()));
                        CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                        BitmapDrawable d = new BitmapDrawable(getResources(), myBitmap);
                        ivStrickers.setDrawable(d);
                        ivStrickers.initControls();
                        // Controls of every sticker, including the new one, are hidden after
                        // setup.
                        for (int i = 0; i < CacheManager.selectedStickers.size(); i++)
                            CacheManager.selectedStickers.get(i).stickerView.hideControls();
                    }
                };
            }
        });
        textTab.setOnClickListener(task-> openTextEditor(task));

        frameTab.setOnClickListener(task->showFrameTab(task));

            // Set up preview layout
        previewLayout = findViewById(R.id.effectPreviewLayout);
        // Tapping the preview toggles playback.
        previewLayout.setOnClickListener(task->togglePlayback(task));

            // Prepare input footageView
            processedImagePath = getIntent().getStringExtra("processedImagePath");
            // The launching intent must carry processedImagePath, because new File throws
            // NullPointerException on null.
            File processedFile = new File(processedImagePath);
            selectedBitmap = processedFile.exists() ? BitmapFactory.decodeFile(processedFile.getAbsolutePath()) : null;
            // ImageSaveTask runs in the background while setup continues. footageView below still
            // shows the original file.
            new ImageSaveTask().execute();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(processedImagePath,options);
            footageView = findViewById(R.id.ivFootage);
            footageView.setImageBitmap(bitmap);


            // Prepare selected effect
            overLayView = findViewById(R.id.ivOverlay);
            // loadThemes must run before applyEffect, which indexes themes. populateEffectList
            // then marks selectedEffect in the strip.
            loadThemes();
            applyEffect(selectedEffect);
            populateEffectList();

            // Set up back and next buttons
            backButton = findViewById(R.id.ivBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
            nextButton = findViewById(R.id.iv_next_done);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticker handles are hidden so that they do not appear in the capture.
                if (imgTextView != null) {
                    imgTextView.hideControls();
                }
                if (ivStrickers != null) {
                    ivStrickers.hideControls();
                }
                previewController.pause();
                if (musicPlayer != null)
                    musicPlayer.stop();
                // The overlay is hidden before capture because FFmpeg draws the theme frames over
                // this still. It is not made visible again in this handler.
                overLayView.setVisibility(ImageView.GONE);
                renderedBitmap = captureFullScreen(previewContainer);
                // renderVideo reads this same file as its first video input, so any older copy is
                // deleted before writing.
                File bitmapFile = new File(AppPaths.appFolder,"bitmap_temp.png");
                FileOutputStream fos = null;
                try {
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                        bitmapFile = new File(AppPaths.appFolder,"bitmap_temp.png");
                    }
                    fos = new FileOutputStream(bitmapFile);
                    renderedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Confirm render
                if (renderedBitmap != null) {
                    // Rendering starts only when the capture exists and after the overlay player
                    // is stopped. When an interstitial is shown, the dialog and renderVideo wait
                    // until the ad closes.
                    effectPlayer.stop();
                    if (AdManager.showInterstitial(SelectEffectActivity.this, true)) {
                        AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(SelectEffectActivity.this, false);
                                SelectEffectActivity.this.renderDialog.show();
                                renderVideo();
                            }
                        });
                        return;
                    }
                    SelectEffectActivity.this.renderDialog.show();
                    renderVideo();
                }
            }
        });
            // Built once here. Next shows it, and the user cannot dismiss it while rendering.
            renderDialog = new Dialog(this, R.style.dailogtheme);
            renderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            renderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        renderDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            renderDialog.setContentView(R.layout.dialog_creating_video);
            LottieAnimationView anim = (LottieAnimationView) renderDialog.findViewById(R.id.iv_Loading);
            anim.setAnimation("rander_animation.json");
            anim.playAnimation();
            renderDialog.setCancelable(false);
            renderProgressText = renderDialog.findViewById(R.id.iv_textprocess);
            AdManager.showNativeAd(this,(LinearLayout) renderDialog.findViewById(R.id.nativeAdll));

        storeButton = findViewById(R.id.imgStore);
        // Opens StoreActivity with code 100 only on Wi-Fi, after the interstitial closes when one
        // is shown. The result names a theme to select.
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewController.pause();
                if (AdManager.showInterstitial(SelectEffectActivity.this,true)){
                    AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(SelectEffectActivity.this,false);
                            if (JZUtils.isWifiConnected(SelectEffectActivity.this))
                                startActivityForResult(new Intent(SelectEffectActivity.this,StoreActivity.class),100);
                            else
                                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    if (JZUtils.isWifiConnected(SelectEffectActivity.this))
                        startActivityForResult(new Intent(SelectEffectActivity.this,StoreActivity.class),100);
                    else
                        Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The bundled stiker pack is unpacked only when its folder is missing, and a failure is
        // only printed.
        File stickerFile = new File(AdFlags.getStickerDir(this)+"/stiker");
        if (!stickerFile.exists()) {
            try {
                FileMover.unzip(getAssets().open("stiker.zip"), AdFlags.getStickerDir(this)+"/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadStickerCategories();
        // The stickers shown first come from stiker, while the selected mark goes to whichever
        // category folder is listed first. get(0) needs at least one category folder.
        loadStickersFromCategory("stiker");
    stickerCategories.get(0).setSelected(true);
    stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    categoryAdapter = new StickerAdapter();
    stickerCategoryList.setAdapter(categoryAdapter);


    // Opens the sticker store with code 444 under the same ad and Wi-Fi rules as the theme store.
    moreSticker.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            previewController.pause();
            if (AdManager.showInterstitial(SelectEffectActivity.this,true)){
                AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(SelectEffectActivity.this,false);
                        if (JZUtils.isWifiConnected(SelectEffectActivity.this))
                            startActivityForResult(new Intent(SelectEffectActivity.this,StickerStoreActivity.class),444);
                        else
                            Toast.makeText(SelectEffectActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                if (JZUtils.isWifiConnected(SelectEffectActivity.this))
                    startActivityForResult(new Intent(SelectEffectActivity.this,StickerStoreActivity.class),444);
                else
                    Toast.makeText(SelectEffectActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }



        }
    });

        // Load actual music
        if (app.musicSelected)
            previewController.resume();
        else
            new AudioLoaderThread().start();

        // This is the same view as previewLayout. captureFullScreen draws it when Next is pressed.
        this.previewContainer = findViewById(R.id.effectPreviewLayout);
    }

    // Trims the selected music to the video length, then renders the overlay frames over the captured preview.
    private void renderVideo() {
        try {
            // The old audio.mp3 and audio.txt are removed before each render, so the audio step
            // always writes a fresh track.
            if (!AppPaths.listDirectory.exists()) {
                AppPaths.listDirectory.mkdirs();
            }
            audioInfoFile = new File(AppPaths.listDirectory, "audio.txt");
            audioFile = new File(AppPaths.appFolder, "audio.mp3");
            audioFile.delete();
            audioInfoFile.delete();
            Log.e("in_joinAudio", "10_in_joinAudio");
            SelectEffectActivity.this.runOnUiThread(new Runnable() {
                public final void run() {
                    SelectEffectActivity.this.renderProgressText.setText("Rendering Video (0%)...");
                }
            });
            // Uri.fromFile followed by getPath gives back the plain file path of the chosen track.
            final String path = Uri.fromFile(new File(SelectEffectActivity.this.app.musicData.getTrack_data())).getPath();
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // A duration of 0 or less, as with the theme track when its prepared listener has not
            // run, is read from the file's metadata in milliseconds.
            if (SelectEffectActivity.this.app.musicData.track_duration <= 0.0f) {
                metaRetriver.setDataSource(path);
                SelectEffectActivity.this.app.musicData.track_duration = Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                metaRetriver.release();
            }
            ArrayList<String> cmd = new ArrayList<>();
            if (10000 > SelectEffectActivity.this.app.musicData.track_duration) {
                // A track shorter than 10000 ms is looped. The count divides 10000 by the duration
                // in whole milliseconds, so a 4000 ms track gives 10000 / 4000 = 2 and a loop value
                // of 4. A duration that is still 0 after the metadata step makes this division
                // throw ArithmeticException.
                cmd.addAll(Arrays.asList("-i", SelectEffectActivity.this.app.musicData.track_data, "-loop", String.valueOf(Math.round(10000 / (int) SelectEffectActivity.this.app.musicData.track_duration) + 2)));
            } else {
                cmd.addAll(Arrays.asList("-i", SelectEffectActivity.this.app.musicData.track_data));
            }
            // The trimmed track is always stereo and cut to 10 seconds. -y overwrites audio.mp3.
            // Each argument is its own entry, so a track path with spaces stays one argument.
            cmd.addAll(Arrays.asList("-preset", "ultrafast", "-ac", "2", "-t", String.valueOf(10), "-y", audioFile.getAbsolutePath()));
            final String[] audioCMD = cmd.toArray(new String[0]);
            // Both FFmpeg steps run off the UI thread. The video step runs on a second thread that
            // starts only after the audio step returns 0. Progress text and the final navigation
            // go through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.arthenica.mobileffmpeg.FFmpeg.execute(audioCMD);
                    int rc = Config.getLastReturnCode();
                    // Only a zero return from the audio step starts the video step. 255 and any
                    // other code log and close the render dialog.
                    if (rc == 0) {
                        // The folder of the selected theme supplies the frames, read as d1.png,
                        // d2.png and so on through the %d pattern.
                        String themeCode = SelectEffectActivity.this.themes.get(SelectEffectActivity.this.selectedEffect).getZip();
                        String frameSequencePathTemplate = themeCode + "/d%d.png";
                        Log.e("sdsahdhsdgsadh"," === "+frameSequencePathTemplate);
                        // outputVideoPath gets a timestamped name under .lastvideos. The command
                        // itself writes to AdFlags.getOutputVideoPath(), and that is also the path
                        // VideoViewActivity receives.
                        File mFolder = new File(AppPaths.appFolder,".lastvideos");
                        if (!mFolder.exists())
                            mFolder.mkdirs();
                        File file = new File(mFolder, "LoveAnimation" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4");
                        outputVideoPath = file.getAbsolutePath();
                        File bitmapTempVideo = new File(AppPaths.appFolder,"bitmap_temp.png");
                        final String outputPath = AdFlags.getOutputVideoPath();
                        // Input 0 is the captured still. Input 1 is the frame sequence, read at 9
                        // frames per second and looped. amovie loops audio.mp3 without end
                        // (loop=0) and rebuilds its timestamps from the sample count. Both
                        // pictures are scaled to 400 by 400, the frames are overlaid at the
                        // top-left corner, and -t 10 cuts the output to 10 seconds in yuv420p.
                        final String videoRenderer = "-y -i " + bitmapTempVideo.getAbsolutePath() + " -r " + "9 -loop " + "1 -i " + frameSequencePathTemplate + " -filter_complex amovie=" + audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[0_scalled][1_scalled]overlay=0:0[v] -strict experimental -map [v] -map [a] -c:v copy -c:a aac -c:v " + "libx264" + " -t " + 10 + " -pix_fmt yuv420p " + outputPath;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The statistics callback is registered before the command runs.
                                // Progress is stats.getTime() scaled against 10000, so 5000 gives 50%.
                                // Values of 100 or more are not shown.
                                Config.enableStatisticsCallback(stats -> {
                                    final int progress = (stats.getTime() * 100) / 10000;
                                    Log.e("sdsahdkjshd"," ==== execFFmpegBinary "+progress);
                                    if (progress < 100) {
                                        SelectEffectActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SelectEffectActivity.this.renderProgressText.setText("Rendering Video (" + progress + "%)...");
                                            }
                                        });
                                    }
                                });
                                com.arthenica.mobileffmpeg.FFmpeg.execute(videoRenderer);
                                if (Config.getLastReturnCode() == 0) {
                                    // On success the flag is set and CacheManager is cleared.
                                    // VideoViewActivity then opens with the output path as
                                    // filepath, after an interstitial when one is shown, and this
                                    // activity finishes.
                                    videoRendered = true;
                                    Log.e("sdsahdkjshd"," ==== execFFmpegBinary successs");
                                    CacheManager.clearCache();

                                    SelectEffectActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AdManager.showInterstitial(SelectEffectActivity.this,true)){
                                                AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        super.onAdClosed();
                                                        AdManager.showInterstitial(SelectEffectActivity.this,false);
                                                        Intent i = new Intent(SelectEffectActivity.this,VideoViewActivity.class);
                                                        i.putExtra("filepath",outputPath);
                                                        startActivity(i);
                                                        renderDialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                            }else {
                                                Intent i = new Intent(SelectEffectActivity.this,VideoViewActivity.class);
                                                i.putExtra("filepath",outputPath);
                                                startActivity(i);
                                                renderDialog.dismiss();
                                                finish();
                                            }
                                        }
                                    });

                                } else {
                                    // error occurred
                                    renderDialog.dismiss();
                                }
                            }
                        }).start();
                    } else if (rc == 255) {
                        Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                        renderDialog.dismiss();
                    } else {
                        Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", new Object[]{Integer.valueOf(rc)}));
                        renderDialog.dismiss();
                    }
                }
            }).start();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

        /**
         * Builds a looping player for app.musicData and does nothing while that is null. Each call
         * releases musicPlayer and replaces it with a new player, or with null when the track
         * cannot be opened.
         */
        void prepareMusicPlayer() {
        final MusicData musicData = app.musicData;
        if (musicData != null) {
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            musicPlayer = MediaPlayer.create(SelectEffectActivity.this, Uri.parse(musicData.track_data));
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.setLooping(true);
            try {
                musicPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }
        /**
         * Copies the selected theme's raw music resource in 1 KB chunks to temp.mp3 under the
         * music directory, and sets it as the app's music with the title temp. Any failure is
         * swallowed and app.musicData keeps its old value. MusicStartRunnable is posted to the UI
         * thread in either case.
         */
        final class AudioLoaderThread extends Thread {
        AudioLoaderThread() {
        }

        @Override
        public final void run() {
            AnimationType theme = SelectEffectActivity.this.app.selectedTheme;
            try {
                AppPaths.musicDir.mkdirs();
                File tempAudiofile = new File(AppPaths.musicDir, "temp.mp3");
                if (tempAudiofile.exists()) {
                    AppPaths.deleteFile(tempAudiofile);
                }
                InputStream musicStream = SelectEffectActivity.this.getResources().openRawResource(theme.getMusic());
                FileOutputStream tempAudio = new FileOutputStream(tempAudiofile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = musicStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    tempAudio.write(buffer, 0, read);
                }
                musicStream.close();
                tempAudio.close();
                // track_duration is written only from this player's prepared listener. renderVideo
                // reads the duration from metadata whenever it is still 0 or less.
                MediaPlayer play_music = new MediaPlayer();
                play_music.setDataSource(tempAudiofile.getAbsolutePath());
                play_music.setAudioStreamType(AudioManager.STREAM_MUSIC);
                play_music.prepare();
                final MusicData musicData = new MusicData();
                musicData.track_data = tempAudiofile.getAbsolutePath();
                play_music.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer mediaPlayer) {
                        musicData.track_duration = mediaPlayer.getDuration();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                });
                musicData.track_Title = "temp";
                SelectEffectActivity.this.app.setMusicData(musicData);
            } catch (Exception e) {
            }
            SelectEffectActivity.this.runOnUiThread(new MusicStartRunnable());
        }

        /**
         * Runs on the UI thread after loading. It builds musicPlayer from app.musicData and
         * resumes the preview; when there is no music data, it only resumes.
         */
        final class MusicStartRunnable implements Runnable {
            MusicStartRunnable() {
            }

            @Override
            public final void run() {
                SelectEffectActivity.this.prepareMusicPlayer();
                SelectEffectActivity.this.previewController.resume();
            }
        }
    }

    /**
     * Stops the running overlay before switching, then rebuilds the frame list for the theme at
     * index and starts a new controller on overLayView. index must be valid for themes, so an
     * empty list throws here.
     */
    public final void applyEffect(int index) {
        Log.e("hsjhdsjadsa"," === manipulateEffect "+effectPlayer);
        EffectManager.EffectController effectController = effectPlayer;
        if (effectController != null) {
            effectController.stop();
        }
        selectedEffect = index;
        this.themePaths = new ArrayList();
        File file = new File(themes.get(index).getZip());
        Log.e("========>>>>>>",file.getAbsolutePath());
        File[] files = file.listFiles();
        if (files != null) {
            // The test checks the whole absolute path. Any file whose name contains thumb is
            // skipped, and a theme folder whose own path contains thumb would give no frames at
            // all.
            for (File frameFile : files) {
                if (!frameFile.getAbsolutePath().contains("thumb")){
                    this.themePaths.add(frameFile.getAbsolutePath());
                }
            }
        }
        Collections.sort(this.themePaths, new Comparator() {
             @Override
             public final int compare(Object obj, Object obj2) {
                return ((String) obj).compareToIgnoreCase((String) obj2);
            }
        });
        ArrayList arrayList = new ArrayList();
        // Frame paths are rebuilt as d1.png up to dn.png, where n counts the non-thumb files. A
        // folder holding thumb.png and d1 to d30 gives n = 30 and frames d1 to d30. Frame
        // numbering must start at 1 with no gaps.
        for (int i2 = 1; i2 <= this.themePaths.size(); i2++) {
            arrayList.add(file.getAbsolutePath() + "/d" + i2 + ".png");
        }
        Log.e("sddhkjahsjadhsa"," === "+arrayList.size());
        // effectPlayer is shared with PreviewController and the Next button, which start and stop
        // it.
        effectPlayer = EffectManager.with(this).load(overLayView, arrayList);
        effectPlayer.start();

    }
    /**
     * Border position 0 removes the frame. Any other position shows its bitmap stretched over the
     * preview.
     */
    @Override
    public void onFrameSelected(int frameIndex, Bitmap frameBitmap) {
        if (frameIndex == 0) {
            showPreviewBitmap(null);
        } else {
            showPreviewBitmap(frameBitmap);
        }
    }

    /**
     * Reloads stickerPaths in place from the category folder, skipping any path that contains
     * thumb. A missing folder leaves the list empty. Callers must notify stickerListAdapter
     * afterwards for the grid to change.
     */
    public final void loadStickersFromCategory(String category) {
        selectedCategory=category;
        stickerPaths.clear();
        File stickerDir = new File(AdFlags.getStickerDir(this)+"/"+selectedCategory);
        if (stickerDir.isDirectory()) {
            File[] stickerList = stickerDir.listFiles();
            if (stickerList != null) {
                for (File f : stickerList) {
                    if (!f.getAbsolutePath().contains("thumb"))
                        stickerPaths.add(f.getAbsolutePath());
                }
            }
        }
    }
    /**
     * Paints all five tab icons and labels white and hides all three panels. Each tab handler
     * calls this first and then highlights itself, so at most one panel is visible.
     */
    public final void resetTabColors() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.white));
        musicIcon.setColorFilter(getResources().getColor(R.color.white));
        stickerIcon.setColorFilter(getResources().getColor(R.color.white));
        textIcon.setColorFilter(getResources().getColor(R.color.white));
        frameIcon.setColorFilter(getResources().getColor(R.color.white));

        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        frameLabel.setTextColor(getResources().getColor(R.color.white));

        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled, except a cancelled music picker: the music tab
        // stopped the player, so it is prepared again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // The picker's result flag becomes musicSelected. The player is rebuilt from
                // app.musicData, which this branch expects the picker to have set.
                boolean checkIsSetMusicStart = intent.getBooleanExtra("result", false);
                app.musicSelected = checkIsSetMusicStart;
                musicOffset = 0;
                Log.e("onActivityResult: ",app.musicData.track_data);
             // caste music to play the track
                prepareMusicPlayer();
                resetTabColors();
                musicLabel.setTextColor(getResources().getColor(R.color.blue));
                musicIcon.setColorFilter(getResources().getColor(R.color.transparent));

            } else if (requestCode == 444) {
                // Categories are reloaded to include a downloaded one. Each category whose thumb
                // path contains the returned name is selected in turn, so when several match, the
                // last one stays selected and its stickers are shown.
                loadStickerCategories();
                String categoryName = intent.getStringExtra("result");
                for (int j = 0; j < stickerCategories.size(); j++) {
                    if(stickerCategories.get(j).getPath().contains(categoryName)){
                        for (int k = 0; k < stickerCategories.size(); k++) {
                            stickerCategories.get(k).setSelected(false);
                        }
                        stickerCategories.get(j).setSelected(true);
                        loadStickersFromCategory(categoryName);
                        stickerListAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }

            } else if (requestCode == 5555) {
                // Same attach-and-take-last-child steps as for image stickers, using the bitmap
                // TextnewActivity left in savedBitmap.
                FrameLayout mainframe = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                imgTextView = (ClgSingleFingerView) mainframe.getChildAt(mainframe.getChildCount() - 1);
                imgTextView.setTag(new StickerTag(CacheManager.selectedStickers.size(), ""));
                CacheManager.selectedStickers.add(new StickerItem(imgTextView, CacheManager.selectedStickers.size()));
                CacheManager.counter = CacheManager.selectedStickers.size() - 1;
                BitmapDrawable d = new BitmapDrawable(getResources(), TextnewActivity.savedBitmap);
                imgTextView.setDrawable(d);
                imgTextView.initControls();
                for (int j = 0; j < CacheManager.selectedStickers.size(); j++) {
                    CacheManager.selectedStickers.get(j).stickerView.hideControls();
                }
            } else if (requestCode == 100) {
                // Themes are reloaded so that a downloaded folder is included. The theme whose
                // name matches the returned name, ignoring case, becomes the effect; the strip is
                // rebuilt with it marked, and the preview resumes.
                loadThemes();
                String result = intent.getStringExtra("result").toLowerCase();
                for (int j = 0; j < themes.size(); j++) {
                    if (themes.get(j).getName().equalsIgnoreCase(result)){
                        applyEffect(j);
                        populateEffectList();
                        previewController.resume();
                    }
                }

            }
        } else if (requestCode == 101) {
            prepareMusicPlayer();
        }


    }

    /**
     * Releases musicPlayer and clears the field after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Back never leaves directly. It pauses the preview and asks for confirmation, and only Yes
     * runs confirmExit.
     */
    @Override
    public void onBackPressed() {

        if (previewController != null) {
            previewController.pause();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?";
        builder.setMessage(message).setTitle("Confirmation");
        builder.setCancelable(false).setPositiveButton("Yes", (dialog, which) -> confirmExit(dialog, which)).setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Button colours are set after show because AlertDialog creates its buttons only then, and
        // getButton returns null before that.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.graphics.Color.RED);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.graphics.Color.DKGRAY);


    }

    /**
     * Saves a 480 by 480 copy of the photo to app-private storage in the background while the
     * spinner is showing. It then points processedImagePath at the copy, or shows an error and
     * finishes the activity.
     */
    final class ImageSaveTask extends AsyncTask {
        ImageSaveTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        private ErrorHolder processImage() {
            ErrorHolder errorHolder = new ErrorHolder();
            try {
                // A missing photo leaves selectedBitmap null, so resizeTo480 throws, and the catch
                // leaves tempPicPath null, which onPostExecute treats as failure. The file is
                // named .jpg but is written as PNG.
                tempPicPath = saveBitmapPrivate(SelectEffectActivity.this, resizeTo480(selectedBitmap), "temp","tempPic.jpg");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // If publishProgress throws, the error is kept in the holder, and onPostExecute also
            // ends in failure.
            try {
                publishProgress(new Integer[]{Integer.valueOf(100)});
            } catch (Exception e2) {
                errorHolder.throwable = e2;
                publishProgress(new Integer[]{Integer.valueOf(1)});
            }
            return errorHolder;
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return processImage();
        }

        @Override
        protected void onPostExecute(Object result) {
            ErrorHolder errorHolder = (ErrorHolder) result;
            progressDialog.dismiss();
            // Success needs both no recorded error and a saved path. Anything else closes the
            // activity.
            if (!((errorHolder.throwable != null)) && tempPicPath != null) {
                processedImagePath = tempPicPath;
            } else {
                Toast.makeText(SelectEffectActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                SelectEffectActivity.this.finish();
            }
        }
    }


    /**
     * Pairs overlay playback with music playback and fades the play/pause icon in or out to match.
     * While not paused it keeps one post pending on handler every 75 ms, and run does nothing
     * beyond posting itself again.
     */
    final class PreviewController implements Runnable {
        boolean paused = false;

        PreviewController() {
        }

        /**
         * Restarts the overlay and, when a player exists and is not already playing, the music
         * from where it paused. Also used to begin playback after loading or after a theme is
         * chosen.
         */
        public final void resume() {
            if (effectPlayer != null) {
                effectPlayer.start();
            }
            paused = false;
            MediaPlayer mediaPlayer = musicPlayer;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                musicPlayer.start();
            }
            // Removing first keeps at most one pending post, however often resume is called.
            handler.removeCallbacks(previewController);
            handler.postDelayed(previewController, Math.round(previewDelaySeconds * 30.0f));
            // fillAfter keeps the final alpha once the 500 ms fade ends.
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new FadeOutListener());
            playPauseView.startAnimation(fadeOut);
        }

        /**
         * Stops the overlay and pauses the music, keeping its position. Setting paused makes run
         * stop posting itself again.
         */
        public final void pause() {
            if (effectPlayer != null) {
                effectPlayer.stop();
            }

            paused = true;
            MediaPlayer mediaPlayer = musicPlayer;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                musicPlayer.pause();
            }
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            playPauseView.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new FadeInListener());
        }

        @Override
        public final void run() {
            if (!paused) {
                handler.removeCallbacks(previewController);
                handler.postDelayed(previewController, Math.round(previewDelaySeconds * 30.0f));
            }
        }

        /**
         * Shows the icon while it fades out and makes it invisible once the fade ends.
         */
        final class FadeOutListener implements Animation.AnimationListener {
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
         * Makes the icon visible as the fade-in starts and leaves it showing.
         */
        final class FadeInListener implements Animation.AnimationListener {
            FadeInListener() {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
            }
        }
    }

     /**
      * Horizontal strip of category thumbnails in which the selected category gets a white
      * background. Tapping a category loads its stickers and refreshes both lists.
      */
     final class StickerAdapter extends RecyclerView.Adapter {
         @Override
         public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

         @Override
         public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
            // The thumb is decoded from disk on every bind.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getPath()).getAbsolutePath());
            stickerViewHolder.thumbView.setImageBitmap(bitmap);
            stickerViewHolder.thumbView.setBackgroundColor(0);
            stickerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The category name is the folder that holds the thumb.
                    String category = new File(stickerCategories.get(position).getPath()).getParentFile().getName();
                    Log.e("onClick: ",category);
                    for (int j = 0; j < stickerCategories.size(); j++) {
                        stickerCategories.get(j).setSelected(false);
                    }
                    stickerCategories.get(position).setSelected(true);
                    loadStickersFromCategory(category);
                    categoryAdapter.notifyDataSetChanged();
                    stickerListAdapter.notifyDataSetChanged();
                }
            });
            // Both branches are needed because holders are reused for other positions.
            if (stickerCategories.get(position).isSelected())
                stickerViewHolder.thumbView.setBackgroundColor(android.graphics.Color.WHITE);
            else
                stickerViewHolder.thumbView.setBackgroundColor(0);
        }

        public final class StickerViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                this.thumbView = itemView.findViewById(R.id.item_sticker_category);
            }
        }

         @Override
         public int getItemCount() {
            return stickerCategories.size();
        }
    }
}
