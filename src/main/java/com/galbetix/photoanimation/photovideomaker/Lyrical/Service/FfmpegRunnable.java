/*
 * Runs a prepared ffmpeg command on its own thread for the Watermark service, then either hands
 * the finished video to a player screen or removes the service notification. Before running, it
 * registers a statistics callback. That callback turns elapsed encode time into a percent and
 * posts it to the UI thread, where the screen's progress and the notification are updated unless
 * VideoViewActivity.isRendering is set. On success it records the output path on the service,
 * deletes the temporary frames, recreates the overlay directory, clears
 * VideoViewActivity.isServiceRunning, opens the viewer and stops the service. Each cleanup step
 * has its own try, so one failure does not skip the rest.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Service;

import android.content.Intent;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;

import java.io.File;

final class FfmpegRunnable
        implements Runnable {
    final Watermark owner;
    final String[] commandArgs;
    final String outputPath;

    FfmpegRunnable(Watermark watermark, String[] ffmpegArgs, String path) {
        owner = watermark;
        commandArgs = ffmpegArgs;
        outputPath = path;
    }

    /**
     * Runs on the UI thread. The percent is passed with false, so the screen and the notification
     * both show the rendering stage rather than image processing. When
     * VideoViewActivity.isRendering is set, the notification is removed instead: stopForeground on
     * Android 8 and later, or cancelling id 500 before that.
     */
    private void reportProgress(int percent)  {
        Log.e("execFFmpegBinaryyyyy", "onProgress " + percent);
        try {
            if (VideoViewActivity.isRendering) {
                if (Watermark.isOreoOrLater()) try {
                    owner.stopForeground(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                else {

                    try {
                        owner.notificationManager.cancel(500);
                    } catch (Exception ksjs) {
                        ksjs.printStackTrace();
                    }
                }
            } else {

                VideoViewActivity.updateProgress(false, percent);

                owner.showProgressNotification(percent, false);
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

    /**
     * Percent is time * 100 / (durationSeconds * 1000), e.g. time 7500 over 15 seconds gives 50. Values of
     * 100 and above are dropped, since completion is signalled by opening the video.
     * VideoViewActivity.activity must be set, because updates are posted to its UI thread.
     */
    private void onStatistics(Statistics statistics) {
        // durationSeconds must be above zero, or the division below throws inside the ffmpeg
        // callback.
        int totalMillis = (LyricalConst.durationSeconds*1000);
        final int percent = ((statistics.getTime() * 100) / totalMillis);
        if (percent < 100) {
            VideoViewActivity.activity.runOnUiThread(() -> reportProgress(percent));
        }
    }

    @Override
    public final void run() {
        // The callback is set before execute so that this run's statistics reach onStatistics.
        // FFmpeg.execute blocks this thread until the command ends.
        Config.enableStatisticsCallback(this::onStatistics);
        FFmpeg.execute(commandArgs);
        // Zero means ffmpeg finished. 255 is the library's code for a cancelled run, which the log
        // message below tells apart.
        int rc = Config.getLastReturnCode();
        if (rc == 0) {

            try {
                // Stored before the viewer starts, because the intent extra below reads it back
                // from the service.
                owner.outputPath = outputPath;
                try {
                    File videoFile = new File(LyricalConst.birthdayVideoDir);
                    if (!videoFile.exists()) {
                        videoFile.mkdirs();
                        videoFile.mkdir();
                    }
                }
                catch(Exception e2){
                    e2.printStackTrace();
                }
                try {
                    // getTempImagesDir returns the frame directory with its files still in it when
                    // it is not empty, so each frame is deleted one by one here.
                    File[] files = Watermark.getTempImagesDir().listFiles();
                    assert files != null;
                    for (File file : files) {
                        try
                        {
                            file.delete();
                        }
                        catch(Exception e3){
                            e3.printStackTrace();
                        }
                    }
                }
                catch(Exception e2){
                    e2.printStackTrace();
                }


                try {
                    // delete removes a directory only when it is empty. A non-empty one is kept,
                    // and mkdirs runs only after a successful delete or when the directory was
                    // missing.
                    final File overlayDir = new File(LyricalConst.overlayDir);
                    if (overlayDir.exists()) {
                        overlayDir.delete();
                    }
                    if (!overlayDir.exists()) {
                        overlayDir.mkdirs();
                    }

                }
                catch(Exception e2){
                    e2.printStackTrace();
                }
                try {
                    VideoViewActivity.isServiceRunning = false;
                }
                catch(Exception e2){
                    e2.printStackTrace();
                }

                try {
                    // Opens the VideoViewActivity from the Activity package, not the imported
                    // Lyrical one, and passes the finished file as the filepath extra.
                    Intent video = new Intent(this.owner.getApplicationContext(), com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                    // from a service context.
                    video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    video.putExtra("filepath", this.owner.outputPath);
                    this.owner.startActivity(video);
                }
                catch(Exception e2){
                    e2.printStackTrace();
                }
                try{
                    // builder is non-null only after showProgressNotification has posted once,
                    // which is also when notificationManager gets set.
                    if(owner.builder!=null){
                        try
                        {
                            owner.notificationManager.cancel(500);
                        }
                        catch(Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }
                try
                {

                    // serviceIntent is the intent saved in onStart. When it is null, only the
                    // stopSelf call below ends the service.
                    if(this.owner.serviceIntent!=null){
                        try
                        {
                            this.owner.stopService(this.owner.serviceIntent);
                        }
                        catch(Exception e2){
                            e2.printStackTrace();
                        }
                    }

                }
                catch(Exception e2){
                    e2.printStackTrace();
                }
                try{
                    this.owner.stopForeground(true);
                    this.owner.stopSelf();
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }
                VideoViewActivity.isServiceRunning = false;
            }
            catch(Exception ec){
                ec.printStackTrace();
            }

            try{
                VideoViewActivity.isServiceRunning = false;
            }
            catch (Exception e2){
                e2.printStackTrace();
            }

        } else {

                String message = rc == 255 ? "Command execution cancelled by user." : String.format("Command execution failed with rc=%d and the output below.", rc);
                Log.i("mobile-ffmpeg", message);
                // On failure or cancel, the frames stay in the temporary directory and only the
                // notification is removed.
                this.owner.cancelNotification();


        }
    }
}
