package com.galbetix.photoanimation.photovideomaker.service;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.galbetix.photoanimation.photovideomaker.Activity.ProgressActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

/**
 * Runs the final encode and reports progress. On success it opens the video; either way it closes
 * the progress screen and stops the service.
 */
final class ImageCreatorService$7 implements Runnable {
    final ImageCreatorService service;
    final StringBuilder builder;

    ImageCreatorService$7(ImageCreatorService imagecreatorservice, StringBuilder stringbuilder) {
        service = imagecreatorservice;
        builder = stringbuilder;
    }

    private void updateRenderProgress(Statistics statistics) {
        // Percent is the time against the video length in milliseconds, e.g. time 15000 with a
        // 30 s video gives 50. Values of 100 or more are not shown.
        final int percent = (statistics.getTime() * 100) / (int) (service.videoDuration * 1000f);
        if (percent < 100) {
            ProgressActivity.instance.runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    ProgressActivity.processText.setText("Rendering Video (" + (percent) + "%)...");

                }
            });
        }
    }


    public final void run() {
        // The callback is registered before the run so updates arrive while it runs.
        Config.enableStatisticsCallback(statistics -> updateRenderProgress(statistics));
        FFmpeg.execute(builder.toString());
        int rc = Config.getLastReturnCode();
        if (rc == 0) {

            CacheManager.clearCache();


            Intent intent = new Intent(service.getApplicationContext(), VideoViewActivity.class);
            intent.putExtra("filepath", service.videoFile.getAbsolutePath());
            intent.putExtra("backpressed", false);
            // NEW_TASK is required to start an activity from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            ProgressActivity.finishProgress();


            try {
                // The scanner broadcast makes the new file visible to media apps.
                service.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(service.videoFile)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            service.stopSelf();


            Log.e("onFinish: ", "onFinish");

        }
        else if (rc == 255) {
            MyApplication.createVideoRequested = false;
            ProgressActivity.finishProgress();
            service.stopSelf();
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
        } else {
            // As when the audio step fails: the video request is dropped, the progress screen
            // closes and the service stops.
            MyApplication.createVideoRequested = false;
            ProgressActivity.finishProgress();
            service.stopSelf();
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
        }
    }
}
