/*
 * Holds shared text values as public static fields: a store link, a share message, three key names
 * and a log prefix. None is final, so any code can reassign them at run time.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

public class StringUtils {
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.app";
    public static String shareText = "Download App :";
    public static String savedFilePathKey = "saved_file_path";
    public static String latestReleaseCheckTimeKey = "latest_release_check_time";
    public static String logPrefix = "BOOM :";

    public static String fullScreenDisplayTimeKey = "full_screen_dislay_time";
}
