/*
 * Scales and composes bitmaps for display at a fixed target size. centerCrop fills the target and
 * trims the overflow, and overlay stacks one bitmap on another. fitOverlay and frameOverlay fit a
 * whole photo inside the target over a background blurred by StackBlur.blur. loadOrientedBitmap
 * decodes a file and turns it upright from its EXIF tag. fitOverlay blurs and draws into its
 * second argument, while frameOverlay works on a copy.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public final class BitmapUtils {
    /**
     * Returns the same instance when the sizes already match, otherwise a new bitmap. The larger
     * ratio is used so the image covers the target: 1000x500 into 720x720 scales by 1.44 to
     * 1440x720, drawn at left -360, so 360 pixels are cut from each side.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == targetWidth && height == targetHeight) {
            return bitmap;
        }
        float max = Math.max(((float) targetWidth) / width, ((float) targetHeight) / height);
        float scaledWidth = width * max;
        float scaledHeight = max * height;
        float left = (targetWidth - scaledWidth) / 2.0f;
        float top = (targetHeight - scaledHeight) / 2.0f;
        RectF rectF = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        new Canvas(result).drawBitmap(bitmap, null, rectF, null);
        return result;
    }

    /**
     * The result takes the first bitmap's size in ARGB_8888. The second bitmap is drawn on top at
     * the origin, and anything beyond those bounds is clipped.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap bitmap2) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        return result;
    }


    /**
     * bitmap2 is blurred in place and then drawn on, so it must be mutable, and it is the returned
     * object. The photo is first fitted to the target width and centered vertically; if that makes
     * it too tall, it is fitted to the height and centered horizontally instead. For 500x1000 into
     * 720x720, the width fit gives height 1440 and yTranslation -360, so scale becomes 0.72 and
     * xTranslation becomes (720-360)/2 = 180.
     */
    public static Bitmap fitOverlay(Bitmap bitmap, Bitmap bitmap2, int targetWidth, int targetHeight) {
        Bitmap blur = StackBlur.blur(bitmap2);
        Canvas canvas = new Canvas(blur);
        Paint paint = new Paint();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = targetWidth / width;
        float heightScale = targetHeight / height;
        float xTranslation;
        float yTranslation = (targetHeight - (height * scale)) / 2.0f;
        if (yTranslation < 0.0f) {
            xTranslation = (targetWidth - (width * heightScale)) / 2.0f;
            scale = heightScale;
            yTranslation = 0.0f;
        } else {
            xTranslation = 0.0f;
        }
        // postTranslate followed by preScale gives a matrix that scales first and translates
        // second, so the offsets stay in target pixels rather than being scaled.
        Matrix matrix = new Matrix();
        matrix.postTranslate(xTranslation, yTranslation);
        matrix.preScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        return blur;
    }

    /**
     * Decodes the file and rotates it per its EXIF orientation. Only 3, 6 and 8 rotate (180, 90
     * and 270); other values leave the image as decoded. Returns null if the file does not decode
     * or reading EXIF throws IOException.
     */
    public static Bitmap loadOrientedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight, which are used below as the source
        // size for the rotated copy.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap decoded = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        if (decoded == null) {
            return null;
        }
        try {
            String attribute = new ExifInterface(path).getAttribute("Orientation");
            int orientation = attribute != null ? Integer.parseInt(attribute) : 1;
            int rotation = 0;
            if (orientation == 8) {
                rotation = 270;
            } else if (orientation == 3) {
                rotation = 180;
            } else if (orientation == 6) {
                rotation = 90;
            }
            Matrix matrix = new Matrix();
            // The rotation turns about the image center, and the new bitmap's size follows it, so
            // 4000x3000 becomes 3000x4000 at 90 degrees. Orientation 1 or a missing tag gives
            // rotation 0.
            matrix.setRotate(rotation, decoded.getWidth() / 2.0f, decoded.getHeight() / 2.0f);
            return Bitmap.createBitmap(decoded, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap frameOverlay(Bitmap bitmap, Bitmap bitmap2, int targetWidth, int targetHeight) {
        // The copy is mutable and is blurred in place, so the canvas draws into the copy and the
        // copy is returned, while bitmap2 itself stays untouched.
        Bitmap copy = bitmap2.copy(bitmap2.getConfig(), true);
        Canvas canvas = new Canvas(StackBlur.blur(copy));
        Paint paint = new Paint();
        // The fitted photo is rendered with bitmap filtering into its own target-size layer, and
        // that layer is then drawn at the origin onto the blurred copy.
        Bitmap fitted = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Canvas canvas2 = new Canvas(fitted);
        float scale = targetWidth / width;
        float heightScale = targetHeight / height;
        float xTranslation;
        float yTranslation = (targetHeight - (height * scale)) / 2.0f;
        if (yTranslation < 0.0f) {
            xTranslation = (targetWidth - (width * heightScale)) / 2.0f;
            scale = heightScale;
            yTranslation = 0.0f;
        } else {
            xTranslation = 0.0f;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(xTranslation, yTranslation);
        Log.d("translation", "xTranslation :" + xTranslation + " yTranslation :" + yTranslation);
        matrix.preScale(scale, scale);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(true);
        canvas2.drawBitmap(bitmap, matrix, paint2);
        canvas.drawBitmap(fitted, 0.0f, 0.0f, paint);
        paint.setColor(-1996488705);
        paint.setStrokeWidth(120.0f);
        paint.setTextSize(120.0f);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return copy;
    }
}
