/*
 * Holds app-wide static paths, video settings and counters that other classes read and change
 * directly.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

import android.os.Environment;

import com.galbetix.photoanimation.photovideomaker.MyApplication;

public class LyricalConst {
    /**
     * Computed once when the class loads, so MyApplication.baseDir must be set before anything
     * first touches LyricalConst; every path ends in a slash so that file names can be appended.
     */
    public static String shareVideoDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.sharevideo/";
    public static String tempDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.temp/";
    public static String appDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/";
    public static String overlayDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.overlay/";
    public static String overlayImagesDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.overlayImages/";
    public static String tempImagesDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.tempImages/";
    public static String tempVideoDir = MyApplication.baseDir.getAbsolutePath() + "/.com.galbetix.photoanimation.photovideomaker/.tempvideo/";
    /**
     * Null until other code assigns them; audioPath starts as an empty string instead.
     */
    public static String videoPath;
    public static String videoDatetime;
    public static String videoTitle;
    public static String overlayImage;
    public static String audioPath = "";
    /**
     * Based on the external storage root rather than on baseDir.
     */
    public static String birthdayVideoDir = Environment.getExternalStorageDirectory() + "/BirthdayVideoMaker/";
    public static boolean isPremium = false;
    public static int downloadCount = 0;
    public static int previewCount = 0;
    public static int viewCount = 0;

    /**
     * Defaults are 1280 by 720 and 30 seconds; as non-final statics, any class may change them for
     * later readers.
     */
    public static int videoWidth = 1280;
    public static int videoHeight = 720;

    public static int durationSeconds = 30;
}
