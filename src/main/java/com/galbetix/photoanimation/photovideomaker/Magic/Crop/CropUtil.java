/*
 * Makes a blurred copy of a bitmap with RenderScript's ScriptIntrinsicBlur and puts it into an
 * ImageView. Callers create an instance, assign sourceBitmap, set the radius, optionally set
 * runInBackground, then call applyTo. applyTo either blurs on the calling thread or runs a
 * BlurTask that posts the result back.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class CropUtil {
    private float blurRadius = 8.0f;
    /**
     * Each side is shrunk to 30% before blurring. For example, 1000×800 becomes 300×240.
     */
    private float blurScale = 0.3f;
    private Context context;
    private float maxBlurRadius = 25.0f;
    Bitmap sourceBitmap;
    boolean runInBackground = false;

    final class BlurTask extends AsyncTask {
        final CropUtil cropUtil;
        /**
         * A weak reference so a pending task does not keep the view alive. onPostExecute skips the
         * update if the view is gone or the blur returned null.
         */
        private WeakReference<ImageView> imageViewRef;

        public BlurTask(CropUtil cropUtil, ImageView imageView) {
            this.cropUtil = cropUtil;
            this.imageViewRef = new WeakReference(imageView);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.cropUtil.blurBitmap();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            ImageView imageView = (ImageView) this.imageViewRef.get();
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private CropUtil(Context context) {
        this.context = context;
    }

    public static CropUtil create(Context context) {
        return new CropUtil(context);
    }

    /**
     * Returns null when no source is set. Each call creates and destroys its own RenderScript
     * context, script and allocations, so calls share no native state.
     */
    final Bitmap blurBitmap() {
        if (this.sourceBitmap == null) {
            return this.sourceBitmap;
        }
        // Blur a downscaled copy to keep the RenderScript pass cheap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, Math.round(((float) this.sourceBitmap.getWidth()) * this.blurScale), Math.round(((float) this.sourceBitmap.getHeight()) * this.blurScale), false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript renderScript = RenderScript.create(this.context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);
        blurScript.setRadius(this.blurRadius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        // copyTo moves the blur output into blurredBitmap before the allocations are destroyed.
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        blurScript.destroy();
        renderScript.destroy();
        return blurredBitmap;
    }

    public final CropUtil setBlurRadius(float radius) {
        // A radius outside (0, 25) snaps to 25, the largest ScriptIntrinsicBlur accepts. For
        // example, 0, −3 and 30 all give 25, while 10 stays 10.
        this.blurRadius = (radius >= this.maxBlurRadius || radius <= 0.0f) ? this.maxBlurRadius : radius;
        return this;
    }

    public final void applyTo(ImageView imageView) {
        // In background mode this returns at once, and the view updates later on the main thread.
        if (this.runInBackground) {
            new BlurTask(this, imageView).execute(new Void[0]);
            return;
        }
        // Synchronous mode catches only NullPointerException, for example from a null imageView.
        // Other failures propagate.
        try {
            imageView.setImageBitmap(blurBitmap());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
