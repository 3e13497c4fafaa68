package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import java.io.File;

/**
 * The magic effects' folders and file names. Each folder path ends with "/".
 */
public class Utils {

    /** Tells the media scanner about a new or changed file. */
    public static void refreshFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** The last segment of a URL without its extension: ".../files/magic/a/a.zip" gives "a". */
    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Where each effect's assets zip is unpacked, one folder per effect; the render reads them here. */
    public static String getAssetsDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "MagicAssets");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The video folder, where shared sample videos are kept. */
    public static String getVideoDirectory() {
        AppPaths.videoDirectory.mkdirs();
        return AppPaths.videoDirectory.getAbsolutePath() + "/";
    }
}
