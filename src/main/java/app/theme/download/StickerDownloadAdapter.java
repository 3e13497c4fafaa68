/*
 * Lists downloadable sticker packs, each with a Glide-loaded icon and name, and downloads and
 * unpacks the tapped pack. A tap records the selection. When a rewarded ad is loaded, the user is
 * first offered a premium dialog and the ad is shown, and onAdDismissed starts the download only
 * if onAdShown set the downloading flag; otherwise the download starts at once. DownloadTask
 * writes the zip to the download directory while updating a progress dialog built by
 * showDownloadDialog, then unzips it into a folder under the sticker directory named after the
 * pack without spaces, and finishes the activity with that name as its result. The shared active
 * flag lets the dialog's cancel button stop the copy loop.
 */
package app.theme.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodSticker;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.FileMover;

import ads.AdManager;
import callback.AdCallback;
import callback.AdEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class StickerDownloadAdapter extends RecyclerView.Adapter implements AdCallback {
    Activity activity;
    /**
     * Cleared by the cancel button of the download dialog. The copy loop and onPostExecute both
     * read it, and onPostExecute sets it back to true on its cleanup path.
     */
    boolean active = true;
    /**
     * Only onAdShown(AdEvent) sets this to true. onAdDismissed() starts a download only while it
     * is true.
     */
    boolean downloading = false;
    Dialog dialog;
    /**
     * Made non-cancelable in the constructor; onAdDismissed dismisses it only while it is added.
     */
    LoadingDialog progressDialog;
    TextView progressText;
    /**
     * Index and item of the last tapped row. The task reads stickers.get(selectedIndex) for the
     * folder name, while the download URL, zip name and size come from selected.
     */
    int selectedIndex;
    DownlaodSticker selected;
    List<DownlaodSticker> stickers;

    public final class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        TextView name;

        public StickerHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.effectItem);
            this.name = (TextView) view.findViewById(R.id.stickerName);
        }
    }

    /**
     * Runs one pack download: onPreExecute shows the given dialog, doInBackground copies the URL
     * to path, onProgressUpdate shows the percentage, and onPostExecute unzips or cleans up. Its
     * progressText and dialog are the ones that were current when the task was built.
     */
    @SuppressLint({"StaticFieldLeak"})
    final class DownloadTask extends AsyncTask {
        String path;
        String url;
        TextView progressText;
        int totalSize;
        Dialog dialog;

        DownloadTask(String url, String path, TextView progressText, int totalSize, Dialog dialog) {
            this.path = path;
            this.url = url;
            this.progressText = progressText;
            this.totalSize = totalSize;
            this.dialog = dialog;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.dialog.show();
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            String text;
            String[] progress = (String[]) values;
            try {
                // Values above 100 are shown as 100%. This happens when more bytes arrive than
                // totalSize declares; for example, 1200 bytes read against a declared 1000 gives
                // 120.
                if (Integer.parseInt(progress[0]) <= 100) {
                    text = "Downloading Pack...(" + Integer.parseInt(progress[0]) + "%)";
                } else {
                    text = "Downloading Pack...(100%)";
                }
                this.progressText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        private String download() {
            Log.e("sadsajkdsahjda", " -=== sticker url " + this.url);
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                InputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(this.path);
                byte[] buffer = new byte[1024];
                // The running byte count is a long, so 100L * total does not overflow for large
                // files.
                long total = 0;
                // Stops early when the user cancels the download dialog
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1 || !active) {
                        break;
                    }
                    total += read;
                    // The percentage is integer division of the bytes so far by the declared size;
                    // for example, 256000 of 1024000 bytes gives 25. A totalSize of 0 throws
                    // ArithmeticException, which the catch below turns into a null result.
                    publishProgress(new String[]{"" + (int) (100L * total / totalSize)});
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                // A cancelled copy also returns the path, and onPostExecute tells the two cases
                // apart by the active flag.
                return this.path;
            } catch (Exception e) {
                // Any failure, such as a bad URL, an unwritable path or a read error, makes the
                // task return null.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return download();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Unpacks only when the download ran to its end (a path, not null), the zip file exists
            // and the user did not cancel.
            if (result != null && new File(this.path).exists() && active) {
                try {
                    // Unzips into the sticker directory plus the pack name with spaces removed,
                    // plus a trailing separator. childPath throws IOException if that name would
                    // resolve outside the directory, which lands in the catch below.
                    FileMover.unzip(this.path, childPath(AdFlags.getStickerDir(activity), stickers.get(selectedIndex).getName().replaceAll(" ", "")) + File.separator);
                    // The zip is removed once it is unpacked; the log records whether the delete
                    // succeeded.
                    Log.d("DELETED ", " " + new File(this.path).delete());
                    this.dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("result", stickers.get(selectedIndex).getName().replaceAll(" ", ""));
                    // The "result" extra holds the space-free name used for the folder.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                } catch (IOException e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                    new File(this.path).delete();
                    this.dialog.dismiss();
                    return;
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                    return;
                }
            }
            // Cancelled or failed download: remove any partial file and close the dialog. Resets
            // the flag so the next download is not cancelled straight away.
            active = true;
            this.progressText.setText("Downloading Pack...(0%)");
            this.progressText.setText("0 %");
            new File(this.path).delete();
            this.dialog.dismiss();
        }
    }


    /**
     * Starts loading a rewarded ad right away, with this adapter as the callback, so that a loaded
     * ad can be offered on the first tap.
     */
    public StickerDownloadAdapter(Activity activity, List<DownlaodSticker> stickers) {
        this.stickers = stickers;
        this.activity = activity;
        AdManager.loadRewardedAd(activity, this);
        this.progressDialog = new LoadingDialog();
        this.progressDialog.setCancelable(false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StickerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_sticker, viewGroup, false));
    }

    @Override
    public final void onAdClicked() {
        // This callback, onAdImpression, onAdFailed, onAdLeftApplication and onAdClosed all set
        // the flag to false, so onAdDismissed downloads only if onAdShown was the last of them to
        // run.
        downloading = false;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        StickerHolder stickerHolder = (StickerHolder) viewHolder;
        // DiskCacheStrategy.ALL makes Glide cache both the source and the transformed icon on
        // disk.
        Glide.with(this.activity).load(this.stickers.get(i).getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(stickerHolder.icon);
        stickerHolder.name.setText(this.stickers.get(i).getName());
        stickerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both fields are read later by showDownloadDialog, DownloadTask and onAdDismissed(),
                // so they must be set before either branch runs.
                selectedIndex = i;
                selected = stickers.get(i);
                // There are three cases. A loaded rewarded ad shows the premium dialog. An ad
                // object that is not yet loaded, or no ad object at all, downloads at once through
                // the two identical branches below.
                if (AdManager.rewardedAd != null) {
                    // With a loaded rewarded ad the pack is offered as premium and downloads after the ad
                    if (AdManager.rewardedAd.isLoaded()) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.sticker_premium_dialog);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                dialog.dismiss();
                                // The download is not started here; it waits for onAdDismissed
                                // after the ad closes.
                                AdManager.rewardedAd.show();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    try {
                        // showDownloadDialog builds the dialog and progressText before the task is
                        // created, because the task takes both at construction and shows the
                        // dialog in onPreExecute.
                        showDownloadDialog();
                        String zipDir = AdFlags.getDownloadPath(activity);
                        String zipPath = childPath(zipDir, selected.getName().replaceAll(" ", ""));
                        new DownloadTask(selected.getZip(), zipPath, progressText, selected.getZipSize(), dialog).execute(new String[0]);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    showDownloadDialog();
                    String zipDir = AdFlags.getDownloadPath(activity);
                    String zipPath = childPath(zipDir, selected.getName().replaceAll(" ", ""));
                    new DownloadTask(selected.getZip(), zipPath, progressText, selected.getZipSize(), dialog).execute(new String[0]);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    @Override
    public final void onAdShown(AdEvent reward) {
        downloading = true;
    }

    @Override
    public final int getItemCount() {
        return this.stickers.size();
    }

    @Override
    public final void onAdImpression() {
        downloading = false;
    }

    // Ad closed: reload it and start the download once the reward was earned
    @Override
    public final void onAdDismissed() {
        // Reloads the ad at once so the next tap can offer one again, before deciding on the
        // download.
        AdManager.loadRewardedAd(this.activity, this);
        Log.e("sadhsadjhsad ", " --- " + this.downloading);
        if (this.downloading) {
            try {
                if (!(this.progressDialog == null || !this.progressDialog.isAdded())) {
                    this.progressDialog.dismiss();
                }
                // Uses the selection stored by the last row tap, since the ad callback carries no
                // row of its own.
                showDownloadDialog();
                String zipDir = AdFlags.getDownloadPath(this.activity);
                String zipPath = childPath(zipDir, this.selected.getName().replaceAll(" ", ""));
                new DownloadTask(this.selected.getZip(), zipPath, this.progressText, this.selected.getZipSize(), this.dialog).execute(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onAdFailed(int errorCode) {
        this.downloading = false;
    }

    @Override
    public final void onAdLeftApplication() {
        this.downloading = false;
    }

    @Override
    public final void onAdOpened() {
    }

    /**
     * Builds a new dialog on every call and overwrites dialog and progressText.
     */
    public final void showDownloadDialog() {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.download_dialog_sticker);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setCanceledOnTouchOutside(false);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) this.dialog.findViewById(R.id.iv_Loading);
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.playAnimation();
        this.dialog.setCancelable(false);
        ((TextView) this.dialog.findViewById(R.id.tv_effect_name)).setText(this.stickers.get(this.selectedIndex).getName());
        this.progressText = (TextView) this.dialog.findViewById(R.id.download_progress);
        AdManager.showNativeAd(this.activity, (LinearLayout) this.dialog.findViewById(R.id.nativeAdll));
        this.dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing active makes the copy loop stop at its next read. It also makes
                // onPostExecute take the cleanup path, which deletes the partial zip and sets
                // active back to true.
                StickerDownloadAdapter.this.active = false;
                StickerDownloadAdapter.this.dialog.cancel();
            }
        });
    }

    @Override
    public final void onAdClosed() {
        this.downloading = false;
    }

    /**
     * Joins dir and name after checking, on canonical paths, that name stays inside dir. With dir
     * /a/b/ and name ../c, the canonical child is /a/c, which does not start with /a/b/, so
     * IOException is thrown. The returned string is dir and name joined directly, with no
     * separator added.
     */
    private static String childPath(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File child = new File(base, name).getCanonicalFile();
        // The trailing separator stops a sibling such as /a/bc from passing the prefix test for
        // /a/b.
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!child.getPath().startsWith(basePath)) {
            throw new IOException("Invalid sticker name: " + name);
        }
        return dir + name;
    }
}
