/*
 * Renders the user's arranged photos into a video using an effect's template. onCreate copies the
 * arranged image paths and the selected effect from shared static fields, and makes sure a
 * watermark PNG exists in the assets directory. It then shows a loading dialog and starts
 * FfmpegCommandTask. The task's background step loads the effect's JSON config from its asset
 * folder. Its UI-thread step turns that config and the image paths into one FFmpeg argument list,
 * then runs it on a new thread. Progress appears as a percentage in the dialog text, a zero return
 * code opens the player with the output path, and failures close the screen with a toast.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.JsonFileManager;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditActivity extends AppCompatActivity {
    EffectClass selectedEffect;
    /**
     * Parsed template; stays null until doInBackground finds and reads a matching file.
     */
    JSONObject config;
    public boolean isProcessing = false;
    File assetDir;
    String outputPath = "";
    String assetFolder = "";
    /**
     * Default length in seconds, overwritten from the effect in doInBackground; the progress
     * calculation reads the effect's duration directly rather than this field.
     */
    int duration = 23;
    /**
     * Copied from ArrangeActivity.arrangedPaths. Position i supplies entry i of the config's
     * "images" array, so that array must not be longer than this list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    LoadingDialog loadingDialog;
    TextView progressText;
    /**
     * Selects the watermark input and the "b1" arguments over "b". onPostExecute sets it to false
     * before building, so the built command takes the "b" branch and adds no watermark input.
     */
    boolean addWatermark = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        imagePaths.addAll(ArrangeActivity.arrangedPaths);
        selectedEffect = MyApplication.selectedVideo;

        // The watermark is copied out of the app assets once, and later runs find the file and
        // skip this. It is decoded and re-encoded as a lossless PNG rather than copied byte for
        // byte.
        File watermarkFile = new File(Utils.getAssetsDirectory(this), "watermark.png");
        if (!watermarkFile.exists()) {
            AssetManager assetManager = this.getAssets();
            // If the asset cannot be opened or written, the error is printed and the screen
            // carries on; only a command that adds the watermark input would read this file.
            try {
                InputStream is = assetManager.open("watermark.png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                try {
                    OutputStream os = new FileOutputStream(watermarkFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "");
        // Text view the render thread updates with the percentage.
        this.progressText = (TextView) findViewById(R.id.dialog_sub);
        AdManager.showNativeAd(this, findViewById(R.id.nativeAdll));
        // Loads the config off the main thread; the command itself is built afterwards in
        // onPostExecute.
        new FfmpegCommandTask().execute();
    }

    /**
     * Maps the config's placeholder tokens to FFmpeg words, for example "{system}" to
     * "-filter_complex", "{dashcode}" to "-map", and "[final]" to "[final_video]". Each replace
     * covers every occurrence. No output contains a placeholder token, and "{system}" cannot match
     * inside "{systembeta}" because of its closing brace, so the call order does not change the
     * result.
     */
    public static String replacePlaceholders(String text) {
        text = text.replace("{pythoncomplex}", "filter_complex");
        text = text.replace("{pythonmerge}", "alphamerge");
        text = text.replace("{pythono}", "overlay");
        text = text.replace("{pythonz}", "zoom");
        text = text.replace("{pythonf}", "fade");
        text = text.replace("{system}", "-filter_complex");
        text = text.replace("{systembeta}", "alphamerge");
        text = text.replace("{sarlog}", "setsar");
        text = text.replace("{alphaversion}", "zoompan");
        text = text.replace("{scancode}", "fade");
        text = text.replace("{syscon}", "concat");
        text = text.replace("{logdash}", "overlay");
        text = text.replace("{dashcode}", "-map");
        text = text.replace("[final]", "[final_video]");
        return text;
    }

    /**
     * Empty override, so the back key does nothing while this screen is up and cannot interrupt a
     * render.
     */
    @Override
    public void onBackPressed() {
    }

    @SuppressLint("StaticFieldLeak")
    final class FfmpegCommandTask extends AsyncTask {

        private FfmpegCommandTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // The config is read from whichever file in the effect's asset folder has "system_log"
            // in its name. With several matches, the last one listed wins. If none is found or
            // parsing fails, config stays null. The first getJSONArray in onPostExecute then
            // throws, which is caught and logged; no video is made and the screen closes with a
            // message.
            assetFolder = Utils.getFileName(selectedEffect.getNew_assets());
            duration = selectedEffect.getDuration();
            String folderPath = Utils.getAssetsDirectory(VideoEditActivity.this) + assetFolder;
            assetDir = new File(folderPath);
            if (assetDir.exists()) {
                for (File f : assetDir.listFiles()) {
                    if (f.getName().contains("system_log")) {
                        try {
                            config = new JSONObject(JsonFileManager.readFile(f.getAbsolutePath()));
                        } catch (Throwable e) {
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after the config load and builds the argument list in a fixed
         * order. First come the images entries (prefix, photo path, postfix), then the
         * initial_inputs entries (prefix, asset file, postfix), then the optional watermark input.
         * After those come arrays a, then b or b1, then c and d, all passed through
         * replacePlaceholders, and finally the preset and the output path. FFmpeg numbers inputs
         * in the order they appear, so photos get the lowest indexes, followed by the template
         * assets.
         */
        protected void onPostExecute(Object obj) {
            addWatermark = false;
            final VideoEditActivity activity = VideoEditActivity.this;
            final ArrayList<String> commandList = new ArrayList<>();
            File baseDir = AppPaths.videoDirectory;
            if (!baseDir.exists()) {
                baseDir.mkdirs();
                baseDir.mkdir();
            }
            // A timestamp to the second in the name gives each render its own file under
            // AppPaths.videoDirectory.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(baseDir, "MagicalVideo" + timeStamp + ".mp4");
            activity.outputPath = mediaFile.getAbsolutePath();

            try {
                // For example, an entry at position 0 with prefix ["-i"] and an empty postfix adds
                // "-i" and then imagePaths.get(0). A missing key, or more entries than photos,
                // throws here and lands in the catch below.
                JSONArray imagesArray = activity.config.getJSONArray("images");
                for (int i = 0; i < imagesArray.length(); i++) {
                    JSONObject child = imagesArray.getJSONObject(i);
                    JSONArray prefixArray = child.getJSONArray("prefix");
                    if (prefixArray.length() > 0) {
                        for (int j = 0; j < prefixArray.length(); j++) {
                            commandList.add(prefixArray.getString(j));
                        }
                    }
                    commandList.add(activity.imagePaths.get(i));
                    JSONArray postfixArray = child.getJSONArray("postfix");
                    if (postfixArray.length() > 0) {
                        for (int j = 0; j < postfixArray.length(); j++) {
                            commandList.add(postfixArray.getString(j));
                        }
                    }
                }
                JSONArray initialInputs = activity.config.getJSONArray("initial_inputs");
                for (int i = 0; i < initialInputs.length(); i++) {
                    JSONObject child = initialInputs.getJSONObject(i);

                    JSONArray prefixArray = child.getJSONArray("prefix");
                    if (prefixArray.length() > 0) {
                        for (int j = 0; j < prefixArray.length(); j++) {
                            commandList.add(prefixArray.getString(j));
                        }
                    }
                    // Asset names are resolved inside the effect's own folder, so name x becomes
                    // the assets directory plus the folder, a separator and x.
                    String folderPath = Utils.getAssetsDirectory(activity) + assetFolder;
                    commandList.add(folderPath + File.separator + child.getString("name"));
                    JSONArray postfixArray = child.getJSONArray("postfix");
                    if (postfixArray.length() > 0) {
                        for (int j = 0; j < postfixArray.length(); j++) {
                            commandList.add(postfixArray.getString(j));
                        }
                    }
                }
                if (activity.addWatermark) {
                    commandList.add("-i");
                    commandList.add(Utils.getAssetsDirectory(activity) + "watermark.png");
                }
                JSONArray argsArray;
                // Only these argument arrays pass through replacePlaceholders; prefix, postfix and
                // name strings are used exactly as written.
                JSONArray aArray = activity.config.getJSONArray("a");
                if (aArray.length() > 0) {
                    for (int j = 0; j < aArray.length(); j++) {
                        commandList.add(replacePlaceholders(aArray.getString(j)));
                    }
                }
                if (activity.addWatermark) {
                    argsArray = activity.config.getJSONArray("b1");
                    if (argsArray.length() > 0) {
                        for (int j = 0; j < argsArray.length(); j++) {
                            commandList.add(replacePlaceholders(argsArray.getString(j)));
                        }
                    }
                } else {
                    argsArray = activity.config.getJSONArray("b");
                    if (argsArray.length() > 0) {
                        for (int j = 0; j < argsArray.length(); j++) {
                            commandList.add(replacePlaceholders(argsArray.getString(j)));
                        }
                    }
                }
                argsArray = activity.config.getJSONArray("c");
                if (argsArray.length() > 0) {
                    for (int j = 0; j < argsArray.length(); j++) {
                        commandList.add(replacePlaceholders(argsArray.getString(j)));
                    }
                }
                argsArray = activity.config.getJSONArray("d");
                if (argsArray.length() > 0) {
                    for (int j = 0; j < argsArray.length(); j++) {
                        commandList.add(replacePlaceholders(argsArray.getString(j)));
                    }
                }

                // The ultrafast preset favours encoding speed over file size. The output path goes
                // last, after all the options that apply to it.
                commandList.add("-preset");
                commandList.add("ultrafast");
                commandList.add(activity.outputPath);
                System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + activity.outputPath);
                final String[] commandArgs = commandList.toArray(new String[commandList.size()]);
                // FFmpeg.execute blocks until the render ends, so it runs on its own thread, and
                // UI updates are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    private void setProgressText(int progress) {
                        activity.progressText.setText(progress + "%");
                    }

                    private void onFfmpegProgress(Statistics newStatistics) {
                        // Percent of the effect length reached. A duration of 23 s gives 23000 ms,
                        // so a statistics time of 11500 ms gives 11500*100/23000 = 50. Values of
                        // 100 or more are not shown, so the text stops at the last value below
                        // 100.
                        final int totalVideoLength = activity.selectedEffect.getDuration() * 1000;
                        final int currentPosition = (int) newStatistics.getTime();
                        int progress = (currentPosition * 100) / totalVideoLength;
                        if(progress<100) {
                            activity.runOnUiThread(() -> setProgressText(progress));
                        }
                    }

                    public void run() {
                        // The statistics callback lives on mobile-ffmpeg's static Config, so it is
                        // registered just before this run's execute.
                        Config.enableStatisticsCallback(statistics ->
                                onFfmpegProgress(statistics));
                        FFmpeg.execute(commandArgs);
                        int rc = Config.getLastReturnCode();
                        // In mobile-ffmpeg, 0 means success and 255 means a cancel. Any other code
                        // is logged, and this screen closes with a message.
                        if (rc == 0) {
                            Log.e("sdsdsadsadsadsa", "Startedcommand : " + "onFinish ");
                            // Opens the player with the rendered file under the "filepath" extra.
                            startActivity(new Intent(activity, VideoViewActivity.class).putExtra("filepath", activity.outputPath));
                        } else if (rc == 255) {
                            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                        } else {
                            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "Video could not be made", Toast.LENGTH_SHORT).show();
                                activity.finish();
                            });
                        }
                    }
                }).start();
            } catch (Throwable e) {
                // Any throwable while building the command ends here, including a null config, a
                // missing key or an out-of-range photo index.
                Log.e("JSONParser>>>", Log.getStackTraceString(e));
                Toast.makeText(activity, "Video could not be made", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
