/*
 * Gates the photo and video features on the device's media-read permission. isLocked checks
 * whether that permission is held, and showLockDialog explains the need and asks for it. Both use
 * the same permission choice, so the check and the request always concern the same permission.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Keeps the photo and video screens locked until the app may read the device's media; its
 * dialog asks for that access.
 */
public class AccessGate {
    private final Activity activity;

    public AccessGate(Activity activity) {
        this.activity = activity;
    }

    /**
     * On Android 13 (API 33, TIRAMISU) and later, image reading is granted through
     * READ_MEDIA_IMAGES; on earlier versions it is granted through READ_EXTERNAL_STORAGE.
     */
    private static String permission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Stays true until the user grants the permission, so callers can test it again after the
     * request's result comes back.
     */
    public boolean isLocked() {
        return ContextCompat.checkSelfPermission(activity, permission()) != PackageManager.PERMISSION_GRANTED;
    }

    public void showLockDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Allow access")
                .setMessage("The app needs access to your photos and videos to make and show your videos.")
                .setPositiveButton("Allow", (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission()}, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
