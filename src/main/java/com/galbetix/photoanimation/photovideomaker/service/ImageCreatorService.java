/*
 * Builds a slideshow video from the selected images, in two phases driven by one started intent.
 * Without a pending video request, it renders transition frames between each pair of neighbouring
 * images as JPEGs in per-pair theme folders, and records each frame path in app.videoImages,
 * repeating the last frame of each transition. While rendering it watches shared flags on
 * MyApplication for cancel, break, edit mode and a change of theme. Once a video is requested, it
 * fits the music track to the video length with ffmpeg, moves all frames into one numbered folder
 * and derives a frame rate from the frame count. A second ffmpeg run on another thread then adds
 * the overlays and audio; progress is shown on ProgressActivity, and success opens
 * VideoViewActivity.
 */
package com.galbetix.photoanimation.photovideomaker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.galbetix.photoanimation.photovideomaker.Activity.ProgressActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.BitmapUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import transition.Transitions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * IntentService handles intents one at a time on its own worker thread, but the audio and encode
 * steps each start a further thread, so they can still be running after onHandleIntent returns.
 */
public class ImageCreatorService extends IntentService {
    public static final Object sLock = new Object();

    /**
     * Set to false before rendering starts, and to true when the render loop ends or when a cancel
     * arrives during edit mode.
     */
    public static boolean isExportFinished = false;
    /**
     * The same list object as app.selectedImages, assigned for each intent, so edits to one are
     * seen in the other.
     */
    ArrayList<ImageData> imageList;
    private Notification.Builder localNotificationBuilder;
    private NotificationManager localNotificationManager;

    MyApplication app;

    /**
     * The theme name taken from the starting intent; isSameTheme compares it with the app's
     * current theme, so rendering stops when the user switches themes.
     */
    private String selectedTheme;
    /**
     * Video length in seconds, set in calculateDuration; joinAudio uses it for ffmpeg's -t, and
     * EncodeTask uses it to scale progress.
     */
    float videoDuration;

    /**
     * The ffmpeg output of the audio step, later read back by the amovie filter of the final
     * encode.
     */
    private File audioFile;
    private File audioListFile;


    private static ImageCreatorService instance = null;

    int imageCount;

    /**
     * Android creates services through a public no-argument constructor; the class name becomes
     * the name of the IntentService worker thread.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    /**
     * Matches a token of the form time=HH:MM:SS with two more digits after one separator
     * character.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    File videoFile;
    /**
     * Theme subdirectories, listed inside the audio thread and sorted before their frames are
     * moved.
     */
    private File[] files;

    private ImageCreatorService(String name)
    {
        super(name);
    }


    /**
     * Runs only when a video has been requested, either straight from onHandleIntent or after
     * rendering, and passes control to joinAudio.
     */
    private void calculateDuration()
    {
        // Total length in seconds, one transition per image pair, e.g. 3 s per image with 10
        // images gives 27 s. The same product later turns the frame count into a frame rate.
        videoDuration = app.secondsPerImage * (app.selectedImages.size() - 1);

        joinAudio();
    }

    int frameIndex = 0;

    /**
     * Renders one transition per pair of neighbouring images at the given size, keeping the second
     * image of each pair as the first image of the next pair. It stops on cancel, on a theme
     * change or when isBreak is set, and it can block while edit mode is on.
     */
    private void renderSlideshow(int screenW, int screenH) {
        // Kept in a field so that the progress Runnable can read it when computing the percentage.
        this.imageCount = this.imageList.size();

        Bitmap bitmap1 = null;
        Bitmap nextImage = null;
        // Index of the second image of the current pair; it moves on by one for each pass and
        // wraps to 0 after the last index.
        int nextIndex = 0;

        // There is one pass for each neighbouring pair, so 10 images give 9 passes; with zero or
        // one image the body never runs and control goes straight to the end-of-render steps.
        for (int i = 0; i < this.imageList.size() - 1 && !MyApplication.isCancelled; i++) {
            // Each pair writes into its own folder under the theme, which the encode step later
            // walks in name order.
            File imageDir = AppPaths.getImageDirectory(app.selectedTheme.toString(), i);

            // The first image is decoded, cropped to the screen size and composed with its framed
            // overlay; only that composition is kept, so the source and crop are recycled.
            if (i == 0) {
                final Bitmap firstSrc = BitmapUtils.loadOrientedBitmap(imageList.get(i).imagePath);
                final Bitmap cropped = BitmapUtils.centerCrop(firstSrc, screenW, screenH);
                bitmap1 = BitmapUtils.frameOverlay(firstSrc, cropped, screenW, screenH);
                cropped.recycle();
                firstSrc.recycle();
                System.gc();

            } else if (bitmap1 == null || bitmap1.isRecycled()) {
                // Later passes reload the first image only when the previous pass left no usable
                // bitmap; normally bitmap1 is the bitmap2 carried over from the previous pass.
                final Bitmap firstSrc = BitmapUtils.loadOrientedBitmap(imageList.get(i).imagePath);
                final Bitmap cropped = BitmapUtils.centerCrop(firstSrc, screenW, screenH);
                bitmap1 = BitmapUtils.frameOverlay(firstSrc, cropped, screenW, screenH);
                cropped.recycle();
                firstSrc.recycle();
            }

            // If isBreak is set at this check or either of the two below, the pass falls through
            // to stopSelf and leaves the loop.
            if (!MyApplication.isBreak) {
                Log.e("isBreak_servicess  333", "" + MyApplication.isBreak);

                // The wrap sends the index from the last image back to 0; with the normal step by
                // one, pass i uses image i+1.
                if (nextIndex == this.imageList.size() - 1) {
                    nextIndex = 0;
                } else {
                    nextIndex++;
                }

                nextImage = BitmapUtils.loadOrientedBitmap(this.imageList.get(nextIndex).imagePath);


                if (!MyApplication.isBreak) {
                    assert nextImage != null;
                    // The next image is prepared the same way as the first; its source and crop
                    // are recycled once bitmap2 holds the result.
                    Bitmap cropped_2 = BitmapUtils.centerCrop(nextImage, screenW, screenH);
                    Bitmap bitmap2 = BitmapUtils.frameOverlay(nextImage, cropped_2, screenW, screenH);
                    cropped_2.recycle();
                    nextImage.recycle();
                    System.gc();

                    if (!MyApplication.isBreak) {


                        // The effect is picked by pair index modulo the theme's effect count, so
                        // with 4 effects pair 5 uses effect 1; reset and prepare run before any
                        // getFrame call for this pair.
                        Transitions.reset();
                        final Transitions.Effect transitionController = app.selectedTheme.getTransitions().get(i % app.selectedTheme.getTransitions().size());
                        transitionController.prepare(bitmap1, bitmap2);

                        int transitionFrameCount = 0;
                        // Produces Transitions.frameCount frames for the pair, numbered from 0.
                        while (transitionFrameCount < Transitions.frameCount) {

                            if (!isSameTheme() || MyApplication.isCancelled) {
                                Log.e("ImageCreatorService", this.selectedTheme + " break");
                                break;

                            }

                            Bitmap frame;
                            // For themes whose name contains SPD, bitmap1 is drawn into a mask and
                            // the effect frame then erases it with DST_OUT wherever that frame is
                            // opaque. The mask is drawn over bitmap2, so bitmap2 shows through
                            // where the effect frame was opaque and bitmap1 remains where it was
                            // transparent.
                            if (app.getSelectedTheme().contains("SPD")) {
                                Bitmap mask = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                                Canvas canvas = new Canvas(mask);
                                canvas.drawBitmap(bitmap1, 0, 0, null);
                                canvas.drawBitmap(transitionController.getFrame(bitmap1, bitmap2, transitionFrameCount), 0, 0, paint);
                                frame = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(frame);
                                canvas.drawBitmap(bitmap2, 0, 0, null);
                                canvas.drawBitmap(mask, 0, 0, new Paint());
                            } else {
                                frame = transitionController.getFrame(bitmap1, bitmap2, transitionFrameCount);
                            }

                            // the theme check at the top of the loop ends it
                            if (!isSameTheme()) continue;

                            // Frames are named img00, img01 and so on in the pair's folder; any
                            // file already there from an earlier run of the same theme and pair is
                            // deleted and written again.
                            File texture = new File(imageDir, String.format("img%02d.jpg", transitionFrameCount));
                            try {
                                if (texture.exists()) {
                                    texture.delete();
                                }
                                OutputStream outputStream = new FileOutputStream(texture);
                                // JPEG at quality 100; a write error is only printed, and the path
                                // is still recorded below.
                                frame.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // While edit mode is on, this thread spins here. A pending edit
                            // position (any value other than Integer.MAX_VALUE) replaces the pass
                            // index i, so the loop continues from the edited image.
                            boolean switchImage = false;
                            while (MyApplication.isEditMode) {
                                Log.e("ImageCreatorService", "application.isEditModeEnable :");
                                if (app.editPosition != Integer.MAX_VALUE) {
                                    i = app.editPosition;
                                    switchImage = true;
                                }
                                // A cancel during edit mode marks the export as finished and
                                // returns at once, skipping the end-of-render steps below.
                                if (MyApplication.isCancelled) {
                                    Log.e("ImageCreatorService", "application.isEditModeEnable Break:");
                                    isExportFinished = true;

                                    stopSelf();
                                    return;
                                }
                            }
                            if (switchImage) {
                                // When an edit moved the index, videoImages is rebuilt from a copy
                                // of its old contents, keeping at most keptImages * 30 of the
                                // earliest entries.
                                ArrayList<String> oldImages = new ArrayList<>();
                                oldImages.addAll(app.videoImages);
                                app.videoImages.clear();
                                int keptImages = Math.max(0, i - i);
                                int j = 0;
                                for (int limit = Math.min(oldImages.size(), keptImages * 30); j < limit; j++) {
                                    app.videoImages.add(oldImages.get(j));
                                }
                                // Integer.MAX_VALUE stands for no pending edit; resetting it keeps
                                // the same edit from being applied on the next frame.
                                app.editPosition = Integer.MAX_VALUE;
                            }

                            if (!isSameTheme() || MyApplication.isCancelled) {
                                Log.i("ImageCreatorService", this.selectedTheme + " :");

                                break;
                            }
                            // Each frame path is appended in play order; the concat list for
                            // ffmpeg is later built from this list.
                            app.videoImages.add(texture.getAbsolutePath());
                            // the last frame of a transition is held for 8 extra frames
                            if (transitionFrameCount == Transitions.frameCount - 1.0f) {
                                int heldFrames = 0;
                                while (heldFrames < 8 && isSameTheme()) {
                                    if (MyApplication.isCancelled) break;
                                    app.videoImages.add(texture.getAbsolutePath());
                                    heldFrames++;
                                }
                            }
                            transitionFrameCount++;

                        }
                        // Progress is the pair index against the image count, e.g. pair 2 of 10
                        // images shows 20%; the last pass is index 8, so 80% is the highest shown.
                        if (ProgressActivity.instance != null) {
                            int finalI = i;
                            ProgressActivity.instance.runOnUiThread(new Runnable() {


                                @Override
                                public void run() {
                                    try {

                                        ProgressActivity.processText.setText("Exporting Images (" + (finalI * 100 / imageCount) + "%)...");

                                        Log.e("sadsakjdhsadja", " -=--- " + (finalI * 100 / imageCount));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        // The composed second image becomes the first image of the next pair, so
                        // the next pass does not decode it again.
                        bitmap1 = bitmap2;

                        // This skips the stopSelf and break below, so they run only when isBreak
                        // cut the pass short.
                        continue;
                    }
                }
            }
            stopSelf();
            break;
        }

        // Runs once the loop ends for any reason, including the isBreak path.
        com.bumptech.glide.Glide.get(ImageCreatorService.this).clearDiskCache();
        isExportFinished = true;
        // A video requested during rendering goes straight on to the audio step; otherwise the
        // service just stops.
        if (MyApplication.createVideoRequested) {
            this.calculateDuration();
        } else {

            this.stopSelf();
        }
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        // Binding is not supported; the service only runs through started intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any intent is handled, so app is set before onHandleIntent uses it.
        this.app = MyApplication.getInstance();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {

        // The builder gets a title, text and icon here, but no call to show it occurs in this
        // class.
        this.localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.localNotificationBuilder = new Notification.Builder(this);

        this.localNotificationBuilder.setContentTitle("Preparing Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.mipmap.ic_launcher);


        // The intent must carry selected_theme, because isSameTheme calls equals on this value.
        this.selectedTheme = intent.getStringExtra("selected_theme");
        imageList = app.selectedImages;
        // A fresh frame list for every intent; rendering fills it, and the audio step writes it
        // out.
        app.videoImages = new ArrayList<>();
        // Glide requires clearDiskCache to run off the main thread, which the IntentService worker
        // thread is.
        com.bumptech.glide.Glide.get(this).clearDiskCache();
        // With a video already requested, the frames are taken as ready and only the audio and
        // encode steps run.
        if (MyApplication.createVideoRequested) {
            this.calculateDuration();
        } else {
            isExportFinished = false;
            this.renderSlideshow(MyApplication.videoWidth, MyApplication.videoHeight);
        }
    }

    /**
     * Fits the music to the video length, writing audio.mp3 on a new thread; on success the same
     * thread gathers the frames, works out the frame rate and starts EncodeTask. It posts to
     * ProgressActivity.instance, so the progress screen must be open.
     */
    private void joinAudio() {

        if (!AppPaths.listDirectory.exists()) {
            AppPaths.listDirectory.mkdirs();
        }

        ProgressActivity.instance.runOnUiThread(new Runnable() {


            @Override
            public void run() {


                ProgressActivity.processText.setText("Rendering Video (" + (0) + "%)...");

            }
        });

        audioListFile = new File(AppPaths.listDirectory, "audio.txt");

        audioFile = new File(AppPaths.appFolder, "audio.mp3");

        // Earlier outputs are removed before a new run.
        audioFile.delete();
        audioListFile.delete();

        Log.e("in_joinAudio", videoDuration + "_in_joinAudio");

        ArrayList<String> command = new ArrayList<>();


        Log.e("sadskjdksjd"," === " + app.musicData.getTrack_data());

        Uri track_data_uri = Uri.fromFile(new File(app.musicData.getTrack_data()));
        String data_path = track_data_uri.getPath();

        // The retriever is used, and released, only when the track length is not yet known.
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();

        // Track length is in milliseconds. It is read only when not already known (<= 0), and the
        // result is kept on musicData.
        if (app.musicData.track_duration<=0) {
            retriever.setDataSource(data_path);
            app.musicData.track_duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }



         // A track shorter than the video is looped: 27 s of video with a 10 s track gives 27000 /
         // 10000 = 2, plus 2, so a loop count of 4.
         if ((videoDuration * 1000) > (float) (app.musicData.track_duration)) {

             int loop_count = (int) (videoDuration * 1000 / app.musicData.track_duration);

             loop_count = Math.round(loop_count);

             loop_count = loop_count + 2;

             command.addAll(Arrays.asList("-i", app.musicData.track_data, "-loop", String.valueOf(loop_count)));


         }
         else {
             // A track at least as long as the video is used once and cut by -t below.
             command.addAll(Arrays.asList("-i", app.musicData.track_data));

         }

         // -t cuts the audio to the video length; -y overwrites audio.mp3. Each argument is its
         // own entry, so a track path with spaces stays one argument.
         command.addAll(Arrays.asList("-preset", "ultrafast",
                 "-ac", "2",
                 "-t", String.valueOf(videoDuration), "-y", audioFile.getAbsolutePath()));
         Log.e("in_joinAudio1",videoDuration+"in_joinAudio1");

        // FFmpeg.execute blocks until ffmpeg ends, so it runs off the service thread and reads the
        // result through Config.getLastReturnCode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.arthenica.mobileffmpeg.FFmpeg.execute(command.toArray(new String[0]));

                int rc = Config.getLastReturnCode();

                if (rc == 0) {

                    Log.e("createVideo", "video create start");


                    // Each recorded frame path becomes a line of the form file '<path>' in
                    // video.txt.
                    for (int o = 0; o < app.videoImages.size(); o++) {
                        String line = String.format("file '%s'", app.videoImages.get(o));
                        if (!AppPaths.listDirectory.exists()) {
                            AppPaths.listDirectory.mkdirs();
                        }
                        File listFile = new File(AppPaths.listDirectory, "video.txt");

                        Log.d("FFMPEG", "File append ".concat(String.valueOf(line)));
                        if (!listFile.exists()) {
                            try {
                                listFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The file is opened in append mode and closed again for each line, so
                            // it grows by one line per frame and any earlier content stays.
                            BufferedWriter buf = new BufferedWriter(new FileWriter(listFile, true));
                            buf.append(line);
                            buf.newLine();
                            buf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }


                    // All rendered frames are moved into this one folder so they can be numbered
                    // in a single sequence.
                    final File outputDir = new File(AppPaths.appFolder, "new_temp");
                    if (!outputDir.exists()) {

                        outputDir.mkdirs();

                        outputDir.mkdir();
                    }
                    int extFrame = 1;

                    files = AppPaths.getThemeDirectory(app.selectedTheme.toString()).listFiles();

                    assert files != null;
                    // Pair folders are taken in name order and, within each, frames in name order,
                    // and this decides the play order of the video.
                    Arrays.sort(files, new NameOrder(ImageCreatorService.this));
                    for (File extFiles : ImageCreatorService.this.files) {
                        File[] files = extFiles.listFiles();

                        assert files != null;
                        Arrays.sort(files, new NameOrder(ImageCreatorService.this));
                        // Numbering continues across folders: with 38 frames in the first folder
                        // they become img1 to img38, and the next folder starts at img39.
                        int extFrame1 = extFrame;
                        for (File file : files) {
                            Log.e("==>>", "" + file.getAbsolutePath());
                            // renameTo moves the file rather than copying it, and its result is
                            // not checked.
                            file.renameTo(new File(outputDir, "img" + extFrame1 + ".jpg"));
                            extFrame1++;
                        }
                        extFrame = extFrame1;
                    }


                    // Frames per second is the frame count over the video length: 270 frames for 9
                    // pairs at 3 s each gives 270 / 27 = 10.
                    float frame_rate = (float) ((double) outputDir.listFiles().length / (app.secondsPerImage * (app.selectedImages.size() - 1)));

                    // A point as decimal separator whatever the device language, as ffmpeg reads it.
                    DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    // At most two decimals, e.g. 10.37037 becomes 10.37.
                    String frameRateText = decimalFormat.format(frame_rate);

                    // The frame overlay becomes the second ffmpeg input and is scaled to the video
                    // size in the filter graph.
                    String overlayPath = AdFlags.framePath;

                    File outputDir1 = new File(AppPaths.appFolder, ".lastvideos");
                    if (!outputDir1.exists()) {
                        outputDir1.mkdirs();
                    }


                    File videoDir = AppPaths.videoDirectory;
                    if (!videoDir.exists()) {

                        videoDir.mkdir();
                        videoDir.mkdirs();
                    }

                    // The timestamp in the file name, down to the second, gives each export its
                    // own file.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
                    Date creationDate = new Date();
                    videoFile = new File(videoDir, "LoveAnimation" +
                            dateFormat.format(creationDate) + ".mp4");
                    Log.e("createVideo: ", " === >>> " + videoFile);

                    // This PNG is the third ffmpeg input and is drawn over the framed video last.
                    File photo1 = new File(AppPaths.appFolder, "bitmap_temp.png");


                    final File outputDir2 = new File(AppPaths.appFolder, ".temp");
                    if (!outputDir2.exists()) {
                        outputDir2.mkdirs();
                    }

                    // The concat list actually passed to ffmpeg; it is rebuilt from new_temp on
                    // each run.
                    File cn_file = new File(outputDir2, "cn1.txt");
                    if (cn_file.exists()) {
                        cn_file.delete();

                    }
                    try {
                        FileWriter fileWriter = new FileWriter(cn_file);

                        File[] listChild2 = outputDir.listFiles();

                        assert listChild2 != null;

                        // Numeric order is needed because the moved frames have no zero padding,
                        // so img10 must come after img9.
                        Arrays.sort(listChild2, new FrameNumberOrder(ImageCreatorService.this));
                        for (File file : listChild2) {
                            String text_ = file.getAbsolutePath() + "\n";
                            fileWriter.append("file '" + text_);
                        }
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Input 0 is the concat list read at the computed rate, with -safe 0 allowing
                    // absolute paths; inputs 1 and 2 are the overlay and the PNG, each looped as a
                    // still image.
                    StringBuilder stringBuilder = new StringBuilder().append(("-y "));
                    stringBuilder.append("-r ");
                    stringBuilder.append(frameRateText);
                    stringBuilder.append(" -f ");
                    stringBuilder.append("concat ");
                    stringBuilder.append("-safe ");
                    stringBuilder.append("0 ");
                    stringBuilder.append("-i ");
                    stringBuilder.append(cn_file.getAbsolutePath());
                    stringBuilder.append(" -loop 1 ");
                    stringBuilder.append("-r ").append(frameRateText).append(" -i ").append(overlayPath);
                    stringBuilder.append(" -loop 1 -i ").append(photo1.getAbsolutePath());


                    // amovie reads audio.mp3, looping it, and asetpts renumbers its timestamps
                    // into the [a] stream; the overlay is scaled to the video size and drawn over
                    // the frames, then the PNG is drawn over that to give [v].
                    stringBuilder.append(" -filter_complex amovie=" + audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a]").append(";[1:v]scale=" + MyApplication.videoWidth + ":" + MyApplication.videoHeight + "[ovr]").append(";[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0[v]");
                    stringBuilder.append(" -strict ").append("experimental ");
                    stringBuilder.append("-map [v] -map [a] -c:v copy -c:a aac");

                    // -t ends the output at the video length, since the looped still images and
                    // the looping audio have no end of their own.
                    stringBuilder.append(" -t ").append(videoDuration).append(" -c:v ").append("libx264 ").append("-preset ultrafast ").append("-pix_fmt ").append("yuv420p").append(" ").append(videoFile);


                    // The encode blocks, so it gets its own thread; EncodeTask reports progress
                    // and handles the result.
                    new Thread(new EncodeTask(ImageCreatorService.this, stringBuilder)).start();

                } else if (rc == 255) {
                    // Return code 255 is logged as a user cancel; it is handled like a failure.
                    dropVideoRequest();

                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                } else {
                    // On any result other than 0 or 255, the video request is dropped, the
                    // progress screen closes and the service stops without encoding.
                    dropVideoRequest();

                    Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
                }
            }
        }).start();

    }


    @Override
    @Deprecated
    public void onStart(final Intent intent, final int startId)
    {
        // The static instance is set before the superclass queues the intent for onHandleIntent.
        instance = this;
        super.onStart(intent, startId);

    }

    /** Drops the video request, closes the progress screen and stops the service. */
    void dropVideoRequest() {
        // With the flag cleared, a render pass that finishes later stops the service instead of
        // starting the audio step.
        MyApplication.createVideoRequested = false;
        ProgressActivity.finishProgress();
        stopSelf();
    }

    /**
     * False as soon as the app's current theme differs from the one this intent started with; it
     * throws if selected_theme was missing from the intent.
     */
    private boolean isSameTheme() {
        return this.selectedTheme.equals(this.app.getSelectedTheme());
    }

    /**
     * Plain string order of names, so "10" sorts before "9"; used for the theme subdirectories and
     * for the frames within one directory, whose two-digit padding keeps it numeric up to img99.
     */
    static final class NameOrder implements Comparator {
        final ImageCreatorService service;

        NameOrder(ImageCreatorService imagecreatorservice) {
            service = imagecreatorservice;
        }

        public final int compare(Object obj, Object obj1) {
            File file = (File) obj;
            File file1 = (File) obj1;
            // Compares the full file names character by character.
            return file.getName().compareTo(file1.getName());
        }
    }

    /**
     * Orders files by the number in names such as img7.jpg, so img2 comes before img10.
     */
    static final class FrameNumberOrder implements Comparator {
        final ImageCreatorService service;

        FrameNumberOrder(ImageCreatorService imagecreatorservice) {
            service = imagecreatorservice;
        }

        // number between the "img" prefix and the extension, 0 if it cannot be parsed
        private static int parseIndex(String s) {
            int i = 0;
            try {
                // For img12.jpg the text between index 3 and the last dot is 12; a name with no
                // dot or no digits there gives 0.
                i = Integer.parseInt(s.substring(3, s.lastIndexOf('.')));
            } catch (Exception exception) {
            }
            return i;
        }

        public final int compare(Object obj, Object obj1) {
            File file = (File) obj;
            File file1 = (File) obj1;
            // A negative, zero or positive difference gives ascending frame order.
            return parseIndex(file.getName()) - parseIndex(file1.getName());
        }
    }

    /**
     * Runs the final encode and reports progress. On success it opens the video; either way it closes
     * the progress screen and stops the service.
     */
    static final class EncodeTask implements Runnable {
        final ImageCreatorService service;
        final StringBuilder builder;

        EncodeTask(ImageCreatorService imagecreatorservice, StringBuilder stringbuilder) {
            service = imagecreatorservice;
            builder = stringbuilder;
        }

        /**
         * Called from ffmpeg's statistics callback while the encode is running.
         */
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


        /**
         * Blocks on the final encode and then acts on ffmpeg's return code.
         */
        public final void run() {
            // The callback is registered before execute, so progress updates arrive while the
            // encode is running.
            Config.enableStatisticsCallback(statistics -> updateRenderProgress(statistics));
            FFmpeg.execute(builder.toString());
            int rc = Config.getLastReturnCode();
            if (rc == 0) {

                CacheManager.clearCache();


                Intent intent = new Intent(service.getApplicationContext(), VideoViewActivity.class);
                intent.putExtra("filepath", service.videoFile.getAbsolutePath());
                intent.putExtra("backpressed", false);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                ProgressActivity.finishProgress();


                try {
                    // A media scanner broadcast for the new file, so gallery apps can list it; a
                    // failure here is only printed.
                    service.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(service.videoFile)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the service stops itself here; the other outcomes stop it through
                // dropVideoRequest.
                service.stopSelf();


                Log.e("onFinish: ", "onFinish");

            }
            else if (rc == 255) {
                service.dropVideoRequest();
                Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
            } else {
                // As when the audio step fails: the video request is dropped, the progress screen
                // closes and the service stops.
                service.dropVideoRequest();
                Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
            }
        }
    }
}
