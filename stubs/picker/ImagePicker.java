// Stand-in for the renamed EasyImage-style image picker (served by no registry): the members the
// app calls. A picked image comes back to the callback as a file.
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

public final class ImagePicker {
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";
    private static final String KEY_LAST_PHOTO = "pl.aprilapps.easyphotopicker.last_photo";

    public interface ImagePickerCallback {
        void onSourceSelected(int source);

        void onImagePicked(File imageFile);

        void onError(Exception error);
    }

    public static final class PickerSource {
        public static final int DOCUMENTS = 0;
        public static final int GALLERY = 1;
        public static final int CAMERA = 2;
    }

    /** A picked document or gallery image: its content is copied to a file for the callback. */
    public static void handleResultIntent(Intent data, Activity activity, ImagePickerCallback callback) {
        try {
            File file = UriFileUtils.getFile(activity, data.getData());
            resetPickerState(activity);
            callback.onImagePicked(file);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** A camera result carries no data: the photo is the file stored when the camera opened. */
    public static void handleEmptyResult(Activity activity, ImagePickerCallback callback) {
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString(KEY_LAST_PHOTO, null);
        resetPickerState(activity);
        if (path != null && new File(path).exists()) {
            callback.onImagePicked(new File(path));
        } else {
            callback.onError(new IllegalStateException("No camera photo"));
        }
    }

    /** Forgets which source the pending pick came from. */
    public static void resetPickerState(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_TYPE).apply();
    }
}
