/*
 * Shows downloadable themes in a RecyclerView with native ads mixed in, and downloads and installs
 * the theme a user taps. A tap stores the theme in selectedTheme. It then either offers a rewarded
 * ad in a dialog, or calls showDownloadDialog and starts a ThemeDownloadTask, which streams the
 * zip to the download path, unzips it into the theme folder and finishes the activity with the
 * folder name as result. The cancel button and the task share the downloadActive flag. The
 * AdCallback methods share the downloading flag, which onAdDismissed reads to start a download for
 * selectedTheme. showDownloadDialog must run before each task is built, because the task takes
 * progressText and progressDialog from it.
 */
package app.theme.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import callback.AdCallback;
import callback.AdEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodTheme;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.FileMover;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class ThemeDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdCallback {
    Activity activity;
    Dialog progressDialog;
    /**
     * Theme from the most recent tap; showDownloadDialog, onAdDismissed and onPostExecute all read
     * it later.
     */
    DownlaodTheme selectedTheme;
    int selectedPosition;
    /**
     * Progress label of the current download dialog, replaced on each showDownloadDialog call.
     */
    TextView progressText;
    private List<DownlaodTheme> themes;

    /**
     * Set true by onAdOpened and onAdShown and cleared by the other ad events; onAdDismissed
     * starts a download only while it is true.
     */
    boolean downloading = false;
    LoadingDialog loadingDialog;

    /**
     * Rows to display: DownlaodTheme entries, native ads, or null where AdManager returned no ad.
     * Adapter positions index this list, not themes.
     */
    ArrayList<Object> items = new ArrayList<>();

    /**
     * Cleared by the dialog's cancel button and checked by doInBackground after each chunk;
     * onPostExecute sets it back to true when a download ends without success.
     */
    boolean downloadActive = true;

    /**
     * Spacing of ad rows; the constructor loop shows where the slots land.
     */
    int adInterval = 5;
    final int viewTypeAd = 0, viewTypeTheme = 1;

    /**
     * A null slot counts as an ad row, as does a real UnifiedNativeAd; every other entry is a
     * theme row.
     */
    @Override
    public final int getItemViewType(int position) {
        Object recyclerViewItem = items.get(position);
        if (recyclerViewItem == null) {
            return viewTypeAd;
        }
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return viewTypeAd;
        }
        return viewTypeTheme;
    }

    public ThemeDownloadAdapter(Activity activity, List<DownlaodTheme> themes) {
        this.themes = themes;
        this.activity = activity;
        items = new ArrayList<>();
        // Leading placeholder shifts the ad slots; it is removed once the list is built.
        items.add(null);
        // With adInterval 5, the size reaches 5 after themes 0 to 3, so an ad goes in before theme
        // 4. The size reaches 10 again before theme 8. Once the placeholder is removed, the ads
        // sit at indices 4, 9, 14 and so on, one after every four themes.
        for (int i = 0; i < themes.size(); i++) {
            if (items.size() != 0 && items.size() % adInterval == 0) {
                items.add(AdManager.getNativeAd());
            }
            items.add(themes.get(i));
        }

        // With an empty theme list this leaves items empty, so the adapter shows no rows.
        items.remove(0);

        // Passes this adapter as the AdCallback, so the ad events handled below reach it.
        AdManager.showInterstitialAfterLoading(activity, this);

        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than viewTypeTheme, viewTypeAd included, falls through to the ad
        // layout.
        switch (viewType) {
            default:
                View inflate = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.google_nativebanner_recycleview, parent, false);
                return new AdViewHolder(inflate);

            case viewTypeTheme:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.download_theme, parent, false);

                return new ThemeViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == viewTypeAd) {
            try {
                // Any failure in this block, a null ad slot included, reaches the outer catch and
                // is only logged, leaving the row unbound.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);

                AdViewHolder adViewHolder = (AdViewHolder) holder;

                // The asset views are registered again here, as in the AdViewHolder constructor,
                // before each one is filled.
                UnifiedNativeAdView adView = adViewHolder.adView;
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                TextView headlineView = (TextView) adView.getHeadlineView();
                headlineView.setText(nativeAd.getHeadline());


                // Each optional asset is hidden when the ad lacks it. INVISIBLE keeps its space,
                // while the icon uses GONE and collapses.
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
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }


                // Attaches the ad only after all of its asset views have been filled.
                adView.setNativeAd(nativeAd);


                VideoController videoController = nativeAd.getVideoController();


                // For video ads the lifecycle callback only forwards onVideoEnd to the default
                // handler.
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public final void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                }

                // Has its own try, so a failure while hiding this label is logged without reaching
                // the outer catch.
                try {
                    adView.findViewById(R.id.ad_nativeTxt).setVisibility(View.GONE);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

        } else {


            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            final DownlaodTheme theme = (DownlaodTheme) items.get(position);

            // Glide loads the theme icon into the thumbnail with automatic disk caching.
            Glide.with(activity).load(theme.getIcon()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(themeViewHolder.thumbnail);
            themeViewHolder.nameText.setText(theme.getName());
            themeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap's position and theme are stored in fields because the download may
                    // start later from onAdDismissed, which has no other link to this row.
                    selectedPosition = position;
                    selectedTheme = theme;
                    // A loaded rewarded ad turns the tap into a premium prompt. No download starts
                    // in that path, and Yes only shows the ad and closes the dialog.
                    if (AdManager.rewardedAd != null) {
                        if (AdManager.rewardedAd.isLoaded()) {
                            final Dialog dialog1 = new Dialog(activity);
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog1.setContentView(R.layout.theme_premium_dialog);
                            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.setCancelable(false);

                            dialog1.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                }
                            });

                            dialog1.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdManager.rewardedAd.show();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();

                        } else {
                            // themeFileName runs before showDownloadDialog, so an invalid name
                            // throws into this catch before any dialog or task exists.
                            try {
                                String themeName = themeFileName(theme.getName());
                                showDownloadDialog();
                                new ThemeDownloadTask(theme.getZip(),
                                        AdFlags.getDownloadPath(activity) + themeName,
                                        progressText, theme.getZipSize(), progressDialog).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Same start sequence as above, used when AdManager holds no rewarded ad
                        // at all.
                        try {
                            String themeName = themeFileName(theme.getName());
                            showDownloadDialog();
                            new ThemeDownloadTask(theme.getZip(),
                                    AdFlags.getDownloadPath(activity) + themeName,
                                    progressText, theme.getZipSize(), progressDialog).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }


    @Override
    public final int getItemCount() {
        // Counts ad rows as well as theme rows.
        return items.size();
    }

    /**
     * Builds the file and folder name by removing spaces, and rejects names that are empty,
     * contain a separator or are a dot entry. Example: "Love Story" gives "LoveStory". "  "
     * becomes empty and "../x" contains a slash, so both throw IOException.
     */
    private static String themeFileName(String name) throws IOException {
        String fileName = name.replaceAll(" ", "");
        if (fileName.isEmpty() || fileName.contains("/") || fileName.contains(File.separator)
                || fileName.equals(".") || fileName.equals("..")) {
            throw new IOException("Invalid theme name: " + name);
        }
        return fileName;
    }


    /**
     * Holds the thumbnail and name views of a theme row, looked up once for each inflated view.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder {


        TextView nameText;
        public ImageView thumbnail;

        public ThemeViewHolder(View view) {
            super(view);

            this.thumbnail = (ImageView) view.findViewById(R.id.effectItem);
            this.nameText = (TextView) view.findViewById(R.id.themeName);

        }
    }

    /**
     * Downloads one zip on a background thread and installs it on the UI thread. onPreExecute
     * shows the dialog. doInBackground streams bytes and publishes percentages, onProgressUpdate
     * displays them, and onPostExecute either unzips or cleans up.
     */
    @SuppressLint("StaticFieldLeak")
    final class ThemeDownloadTask extends AsyncTask {
        Dialog dialog;
        String filePath;
        TextView progressText;
        String url;
        /**
         * Size declared by the theme, used as the progress divisor instead of the server's content
         * length.
         */
        int fileSize;

        ThemeDownloadTask(String url, String filePath, TextView percentageTxt, int size, Dialog dialog) {
            this.filePath = filePath;
            this.url = url;
            this.progressText = percentageTxt;
            this.fileSize = size;
            this.dialog = dialog;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            try {
                URL url = new URL(this.url);
                URLConnection openConnection = url.openConnection();
                // This connection's content length is read and discarded; the bytes come from a
                // second stream opened by url.openStream().
                openConnection.connect();
                openConnection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutput = new FileOutputStream(this.filePath);
                // Copies in 1024-byte chunks read through an 8192-byte buffered stream.
                byte[] fileBytes = new byte[1024];
                long totalBytes = 0;
                while (true) {
                    int byteCount = input.read(fileBytes);
                    // A cleared downloadActive ends the loop just like end of stream and still
                    // returns filePath; onPostExecute tells the two apart by reading the flag
                    // again.
                    if (byteCount == -1 || !downloadActive) {
                        fileOutput.flush();
                        fileOutput.close();
                        input.close();
                        break;
                    }
                    totalBytes = totalBytes + byteCount;
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    // Whole percent of the declared size: with fileSize 2048, the first 1024 bytes
                    // publish 50. 100 times totalBytes is a long, so it cannot overflow for an int
                    // size. A file larger than fileSize gives values above 100, which
                    // onProgressUpdate caps at 100.
                    sb.append((int) ((100 * totalBytes) / this.fileSize));
                    publishProgress(new String[]{sb.toString()});
                    fileOutput.write(fileBytes, 0, byteCount);
                }
                return this.filePath;
            } catch (Exception e) {
                // Any failure ends here, including a declared size of zero. The method then
                // returns null, and onPostExecute removes the partial file instead of unzipping it.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }


        @Override
        protected final void onPostExecute(Object obj) {
            // The success path needs a download that ran to its end, an existing file and no
            // cancel. The folder name comes from selectedTheme at completion time, not from the
            // task.
            if (obj != null && new File(this.filePath).exists() && downloadActive) {

                try {

                    // The target folder is the spaceless theme name under the theme directory,
                    // ending in a separator. An invalid name throws an IOException here.
                    String themeName = themeFileName(selectedTheme.getName());
                    String outputPath = AdFlags.getThemeDir(activity) + themeName +
                            "" + File.separator;

                    // The zip is deleted only after unzip returns, and the result of the delete is
                    // logged rather than checked.
                    FileMover.unzip(this.filePath, outputPath);
                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    File file = new File(this.filePath);
                    boolean deleted = file.delete();
                    sb.append(deleted);
                    Log.d("DELETED ", sb.toString());
                    this.dialog.dismiss();

                    // The calling activity receives RESULT_OK with the folder name under the extra
                    // "result", and then this activity finishes.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", themeName);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();

                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                } catch (IOException e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                }
            } else {
                // Cancelled or failed. Reset first so the next download is not stopped at its
                // first chunk.
                downloadActive = true;
                progressText.setText("Download Effect...(0%)");
                progressText.setText("0 %");
                // Removes the partial or finished zip before the dialog is dismissed.
                new File(this.filePath).delete();
                this.dialog.dismiss();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog built by showDownloadDialog on the UI thread before the background
            // work starts.
            this.dialog.show();
        }

        @Override
        protected final void onProgressUpdate(Object[] objArr) {
            String[] strArr = (String[]) objArr;
            try {
                // Values above 100 are shown as 100%; a value that fails to parse is caught and
                // logged.
                if (Integer.parseInt(strArr[0]) <= 100) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Download Effect...(");
                    sb.append(Integer.parseInt(strArr[0]));
                    sb.append("%)");
                    this.progressText.setText(sb.toString());
                } else {
                    this.progressText.setText("Download Effect...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("===>>>>");
            sb2.append(Integer.parseInt(strArr[0]));
            Log.d("Downloading Progress", sb2.toString());
        }
    }

    /**
     * Click, failure, impression, leaving the app and close all clear downloading, and only opened
     * and shown set it, so the flag reflects whichever of these events came last.
     */
    @Override
    public final void onAdClicked() {
        downloading = false;
    }

    @Override
    public final void onAdDismissed() {
        // Calls showInterstitialAfterLoading again with this adapter before acting on the flag
        // left by the ad that just closed.
        AdManager.showInterstitialAfterLoading(activity, this);

        if (downloading) {
            try {
                // The loading dialog is dismissed only when isAdded reports it attached.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                // Same start sequence as a tap, but for selectedTheme from the most recent tap.
                String themeName = themeFileName(selectedTheme.getName());
                showDownloadDialog();
                new ThemeDownloadTask(selectedTheme.getZip(),
                        AdFlags.getDownloadPath(activity) + themeName,
                        progressText, selectedTheme.getZipSize(), progressDialog).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onAdFailed(int code) {
        downloading = false;
    }

    @Override
    public final void onAdImpression() {
        downloading = false;
    }

    @Override
    public final void onAdLeftApplication() {
        downloading = false;
    }

    @Override
    public final void onAdOpened() {
        downloading = true;
    }

    @Override
    public final void onAdShown(AdEvent adEvent) {
        downloading = true;
    }

    /**
     * Builds a new progress dialog on every call and stores it and its progress label in fields
     * without showing it; the task's onPreExecute shows it. selectedTheme must already be set,
     * since its name fills the title view.
     */
    public final void showDownloadDialog() {
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.download_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        LottieAnimationView lottieAnimationView = progressDialog.findViewById(R.id.iv_Loading);
        // Plays the loading.json animation from the app's assets in a loop-free call to
        // playAnimation.
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.playAnimation();

        LinearLayout adContainer = progressDialog.findViewById(R.id.nativeAdll);
        // Places a native ad inside the dialog's container layout.
        AdManager.showNativeAd(activity, adContainer);

        ((TextView) progressDialog.findViewById(R.id.tv_effect_name)).setText(selectedTheme.getName());

        progressText = progressDialog.findViewById(R.id.download_progress);
        progressDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only clears the flag and closes the dialog. The running task stops after its
                // next chunk, and its onPostExecute deletes the file.
                downloadActive = false;
                progressDialog.cancel();
            }
        });
    }

    @Override
    public final void onAdClosed() {
        downloading = false;
    }

    /**
     * Holds the native ad view of an ad row and registers its asset views once, when the row is
     * inflated.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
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
