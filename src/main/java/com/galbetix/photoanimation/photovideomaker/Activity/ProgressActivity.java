/*
 * Shows a rendering animation and a native ad while it writes the preview bitmap to
 * bitmap_temp.png in the app folder. It then starts ImageCreatorService when
 * ImageCreatorService.isExportFinished is true. The bitmap comes from
 * PreviewActivity.previewBitmap, and without it the screen closes at once. The static instance
 * lets finishProgress close this screen from other code, and processText is public and static so
 * other code can set the progress label.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;

import ads.AdManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressActivity extends AppCompatActivity {
    Bitmap bitmap;
    public static Activity instance;
    public static TextView processText;
    LinearLayout adContainer;
    boolean saveDirect = false;
    boolean isDone = false;
    boolean isReady = false;

    /**
     * Does nothing when no instance has been created yet.
     */
    public static void finishProgress() {
        if (instance != null)
            instance.finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        instance = this;

        adContainer = findViewById(R.id.nativeAdll);
        AdManager.showNativeAd(this, adContainer);
        if (PreviewActivity.previewBitmap != null) {
            bitmap = PreviewActivity.previewBitmap;
        } else {
            // No preview was captured in this process (e.g. it was recreated), so there is
            // nothing to export.
            finish();
            return;
        }
        processText = (TextView) findViewById(R.id.iv_textprocess);
        LottieAnimationView anim = findViewById(R.id.iv_Loading);
        anim.setAnimation("rander_animation.json");
        anim.playAnimation();

        saveDirect = true;
        MyApplication.createVideoRequested = true;

        if (saveDirect) {
            // With saveDirect set true just above, the preview bitmap is written as it is.
            saveBitmap(bitmap);
        } else {
            // Draw the watermark in the top-right corner before saving
            Bitmap bitmap1 = bitmap;
            int width = MyApplication.videoWidth;
            int height = MyApplication.videoHeight;
            Bitmap overlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watermark), 90, 19, false);
            int left = width - (overlay.getWidth() + 15);
            Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap1, new Matrix(), new Paint());
            canvas.drawBitmap(overlay, (float) left, 15, new Paint());
            saveBitmap(newBitmap);
        }
        // Runs after the PNG is written, passing the selected theme under the selected_theme
        // extra. When isExportFinished is false, no service is started.
        if (ImageCreatorService.isExportFinished) {
            startService(new Intent(this, ImageCreatorService.class).putExtra("selected_theme", MyApplication.getInstance().getSelectedTheme()));
        }
    }

    /**
     * Writes to a fixed file name, so each call replaces the previous file. PNG is lossless, so
     * the quality value of 100 has no effect, and a failure to open or write is only printed.
     */
    private static void saveBitmap(Bitmap bitmap) {

        File file = new File(AppPaths.appFolder, "bitmap_temp.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream foss = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, foss);
            foss.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    Dialog dialog = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
