package com.galbetix.photoanimation.photovideomaker.Utill;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders; MyApplication sets them when it starts.
 */
public final class AppPaths {
    /** The working folder of a project. */
    public static File appFolder;
    /** Every finished video. */
    public static File videoDirectory;
    public static File musicDir;
    public static File listDirectory;

    /** The rendered frames of a slideshow theme. */
    public static File getThemeDirectory(String theme) {
        File dir = new File(appFolder, theme);
        dir.mkdirs();
        return dir;
    }

    /** The frames of the transition after image i. */
    public static File getImageDirectory(String theme, int i) {
        File dir = new File(getThemeDirectory(theme), String.format(Locale.US, "IMG_%03d", i));
        dir.mkdirs();
        return dir;
    }

    public static void deleteThemeImages(String theme) {
        deleteFile(getThemeDirectory(theme));
    }

    public static void clearTempImages() {
        deleteFile(new File(appFolder, "new_temp"));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
