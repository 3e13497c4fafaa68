/*
 * Background service that turns a numbered set of photos into JPEG frames and then has ffmpeg
 * encode them into a video. onHandleIntent shows the progress notification, builds the photo paths
 * and calls createImages. For each photo, createImages writes a run of zoom frames and, between
 * photos, nine frames that blend the next photo in through masks read from DbHelper1 tables. All
 * frames share one numbered sequence in the temporary images directory, which becomes ffmpeg's
 * first input, merged with LyricalConst.videoPath on an FfmpegRunnable thread. The notification
 * always uses id 500, and VideoViewActivity.isRendering is checked throughout to stop the work and
 * drop the notification.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Database.DbHelper1;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Watermark extends IntentService {
    /**
     * Set false by onHandleIntent before the frame phase, and true only when createImages reaches
     * the encode step.
     */
    public static boolean isImageProcessing;
    /**
     * Absolute paths img00.jpg upward, one per file in the images directory. The length comes from
     * that file count, not from imageCount.
     */
    ArrayList<String> imagePaths;
    /**
     * Photo count from the ImageCount extra, 3 by default. It must be above zero, since
     * createImages divides by it.
     */
    int imageCount;
    /**
     * Null until the first showProgressNotification call made outside rendering. That call also
     * sets notificationManager, which other methods use inside try blocks.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    /**
     * Intent saved by onStart, so that FfmpegRunnable can stop the service after encoding.
     */
    Intent serviceIntent;
    ArrayList<String> effectNames = new ArrayList<>();
    int progress = 0;
    Boolean renderingFlag = false;
    /**
     * Set by FfmpegRunnable to the mp4 path when ffmpeg succeeds.
     */
    String outputPath = "";
    /**
     * Re-evaluated for each photo. It keeps its last value when an overlay is named but its copy
     * is missing.
     */
    boolean hasWatermark = false;
    Bitmap watermarkBitmap;

    public Watermark() {
        this(Watermark.class.getName());
    }

    private Watermark(String name) {
        super(name);
    }

    /**
     * Reproduces the last frame of a zoom segment that ran psi frames. Option 0 matches the
     * zoom-in loop after psi steps of 0.003 down from 1.0, and option 1 matches the zoom-out loop
     * after psi steps up from 0.79, held at 1.0 as that loop is. Example for option 0 with psi 74
     * and a 720-pixel width: margin factor 0.111, x offset 79, crop width 720 - 237 = 483. A failed
     * crop returns the input bitmap unchanged, and any other option returns null.
     */
    private static Bitmap cropForEffect(int option, int psi, Bitmap image) {
        if (option == 0) {
            try {
                double d = 1.0d - (0.003d * ((double) psi));
                double d2 = (1.0d - d) / 2.0d;
                image = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (int) (((double) image.getWidth()) * d2), (int) (((double) image.getHeight()) * d2), image.getWidth() - ((int) (((double) image.getWidth()) * d2)) * 3, image.getHeight() - ((int) (((double) image.getHeight()) * d2)) * 3, null, true), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
            } catch (Exception psia) {
                psia.printStackTrace();
            }
        } else if (option == 1) {
            try {
                double oi = Math.min(0.79d + (0.003d * ((double) psi)), 1.0d);
                double d3 = (1.0d - oi) / 2.0d;
                image = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (int) (((double) image.getWidth()) * d3), (int) (((double) image.getHeight()) * d3), image.getWidth() - ((int) (((double) image.getWidth()) * d3)) * 3, image.getHeight() - ((int) (((double) image.getHeight()) * d3)) * 3, null, true), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
            } catch (Exception psia2) {
                psia2.printStackTrace();
            }
        } else {
            image = null;
        }
        System.gc();
        return image;
    }

    /**
     * Prepares the next photo as the first frame of its own upcoming zoom, so the blend ends where
     * that zoom starts. Type 0 uses margin 0.0015, the first zoom-in step (1 - 0.997) / 2. Type 1
     * uses 0.1035, the first zoom-out step (1 - 0.793) / 2. For a 720-pixel width, type 1 gives x
     * offset 74 and crop width 720 - 222 = 498. Unlike cropForEffect, a failed crop or an unknown
     * type returns null.
     */
    private static Bitmap cropScaled(int type, Bitmap image) {

        if (type == 0) {
            try {
                image = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (int) (((double) image.getWidth()) * 0.0015000000000000013d), (int) (((double) image.getHeight()) * 0.0015000000000000013d), image.getWidth() - ((int) (((double) image.getWidth()) * 0.0015000000000000013d)) * 3, image.getHeight() - ((int) (((double) image.getHeight()) * 0.0015000000000000013d)) * 3, null, true), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
            } catch (Exception e) {

                image = null;
                e.printStackTrace();
            }
        } else if (type == 1) {
            try {
                image = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (int) (((double) image.getWidth()) * 0.10349999999999998d), (int) (((double) image.getHeight()) * 0.10349999999999998d), image.getWidth() - ((int) (((double) image.getWidth()) * 0.10349999999999998d)) * 3, image.getHeight() - ((int) (((double) image.getHeight()) * 0.10349999999999998d)) * 3, null, true), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
            } catch (Exception e) {

                image = null;
                e.printStackTrace();
            }
        } else {

            image = null;
        }
        System.gc();
        return image;
    }

    /**
     * File.delete removes a directory only when it is empty. A directory still holding frames is
     * therefore returned with its files, and any other is recreated empty.
     */
    public static File getTempImagesDir() {
        File tempImagesDir = new File(LyricalConst.tempDir, "tempImages");
        if (tempImagesDir.exists()) tempImagesDir.delete();
        if (!tempImagesDir.exists()) tempImagesDir.mkdirs();
        return tempImagesDir;
    }

    public static Boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Writes every frame, then starts encoding on a new thread and returns. It returns early, with
     * no encode, as soon as VideoViewActivity.isRendering is found true.
     */
    private void createImages() {

        if (VideoViewActivity.isRendering) return;
        Log.i("ut", "createImages: " + imagePaths.size());

        // Fifteen effect table names. One is picked at random per photo to supply its transition
        // masks.
        effectNames = new ArrayList<>();
        effectNames.add("effect1");
        effectNames.add("effect2");
        effectNames.add("effect3");
        effectNames.add("effect4");
        effectNames.add("effect5");
        effectNames.add("effect6");
        effectNames.add("effect7");
        effectNames.add("effect8");
        effectNames.add("effect9");
        effectNames.add("effect10");
        effectNames.add("effect12");
        effectNames.add("effect13");
        effectNames.add("effect14");
        effectNames.add("effect15");
        effectNames.add("effect16");
        // n indexes the current photo and n2 the next one, so each step pairs a photo with its
        // successor.
        int n = 0;
        int n2 = 1;
        Context context = this.getApplicationContext();
        DbHelper1 helper = new DbHelper1(context);

        // The share of the 0 to 100 progress that one photo's zoom frames add. With 3 photos it is
        // 75 / 3 = 25.
        int progressValueToAdd = 75 / imageCount;

        Bitmap bitmap2 = null;
        Bitmap bm = null;
        // Random 0 or 1, where 0 zooms in and 1 zooms out. Each later photo uses the value picked
        // for it one step earlier.
        int transition = new Random().nextInt(2);
        File tempImagesDir = getTempImagesDir();
        int framesWritten = 0;
        Cursor cursor = null;
        for (int j = 0; j < this.imageCount; ++j) {
            if (VideoViewActivity.isRendering) return;
            try {

                // Checked for every photo, so the logo file is decoded again each time.
                if ((LyricalConst.overlayImage != null) && (!(LyricalConst.overlayImage.equalsIgnoreCase("null") || LyricalConst.overlayImage.equalsIgnoreCase("")))) {
                    // the logo is only used when a copy exists in the overlay images directory
                    if (new File(LyricalConst.overlayImagesDir, new File(LyricalConst.overlayImage).getName()).exists()) {
                        hasWatermark = true;
                        watermarkBitmap = BitmapFactory.decodeFile(new File(LyricalConst.overlayImagesDir, new File(LyricalConst.overlayImage).getName()).getAbsolutePath(), new BitmapFactory.Options());
                    }
                } else {
                    hasWatermark = false;
                }
            } catch (Exception readLogs) {
                readLogs.printStackTrace();
            }
            // With one photo and one path, n2 starts at 1 == imageCount and is reset to 0, so the
            // photo is paired with itself.
            if (n2 == this.imageCount && this.imagePaths.size() <= n2) n2 = 0;
            if (n == this.imageCount && this.imagePaths.size() <= n) n = 0;
            try {

                // Each photo is loaded upright by BitmapUtils, fitted and scaled to
                // LyricalConst.videoHeight by videoWidth. The sources are recycled once copied, to
                // limit memory.
                Bitmap mRotatedBitmap = BitmapUtils.loadOrientedBitmap(this.imagePaths.get(n));
                Bitmap cBitmap = BitmapUtils.centerCrop(mRotatedBitmap, LyricalConst.videoHeight, LyricalConst.videoWidth);
                bm = Bitmap.createScaledBitmap(BitmapUtils.fitOverlay(mRotatedBitmap, cBitmap, LyricalConst.videoHeight, LyricalConst.videoWidth), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
                cBitmap.recycle();
                mRotatedBitmap.recycle();
                System.gc();

                Bitmap mRotatedBitmap2;
                try {
                    mRotatedBitmap2 = BitmapUtils.loadOrientedBitmap(this.imagePaths.get(n2));
                    cBitmap = BitmapUtils.centerCrop(mRotatedBitmap2, LyricalConst.videoHeight, LyricalConst.videoWidth);
                    bitmap2 = Bitmap.createScaledBitmap(BitmapUtils.fitOverlay(mRotatedBitmap2, cBitmap, LyricalConst.videoHeight, LyricalConst.videoWidth), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
                    cBitmap.recycle();
                    mRotatedBitmap2.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the next photo cannot be loaded, the first photo stands in. n2 restarts
                    // at 0 and becomes 1 after the increment below.
                    mRotatedBitmap2 = BitmapUtils.loadOrientedBitmap(this.imagePaths.get(0));
                    cBitmap = BitmapUtils.centerCrop(mRotatedBitmap2, LyricalConst.videoHeight, LyricalConst.videoWidth);
                    bitmap2 = Bitmap.createScaledBitmap(BitmapUtils.fitOverlay(mRotatedBitmap2, cBitmap, LyricalConst.videoHeight, LyricalConst.videoWidth), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
                    cBitmap.recycle();
                    mRotatedBitmap2.recycle();

                    n2 = 0;

                }

                n++;
                n2++;
                // Both indexes wrap at imageCount. With 3 photos the pairs run (0,1), (1,2),
                // (2,0).
                if (n == this.imageCount) n = 0;
                if (n2 == this.imageCount) n2 = 0;

                System.gc();

                try {
                    int effectValue = new Random().nextInt(effectNames.size());
                    // The previous photo's cursor is closed before a new table is queried. The
                    // last cursor is closed after the loop.
                    if (cursor != null) cursor.close();
                    cursor = helper.queryTable(effectNames.get(effectValue));
                    cursor.moveToFirst();
                    int nextTransition = new Random().nextInt(2);
                    int progressValue = (j * 100) / imageCount;
                    // Zoom frames per photo: 3 photos give 250 / 3 - 9 = 74, and 5 give 41. From
                    // 26 photos on this is 0 or less, so no zoom frames are written.
                    int m = 250 / this.imageCount - 9;
                    if (imageCount < 9) m = 250 / this.imageCount - 9;
                    // bm8 is the next photo as it will look at the start of its zoom, and bm7 is
                    // the current photo at the end of its zoom. The transition frames blend
                    // between them.
                    Bitmap bm8 = cropScaled(nextTransition, bitmap2);
                    Bitmap bm7 = cropForEffect(transition, m, bm);

                    int newProgress;
                    if (transition == 0) {
                        // zoom in: the crop margin grows with every frame
                        double d = 1.0;
                        for (int koi = 0; koi < m; ++koi) {
                            if (VideoViewActivity.isRendering) return;
                            // All frames share one running counter and the img%02d.jpg pattern,
                            // which is also the ffmpeg input pattern, so they are read back in
                            // write order. The counter advances only for a written frame, so the
                            // sequence has no gap for ffmpeg to stop at.
                            String fileName = String.format("img%02d.jpg", framesWritten);
                            File currentFile = new File(tempImagesDir, fileName);
                            try {
                                // Zoom in: frame k crops with margin factor (k + 1) * 0.0015 of
                                // width and height. The crop width loses three margins, so the
                                // zoom stops at 0.34 (margin 0.33) before the crop is empty, which
                                // only the 241 frames of a single image reach.
                                d = Math.max(d - 0.003, 0.34);
                                double d4 = (1.0 - d) / 2.0;
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(bm, (int) (d4 * (double) bm.getWidth()), (int) (d4 * (double) bm.getHeight()), bm.getWidth() - (int) (d4 * (double) bm.getWidth()) * 3, bm.getHeight() - (int) (d4 * (double) bm.getHeight()) * 3, null, true), LyricalConst.videoHeight, LyricalConst.videoWidth, false);
                                // The logo is drawn at the top-left corner of each frame before it
                                // is written.
                                if (hasWatermark) {
                                    Bitmap icons = watermarkBitmap;
                                    Canvas myoo = new Canvas(scaledBitmap);
                                    myoo.drawBitmap(scaledBitmap, new Matrix(), new Paint());
                                    myoo.drawBitmap(icons, 0.0f, 0.0f, new Paint());
                                }
                                try {
                                    if (currentFile.exists()) currentFile.delete();
                                    OutputStream stream = new FileOutputStream(currentFile);
                                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    stream.close();
                                    framesWritten++;
                                } catch (FileNotFoundException e3) {
                                    e3.printStackTrace();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                                scaledBitmap.recycle();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // Integer progress within this photo's share. With 3 photos (share 25,
                            // m 74), frame 73 adds 73 * 25 / 74 = 24, so photo index 2 reaches 66
                            // + 24 = 90.
                            newProgress = (koi * progressValueToAdd);
                            progress = (int) (((double) newProgress) / ((double) m));

                            VideoViewActivity.updateProgress(true, progress + progressValue);
                            showProgressNotification(progress + progressValue, true);
                        }
                        System.gc();
                    } else if (transition == 1) {
                        // zoom out: the crop margin shrinks with every frame
                        double d = 0.79;
                        for (int featureStep = 0; featureStep < m; ++featureStep) {
                            if (VideoViewActivity.isRendering) return;
                            String fileName = String.format("img%02d.jpg", framesWritten);
                            File mediaFile = new File(tempImagesDir, fileName);
                            // Zoom out: the margin factor starts at 0.1035 and shrinks by 0.0015
                            // per frame. It stops at 0 (the whole image), which segments of more
                            // than 70 frames (three images or fewer) reach; below 0 the crop fails.
                            d = Math.min(d + 0.003, 1.0);

                            double margin = (1.0 - d) / 2.0;
                            try {
                                Bitmap iter = Bitmap.createBitmap(bm, (int) (((double) bm.getWidth()) * margin), (int) (margin * ((double) bm.getHeight())), bm.getWidth() - ((int) (((double) bm.getWidth()) * margin)) * 3, bm.getHeight() - ((int) (margin * ((double) bm.getHeight()))) * 3, null, true);
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(iter, LyricalConst.videoHeight, LyricalConst.videoWidth, false);
                                if (hasWatermark) {
                                    Bitmap icons = watermarkBitmap;
                                    Canvas myoo = new Canvas(scaledBitmap);
                                    myoo.drawBitmap(scaledBitmap, new Matrix(), new Paint());
                                    myoo.drawBitmap(icons, 0.0f, 0.0f, new Paint());
                                }
                                try {
                                    if (mediaFile.exists()) mediaFile.delete();
                                    OutputStream stream = new FileOutputStream(mediaFile);
                                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    stream.close();
                                    framesWritten++;
                                } catch (FileNotFoundException massFile) {
                                    massFile.printStackTrace();
                                } catch (IOException massFile) {
                                    massFile.printStackTrace();
                                }
                                scaledBitmap.recycle();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            // The same scaling as the zoom-in loop, computed in double and
                            // truncated.
                            newProgress = (int) (((double) (featureStep * progressValueToAdd)) / ((double) m));
                            progress = newProgress;

                            VideoViewActivity.updateProgress(true, progress + progressValue);
                            showProgressNotification(progress + progressValue, true);
                        }
                        System.gc();
                    }

                    // The last photo gets no transition, so the video ends on its zoom frames.
                    if (j != this.imageCount - 1) {
                        // transition frames: the next image is masked by the effect frames stored in the database
                        Bitmap fBitmap = bm8;
                        if (fBitmap == null) {
                            fBitmap = bitmap2;
                        }
                        int frameCount = 0;
                        // One frame per mask row. If the table has fewer than nine rows, reads
                        // past the last row throw and are caught, no frame is written and the
                        // counter does not advance.
                        while (((float) frameCount) < 9.0f) {
                            if (VideoViewActivity.isRendering) return;
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("images")), 0, cursor.getBlob(cursor.getColumnIndex("images")).length);
                                Bitmap bitmap1 = Bitmap.createBitmap(LyricalConst.videoHeight, LyricalConst.videoWidth, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap1);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                // DST_IN keeps the next photo only where the mask has alpha,
                                // scaled by that alpha, and leaves the rest transparent.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                canvas.drawBitmap(fBitmap, 0.0f, 0.0f, null);
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                                paint.setXfermode(null);
                                Bitmap resultBitmap = null;
                                // The masked next photo is combined through BitmapUtils.overlay
                                // with the current photo's last zoom frame, or with bm when that
                                // crop is null.
                                if (bm7 != null) {
                                    resultBitmap = BitmapUtils.overlay(bm7, bitmap1);
                                } else {
                                    resultBitmap = BitmapUtils.overlay(bm, bitmap1);
                                }
                                if (hasWatermark) {
                                    Canvas myoo = new Canvas(resultBitmap);
                                    myoo.drawBitmap(resultBitmap, new Matrix(), new Paint());
                                    myoo.drawBitmap(watermarkBitmap, 0.0f, 0.0f, new Paint());
                                }
                                String fileName = String.format("img%02d.jpg", framesWritten);
                                File mediaImage = new File(tempImagesDir, fileName);
                                try {
                                    if (mediaImage.exists()) mediaImage.delete();
                                    OutputStream stream = new FileOutputStream(mediaImage);
                                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    stream.close();
                                    framesWritten++;
                                } catch (FileNotFoundException e2) {
                                    e2.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                // Advanced after each frame, so the next frame uses the next mask
                                // row.
                                cursor.moveToNext();

                                bitmap.recycle();
                                bitmap1.recycle();
                                resultBitmap.recycle();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            ++frameCount;
                        }
                    }
                    System.gc();
                    // The next photo zooms in the direction bm8 was cropped for.
                    transition = nextTransition;
                } catch (Exception sce) {
                    sce.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cursor != null) cursor.close();
        helper.close();
        System.gc();
        // The frame phase is done, and this is set before encoding starts.
        isImageProcessing = true;
        // The same img%02d.jpg pattern the frames were written with, which ffmpeg reads as a
        // numbered sequence.
        String imagesPath = tempImagesDir.getAbsolutePath() + "/img%02d.jpg";
        File videoFile = new File(LyricalConst.birthdayVideoDir);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
            videoFile.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File newFile = AppPaths.videoDirectory;
        if (!newFile.exists()) {
            newFile.mkdirs();
            newFile.mkdir();
        }
        // The timestamp keeps each run's file name apart, down to the second.
        File outputMediaFile = new File(newFile, "lyrical.status" + timeStamp + ".mp4");
        // durationSeconds is the clip length and is also passed to -t, so the input rate spreads
        // every written frame over that length. Example: 240 frames over 10 seconds give "24".
        float fps = (float) ((double) tempImagesDir.listFiles().length / LyricalConst.durationSeconds);
        // A point as decimal separator whatever the device language, as ffmpeg reads it.
        String fpsValue = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(fps);
        Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + outputMediaFile.getAbsolutePath());
        // Input 0 is the frame sequence at fpsValue, and input 1 is LyricalConst.videoPath.
        // colorkey makes near-black pixels of input 1 transparent (similarity 0.3, blend 0.3), and
        // the result is overlaid on the frames. The output keeps that video and input 1's audio.
        // -t cuts it to durationSeconds, libx264 encodes it at CRF 24, and -y overwrites any
        // existing file.
        String[] cmd = {"-y", "-framerate", fpsValue, "-i", imagesPath, "-i", LyricalConst.videoPath, "-filter_complex", "[1:v]colorkey=0x000000:0.3:0.3[colorOverlay];[0:v][colorOverlay]overlay[output]", "-map", "[output]", "-map", "1:a", "-t", String.valueOf(LyricalConst.durationSeconds), "-c:v", "libx264", "-crf", "24", "-preset", "superfast", outputMediaFile.getAbsolutePath()};
        tempImagesDir.listFiles();
        String outputPath = outputMediaFile.getAbsolutePath();
        // createImages returns once this thread starts, so the encode, its progress and the
        // cleanup in FfmpegRunnable run after onHandleIntent has finished.
        Thread t = new Thread(new FfmpegRunnable(this, cmd, outputPath));
        t.start();
    }

    /**
     * prog runs from 0 to 100, and aBoolean picks the stage title: true for image processing,
     * false for rendering. The first call made outside rendering builds the notification, creates
     * the channel on Android 8 and later, and puts the service in the foreground (or posts the
     * notification) with id 500. Later calls only update the title and the progress.
     */
    public final void showProgressNotification(int prog, Boolean aBoolean) {
        if (VideoViewActivity.isRendering) {
            if (isOreoOrLater()) try {
                this.stopForeground(true);
            } catch (Exception ac1) {

                ac1.printStackTrace();
            }
            else try {
                this.notificationManager.cancel(500);
            } catch (Exception acij) {
                acij.printStackTrace();
            }
        } else {
            if (this.builder == null) {

                // The app name serves as both the channel id and the builder's channel.
                String CHANNEL_ID = this.getString(R.string.app_name);
                if (!isOreoOrLater()) {
                    this.builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.logo_128).setAutoCancel(false).setProgress(100, prog, false);
                } else {
                    this.builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_notification).setAutoCancel(false).setProgress(100, prog, false);
                    this.builder.setColor(ContextCompat.getColor(this.getApplicationContext(), R.color.startcolor));
                }
                this.builder.setOngoing(true);
                this.builder.setPriority(NotificationCompat.PRIORITY_MAX);
                if (aBoolean) {
                    this.builder.setContentTitle("Image Processing (1/2)");
                } else {
                    this.builder.setContentTitle("Rendering Video (2/2)");
                }
                this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (isOreoOrLater()) {

                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "name", NotificationManager.IMPORTANCE_LOW);
                    this.notificationManager.createNotificationChannel(notificationChannel);
                }
                if (isOreoOrLater()) try {
                    this.startForeground(500, this.builder.build());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                else try {
                    this.notificationManager.notify(500, this.builder.build());
                } catch (Exception exception) {

                    exception.printStackTrace();
                }
            } else {
                if (aBoolean) {
                    this.builder.setContentTitle("Image Processing (1/2)");
                } else {
                    this.builder.setContentTitle("Rendering Video (2/2)");
                }
                this.builder.setProgress(100, prog, false);
                this.notificationManager.notify(500, this.builder.build());
            }
        }
    }

    /**
     * Removes the notification after a failed or cancelled encode. On Android 8 and later the
     * service also leaves the foreground.
     */
    public final void cancelNotification() {

        if (isOreoOrLater()) {
            try {

                this.notificationManager.cancel(500);
                this.stopForeground(true);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {

            try {
                this.notificationManager.cancel(500);
            } catch (Exception kjaah) {


                kjaah.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes the progress notification when the service is destroyed. If notificationManager
        // was never set, cancel throws inside the try.
        if (isOreoOrLater()) {
            try {
                this.stopForeground(true);
                this.notificationManager.cancel(500);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            try {
                this.notificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The foreground start is owed as soon as the service runs, whatever the images give.
        showProgressNotification(0, true);

        // When rendering is already under way, it returns after the notification call without
        // touching the flags or the frames.
        if (VideoViewActivity.isRendering) return;
        VideoViewActivity.isServiceRunning = true;
        File file = new File(LyricalConst.appDir);
        if (!file.exists()) file.mkdirs();
        File src = new File(file, "/images/");
        if (!src.exists()) src.mkdirs();
        this.imageCount = intent.getIntExtra("ImageCount", 3);
        File[] array = src.listFiles();

        this.imagePaths = new ArrayList<>();
        // Paths are built from the file count as img00.jpg, img01.jpg and so on, so the images
        // directory must hold contiguously numbered files. With no file the list stays empty and
        // every image step fails inside its catch.
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; ++i) {
                File mediaImage = new File(src, String.format("img%02d.jpg", i));
                this.imagePaths.add(mediaImage.getAbsolutePath());
            }
        }
        isImageProcessing = false;
        this.createImages();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int i) {
        // super.onStart queues the intent, which onHandleIntent then handles on the service's
        // worker thread.
        super.onStart(intent, i);
        this.serviceIntent = intent;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Removes the notification when the app's task is removed. Work on other threads is not
        // stopped here.
        if (isOreoOrLater()) {
            try {
                this.stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.notificationManager.cancel(500);
            } catch (Exception ecc) {
                ecc.printStackTrace();
            }
        }
    }

}
