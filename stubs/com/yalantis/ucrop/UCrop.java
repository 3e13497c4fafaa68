// Stand-in for uCrop's UCrop builder (com.yalantis:ucrop, served by no registry): the members the
// app calls; it opens this tree's own UCropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.CompressionFormatName";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_X, width).putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        // Only the compression format is carried over, while uCrop's Options hold more settings,
        // such as the compression quality, and withOptions copies all of them into the intent.
        intent.putExtra(EXTRA_FORMAT, options.format.name());
        return this;
    }

    /** Opens the crop screen; the result comes back under REQUEST_CROP. */
    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static class Options {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }
    }
}
