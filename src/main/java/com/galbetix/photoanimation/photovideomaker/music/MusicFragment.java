/*
 * Shows a list of online music tracks and turns a tap on a track into a local mp3 path handed to a
 * DownloadCallback. The track list comes from a cached server response or a fresh Get_Music
 * request, is parsed into the static musicList, and is shown through MusicAdapter. A tap uses the
 * file if it already exists in the music directory. Otherwise it downloads the track, either right
 * away or after a rewarded ad. The adapter keeps the tapped file name, position and tap type in
 * fields that onAdDismissed and DownloadTask read later, and a shared isActive flag lets the
 * dialog's cancel button stop a running download.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.galbetix.photoanimation.photovideomaker.Model.OnlineMusic;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;

import ads.AdManager;
import callback.AdCallback;
import callback.AdEvent;
import netclient.ApiClient;
import neterror.ApiError;
import netlistener.StringResponseListener;
import netrequest.ApiRequest;
import netrequest.RequestPriority;
import player.MusicPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MusicFragment extends Fragment {
    
    private RecyclerView recyclerView;
    /**
     * One entry per parsed track. loadMusicList replaces the whole list, and the adapter gets its
     * row count from it.
     */
    private ArrayList<MusicItem> items = new ArrayList<>();

    private TextView noInternetText;
    private ProgressBar progressBar;
    /**
     * Receives the absolute path of a local mp3 and a tap type: 0 for a row tap, 1 for the
     * play/pause area. Only the one-argument constructor sets it.
     */
    DownloadCallback callback;
    /**
     * Static, so it is shared by every instance. It stays null until loadMusicList parses a
     * response, and the adapter indexes it by row position for title, duration, asset URL and
     * size.
     */
    static ArrayList<OnlineMusic> musicList;



    /**
     * Leaves callback null.
     */
    public MusicFragment() {
    }

    @SuppressLint("ValidFragment")
    public MusicFragment(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Taken from getActivity() in onCreateView and used later by the network callbacks, adapter
     * and download task.
     */
    Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.gridview);
        noInternetText = (TextView) view.findViewById(R.id.noInternet);
        progressBar = (ProgressBar) view.findViewById(R.id.onlinProgressbar);
        activity = getActivity();
        // Use the cached response unless it is stale and Wi-Fi is available
        if (!CacheManager.isExpired(CacheManager.getMusicDate(activity)) || !JZUtils.isWifiConnected(activity)) {

            // The cached body is used here, but if it is empty there is nothing to show, so the
            // list is hidden and the no-internet text shown instead.
            if (CacheManager.getMusicResponse(activity).equalsIgnoreCase("")) {
                progressBar.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                loadMusicList(CacheManager.getMusicResponse(activity));
            }
        } else {
            // Only reached when the cache is stale and Wi-Fi is connected. The app's package name
            // is sent with the request.
            ApiRequest.Builder builder = ApiClient.newRequest(MyApplication.baseUrl + "Get_Music").addParameter("package_name", activity.getPackageName());
            builder.priority = RequestPriority.HIGH;
            builder.build().fetchAsString(new StringResponseListener() {
                @Override
                public void onError(ApiError anError) {

                    Log.e("API", anError.toString());
                    // Falls back to the cached body. If that is empty, loadMusicList returns early
                    // and the progress bar stays visible.
                    loadMusicList(CacheManager.getMusicResponse(activity));
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && response != "") {
                        Log.e("onResponsemore", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String flag = jsonObject.getString("flag");
                            String msg = jsonObject.getString("message");
                            // Only a "true" flag refreshes the saved date and body. Any other flag
                            // shows the cached copy instead of the new response.
                            if (flag.equalsIgnoreCase("true")) {


                                CacheManager.saveMusicDate(activity);
                                CacheManager.saveMusicResponse(activity, response);
                                loadMusicList(response);
                            } else {
                                loadMusicList(CacheManager.getMusicResponse(activity));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or lacks flag or message, is handled the
                            // same way as a false flag.
                            loadMusicList(CacheManager.getMusicResponse(activity));
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * Expects a JSON object whose "data" array holds entries with id, title, assets, assets_size
     * and duration. A null or empty string returns without touching the views. A missing key
     * throws, and the catch below logs it before the adapter is set, so the progress bar stays
     * visible.
     */
    private void loadMusicList(String response) {
        if (response == null)
            return;
        if (response.equals(""))
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray msgArray = jsonObject.getJSONArray("data");
            // musicList and items are replaced, not appended to. The adapter reads title, duration
            // and assets by the same position as items.
            musicList=new ArrayList<>();
            items = new ArrayList<>();
            // Each array entry becomes one OnlineMusic. Its order gives the row position used
            // everywhere else.
            for (int i = 0; i < msgArray.length(); i++) {
                JSONObject jobject = msgArray.getJSONObject(i);
                OnlineMusic m = new OnlineMusic();
                m.id = jobject.getInt("id");
                m.title = jobject.getString("title");
                m.assets = jobject.getString("assets");
                m.assets_size = jobject.getInt("assets_size");
                m.duration = jobject.getString("duration");
                musicList.add(m);
            }

            MusicItem musicItem = new MusicItem();
            // Adds one entry per parsed track, so getItemCount equals musicList.size().
            for (int j = 0; j < musicList.size(); j++) {
                musicItem.url = musicList.get(j).assets;
                items.add(musicItem);
            }
            progressBar.setVisibility(View.GONE);
            // A new adapter is made on each successful parse, and its constructor requests a
            // rewarded ad.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new MusicAdapter(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host. tapType is 0 or 1, as set by the adapter's click handlers.
     */
    public interface DownloadCallback {
        void onDownloaded(String path, int tapType);


    }

    /**
     * Binds each track's title and duration to a row and handles taps. A tap either reuses an
     * existing file or stops the player, records the pending tap and then downloads, with or
     * without a rewarded ad. It also receives the ad events that decide whether onAdDismissed
     * starts the recorded download.
     */
    public final class MusicAdapter extends RecyclerView.Adapter implements AdCallback {
        /**
         * Starts at 0, so the first row's play/pause area works before any row has been tapped.
         */
        int selectedPosition = 0;
        private ArrayList<MusicItem> items;
        String fileName;
        TextView progressText;
        /**
         * Set by the ad event callbacks and read only by onAdDismissed.
         */
        boolean isDownloading = false;
        /**
         * Cleared by the download dialog's cancel button and checked after every chunk read.
         * onPostExecute sets it back to true after a cancelled or failed run.
         */
        boolean isActive = true;
        /**
         * The download dialog most recently built by showDownloadDialog. It is passed into each
         * DownloadTask, which shows and dismisses it.
         */
        Dialog dialog;
        LoadingDialog progressDialog;
        /**
         * 1 for a play/pause tap, 0 for a row tap. It is passed on to the callback in
         * onPostExecute.
         */
        int pendingType;
        int pendingPosition;

        public MusicAdapter(ArrayList<MusicItem> arrayList) {
            items = arrayList;
            // Asked for at creation so an ad may already be loaded by the first tap.
            AdManager.loadRewardedAd(getActivity(), this);
            progressDialog = new LoadingDialog();
            progressDialog.setCancelable(false);
        }

        public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_audio, viewGroup, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;
            File file = new File(items.get(i).url);
            // Title and duration come from musicList at the same position as the row.
            musicViewHolder.nameText.setText(musicList.get(i).title+".mp3");
            musicViewHolder.durationText.setText("( "+musicList.get(i).duration+" )");

            musicViewHolder.playPauseLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The play/pause area only acts on the row currently held in selectedPosition.
                    // On any other row the tap does nothing.
                    if (selectedPosition == i) {
                        File file = new File(AdFlags.getMusicDir(activity));
                        file.mkdirs();
                        fileName = musicFileName(i);
                        File file2 = new File(file, fileName);
                        // The file is already downloaded, so it is handed over as tap type 1 with
                        // no ad or download.
                        if (file2.exists()) {
                            callback.onDownloaded(file2.getAbsolutePath(), 1);
                            return;
                        }

                        MusicPlayer.getInstance().stop();
                        // Stored before any ad is shown because onAdDismissed reads them after
                        // the reward.
                        pendingPosition = i;
                        pendingType = 1;
                        // Three cases follow: a loaded ad asks for confirmation first, while an ad
                        // that is not loaded, or no ad object at all, starts the download straight
                        // away.
                        if (AdManager.rewardedAd != null) {
                            if (AdManager.rewardedAd.isLoaded()) {
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.theme_premium_dialog);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                ((Button) dialog.findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();
                                    }
                                });
                                ((Button) dialog.findViewById(R.id.bt_yes)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        // The download for this tap starts later from
                                        // onAdDismissed, not here.
                                        AdManager.rewardedAd.show();

                                    }
                                });

                                dialog.show();

                            } else {
                                // Must come before the task is built, because it assigns the
                                // dialog and progressText fields that the task constructor
                                // captures.
                                showDownloadDialog();

                                String path = AdFlags.getMusicDir(activity);
                                String fileName1 = fileName;
                                // The target is the music directory string joined to fileName with
                                // its spaces removed. Its size is taken from the server's
                                // assets_size.
                                new DownloadTask(musicList.get(i).assets, path + fileName1.replaceAll(" ", ""), progressText, musicList.get(i).assets_size, dialog).execute();

                            }
                        } else {
                            showDownloadDialog();

                            String path = AdFlags.getMusicDir(activity);
                            String fileName1 = fileName;
                            new DownloadTask(musicList.get(i).assets, path + fileName1.replaceAll(" ", ""), progressText, musicList.get(i).assets_size, dialog).execute();
                        }

                    }
                }
            });

            // The row tap records the selection and then runs the same flow as the play/pause
            // area, with tap type 0.
            musicViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    selectedPosition = i;

                    File file = new File(AdFlags.getMusicDir(activity));
                    file.mkdirs();
                    fileName = musicFileName(i);
                    File file2 = new File(file, fileName);
                    if (file2.exists()) {

                        // An existing file is handed over at once as tap type 0.
                        callback.onDownloaded(file2.getAbsolutePath(), 0);
                    } else {
                        MusicPlayer.getInstance().stop();
                        pendingPosition = i;
                        pendingType = 0;
                        if (AdManager.rewardedAd != null) {
                            if (AdManager.rewardedAd.isLoaded()) {
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.theme_premium_dialog);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                ((Button) dialog.findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();
                                    }
                                });
                                ((Button) dialog.findViewById(R.id.bt_yes)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        AdManager.rewardedAd.show();

                                    }
                                });

                                dialog.show();

                            } else {
                                showDownloadDialog();

                                String path = AdFlags.getMusicDir(activity);
                                String fileName1 = fileName;
                                new DownloadTask(musicList.get(i).assets, path + fileName1.replaceAll(" ", ""), progressText, musicList.get(i).assets_size, dialog).execute();

                            }
                        } else {
                            showDownloadDialog();

                            String path = AdFlags.getMusicDir(activity);
                            String fileName1 = fileName;
                            new DownloadTask(musicList.get(i).assets, path + fileName1.replaceAll(" ", ""), progressText, musicList.get(i).assets_size, dialog).execute();
                        }
                    }
                    // Rebinds every row after each row tap, whether or not a download started.
                    notifyDataSetChanged();
                }
            });
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * Removes spaces from the title and appends .mp3. getName keeps only the part after the
         * last separator, so the title "Rock/Pop Mix" gives "PopMix.mp3".
         */
        private String musicFileName(int position) {
            return new File(musicList.get(position).title.replaceAll(" ", "") + ".mp3").getName();
        }

        /**
         * These AdCallback events only toggle isDownloading. onAdDismissed starts the pending
         * download only while it is true.
         */
        @Override
        public void onAdShown(AdEvent adEvent) {
            isDownloading = true;
        }

        @Override
        public void onAdClicked() {
            isDownloading = false;
        }

        @Override
        public void onAdFailed(int errorCode) {
            isDownloading = false;
        }

        @Override
        public void onAdImpression() {
            isDownloading = false;
        }

        @Override
        public void onAdOpened() {
            isDownloading = true;
        }

        @Override
        public void onAdLeftApplication() {
            isDownloading = false;
        }

        @Override
        public void onAdClosed() {
            isDownloading = false;
        }

        @Override
        public void onAdDismissed() {
            // Requests a fresh rewarded ad after every dismissal, whether or not the reward path
            // ran.
            AdManager.loadRewardedAd(getActivity(), this);
            // The download runs only if the last ad event left isDownloading true. It uses the
            // fileName and pendingPosition stored by the tap that showed the ad.
            if (isDownloading) {
                showDownloadDialog();

                String path = AdFlags.getMusicDir(activity);
                String fileName1 = fileName;
                new DownloadTask(musicList.get(pendingPosition).assets, path + fileName1.replaceAll(" ", ""), progressText, musicList.get(pendingPosition).assets_size, dialog).execute();

            }
        }

        /**
         * Runs downloadFile on a background thread and sends progress as percent strings to the
         * main thread. Its result string is always null, so onPostExecute judges success from the
         * file and isActive instead.
         */
        final class DownloadTask extends AsyncTask<String, String, String> {
            String filePath;
            String url;
            TextView progressText;
            int fileSize;
            Dialog dialog;

            DownloadTask(String str, String str2, TextView textView, int i, Dialog dia) {
                filePath = str2;
                url = str;
                progressText = textView;
                fileSize = i;
                dialog = dia;
            }

            /**
             * Copies the URL's stream into filePath in chunks of up to 1024 bytes. It stops early
             * once isActive turns false and leaves the partial file, which onPostExecute then
             * deletes.
             */
            private String downloadFile() {
                String str = null;
                InputStream bufferedInputStream = null;
                OutputStream fileOutputStream = null;
                try {
                    URL url = new URL(MusicAdapter.DownloadTask.this.url);
                    url.openConnection().connect();
                    bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                    fileOutputStream = new FileOutputStream(filePath);
                    byte[] bArr = new byte[1024];
                    long j = 0;
                    while (true) {
                        int read = bufferedInputStream.read(bArr);
                        // End of stream and cancellation go through the same close-and-return
                        // path.
                        if (read == -1 || !isActive) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            bufferedInputStream.close();
                            return str;
                        }
                        j += (long) read;
                        // Percent of the size the server reported, e.g. 512000 of 1024000 bytes
                        // gives 50. It can pass 100 if the real file is larger; onProgressUpdate
                        // shows anything above 100 as 100%. A reported size of 0 shows no percent.
                        if (fileSize > 0) publishProgress("" + ((int) (100 * j / fileSize)));
                        fileOutputStream.write(bArr, 0, read);
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    // A failed download leaves no partial file, so it is not taken for a track.
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (bufferedInputStream != null) bufferedInputStream.close();
                    } catch (Exception ignored) {
                    }
                    // Runs for any exception, including a bad URL or a failure to open filePath.
                    new File(filePath).delete();
                }
                return str;
            }

            /**
             * Shows the dialog on the main thread before the background work begins.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            protected String doInBackground(String... strArr) {
                return downloadFile();
            }

            protected void onProgressUpdate(String... strArr) {
                try {
                    int i = Integer.parseInt(strArr[0]);

                    // For example, 137 from an oversized file is shown as 100%.
                    if (i <= 100) {
                        progressText.setText("Download Music...(" + Integer.parseInt(strArr[0]) + "%)");
                    } else {
                        progressText.setText("Download Music...(100%)");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(strArr[0]));
            }

            /**
             * Success needs the file to exist and isActive to still be true. A cancelled or failed
             * run closes the dialog and resets isActive to true so the next download is not
             * stopped at once.
             */
            protected void onPostExecute(String str) {
                // The path passed to the callback is built from the music directory and the
                // adapter's current fileName, not from filePath.
                if (new File(filePath).exists() && isActive) {
                    try {
                        dialog.dismiss();
                        File file = new File(AdFlags.getMusicDir(activity));
                        file.mkdirs();
                        File file2 = new File(file, fileName.replaceAll(" ", ""));
                        callback.onDownloaded(file2.getAbsolutePath(), pendingType);
                    } catch (Error error) {
                        Log.e("IOEXCEPTION: ", error.toString());
                    }
                } else {
                    isActive = true;
                    progressText.setText("Download Music...(0%)");
                    progressText.setText("0 %");
                    new File(filePath).delete();
                    dialog.dismiss();
                }
            }

        }

        /**
         * Each call builds a new non-cancelable dialog and replaces the dialog and progressText
         * fields. It does not show the dialog; DownloadTask.onPreExecute does.
         */
        public void showDownloadDialog() {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.download_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);


            LottieAnimationView segmentImage = dialog.findViewById(R.id.iv_Loading);
            segmentImage.setAnimation("loading.json");
            segmentImage.playAnimation();
            LinearLayout l = dialog.findViewById(R.id.nativeAdll);
            // Fills the dialog's nativeAdll layout with a native ad.
            AdManager.showNativeAd(activity, l);

            TextView textView = dialog.findViewById(R.id.tv_effect_name);
            // Shows the current fileName, so a tap handler must set it before this call.
            textView.setText(fileName);

            TextView diaTitle = dialog.findViewById(R.id.tv_dialog_title);
            diaTitle.setText("Download Music...");

            progressText = dialog.findViewById(R.id.download_progress);
            progressText.setText("Downloading Music…");

            dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The running task sees this after its next chunk read. cancel() closes the
                    // dialog at once, before the task reaches onPostExecute.
                    isActive = false;
                    MusicAdapter.this.dialog.cancel();
                }
            });
        }

        /**
         * Looks up the row views from adepter_audio. The adapter binds the name and duration texts
         * and sets click listeners on the root and play/pause layouts.
         */
        public final class MusicViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rootLayout;
            ImageView playButton, musicIcon, pauseIcon;
            RelativeLayout playPauseLayout;

            TextView nameText, durationText;

            public MusicViewHolder(View view) {
                super(view);
                rootLayout = view.findViewById(R.id.rl_main);
                playButton = view.findViewById(R.id.iv_play);
                musicIcon = view.findViewById(R.id.iv_music);
                playPauseLayout = view.findViewById(R.id.playpauese);
                pauseIcon = view.findViewById(R.id.iv_music_pause);
                nameText = view.findViewById(R.id.tv_musicname);
                durationText = view.findViewById(R.id.tv_musicduaration);
            }
        }
    }

    /**
     * Holds one track's asset URL, taken from musicList in loadMusicList.
     */
    public final class MusicItem {
        String url;

    }
}
