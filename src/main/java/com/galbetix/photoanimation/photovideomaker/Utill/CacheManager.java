/*
 * Holds app-wide session state and a small on-device cache of server responses. Each feed
 * (effects, stickers, more apps, music, magical, lyrical) has a save and a get for its response
 * and for the day it was stored, all in the private "USER_PREF" preferences. The stored day uses
 * the "yyyy/MM/dd" form that isExpired parses, so a get...Date value can be checked against
 * expiryDays before a cached response is reused. clearCache separately empties the working folders
 * and resets the shared state held in MyApplication.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.galbetix.photoanimation.photovideomaker.Activity.ProgressActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model.Data;
import com.galbetix.photoanimation.photovideomaker.Magic.Retrofit.GetEffectsListResponse;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.StickerItem;

import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class CacheManager {
    public static int counter = 0;
    /**
     * isExpired compares whole elapsed days against this value; at 1, a date saved today is fresh
     * and one saved yesterday is expired.
     */
    public static int expiryDays = 1;
    /**
     * These are static, so they last for the whole process; clearCache resets neither this field
     * nor selectedStickers.
     */
    public static String selectedPath = "";
    public static ArrayList<StickerItem> selectedStickers = new ArrayList<>();

    /**
     * Loads the font from assets again on every call; nothing here caches the Typeface.
     */
    public static Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/ROBOTO-REGULAR_0.TTF");
    }

    /**
     * Returns an empty string when no date was saved, and isExpired treats that as expired.
     */
    public static String getEffectDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("effectDate", "");
    }

    /**
     * Deletes only the direct children of each working folder. File.delete fails on a non-empty
     * subfolder and the results are ignored, so nested content can remain. Missing folders are
     * skipped by the exists and null checks.
     */
    public static void clearCache() {
        MyApplication.createVideoRequested = false;
        File file = new File(AppPaths.appFolder, ".lastvideos");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        File file2 = new File(AppPaths.appFolder, "new_temp");
        if (file2.exists()) {
            File[] tempFiles = file2.listFiles();
            if (tempFiles != null) {
                for (int i = 0; i < tempFiles.length; i++) {
                    tempFiles[i].delete();
                }
            }
        }
        // Only the folder of the theme selected at call time is emptied; the folders of other
        // themes are left alone.
        File[] folderFiles = AppPaths.getThemeDirectory(MyApplication.getInstance().getSelectedTheme()).listFiles();
        if (folderFiles != null) {
            try {
                for (int i = 0; i < folderFiles.length; i++) {
                    folderFiles[i].delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file3 = new File(AppPaths.appFolder, ".SelectedImage");
        if (file3.exists()) {
            File[] selectedFiles = file3.listFiles();
            if (selectedFiles != null) {
                for (int i = 0; i < selectedFiles.length; i++) {
                    selectedFiles[i].delete();
                }
            }
        }
        // Clears MyApplication's in-memory selections, music, frame list and flags, so the next
        // session starts from empty lists.
        MyApplication.selectedImages.clear();
        MyApplication.getInstance().imageList.clear();
        MyApplication.getInstance().setMusicData(null);
        MyApplication.getInstance().isEditMode = false;
        MyApplication.isChanged = false;
        MyApplication.getInstance().isPrepared = false;
        MyApplication.getInstance().frameList.clear();
        MyApplication.createVideoRequested = false;
        File file4 = new File(AppPaths.appFolder, "bitmap_temp.png");
        ProgressActivity.finishProgress();
        if (file4.exists()) {
            file4.delete();
        }
        MyApplication.getInstance().resetData();
    }

    public static void saveLyricalResponse(Activity activity, Data data) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        // Stores data as Gson JSON; getLyricalResponse reads it back with the same class.
        edit.putString("lyricalRes", new Gson().toJson(data));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after this call already sees the new value.
        edit.apply();
    }

    public static void saveMagicalResponse(Activity activity, GetEffectsListResponse getEffectsListResponse) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        // Paired with getMagicalResponse; both sides must use Gson and GetEffectsListResponse.
        edit.putString("magicalRes", new Gson().toJson(getEffectsListResponse));
        edit.apply();
    }

    /**
     * Stores the string exactly as given. The effect, sticker, more-app and music responses are
     * kept raw, while the lyrical and magical responses are serialized with Gson.
     */
    public static void saveEffectResponse(Activity activity, String str) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("effectResponse", str);
        edit.apply();
    }

    /**
     * Returns true for an empty string or an unparseable date. The parsed date is midnight of that
     * day, and the elapsed time is truncated to whole days. Example: a date saved yesterday and
     * checked today at noon is 36 hours old, which is 1 day, so it is expired at expiryDays 1. A
     * future date gives zero or fewer days and is not expired.
     */
    public static boolean isExpired(String str) {
        if (str.equalsIgnoreCase("")) {
            return true;
        }

        // Uses the same pattern and default time zone as todayDate, so any date written by a
        // save...Date method parses back here.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date parse = dateFormat.parse(str);
            long time = new Date().getTime() - parse.getTime();
            Log.e("sadhjsajkdhsadkjsa", "Days: " + TimeUnit.DAYS.convert(time, TimeUnit.MILLISECONDS));
            return TimeUnit.DAYS.convert(time, TimeUnit.MILLISECONDS) >= expiryDays;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    private static String todayDate() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    public static void saveEffectDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("effectDate", todayDate());
        edit.apply();
    }

    public static void saveStickerResponse(Activity activity, String str) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("StickerResponse", str);
        edit.apply();
    }

    public static String getEffectResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("effectResponse", "");
    }

    public static void saveMoreAppResponse(Activity activity, String str) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("moreAppRes", str);
        edit.apply();
    }

    public static String getStickerDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("StickerDate", "");
    }


    public static void saveMusicResponse(Activity activity, String str) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("MusicRes", str);
        edit.apply();
    }

    public static void saveStickerDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("StickerDate", todayDate());
        edit.apply();
    }

    public static String getStickerResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("StickerResponse", "");
    }

    /**
     * The date and the response use different keys, "moreApp" and "moreAppRes"; renaming either
     * key breaks its pairing with the matching save method.
     */
    public static String getMoreAppDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("moreApp", "");
    }

    public static void saveMoreAppDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("moreApp", todayDate());
        edit.apply();
    }

    public static String getMoreAppResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("moreAppRes", "");
    }

    public static String getMusicDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("MusicDate", "");
    }

    public static void saveMusicDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("MusicDate", todayDate());
        edit.apply();
    }

    public static String getMusicResponse(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("MusicRes", "");
    }

    public static String getMagicalDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("magical", "");
    }

    public static void saveMagicalDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("magical", todayDate());
        edit.apply();
    }

    /**
     * Returns null when nothing was saved, because Gson yields null for the empty default string,
     * so callers must handle null.
     */
    public static GetEffectsListResponse getMagicalResponse(Activity activity) {
        return new Gson().fromJson(activity.getSharedPreferences("USER_PREF", 0).getString("magicalRes", ""), GetEffectsListResponse.class);
    }

    public static String getLyricalDate(Activity activity) {
        return activity.getSharedPreferences("USER_PREF", 0).getString("lyrical", "");
    }

    public static void saveLyricalDate(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("USER_PREF", 0).edit();
        edit.putString("lyrical", todayDate());
        edit.apply();
    }

    /**
     * Like getMagicalResponse, this returns null until saveLyricalResponse has stored something.
     */
    public static Data getLyricalResponse(Activity activity) {
        return new Gson().fromJson(activity.getSharedPreferences("USER_PREF", 0).getString("lyricalRes", ""), Data.class);
    }
}
