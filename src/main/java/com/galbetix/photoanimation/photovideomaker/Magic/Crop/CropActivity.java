/*
 * Lets the user pick a crop frame or a full image over a blurred background, then saves the result
 * and finishes. onCreate reads the "mUrl" and "imagePath" extras, decodes the image, sizes the
 * blur frame to the effect's ratio and opens in crop mode. The Crop and Full listeners flip the
 * shared cropMode flag and redraw the matching layout, and the seek bar re-blurs the background.
 * Done uses cropMode to choose its image source, scales the image, saves it with
 * Function.saveBitmap and passes the returned path to finishWithResult, sometimes only after an
 * interstitial closes.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import ads.AdManager;

/**
 * Crops the picked image to the selected effect's aspect ratio, or fits the whole image over a
 * blurred copy, then returns the saved path as "cropUrl". Crop size comes from MyApplication.selectedVideo,
 * which must be set before launch with nonzero crop width and height.
 */
public class CropActivity extends AppCompatActivity {
    AppCompatTextView cropButton;
    ImageView doneButton;
    AppCompatTextView fullButton;
    ImageView imageView;
    ImageCropView cropView;
    ImageView blurBackground;
    /**
     * Kept in a field rather than a local so the ad-close callback can save it after the
     * interstitial is dismissed.
     */
    private Bitmap croppedBitmap;
    /**
     * Starts true, so onCreate opens in crop mode. Done reads it to choose between the crop view
     * and the blur frame.
     */
    private boolean cropMode = true;
    FrameLayout blurFrame;
    LinearLayout fullLayout;
    ProgressBar progressBar;
    SeekBar blurSeekBar;
    /**
     * Comes from the "imagePath" extra and is passed to Function.saveBitmap together with the
     * scaled bitmap.
     */
    private String sourcePath;
    /**
     * Same string as the "mUrl" extra after Uri parsing. BitmapFactory.decodeFile and the crop
     * view both use it directly as a file path, so that extra has to be a plain path.
     */
    private String uriString;
    private Uri imageUri;
    ImageView backButton;
    /**
     * Full-size decode used only as the blur source. If decoding fails it stays null, and CropUtil
     * then sets no blurred image.
     */
    private Bitmap originalBitmap;

    final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CropActivity.this.onBackPressed();
        }
    }

    final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Blurs only when the user lets go, so a drag costs one blur instead of one per step. A 0
         * is raised to 1 because setBlurRadius treats 0 as out of range and would use the maximum
         * of 25, the strongest blur. 0 is reachable below API 26, where setMin(1) is skipped.
         */
        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress == 0) {
                progress = 1;
            }
            // Each release uses a fresh CropUtil and a background task. The blurred bitmap lands
            // in blurBackground when the task finishes.
            CropUtil cropUtil = CropUtil.create(CropActivity.this.getApplicationContext());
            cropUtil.sourceBitmap = CropActivity.this.originalBitmap;
            CropUtil blurUtil = cropUtil.setBlurRadius((float) progress);
            blurUtil.runInBackground = true;
            blurUtil.applyTo(CropActivity.this.blurBackground);
        }
    }

    final class CropClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Sets crop mode, then runs the same refresh as onCreate: both buttons reset to
            // category_bg before the active one is highlighted.
            CropActivity.this.cropMode = true;
            CropActivity cropActivity = CropActivity.this;
            boolean crop = cropActivity.cropMode;
            cropActivity.fullButton.setBackgroundResource(R.drawable.category_bg);
            cropActivity.cropButton.setBackgroundResource(R.drawable.category_bg);
            if (crop) {
                cropActivity.cropButton.setBackgroundResource(R.drawable.category_bg_full);
                cropActivity.cropView.setVisibility(View.VISIBLE);
                cropActivity.fullLayout.setVisibility(View.GONE);
                // Reloads the image from uriString and reapplies the effect's aspect ratio each
                // time crop mode is entered.
                cropActivity.cropView.setImageFilePath(cropActivity.uriString);
                cropActivity.cropView.setAspectRatio(MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height());
                return;
            }
            cropActivity.fullButton.setBackgroundResource(R.drawable.category_bg_full);
            cropActivity.cropView.setVisibility(View.GONE);
            cropActivity.fullLayout.setVisibility(View.VISIBLE);
            CropUtil cropUtil = CropUtil.create(cropActivity.getApplicationContext());
            cropUtil.sourceBitmap = cropActivity.originalBitmap;
            CropUtil blurUtil = cropUtil.setBlurRadius(5.0f);
            blurUtil.runInBackground = true;
            blurUtil.applyTo(cropActivity.blurBackground);
            cropActivity.imageView.setImageURI(cropActivity.imageUri);
        }
    }

    final class DoneClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Hiding Done and showing the spinner stops a second save while the save or an ad is
            // pending.
            CropActivity.this.doneButton.setVisibility(View.GONE);
            CropActivity.this.progressBar.setVisibility(View.VISIBLE);
            Bitmap croppedImage;
            boolean adShown;
            if (CropActivity.this.cropMode) {
                // Crop mode takes the region inside the crop frame.
                croppedImage = CropActivity.this.cropView.getCroppedImage();
                // Scaled with filtering to exactly crop_width by crop_height, whatever size was
                // framed. For example, a 900×1600 crop becomes 720×1280.
                CropActivity.this.croppedBitmap = Bitmap.createScaledBitmap(croppedImage, MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height(), true);
                // MyApplication.cropAdDue alternates on each Done. When true, the flag is cleared
                // and an interstitial is tried; when false, the flag is set and the result is
                // returned at once. So every other save tries an ad.
                if (MyApplication.cropAdDue) {
                    MyApplication.cropAdDue = false;
                    // When the ad shows, a close listener is installed and the method returns, so
                    // the save and result wait until the ad is dismissed. If the ad does not show,
                    // the save happens at once.
                    adShown = AdManager.showInterstitial(CropActivity.this, true);
                    if (adShown) {
                        AdManager.interstitial.setAdListener(new AdListener() {
                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(CropActivity.this, false);
                                CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
                            }
                        });
                        return;
                    }
                    CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
                    return;
                }
                MyApplication.cropAdDue = true;
                CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
            } else {
                // Full mode takes the bitmap Function.captureView returns for blurFrame, the
                // container holding both the blurred background and the fitted image.
                croppedImage = Function.captureView(CropActivity.this.blurFrame);
                CropActivity.this.croppedBitmap = Bitmap.createScaledBitmap(croppedImage, MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height(), true);
                // Same alternating ad rule and save path as the crop branch.
                if (MyApplication.cropAdDue) {
                    MyApplication.cropAdDue = false;
                    adShown = AdManager.showInterstitial(CropActivity.this, true);
                    if (adShown) {
                        AdManager.interstitial.setAdListener(new AdListener() {
                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(CropActivity.this, false);
                                CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
                            }
                        });
                        return;
                    }
                    CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
                    return;
                }
                MyApplication.cropAdDue = true;
                CropActivity.this.finishWithResult(Function.saveBitmap(CropActivity.this.sourcePath, CropActivity.this.croppedBitmap), false);
            }
        }
    }

    final class FullClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Sets full mode. The blur here uses a fixed radius of 5, not the seek bar's value, so
            // entering full mode resets the background to radius 5 until the bar is next released.
            CropActivity.this.cropMode = false;
            CropActivity cropActivity = CropActivity.this;
            boolean crop = cropActivity.cropMode;
            cropActivity.fullButton.setBackgroundResource(R.drawable.category_bg);
            cropActivity.cropButton.setBackgroundResource(R.drawable.category_bg);
            if (crop) {
                cropActivity.cropButton.setBackgroundResource(R.drawable.category_bg_full);
                cropActivity.cropView.setVisibility(View.VISIBLE);
                cropActivity.fullLayout.setVisibility(View.GONE);
                cropActivity.cropView.setImageFilePath(cropActivity.uriString);
                cropActivity.cropView.setAspectRatio(MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height());
                return;
            }
            cropActivity.fullButton.setBackgroundResource(R.drawable.category_bg_full);
            cropActivity.cropView.setVisibility(View.GONE);
            cropActivity.fullLayout.setVisibility(View.VISIBLE);
            CropUtil cropUtil = CropUtil.create(cropActivity.getApplicationContext());
            cropUtil.sourceBitmap = cropActivity.originalBitmap;
            CropUtil blurUtil = cropUtil.setBlurRadius(5.0f);
            blurUtil.runInBackground = true;
            blurUtil.applyTo(cropActivity.blurBackground);
            // The sharp image is loaded from imageUri on top of the blurred copy.
            cropActivity.imageView.setImageURI(cropActivity.imageUri);
        }
    }

    /**
     * cropUrl is attached only on success.
     */
    private void finishWithResult(String cropUrl, boolean cancelled) {
        Intent intent = new Intent();
        int resultCode;
        // A cancelled finish sends RESULT_CANCELED with an Intent that has no extras. On success,
        // "cropUrl" holds whatever saveBitmap returned, including null.
        if (cancelled) {
            resultCode = RESULT_CANCELED;
        } else {
            intent.putExtra("cropUrl", cropUrl);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Both the system back action and the on-screen back button end here, so the caller sees
     * RESULT_CANCELED and no "cropUrl".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(null, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        this.cropButton = (AppCompatTextView) findViewById(R.id.btnCrop);
        this.fullButton = (AppCompatTextView) findViewById(R.id.btnFull);
        this.backButton = (ImageView) findViewById(R.id.imgBack);
        this.cropView = (ImageCropView) findViewById(R.id.imgCropView);
        this.doneButton = (ImageView) findViewById(R.id.imgDone);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_crop);
        this.imageView = (ImageView) findViewById(R.id.imgView);
        this.blurBackground = (ImageView) findViewById(R.id.imgViewBg);
        this.blurFrame = (FrameLayout) findViewById(R.id.layoutBlur);
        this.fullLayout = (LinearLayout) findViewById(R.id.layoutFull);
        this.blurSeekBar = (SeekBar) findViewById(R.id.mSeekBarBlur);
        // Uri.parse throws on a null string, so the "mUrl" extra must be present.
        this.imageUri = Uri.parse(getIntent().getStringExtra("mUrl"));
        this.sourcePath = getIntent().getStringExtra("imagePath");
        this.uriString = this.imageUri.toString();
        // Decoded at full size with default options, only as the blur source. The crop view and
        // the full-mode image load the file on their own.
        this.originalBitmap = BitmapFactory.decodeFile(this.uriString, new BitmapFactory.Options());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.blurFrame.getLayoutParams();
        // The blur frame takes the effect's aspect ratio fitted to the whole display. In portrait,
        // width is the screen width and height is crop_height × width / crop_width: a 720×1280
        // crop on a 1080×2340 screen gives 1080×1920. In landscape, height is fixed instead.
        // Multiplying before dividing keeps integer truncation under one pixel.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (screenWidth < screenHeight) {
            layoutParams.width = screenWidth;
            layoutParams.height = (MyApplication.selectedVideo.getCrop_height() * screenWidth) / MyApplication.selectedVideo.getCrop_width();
        } else {
            layoutParams.width = (MyApplication.selectedVideo.getCrop_width() * screenHeight) / MyApplication.selectedVideo.getCrop_height();
            layoutParams.height = screenHeight;
        }
        this.blurFrame.setLayoutParams(layoutParams);
        // Initial mode setup, the same as the Crop and Full listeners run. Since cropMode starts
        // true, only the crop branch runs here.
        boolean crop = this.cropMode;
        this.fullButton.setBackgroundResource(R.drawable.category_bg);
        this.cropButton.setBackgroundResource(R.drawable.category_bg);
        if (crop) {
            this.cropButton.setBackgroundResource(R.drawable.category_bg_full);
            this.cropView.setVisibility(View.VISIBLE);
            this.fullLayout.setVisibility(View.GONE);
            this.cropView.setImageFilePath(this.uriString);
            this.cropView.setAspectRatio(MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height());
        } else {
            this.fullButton.setBackgroundResource(R.drawable.category_bg_full);
            this.cropView.setVisibility(View.GONE);
            this.fullLayout.setVisibility(View.VISIBLE);
            CropUtil cropUtil = CropUtil.create(getApplicationContext());
            cropUtil.sourceBitmap = this.originalBitmap;
            CropUtil blurUtil = cropUtil.setBlurRadius(5.0f);
            blurUtil.runInBackground = true;
            blurUtil.applyTo(this.blurBackground);
            this.imageView.setImageURI(this.imageUri);
        }
        // Listeners are attached only after the initial mode is drawn.
        this.cropButton.setOnClickListener(new CropClickListener());
        this.fullButton.setOnClickListener(new FullClickListener());
        this.doneButton.setOnClickListener(new DoneClickListener());
        this.backButton.setOnClickListener(new BackClickListener());
        // setMin exists only from API 26. On older devices the bar can reach 0, which the seek
        // listener raises to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.blurSeekBar.setMin(1);
        }
        // The range ends at 25 to match CropUtil's maximum radius. The starting value of 10 only
        // places the thumb, since no blur runs until the bar is released or full mode is chosen.
        this.blurSeekBar.setMax(25);
        this.blurSeekBar.setProgress(10);
        this.blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }
}
