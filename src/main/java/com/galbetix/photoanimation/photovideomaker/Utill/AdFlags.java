package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide flags and the folders of downloaded content. Each folder path ends with "/".
 */
public final class AdFlags {
    public static boolean showUpdate = true;
    public static boolean isThemeApplied;
    /** The frame pattern of the overlay theme of the video being made, e.g. ".../theme1/d%d.png". */
    public static String framePath;

    public static String getThemeDir(Context context) {
        return folder(context, "Theme_Zip");
    }

    public static String getStickerDir(Context context) {
        return folder(context, "Sticker");
    }

    public static String getMusicDir(Context context) {
        return folder(context, "OnlineMusic");
    }

    /** Where the store zips are downloaded before they are unpacked. */
    public static String getDownloadPath(Context context) {
        return folder(context, "Download");
    }

    /** A new mp4 path in the video folder. */
    public static String getOutputVideoPath() {
        AppPaths.videoDirectory.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(AppPaths.videoDirectory, "Video" + stamp + ".mp4").getAbsolutePath();
    }

    private static String folder(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
