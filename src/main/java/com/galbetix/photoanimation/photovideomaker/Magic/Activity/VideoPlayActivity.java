/*
 * Plays the selected template video fullscreen with ExoPlayer and lets the user either fetch the
 * template's asset zip, which is unpacked and leads to the gallery, or fetch the video itself to
 * share it. onCreate wires the views, reports a watch count, builds the reusable download dialog
 * and starts the player, sometimes only after an interstitial closes. Both action buttons set
 * shareMode and call startDownload, which reuses files already on disk or launches DownloadTask.
 * DownloadTask.onPostExecute reads shareMode to choose between sharing and unzipping, while
 * downloading is shared between the dialog's cancel button and the copy loop so a cancel stops the
 * transfer.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ads.AdManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.StringUtils;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.ZipFileManager;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;

import neterror.ApiError;

import netlistener.StringResponseListener;

import netclient.ApiClient;

import netrequest.ApiRequest;
import netrequest.RequestPriority;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends AppCompatActivity {
    int pendingState;
    TrackSelector trackSelector;
    TextView downloadProgressText;
    LottieAnimationView downloadAnimation;
    LottieAnimationView loadingAnimation;
    PlayerView playerView;
    RelativeLayout createButton, shareButton;
    ExoPlayer player;
    MediaSource mediaSource;
    DefaultHttpDataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    /**
     * Item index and millisecond position that setupPlayer seeks to before preparing; the ended
     * state resets positionMs to 0 so a finished clip restarts from the beginning.
     */
    int windowIndex = 0;
    /**
     * Intended play state toggled by the full-player button; a press while true pauses, a press
     * while false resumes.
     */
    boolean playing = true;
    long positionMs = 0;
    /**
     * File name taken from the selected video's asset URL by startDownload; onPostExecute reuses
     * it as the folder name to unzip into.
     */
    String assetName = "";
    Dialog downloadDialog;
    /**
     * Cleared by the dialog's cancel button and checked both in the copy loop and in
     * onPostExecute; only the branches of onPostExecute that delete a leftover file set it back to
     * true.
     */
    boolean downloading = true;
    ImageView playIcon, pauseIcon;
    Button fullPlayerButton;
    /**
     * Set on the first ready state while a video is selected, so that branch runs only once per
     * activity.
     */
    private boolean loadCompleted = false;
    /**
     * Chosen by the share or create button just before startDownload: true fetches the mp4 for
     * sharing, false fetches the asset zip; the share branch of onPostExecute resets it to false.
     */
    private boolean shareMode = false;

    /**
     * Target path of the shareable mp4, written by startDownload and onPostExecute and read later
     * inside ad-close callbacks, which run after those methods have returned.
     */
    static String videoFilePath ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadingAnimation = findViewById(R.id.pb_loader);
        loadingAnimation.setAnimation("video_loading1.json");
        loadingAnimation.playAnimation();
        playerView = findViewById(R.id.pv_video_player);
        pauseIcon = findViewById(R.id.iv_pause);
        playIcon = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.pv_video_player);
        fullPlayerButton = findViewById(R.id.bt_full_player);

        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing delegates to pausePlayback; resuming shows the pause icon as a brief
                // overlay and hides it again after 1000 ms, so neither icon stays on screen during
                // playback.
                if (playing) {
                    playing = false;
                    pausePlayback();
                } else {
                    playing = true;

                    playIcon.setVisibility(View.GONE);
                    pauseIcon.setVisibility(View.VISIBLE);
                    player.setPlayWhenReady(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pauseIcon.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
        });

        if (player != null)
            player.setPlayWhenReady(false);

        LinearLayout linearLayout = findViewById(R.id.fb_banner_ads);
        AdManager.showBannerAd(this, linearLayout);

        try {
            // Reports a view of the selected video to the backend; the call is fire-and-forget,
            // with errors and non-null responses only logged, and any exception while building it
            // is printed instead of stopping onCreate.
            ApiRequest.Builder ab = ApiClient.newRequest(MyApplication.baseUrl + "MagiclyVideoWatchCount")
                    .addParameter("package_name", getPackageName())
                    .addParameter("video_id", String.valueOf(MyApplication.selectedVideo.getId()));
            ab.priority = RequestPriority.HIGH;
            ab.build().fetchAsString(new StringResponseListener() {
                @Override
                public void onError(ApiError anError) {
                    Log.e("API222", anError.toString());
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && response != "") {
                        Log.e("onResponsemore", response);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The dialog is built once here and reused by every startDownload call; it ignores back
        // presses and outside touches, so the cancel button is the only way for the user to close
        // it.
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog1);
        downloadDialog
                .getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        LinearLayout nativeAdll = downloadDialog.findViewById(R.id.nativeAdll);
        AdManager.showNativeAd(VideoPlayActivity.this, nativeAdll);

        downloadProgressText = downloadDialog.findViewById(R.id.download_progress);

        downloadAnimation = downloadDialog.findViewById(R.id.downloadImg);
        downloadAnimation.setAnimation("download_animation.json");
        downloadAnimation.playAnimation();

        // Clearing downloading ends the copy loop at its next chunk; onPostExecute then sees the
        // flag false and deletes the partial file instead of using it.
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloading = false;
                downloadDialog.cancel();
            }
        });
        // For these two feature types the player waits for the interstitial: if showInterstitial
        // reports true, initPlayer runs only from onAdClosed, otherwise it runs straight away.
        if (MyApplication.featureType == 3 || MyApplication.featureType == 6) {
            if (AdManager.showInterstitial(VideoPlayActivity.this, true)) {
                AdManager.interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(VideoPlayActivity.this, false);
                        initPlayer(MyApplication.selectedVideo.getNew_video());
                    }
                });
            } else
                initPlayer(MyApplication.selectedVideo.getNew_video());
        } else
            initPlayer(MyApplication.selectedVideo.getNew_video());

        createButton = findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.selectedVideo != null) {
                    // A download starts only when an active network reports connected; with no
                    // network or a disconnected one, a toast is shown and nothing else happens.
                    ConnectivityManager cm = (ConnectivityManager) VideoPlayActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Asset mode: startDownload will open the gallery if the asset folder
                        // exists, otherwise fetch the zip.
                        shareMode = false;
                        startDownload();
                    } else
                        Toast.makeText(VideoPlayActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.selectedVideo != null) {

                    ConnectivityManager cm = (ConnectivityManager) VideoPlayActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Share mode: startDownload will share an existing mp4, otherwise download
                        // the video first.
                        shareMode = true;
                        startDownload();
                    } else
                        Toast.makeText(VideoPlayActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the gallery screen; reached after the assets are unpacked or when they already exist
     * on disk.
     */
    final void openGallery() {
        Intent i = new Intent(VideoPlayActivity.this, GalleryActivity.class);
        startActivity(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback through pausePlayback, which also flashes the play
        // icon.
        pausePlayback();
    }

    /**
     * Registers the playback listener and prepares the media source.
     */
    private void setupPlayer() {
        // Playback states drive the loading animation: idle and buffering show it, ready hides it,
        // and ended rewinds to positionMs 0 and stays paused with the play icon visible.
        player.addListener(new Player.Listener() {
            @Override
            public final void onPlaybackStateChanged(int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (player != null) {
                        switch (playbackState) {
                            case Player.STATE_IDLE: {
                                Log.e("onPlayerStateChanged: ", "loadidle");
                                loadingAnimation.setVisibility(View.VISIBLE);
                                break;
                            }
                            case Player.STATE_READY: {
                                Log.e("onPlayerStateChanged: ", "loadcomplete");
                                if (!loadCompleted && MyApplication.selectedVideo != null) {
                                    loadCompleted = true;
                                    Log.e("onPlayerStateChanged: ", "loadcomplete111");
                                    loadingAnimation.setVisibility(View.GONE);
                                }
                                loadingAnimation.setVisibility(View.GONE);
                                break;
                            }
                            case Player.STATE_BUFFERING: {
                                Log.e("onPlayerStateChanged: ", "loadstart");
                                loadingAnimation.setVisibility(View.VISIBLE);
                                break;
                            }
                            case Player.STATE_ENDED: {
                                Log.e("onPlayerStateChanged: ", "loadready");
                                if (player != null) {
                                    positionMs = 0;
                                    player.seekTo(windowIndex, positionMs);
                                    player.setPlayWhenReady(false);

                                    if (player != null) {
                                        pauseIcon.setVisibility(View.GONE);
                                        playIcon.setVisibility(View.VISIBLE);
                                        player.setPlayWhenReady(false);
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (Error error) {
                    Log.e("ERROR", error.getMessage());
                }
            }

            @Override
            public final void onIsLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public final void onTracksChanged(Tracks tracks) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public final void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public final void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public final void onPlayerError(PlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public final void onTimelineChanged(Timeline timeline, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }


        });

        // initPlayer has already prepared the same source before calling this method; this second
        // prepare starts from the stored windowIndex and positionMs after the seek.
        player.seekTo(windowIndex, positionMs);
        player.prepare(mediaSource, false, false);
    }

    @SuppressLint("StaticFieldLeak")
    final class DownloadTask extends AsyncTask {
        String url;
        String filePath;
        int totalSize;
        TextView progressText;
        Dialog progressDialog;

        DownloadTask(String url, String path, TextView text, int size, Dialog dialog) {

            this.filePath = path;
            this.url = url;
            this.progressText = text;
            this.totalSize = size;
            this.progressDialog = dialog;
        }


        /** Returns the error that broke the download off, or null when none did. */
        private final String downloadFile() {
            try {
                URL url = new URL(this.url);
                InputStream inputStream;
                OutputStream mOutput;

                URLConnection connection = url.openConnection();
                connection.connect();
                // the reported length is read, but progress uses the expected size passed in
                connection.getContentLength();

                inputStream = new BufferedInputStream(url.openStream(), 8192);
                mOutput = new FileOutputStream(this.filePath);

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                // The read happens before the flag check, so after a cancel the chunk just read is
                // dropped rather than written.
                while ((count = inputStream.read(data)) != -1 && downloading) {
                    total += count;
                    // Progress rises above 100 when more bytes arrive than totalSize, for example
                    // a video fetched against the asset size; onProgressUpdate clamps the text at
                    // 100%.
                    publishProgress(new String[]{"" + (int) ((total * 100) / totalSize)});
                    mOutput.write(data, 0, count);
                }
                mOutput.flush();
                mOutput.close();
                inputStream.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return e.toString();
            }

            return null;
        }


        @Override
        protected final Object doInBackground(Object[] params) {
            return this.downloadFile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {
            // Values come from publishProgress as a one-element String array holding the integer
            // percent.
            String[] progress1 = (String[]) progress;

            try {
                // Percents above 100 are shown as 100%, and a value that fails to parse is only
                // printed inside this try.
                if (Integer.parseInt(progress1[0]) <= 100) {

                    progressText.setText("Download Effect...(" + Integer.parseInt(progress1[0]) + "%)");
                } else
                    progressText.setText("Download Effect...(100%)");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress1[0]));
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the UI thread once the copy has ended, whether it finished, was cancelled or
            // failed.
            File file = new File(this.filePath);
            if (shareMode) {
                shareMode = false;
                // Sharing needs three things at once: the file on disk, no cancel, and a null
                // result from downloadFile. When they all hold, the dialog closes and the video is
                // shared, after the interstitial closes if one is shown.
                if (file.exists() && downloading && result == null) {
                    progressDialog.dismiss();
                    // Stored in the static field so the ad-close callback below can read the path
                    // after this method returns.
                    videoFilePath = this.filePath;
                    if (AdManager.showInterstitial(VideoPlayActivity.this, true)) {
                        AdManager.interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(VideoPlayActivity.this, false);
                                try {
                                    shareVideo(videoFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            shareVideo(videoFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (new File(this.filePath).exists()) {
                    downloading = true;
                    progressText.setText("0 %");
                    File fl = new File(this.filePath);
                    fl.delete();
                    progressDialog.dismiss();
                }
            } else {
                // Unlike the share branch, success here is judged by the file length matching the
                // expected asset size exactly, and the returned error is not consulted. For
                // example, with an expected size of 3,145,728, a truncated 3,000,000-byte file
                // falls through and is deleted below.
                if (file.exists() && downloading && file.length() == MyApplication.selectedVideo.getAssets_size()) {
                    try {
                        // Unpacks into the assets directory under a folder named after assetName;
                        // startDownload later tests for that same folder to skip the download and
                        // open the gallery directly.
                        ZipFileManager.unzip(this.filePath, Utils.getAssetsDirectory(VideoPlayActivity.this) + assetName + File.separator);
                        File fl = new File(this.filePath);
                        // The zip is removed once unpacked; the result is only logged.
                        boolean deleted = fl.delete();
                        Log.d("DELETED ", " " + deleted);
                        progressDialog.dismiss();
                        if (AdManager.showInterstitial(VideoPlayActivity.this, true)) {
                            AdManager.interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    AdManager.showInterstitial(VideoPlayActivity.this, false);
                                    openGallery();
                                }
                            });
                        } else
                            openGallery();
                    } catch (java.lang.Error e) {
                        Log.e("IOEXCEPTION: ", e.toString());
                    }
                } else if (new File(this.filePath).exists()) {
                    downloading = true;
                    progressText.setText("0 %");
                    File fl = new File(this.filePath);
                    fl.delete();
                    progressDialog.dismiss();
                }
            }
        }
    }


    public final void shareVideo(String filePath) {
        Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, videoURI);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "share an Video");
        share.putExtra(Intent.EXTRA_TEXT, StringUtils.shareText + " " + StringUtils.playStoreUrl);
        startActivity(Intent.createChooser(share, "Share File Using!"));
    }

    /**
     * Builds the player, chooses a data source by where url points, prepares it with looping and
     * autoplay, then calls setupPlayer to attach the state listener and prepare again at the
     * stored position.
     */
    final void initPlayer(String url) {

        try {
            // This meter reports a zero bitrate estimate, returns no transfer listener and ignores
            // listener registration, so the adaptive selector gets no bandwidth measurements from
            // it.
            BandwidthMeter bandwidthMeter = new BandwidthMeter() {
                @Override
                public TransferListener getTransferListener() {
                    return null;
                }

                @Override
                public void addEventListener(Handler handler, BandwidthMeter.EventListener eventListener) {

                }

                @Override
                public void removeEventListener(BandwidthMeter.EventListener eventListener) {

                }

                @Override
                public long getBitrateEstimate() {
                    return 0L;
                }
            };
            AdaptiveTrackSelection.Factory adp = new AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(this, adp);
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }
        dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();

        Uri uri = Uri.parse(url);
        // The URL string is tested as a local path; an existing file is read through
        // DefaultDataSource, which handles file URIs, and anything else goes through the HTTP
        // factory with the custom user agent.
        File file = new File(uri.toString());
        if (file.exists()) {
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(VideoPlayActivity.this), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        playerView.setPlayer(player);
        player.prepare(mediaSource, false, false);

        // REPEAT_MODE_ALL loops the clip, and play-when-ready starts it as soon as it becomes
        // ready.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        player.setPlayWhenReady(true);
        setupPlayer();
    }

    /**
     * Pauses and shows the play icon for 1000 ms before hiding it; nothing happens when no player
     * exists.
     */
    final void pausePlayback() {

        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Pauses playback, then derives both targets from the asset URL's file name: the asset folder
     * and videoFilePath, which is the video directory plus assetName plus ".mp4". The third branch
     * runs only when neither reuse case applies, such as share mode with no mp4 yet, or asset mode
     * with no unpacked folder yet.
     */
    public final void startDownload() {

        if (player != null)
            player.setPlayWhenReady(false);

        assetName = Utils.getFileName(MyApplication.selectedVideo.getNew_assets());
        String folderPath = Utils.getAssetsDirectory(VideoPlayActivity.this);
        videoFilePath = Utils.getVideoDirectory() + assetName + ".mp4";

        String filePath = folderPath + assetName;
        File assetDir = new File(filePath);
        // Assets already unpacked from an earlier download: go straight to the gallery without
        // downloading.
        if (assetDir.exists() && !shareMode) {
            openGallery();
        } else if (new File(videoFilePath).exists() && shareMode) {
            if (AdManager.showInterstitial(VideoPlayActivity.this, true)) {
                AdManager.interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(VideoPlayActivity.this, false);
                        shareVideo(videoFilePath);
                    }
                });
            } else
                shareVideo(videoFilePath);
        } else {
            // Shows the reusable dialog before the task starts so progress updates have a visible
            // target.
            downloadDialog.show();
            // The zip is written under the download path, separate from the folder it is later
            // unpacked into.
            String zipPath = AdFlags.getDownloadPath(VideoPlayActivity.this) + assetName;
            if (shareMode) {

                // Reports a video download to the backend, fire-and-forget, before the transfer
                // starts.
                ApiRequest.Builder ab = ApiClient.newRequest(MyApplication.baseUrl + "MagiclyVideoDownloadCount")
                        .addParameter("package_name", getPackageName())
                        .addParameter("video_id", String.valueOf(MyApplication.selectedVideo.getId()));
                ab.priority = RequestPriority.HIGH;
                ab.build().fetchAsString(new StringResponseListener() {
                    @Override
                    public void onError(ApiError anError) {
                        Log.e("API222", anError.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && response != "") {
                            Log.e("onResponsemore", response);
                        }
                    }
                });

                // Fetches the video into videoFilePath; the asset size is passed as the expected
                // total, which is why the percent can pass 100 and is clamped on screen.
                new DownloadTask(MyApplication.selectedVideo.getNew_video(), videoFilePath, downloadProgressText, MyApplication.selectedVideo.getAssets_size(), downloadDialog).execute(new String[0]);
            } else {
                // Reports an asset download to the backend, fire-and-forget, before the transfer
                // starts.
                ApiRequest.Builder ab = ApiClient.newRequest(MyApplication.baseUrl + "MagiclyDownloadAssetsCount")
                        .addParameter("package_name", getPackageName())
                        .addParameter("video_id", String.valueOf(MyApplication.selectedVideo.getId()));
                ab.priority = RequestPriority.HIGH;
                ab.build().fetchAsString(new StringResponseListener() {
                    @Override
                    public void onError(ApiError anError) {
                        Log.e("API222", anError.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && response != "") {
                            Log.e("onResponsemore", response);
                        }
                    }
                });

                // Fetches the asset zip into zipPath; onPostExecute checks its length against this
                // same asset size before unzipping.
                new DownloadTask(MyApplication.selectedVideo.getNew_assets(), zipPath, downloadProgressText, MyApplication.selectedVideo.getAssets_size(), downloadDialog).execute(new String[0]);
            }
        }
    }
}
