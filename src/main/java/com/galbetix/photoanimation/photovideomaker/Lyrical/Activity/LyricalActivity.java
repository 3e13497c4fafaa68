/*
 * Shows a two-column grid of lyrical video templates, fetched from the server or from a cached
 * copy, with native ad slots mixed in, and lets the user preview, download, share or use each
 * template. onCreate loads the list through loadData into PaginationAdapter. That adapter's row
 * click handlers drive the full-screen VideoView preview, the three download tasks and the launch
 * of GalleryActivity. Each AsyncTask subclass streams a URL into a .temp file, renames it to the
 * final name, then updates the row or the preview controls on the UI thread. The chosen template
 * reaches the next screen through static LyricalConst fields plus an ImageCount extra, and
 * selectedVideo links the preview's create button to the last tapped row.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Database.TemplateDB;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.KeyboardUtils;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model.Data;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model.VideoData;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model.VideoModel;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import ads.AdManager;

import model.VideoInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the grid and the preview overlay (videoLayout, videoView, tv_create, progressLayout,
 * iv_downloadCreate) in one activity. The back button, the next button and the thumbnail click all
 * read videoLayout's visibility to tell whether a preview is open.
 */
public class LyricalActivity extends AppCompatActivity {
    VideoModel videoModel;
    /**
     * Set by a row's next or thumbnail click and read by tv_create's click and
     * PreviewDownloadTask.onPostExecute. It stays null until the first such click, so tv_create
     * does nothing before then.
     */
    VideoData selectedVideo;
    RelativeLayout videoLayout;
    private RelativeLayout progressLayout, iv_downloadCreate;
    private ImageView iv_topScroll;
    /**
     * Written only by the keyboard listener registered in onCreate. hideKeyboard reads it because
     * toggleSoftInput flips the keyboard state instead of only hiding it.
     */
    boolean isKeyBoardVisible = false;
    KeyboardUtils.SoftKeyboardToggleListener keyboardListener;
    PaginationAdapter adapter;
    RecyclerView recyclerView;
    VideoView videoView;
    ImageView iv_close,iv_back;
    TextView tv_create;
    TextView tv_downloadingText, tv_title;

    /**
     * Shortens a count to one decimal place with a suffix for each power of 1000. exp is the
     * integer base-1000 logarithm, and the suffix is the character at exp - 1. For 1500, exp is 1
     * and the result is 1.5K; for 2,500,000, exp is 2 and the result is 2.5M. Values below 1000
     * are printed unchanged. String.format uses the default locale, so the decimal separator
     * follows the device settings.
     */
    private static String getCount(long count) {
        if (count < 1000) {
            return count + "";
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Back first closes an open preview, using the same steps as hideVideoPlayer. The screen is
     * finished only when no preview is showing.
     */
    @Override
    public void onBackPressed() {
        if (videoLayout.getVisibility() == View.VISIBLE) {
            videoView.pause();
            videoView.stopPlayback();
            clearFullscreenFlag();
            videoLayout.setVisibility(View.GONE);
        } else
            finish();
    }

    /** The keyboard listener attached in onCreate must not keep this activity after it is gone. */
    @Override
    protected void onDestroy() {
        KeyboardUtils.detach(keyboardListener);
        super.onDestroy();
    }

    /**
     * Wires up the grid, the preview overlay and the ads. Rows are bound on a later layout pass,
     * so iv_topScroll, videoLayout and the other fields assigned after loadData are set before
     * onBindViewHolder reads them. Click handlers fire only after this method returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrical);

        LoadingDialog loadingDialog = new LoadingDialog();

        // Not cancelable, so the user waits until onResponse or onError dismisses it.
        loadingDialog.setCancelable(false);
        LinearLayout ad_view = findViewById(R.id.adView);
        AdManager.showBannerAd(this, ad_view);

        // The adapter is created before any loadData call, because loadData writes straight into
        // it.
        adapter = new PaginationAdapter(this);
        iv_back = findViewById(R.id.iv_back);
        tv_downloadingText = findViewById(R.id.tv_downloading_text);
        tv_title = findViewById(R.id.tv_dialog_title);

        recyclerView = findViewById(R.id.lyricalRecyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The network is used only when the stored lyrical date counts as expired. Otherwise the
        // cached response fills the grid with no request and no loading dialog.
        if (CacheManager.isExpired(CacheManager.getLyricalDate(this))) {
            loadingDialog.show(getSupportFragmentManager(), "");
            netrequest.ApiRequest.Builder request = netclient.ApiClient.newRequest(MyApplication.baseUrl + "GetLyricalVideo")
                    .addParameter("package_name", "com.galbetix.photoanimation.photovideomaker");
            // Priority is set on the builder before build(), so the built request carries it.
            request.priority = netrequest.RequestPriority.HIGH;
            request.build()
                    .fetchAsObject(VideoModel.class, new netlistener.ResponseListener() {
                        @Override
                        public void onResponse(Object result) {
                            // A null result leaves the grid untouched. Every non-null result,
                            // fresh or not, reaches loadData.
                            VideoModel response = (VideoModel) result;
                            if (response != null) {
                                try {
                                    videoModel = response;
                                    // getFlag decides which data is shown. When it is true, the
                                    // fresh payload is displayed and both the payload and the date
                                    // are saved, so a later launch within the cache period skips
                                    // this request. When it is false, the previously stored
                                    // response is shown instead.
                                    if (videoModel.getFlag()) {
                                        loadData(videoModel.getData());
                                        CacheManager.saveLyricalResponse(LyricalActivity.this, videoModel.getData());
                                        CacheManager.saveLyricalDate(LyricalActivity.this);
                                    } else {
                                        loadData(CacheManager.getLyricalResponse(LyricalActivity.this));
                                    }
                                    // dismiss is wrapped because dismissing a fragment-based
                                    // dialog after the activity has saved its state throws
                                    // IllegalStateException.
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(neterror.ApiError anError) {
                            // On a failed request the dialog closes and the stored response is
                            // shown. If that is null too, loadData shows its connection toast.
                            try {
                                loadingDialog.dismiss();
                                loadData(CacheManager.getLyricalResponse(LyricalActivity.this));
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            loadData(CacheManager.getLyricalResponse(LyricalActivity.this));
        }

        // Fixed heading for the download progress shown inside the preview overlay.
        // PreviewDownloadTask updates tv_downloadingText beneath it.
        tv_title.setText("Download Effect...");
        iv_topScroll = findViewById(R.id.button_top);

        // The top button hides itself after the jump. onBindViewHolder shows it again once a row
        // at position 10 or later is bound.
        iv_topScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(0);
                iv_topScroll.setVisibility(View.GONE);
            }
        });

        // The listener is stored in a field as it is created, so onDestroy can detach that same
        // instance.
        KeyboardUtils.attach(LyricalActivity.this, keyboardListener = new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onSoftKeyboardToggled(boolean isVisible) {
                isKeyBoardVisible = isVisible;
            }
        });

        videoLayout = findViewById(R.id.lv_video);
        videoView = findViewById(R.id.videoView);
        // REPEAT_MODE_ONE makes the preview loop until it is closed. The empty completion listener
        // in playVideo relies on this.
        videoView.setRepeatMode(Player.REPEAT_MODE_ONE);
        tv_create = findViewById(R.id.tv_create);
        iv_close = findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideVideoPlayer();
            }
        });

        iv_downloadCreate = findViewById(R.id.iv_download_create);
        progressLayout = findViewById(R.id.lv_videoview_progress);

        // Acts as Use now or Download for selectedVideo. The local overlay file takes the last
        // segment of the black screen video URL as its name and lives in LyricalConst.overlayDir.
        // If that file exists, the template goes straight to GalleryActivity; otherwise
        // PreviewDownloadTask fetches it while progress replaces the button row.
        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedVideo != null) {
                    File fromfile = new File(selectedVideo.getBlackScreenVideo());
                    File myDir = new File(LyricalConst.overlayDir);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                        fromfile.mkdir();
                    }
                    // File.getName keeps only the part after the last separator. A URL ending in
                    // /song.mp4 therefore maps to overlayDir/song.mp4, the same name every other
                    // existence check in this activity builds.
                    File tofile1 = new File(myDir, fromfile.getName());

                    if (tofile1.exists()) {
                        // The template's local path and duration go into LyricalConst statics
                        // before GalleryActivity starts. Only the image count travels as an intent
                        // extra.
                        LyricalConst.videoPath = tofile1.getAbsolutePath();
                        LyricalConst.durationSeconds = selectedVideo.getSecond();
                        try {
                            LyricalConst.overlayImage = selectedVideo.getOverlay_image();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                        intent.putExtra("ImageCount", selectedVideo.getImgCount());
                        startActivity(intent);

                        try {
                            // The preview is closed after startActivity, so it is not still open
                            // when the user comes back.
                            hideVideoPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Both create controls are hidden while the task runs, so a second tap
                        // cannot start another download. PreviewDownloadTask.onPostExecute makes
                        // them visible again whether the download succeeds or fails.
                        tv_create.setVisibility(View.GONE);
                        iv_downloadCreate.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        try {
                            videoView.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The task receives the remote URL, the final local path and the template,
                        // and reads the expected byte count from that template for its
                        // percentages.
                        new PreviewDownloadTask(selectedVideo.getBlackScreenVideo(), tofile1.getAbsolutePath(), selectedVideo).execute();
                    }

                }
            }
        });

        LottieAnimationView lottieAnimationView = findViewById(R.id.loadingAnimation);
        lottieAnimationView.playAnimation();

        LinearLayout nativeAdl1 = findViewById(R.id.nativeAdl1);
        AdManager.showNativeAd(LyricalActivity.this, nativeAdl1);


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Appends a Data payload's template list to the adapter. A null payload shows a connection
     * toast and leaves the grid as it was. Any exception from the payload is printed, and rows
     * already in the grid stay. addItems already calls notifyDataSetChanged, so the call here only
     * repeats that refresh.
     */
    private void loadData(Data data) {
        if (data == null) {
            Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        } else {
            try {
                adapter.addItems(data.getData());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the preview controls with the template's title, view and download counts, and date. It
     * checks the favourite button with isFavorite on the original video URL, then restarts the
     * VideoView on a new source. alreadyExist says whether the overlay file is downloaded; it
     * decides whether the favourite icon is shown and given a database path. Failures while
     * filling the controls are printed and do not stop playback from starting.
     */
    final void playVideo(VideoData videoData, String path, boolean alreadyExist) {
        try {
            File videoFile = new File(path);
            // This is the name the share button uses in shareVideoDir, so a video already
            // downloaded for sharing is played from disk instead of being streamed again.
            File shareFile = new File(LyricalConst.shareVideoDir, videoFile.getName());
            if (videoView.getVideoControls() != null) {
                try {
                    Objects.requireNonNull(videoView.getVideoControls()).setTv_videotitle("" + videoData.getTitle());
                    Objects.requireNonNull(videoView.getVideoControls()).setTv_view(getCount(videoData.getIsView()));
                    Objects.requireNonNull(videoView.getVideoControls()).setTv_share(getCount(videoData.getIsDownload()));
                    Objects.requireNonNull(videoView.getVideoControls()).setTv_download("" + videoData.getDatetime());
                    // Packs every template field into a VideoInfo for the controls, keeping the
                    // same argument order as the VideoData getters.
                    VideoInfo info = new VideoInfo(videoData.getId(), videoData.getTitle(), videoData.getOriginalVideo(), videoData.getBlackScreenVideo(), videoData.getIsDownload(), videoData.getIsView(), videoData.getThumbnail(), videoData.getSongName(), videoData.getMusicPartner(), videoData.getImgCount(), videoData.getCreatedAt(), videoData.getOriginalVideoSize(), videoData.getBlackScreenVideoSize(), videoData.getDatetime(), videoData.getSecond(), videoData.getOverlay_image());
                    Objects.requireNonNull(videoView.getVideoControls()).setVideoData(info);
                    VideoControls videoControls = Objects.requireNonNull(videoView.getVideoControls());
                    String originalVideo = videoData.getOriginalVideo();
                    if (videoControls.favorites.isFavorite(originalVideo)) {
                        videoControls.favoriteButton.setChecked(true);
                    } else {
                        videoControls.favoriteButton.setChecked(false);
                    }
                    if (alreadyExist) {
                        try {
                            // Only the file name is handed over as the database path, not the full
                            // overlay path.
                            Objects.requireNonNull(videoView.getVideoControls()).setVideoDBpath(videoFile.getName());
                            Objects.requireNonNull(videoView.getVideoControls()).setIv_favoriteVisiblity(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Objects.requireNonNull(videoView.getVideoControls()).setIv_favoriteVisiblity(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reset clears the previous source before the new listeners and URI are set. The
            // prepared listener then starts playback as soon as the new source is ready, with no
            // separate start call needed.
            videoView.reset();
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public final void onPrepared() {
                    videoView.start();
                }
            });

            // No completion handling is needed because the repeat mode set in onCreate restarts
            // the video.
            videoView.setOnCompletionListener(new OnCompletionListener() {
            });
            if (shareFile.exists()) {
                try {
                    videoView.setVideoURI(Uri.parse(shareFile.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                videoView.setVideoURI(Uri.parse(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shareVideo(File outputFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Intent i = new Intent("android.intent.action.SEND");
                i.setType("video/*");
                i.putExtra("android.intent.extra.TEXT", "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=com.example.statusapp");
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                startActivity(Intent.createChooser(i, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Uri videoURI = FileProvider.getUriForFile(
                        this,
                        "com.galbetix.photoanimation.photovideomaker.fileprovider",
                        outputFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I Created This Amazing Video With Video Status Maker : https://play.google.com/store/apps/details?id=com.example.statusapp");
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                startActivity(Intent.createChooser(shareIntent, "Share Video using"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and hides the preview and clears the full-screen flag that the thumbnail click set.
     * Any exception is printed and swallowed, so callers continue whatever state the player is in.
     */
    public final void hideVideoPlayer() {
        try {
            videoView.pause();
            videoView.stopPlayback();
            clearFullscreenFlag();
            videoLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so it runs only when the listener last reported
     * the keyboard as visible. Without that check it would open a hidden keyboard.
     */
    public final void hideKeyboard() {
        if (isKeyBoardVisible) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    try {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Reverses the FLAG_FULLSCREEN that the thumbnail click adds when it opens the preview. Every
     * path that hides videoLayout calls this.
     */
    final void clearFullscreenFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Backs the grid with a mixed list of template rows and native ad slots, which getItemViewType
     * tells apart by runtime type. Binding a template row attaches all of its click handlers.
     * Those handlers reach back into the activity's preview views, static LyricalConst fields and
     * download tasks.
     */
    public class PaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        final int VIEW_TYPE_AD = 0;
        final int VIEW_TYPE_ITEM = 1;
        /**
         * Holds VideoData, UnifiedNativeAd and null entries in display order. Null entries are
         * laid out as ad slots.
         */
        ArrayList<Object> items = new ArrayList<>();
        /**
         * Number of list positions per ad slot while addItems runs. addItems recomputes it on
         * every call.
         */
        int adInterval = 5;


        PaginationAdapter(Context context) {
            this.context = context;
        }

        /**
         * Ids follow positions, so an entry's id changes whenever entries before it are inserted
         * or removed.
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }


        /**
         * VIEW_TYPE_AD (0) is returned for native ads and null slots, and those get the ad
         * layout. Every other entry is a VideoData row and gets VIEW_TYPE_ITEM (1) with the video
         * layout. Keep getItemViewType, onCreateViewHolder and onBindViewHolder in step if these
         * constants change.
         */
        @Override
        public final int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof UnifiedNativeAd || item == null) {
                return VIEW_TYPE_AD;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Mirrors getItemViewType: any type other than VIEW_TYPE_AD is a video row.
            if (viewType != VIEW_TYPE_AD) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_video, parent, false);
                holder = new VideoViewHolder(root);
            } else {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_nativebanner, parent, false);
                holder = new AdViewHolder(root);
            }

            return holder;
        }

        /**
         * Same base-1000 shortening as the activity's getCount. For example, 999 stays 999 and
         * 12,300 becomes 12.3K.
         */
        private static String getCount(long count) {
            if (count < 1000) {
                return count + "";
            }
            int exp = (int) (Math.log(count) / Math.log(1000));
            return String.format("%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
        }

        /**
         * Ad slots receive their native ad's assets, with each optional asset hidden when absent.
         * Template rows receive a thumbnail, counts, a card colour and three click handlers. Each
         * handler captures this binding's videoData and holder, so a download started from a row
         * keeps updating the views it was given, even if the holder is recycled.
         */
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // For a null slot the cast yields null and the first read of nativeAd throws. The
            // catch then leaves the inflated ad layout unfilled.
            if (getItemViewType(position) == VIEW_TYPE_AD) {
                try {
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    UnifiedNativeAdView adView = adHolder.adView;
                    // Asset views are registered again on every bind, on top of the registration
                    // in the AdViewHolder constructor.
                    adView.setMediaView(adView.findViewById(R.id.ad_media));
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    // A missing text asset is set INVISIBLE so it keeps its space and the layout
                    // does not shift. A missing icon uses GONE and gives its space back.
                    if (nativeAd.getBody() == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    }
                    if (nativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    }
                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(
                                nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }
                    if (nativeAd.getPrice() == null) {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                    }
                    if (nativeAd.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                    }
                    if (nativeAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(nativeAd.getStarRating()
                                        .floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    if (nativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }
                    // setNativeAd is called after every asset view has been registered and filled,
                    // which is the order the Mobile Ads SDK expects.
                    adView.setNativeAd(nativeAd);
                    // Video lifecycle callbacks are attached only when the ad carries video
                    // content. onVideoEnd just defers to the base callback.
                    VideoController vc = nativeAd.getVideoController();
                    if (vc.hasVideoContent()) {
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public final void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });
                    }
                    // When AdManager reports an interstitial as loaded, this slot's ad label is
                    // hidden.
                    if (AdManager.interstitialLoaded) {
                        AdViewHolder adViewHolder = (AdViewHolder) holder;
                        adViewHolder.adLabel.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final VideoData videoData = (VideoData) items.get(position);
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                // Glide is tied to the application context, so the image load follows the
                // application rather than this activity. AUTOMATIC lets Glide choose what to keep
                // on disk for a remote thumbnail.
                Glide.with(getApplicationContext()).load(videoData.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(videoViewHolder.thumbnail);

                File fromfile = new File(videoData.getBlackScreenVideo());
                File tofile = new File(LyricalConst.overlayDir, fromfile.getName());
                // The row icon shows the use image when the overlay file is already on disk and
                // the download image otherwise. VideoDownloadTask switches it after a download.
                if (tofile.exists()) {
                    videoViewHolder.createIcon.setImageResource(R.drawable.ic_use);
                } else {
                    videoViewHolder.createIcon.setImageResource(R.drawable.ic_download_round);
                }
                videoViewHolder.nameText.setText(videoData.getTitle());
                videoViewHolder.viewsText.setText(getCount(videoData.getIsView()));
                videoViewHolder.sharesText.setText(getCount(videoData.getIsDownload()));
                videoViewHolder.downloadsText.setText(videoData.getDatetime());
                // The next button always records selectedVideo. If the template's overlay file is
                // on disk, the template goes to GalleryActivity. Otherwise the button pings
                // LyricalVideoDownloadCount and starts VideoDownloadTask on this row's views. An
                // open preview is closed first; when none is open, the VideoView is paused and
                // stopped just before the gallery launch.
                videoViewHolder.nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        String videopath = videoData.getBlackScreenVideo();
                        hideKeyboard();
                        selectedVideo = videoData;
                        if (videoLayout.getVisibility() == View.VISIBLE) {

                            videoView.pause();

                            videoView.stopPlayback();
                            clearFullscreenFlag();
                            videoLayout.setVisibility(View.GONE);

                            File fromfile = new File(videopath);
                            File myDir = new File(LyricalConst.overlayDir);
                            if (!myDir.exists()) {
                                myDir.mkdirs();
                                fromfile.mkdir();
                            }
                            File tofile = new File(myDir, fromfile.getName());


                            if (tofile.exists()) {
                                // Besides the path and duration that tv_create stores, this path
                                // also records title, counts and date in LyricalConst before
                                // launching the gallery.
                                LyricalConst.videoPath = tofile.getAbsolutePath();
                                LyricalConst.durationSeconds = selectedVideo.getSecond();
                                LyricalConst.videoTitle = videoData.getTitle();
                                LyricalConst.viewCount = videoData.getIsView();
                                LyricalConst.downloadCount = videoData.getIsDownload();
                                LyricalConst.videoDatetime = videoData.getDatetime();
                                try {
                                    LyricalConst.overlayImage = videoData.getOverlay_image();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                intent.putExtra("ImageCount", videoData.getImgCount());
                                startActivity(intent);
                            } else {

                                // The download-count request is fire-and-forget: its response and
                                // error are only logged, and the download below starts whether or
                                // not the request succeeds.
                                netrequest.ApiRequest.Builder builder = netclient.ApiClient.newRequest(MyApplication.baseUrl + "LyricalVideoDownloadCount")
                                        .addParameter("package_name", getPackageName())
                                        .addParameter("video_id", String.valueOf(videoData.getId()))
                                ;
                                builder.priority = netrequest.RequestPriority.HIGH;

                                // get response as String

                                builder.build().fetchAsString(new netlistener.StringResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null && response != "")
                                            Log.e("onResponsemore", response);
                                    }

                                    @Override
                                    public void onError(neterror.ApiError anError) {
                                        Log.e("API222", anError.toString());
                                    }
                                });

                                // The task receives this holder's views, so progress and the final
                                // icon appear on the row that was tapped.
                                new VideoDownloadTask(videopath, tofile.getAbsolutePath(), videoData, videoViewHolder.nextLayout, videoViewHolder.progressLayout, videoViewHolder.progressBar, videoViewHolder.progressText, videoViewHolder.createIcon).execute();
                            }
                        } else {

                            File fromfile = new File(videopath);
                            File myDir = new File(LyricalConst.overlayDir);
                            if (!myDir.exists()) {
                                myDir.mkdirs();
                                fromfile.mkdir();
                            }
                            File tofile = new File(myDir, fromfile.getName());


                            if (tofile.exists()) {
                                LyricalConst.videoPath = tofile.getAbsolutePath();
                                // Same steps as the branch above, with the player paused and
                                // stopped here because no preview was open to close.
                                LyricalConst.durationSeconds = selectedVideo.getSecond();
                                LyricalConst.videoTitle = videoData.getTitle();
                                LyricalConst.viewCount = videoData.getIsView();
                                LyricalConst.downloadCount = videoData.getIsDownload();
                                LyricalConst.videoDatetime = videoData.getDatetime();
                                try {
                                    LyricalConst.overlayImage = videoData.getOverlay_image();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                videoView.pause();

                                videoView.stopPlayback();
                                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                intent.putExtra("ImageCount", videoData.getImgCount());
                                startActivity(intent);
                            } else {

                                netrequest.ApiRequest.Builder builder = netclient.ApiClient.newRequest(MyApplication.baseUrl + "LyricalVideoDownloadCount")
                                        .addParameter("package_name", getPackageName())
                                        .addParameter("video_id", String.valueOf(videoData.getId()))
                                ;
                                builder.priority = netrequest.RequestPriority.HIGH;

                                // get response as String

                                builder.build().fetchAsString(new netlistener.StringResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null && response != "")
                                            Log.e("onResponsemore", response);
                                    }

                                    @Override
                                    public void onError(neterror.ApiError anError) {
                                        Log.e("API222", anError.toString());
                                    }
                                });

                                new VideoDownloadTask(videopath, tofile.getAbsolutePath(), videoData, videoViewHolder.nextLayout, videoViewHolder.progressLayout, videoViewHolder.progressBar, videoViewHolder.progressText, videoViewHolder.createIcon).execute();
                            }

                        }
                    }
                });
                // Shares the template's original video. The local copy goes in shareVideoDir under
                // the last segment of the original video URL. A copy already present is shared
                // straight away, possibly after an interstitial. Otherwise EffectDownloadTask
                // downloads it, using getOriginalVideoSize for the percentages, and shares it when
                // done.
                videoViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {

                        final String str = "" + videoData.getOriginalVideo();
                        hideKeyboard();
                        final File fromfile = new File(str);
                        File file = new File(LyricalConst.shareVideoDir);
                        if (!file.exists()) {
                            file.mkdirs();
                            fromfile.mkdir();
                        }
                        final File tofile = new File(file, fromfile.getName());
                        if (tofile.exists()) {
                            if (AdManager.showInterstitial(LyricalActivity.this, true)) {

                                // The listener is attached only after showInterstitial(..., true)
                                // returns true, and the share waits for onAdClosed. When the call
                                // returns false, the share runs at once.
                                AdManager.interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public final void onAdClosed() {
                                        super.onAdClosed();
                                        AdManager.showInterstitial(LyricalActivity.this, false);
                                        shareVideo(tofile);
                                    }
                                });
                            } else {
                                shareVideo(tofile);
                            }
                        } else {
                            new EffectDownloadTask(str, tofile.getAbsolutePath(), videoData.getOriginalVideoSize(), videoViewHolder.shareIcon, videoViewHolder.progressLayout, videoViewHolder.progressBar, videoViewHolder.progressText).execute();
                        }
                    }
                });
                // Opens the preview only when it is hidden, so taps on other thumbnails do nothing
                // while a preview plays. LyricalConst.videoPath is set to the remote black screen
                // URL here. tv_create and the download tasks replace it with a local file path
                // before any gallery launch.
                videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        String url = videoData.getOriginalVideo();
                        hideKeyboard();
                        selectedVideo = videoData;
                        if (videoLayout.getVisibility() == View.GONE) {
                            LyricalConst.videoPath = videoData.getBlackScreenVideo();
                            LyricalConst.durationSeconds = videoData.getSecond();
                            boolean alreadyExist;

                            File fromfile = new File(videoData.getBlackScreenVideo());
                            File tofile = new File(LyricalConst.overlayDir, fromfile.getName());
                            // The button label and alreadyExist both come from the same
                            // overlay-file check that sets the row icon.
                            if (tofile.exists()) {
                                tv_create.setText("Use now");
                                alreadyExist = true;
                            } else {
                                tv_create.setText("Download");
                                alreadyExist = false;
                            }
                            // previewCount counts preview opens. Below 2 it is incremented and
                            // the video plays at once. At exactly 2 an interstitial is tried
                            // first. Above 2 it resets to 0. Being static, the count outlives this
                            // activity instance.
                            if (LyricalConst.previewCount == 2) {
                                boolean isLoaded = AdManager.showInterstitial(LyricalActivity.this, true);
                                if (isLoaded) {
                                    AdManager.interstitial.setAdListener(new AdListener() {
                                        @Override
                                        public final void onAdClosed() {
                                            super.onAdClosed();
                                            AdManager.showInterstitial(LyricalActivity.this, false);
                                            playVideo(videoData, url, alreadyExist);
                                        }
                                    });
                                } else {
                                    playVideo(videoData, url, alreadyExist);
                                }
                            } else if (LyricalConst.previewCount > 2) {
                                LyricalConst.previewCount = 0;
                                playVideo(videoData, url, alreadyExist);
                            } else {
                                LyricalConst.previewCount++;
                                playVideo(videoData, url, alreadyExist);
                            }

                            // Full-screen is switched on as the overlay appears.
                            // clearFullscreenFlag undoes it on every close path.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            videoLayout.setVisibility(View.VISIBLE);

                            // Every preview open sends one watch-count request. Its outcome is
                            // only logged and does not affect playback.
                            netrequest.ApiRequest.Builder builder = netclient.ApiClient.newRequest(MyApplication.baseUrl + "LyricalVideoWatchCount")
                                    .addParameter("package_name", getPackageName())
                                    .addParameter("video_id", String.valueOf(videoData.getId()))
                            ;
                            builder.priority = netrequest.RequestPriority.HIGH;

                            // get response as String

                            builder.build().fetchAsString(new netlistener.StringResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    if (response != null && response != "")
                                        Log.e("onResponsemore", response);
                                }

                                @Override
                                public void onError(neterror.ApiError anError) {
                                    Log.e("API", anError.toString());
                                }
                            });

                        }
                    }
                });
                // Binding any row at position 10 or later shows the top button, and binding rows 0
                // to 9 hides it, so scrolling back up hides it again.
                if (position < 10)
                    iv_topScroll.setVisibility(View.GONE);
                else
                    iv_topScroll.setVisibility(View.VISIBLE);

                // Six card colours repeat by position. Position 7 gives 7 % 6 = 1, the second
                // colour. Ad slots also take positions, so the colour sequence shifts after each
                // ad.
                int back_color_pos = position % 6;

                if (back_color_pos == 0) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
                } else if (back_color_pos == 1) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
                } else if (back_color_pos == 2) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FCD613"));
                } else if (back_color_pos == 3) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
                } else if (back_color_pos == 4) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
                } else if (back_color_pos == 5) {
                    videoViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#989898"));
                }
            }
        }

        /**
         * Appends templates, with an ad slot inserted whenever the running list size hits a
         * multiple of adInterval. Worked example on an empty list with 12 templates: ads go in
         * before the 5th and 9th templates, and one more trails because 12 is a multiple of 4
         * above 5. After the placeholder is removed, the list is t0–t3, ad, t4–t7, ad, t8–t11, ad:
         * 15 entries.
         */
        final void addItems(List<VideoData> allTemplates) {
            adInterval = 5;
            // The leading null makes items.size() one larger during the loop. On an empty list,
            // the first ad check therefore fires after four templates rather than five.
            items.add(null);
            for (int i = 0; i < allTemplates.size(); i++) {

                if (items.size() != 0 && items.size() % this.adInterval == 0) {
                    items.add(AdManager.getNativeAd());
                }

                items.add(allTemplates.get(i));
            }
            // Short lists get one ad at the end. For 3 templates, adInterval becomes 4, the size
            // reaches 4 (placeholder plus three rows), an ad is appended, and the result is t0,
            // t1, t2, ad.
            if (allTemplates.size() < 5) {
                this.adInterval = allTemplates.size() + 1;
                if (items.size() != 0 && items.size() % this.adInterval == 0) {
                    items.add(AdManager.getNativeAd());
                }
            } else {
                this.adInterval = 5;
            }

            // For lists longer than 5 whose length is a multiple of 4, one more ad is appended
            // after the last template.
            if (allTemplates.size() % 4 == 0 && allTemplates.size() > 5) {
                items.add(AdManager.getNativeAd());
            }

            // Removes the entry at the front, which on a first call is the placeholder added
            // above.
            items.remove(0);

            notifyDataSetChanged();
        }

        /**
         * Caches the views of one template row. Its createIcon is an ImageView with the id
         * tv_create inside the row layout, separate from the activity's tv_create TextView.
         */
        final class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView shareIcon;
            TextView nameText;
            RelativeLayout nextLayout;
            TextView viewsText;
            TextView sharesText;
            TextView downloadsText;
            ImageView createIcon;
            RelativeLayout progressLayout;
            ProgressBar progressBar;
            TextView progressText;
            CardView cardView;

            VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.video_thumb);
                nameText = itemView.findViewById(R.id.tv_name);
                nextLayout = itemView.findViewById(R.id.iv_next);
                viewsText = itemView.findViewById(R.id.tv_view);
                sharesText = itemView.findViewById(R.id.tv_share);
                shareIcon = itemView.findViewById(R.id.iv_share);
                downloadsText = itemView.findViewById(R.id.tv_download);
                createIcon = itemView.findViewById(R.id.tv_create);
                progressLayout = itemView.findViewById(R.id.lv_progress);
                progressBar = itemView.findViewById(R.id.progressDownload);
                progressText = itemView.findViewById(R.id.txtProgress);
                cardView = itemView.findViewById(R.id.lyricalCardView);
            }
        }

        /**
         * Finds the label and the UnifiedNativeAdView and registers every asset view once when the
         * holder is created. onBindViewHolder repeats the registration before filling the assets.
         */
        final class AdViewHolder extends RecyclerView.ViewHolder {
            UnifiedNativeAdView adView;
            public TextView adLabel;

            AdViewHolder(View view) {

                super(view);
                this.adLabel = view.findViewById(R.id.ad_nativeTxt);
                this.adView = view.findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));

                // Register the view used for each individual asset.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            }
        }

    }

    /**
     * Downloads selectedVideo's overlay while the preview overlay is open and reports progress
     * through tv_downloadingText. As an inner class it holds the activity, and the StaticFieldLeak
     * lint warning for that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    final class PreviewDownloadTask extends AsyncTask {
        String outputPath;
        String tempPath;
        String url;
        VideoData videoData;

        PreviewDownloadTask(String url, String outputPath, VideoData videoData) {
            this.outputPath = outputPath;
            this.url = url;
            this.videoData = videoData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The temp name swaps .mp4 for .temp, so …/song.mp4 downloads to …/song.temp. A stale
            // temp file from an earlier try is deleted first. If the path has no .mp4, the temp
            // path equals the output path.
            tempPath = this.outputPath.replace(".mp4", ".temp");
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Streams the URL in 1 KB reads into tempPath and renames the file to outputPath only
         * after the whole body has been written. Any exists() check on outputPath therefore finds
         * only completed downloads. A failure is logged and leaves no output file, which
         * onPostExecute treats as a failed download.
         */
        private String downloadFile() {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(tempPath);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent comes from getBlackScreenVideoSize. For example, 500,000 of
                    // 2,000,000 bytes gives 25. total is a long, so total * 100 stays exact for
                    // large files before the division.
                    publishProgress(new String[]{"" + (int) ((total * 100) / videoData.getBlackScreenVideoSize().intValue())});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                File toFile = new File(this.tempPath);
                toFile.renameTo(new File(this.outputPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            // The result is always null. onPostExecute judges success only by whether outputPath
            // exists.
            return null;
        }

        /**
         * On success it stores the template in LyricalConst, switches the preview button to Use
         * now, shows the favourite icon, and records the template in TemplateDB. It then opens
         * GalleryActivity, after an interstitial if one is shown, and closes the preview. On
         * failure it restores the Download button and resets the progress text.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                File file = new File(outputPath);
                if (file.exists()) {
                    try {
                        LyricalConst.videoPath = outputPath;
                        LyricalConst.durationSeconds = videoData.getSecond();
                        LyricalConst.videoTitle = videoData.getTitle();
                        LyricalConst.viewCount = videoData.getIsView();
                        LyricalConst.downloadCount = videoData.getIsDownload();
                        LyricalConst.videoDatetime = videoData.getDatetime();

                        tv_create.setText("Use now");
                        progressLayout.setVisibility(View.GONE);

                        tv_create.setVisibility(View.VISIBLE);
                        iv_downloadCreate.setVisibility(View.VISIBLE);
                        if (videoView != null) {
                            try {
                                Objects.requireNonNull(videoView.getVideoControls()).setIv_favoriteVisiblity(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The template row is saved so downloaded templates can be listed later.
                        // The database is opened and closed around this single insert.
                        TemplateDB templateDB = new TemplateDB(LyricalActivity.this);
                        templateDB.openDatabase();
                        templateDB.insertTemplate(videoData.getTitle(), videoData.getBlackScreenVideo(), videoData.getOriginalVideo(), videoData.getThumbnail(), videoData.getImgCount(), videoData.getOriginalVideoSize(), videoData.getSecond(), videoData.getOverlay_image());
                        templateDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        tv_downloadingText.setText("Download Effect...(0%)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The overlay image and the gallery's image count come from selectedVideo,
                        // the activity field, rather than from this task's videoData.
                        LyricalConst.overlayImage = selectedVideo.getOverlay_image();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (AdManager.showInterstitial(LyricalActivity.this, true)) {
                        AdManager.interstitial.setAdListener(new AdListener() {
                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(LyricalActivity.this, false);
                                try {
                                    Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                    intent.putExtra("ImageCount", selectedVideo.getImgCount());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                            intent.putExtra("ImageCount", selectedVideo.getImgCount());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    try {
                        // The preview is closed after the gallery launch, or after its deferral to
                        // onAdClosed, so it is not left running behind the next screen.
                        hideVideoPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A missing output file, whether from a failed request or an unfinished
                    // stream, returns the overlay to its Download state.
                    try {
                        tv_downloadingText.setText("Download Effect...(0%)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        tv_create.setText("Download");
                        progressLayout.setVisibility(View.GONE);

                        tv_create.setVisibility(View.VISIBLE);
                        iv_downloadCreate.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile();
        }

        /**
         * The percent can pass 100 when more bytes arrive than getBlackScreenVideoSize listed; the
         * label then shows 100%.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;
            try {
                if (Integer.parseInt(progress[0]) <= 100) {
                    tv_downloadingText.setText("Download Effect...(" + Integer.parseInt(progress[0]) + "%)");
                } else {
                    tv_downloadingText.setText("Download Effect...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row-level version of the overlay download, started from a row's next button. It shows
     * progress on the views of the row that was tapped and turns that row's icon into the use
     * image when the file lands.
     */
    @SuppressLint("StaticFieldLeak")
    final class VideoDownloadTask extends AsyncTask {
        String outputPath;
        String tempPath;
        String url;
        RelativeLayout downloadLayout;
        RelativeLayout progressLayout;
        ImageView thumbIcon;
        ProgressBar progressBar;
        TextView progressText;
        VideoData videoData;
        Dialog dialog = null;

        VideoDownloadTask(String videopath, String outputPath, VideoData
                aviData, RelativeLayout relativeLayout, RelativeLayout lvPrpgress, ProgressBar
                                  progressBar, TextView txProgress, ImageView imageView) {
            this.outputPath = outputPath;
            this.url = videopath;
            videoData = aviData;
            downloadLayout = relativeLayout;
            progressLayout = lvPrpgress;
            this.progressBar = progressBar;
            progressText = txProgress;
            thumbIcon = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tempPath = this.outputPath.replace(".mp4", ".temp");
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
            // The next button is hidden while the row's progress layout is shown, so the same row
            // cannot start a second download.
            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Same temp-then-rename streaming as PreviewDownloadTask.downloadFile, with percentages
         * based on getBlackScreenVideoSize.
         */
        private String downloadFile() {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(tempPath);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress(new String[]{"" + (int) ((total * 100) / videoData.getBlackScreenVideoSize().intValue())});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                File toFile = new File(this.tempPath);
                toFile.renameTo(new File(this.outputPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Both outcomes restore the next button and reset the progress bar and text to zero. Only
         * the icon and the database differ: success shows the use image, stores the template in
         * LyricalConst and inserts it into TemplateDB; failure shows the download image again.
         */
        @Override
        protected void onPostExecute(Object result) {

            try {
                File file = new File(outputPath);
                if (file.exists()) {
                    try {
                        LyricalConst.videoPath = outputPath;
                        LyricalConst.durationSeconds = videoData.getSecond();
                        LyricalConst.videoTitle = videoData.getTitle();
                        LyricalConst.viewCount = videoData.getIsView();
                        LyricalConst.downloadCount = videoData.getIsDownload();
                        LyricalConst.videoDatetime = videoData.getDatetime();
                        progressLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                        thumbIcon.setImageResource(R.drawable.ic_use);
                        TemplateDB templateDB = new TemplateDB(LyricalActivity.this);
                        templateDB.openDatabase();
                        templateDB.insertTemplate(videoData.getTitle(), videoData.getBlackScreenVideo(), videoData.getOriginalVideo(), videoData.getThumbnail(), videoData.getImgCount(), videoData.getOriginalVideoSize(), videoData.getSecond(), videoData.getOverlay_image());
                        templateDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    progressLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    progressText.setText("0%");
                    thumbIcon.setImageResource(R.drawable.ic_download_round);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile();
        }

        /**
         * The parsed percent goes to both the bar and its label. ProgressBar.setProgress clamps
         * values above its maximum.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;

            try {
                progressBar.setProgress(Integer.parseInt(progress[0]));
                progressText.setText(Integer.parseInt(progress[0]) + "%");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a template's original video into shareVideoDir, showing progress on the row's
     * share area, then shares the finished file. Unlike the overlay tasks, it takes the expected
     * byte count as an argument instead of reading it from a VideoData.
     */
    @SuppressLint("StaticFieldLeak")
    final class EffectDownloadTask extends AsyncTask {
        String outputPath;
        String tempPath;
        String url;
        Integer size;
        ImageView iconView;
        RelativeLayout layout;
        ProgressBar progressBar;
        TextView progressText;

        EffectDownloadTask(String url, String fileTo, Integer originalVideoSize, ImageView iconView, RelativeLayout progressLayout, ProgressBar progrssBar, TextView progressText) {
            this.outputPath = fileTo;
            this.url = url;
            size = originalVideoSize;
            this.iconView = iconView;
            layout = progressLayout;
            progressBar = progrssBar;
            this.progressText = progressText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same .mp4 to .temp naming as the other tasks, so shareIcon's exists() check on the
            // final name never finds a partial file.
            tempPath = this.outputPath.replace(".mp4", ".temp");
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
            // The share icon is hidden during the download, so the row cannot start a second share
            // download until onPostExecute brings it back.
            iconView.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }

        private String downloadFile() {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(tempPath);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is based on the size passed in. For example, 300,000 of 1,200,000
                    // bytes gives 25.
                    publishProgress(new String[]{"" + (int) ((total * 100) / size.intValue())});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                File toFile = new File(this.tempPath);
                toFile.renameTo(new File(this.outputPath));
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * The share runs on the UI thread after an optional interstitial. On either path, the
         * progress layout is hidden and the share icon restored only after shareVideo is called.
         * A failed download shares nothing and shows no interstitial; only the icon comes back.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!new File(outputPath).exists()) {
                        layout.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (AdManager.showInterstitial(LyricalActivity.this, true)) {
                        AdManager.interstitial.setAdListener(new AdListener() {
                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(LyricalActivity.this, false);
                                shareVideo(new File(outputPath));
                                layout.setVisibility(View.GONE);
                                iconView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        shareVideo(new File(outputPath));
                        layout.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile();
        }

        /**
         * Same bar and label update as VideoDownloadTask, with no clamping of the label text.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;
            try {
                progressBar.setProgress(Integer.parseInt(progress[0]));
                progressText.setText(Integer.parseInt(progress[0]) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
