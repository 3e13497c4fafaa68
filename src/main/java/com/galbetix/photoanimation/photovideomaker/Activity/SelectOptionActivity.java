/*
 * Offers three starting choices (one photo, several photos, or a video) and sends each pick to the
 * next screen. The single-photo tile opens the system image picker with request code 7458.
 * onActivityResult turns the result into a File and passes it through the picker callback to
 * start(), which opens a square uCrop session. The crop result comes back under UCrop.REQUEST_CROP
 * and opens SelectEffectActivity with the cropped path. The video tile picks with code 444 and
 * opens VideoPreviewActivity, and the multiple tile opens GalleryActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.Utill.UriPathResolver;
import com.yalantis.ucrop.UCrop;

import ads.AdManager;
import animation.AnimationType;
import picker.ImagePicker;
import picker.UriFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

public class SelectOptionActivity extends AppCompatActivity {

    LinearLayout nativeAdLayout;
    ImageView backButton;
    protected ProgressDialog progressDialog;
    RelativeLayout singleLayout, multipleLayout;
    /**
     * Holds the most recent file handed to onImagePicked; start() crops the same file, passed to
     * it as a one-element list.
     */
    private File capturedFile;
    RelativeLayout videoLayout;
    /**
     * File name inside the cache directory that receives each crop, so every new crop overwrites
     * the previous output.
     */
    public static String cropImageName = "CropImage.jpg";


    /**
     * Requests are told apart by request code. Everything below runs only when the result code is
     * -1 (RESULT_OK), except for the image-picker codes 7457-7460, whose cancel branch resets the
     * picker. The error branch at the end is checked separately.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || (requestCode >= 7457 && requestCode <= 7460)) {
            // uCrop reports back under its own request code, so its result is handled apart from
            // the video code 444 and the picker codes.
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri uri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                if (uri != null) {
                    // When showInterstitial returns true, opening SelectEffectActivity waits for
                    // the ad's onAdClosed; otherwise it opens at once. uri is final so that the
                    // anonymous listener can read it later.
                    if (AdManager.showInterstitial(this, true)) {
                        AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(SelectOptionActivity.this, false);
                                Intent intent = new Intent(SelectOptionActivity.this, SelectEffectActivity.class);
                                intent.putExtra("processedImagePath", uri.getPath());
                                SelectOptionActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, SelectEffectActivity.class);
                        intent.putExtra("processedImagePath", uri.getPath());
                        startActivity(intent);
                    }
                }
            } else {
                long duration = 0;
                if (requestCode == 444) {
                    if (data.getData() != null) {
                        Log.e("sdsjdskdskd", " ==== " + data.getData());
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(this, data.getData());
                        // The duration metadata is a string of milliseconds. The value is passed
                        // on as a long under "duration"; without that metadata it stays 0.
                        String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (durationText != null) duration = Long.parseLong(durationText);
                        // release() declares IOException on API 29 and later.
                        try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
                        try {
                            if (UriPathResolver.getPath(this, data.getData()) != null) {
                                Intent intent1 = new Intent(this, VideoPreviewActivity.class);
                                intent1.putExtra("path", data.getData().toString());
                                intent1.putExtra("duration", duration);
                                startActivity(intent1);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A new callback is built for each result. Its three methods are the only way
                    // the picker branches below report back, and only onImagePicked moves the flow
                    // on, to cropping.
                    ImagePicker.ImagePickerCallback imagePickerCallback = new ImagePicker.ImagePickerCallback() {

                        @Override
                        public void onSourceSelected(int source) {
                            if (source == ImagePicker.PickerSource.CAMERA) {
                                // Remove the temporary camera photo
                                Context context = SelectOptionActivity.this;
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                String key = "pl.aprilapps.easyphotopicker.last_photo";
                                String value = sharedPreferences.getString(key, null);
                                File file = value == null ? null : new File(value);
                                // file2 is null when nothing is stored under the key or the stored
                                // file no longer exists, so delete() runs only on a file that is
                                // present.
                                File file2 = file != null && file.exists() ? file : null;
                                if (file2 != null) file2.delete();
                            }
                        }

                        @Override
                        public void onImagePicked(File imageFile) {
                            capturedFile = imageFile;
                            // Cropping always uses the first list element, so wrapping the single
                            // file is enough.
                            start(SelectOptionActivity.this, Collections.singletonList(capturedFile));
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                        }
                    };

                    // On RESULT_OK the file is taken from the result. On any other result code the
                    // request code is mapped to a picker source so that onSourceSelected can clean
                    // up.
                    if (requestCode == 7460 || requestCode == 7458 || requestCode == 7459 || requestCode == 7457) {
                        if (resultCode == RESULT_OK) {
                            if (requestCode == 7457) {
                                ImagePicker.handleResultIntent(data, this, imagePickerCallback);
                            } else if (requestCode == 7458) {
                                // 7458 is the code the single-photo tile uses. The picked URI is
                                // copied to a File, and the picker state is reset both on success
                                // and on failure, before the callback runs; failures go to
                                // onError, which only prints the trace.
                                try {
                                    Uri uri = data.getData();
                                    File file = UriFileUtils.getFile(this, uri);
                                    ImagePicker.resetPickerState(this);
                                    imagePickerCallback.onImagePicked(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ImagePicker.resetPickerState(this);
                                    imagePickerCallback.onError(e);
                                }
                            } else if (requestCode == 7459 || data == null || data.getData() == null) {
                                ImagePicker.handleEmptyResult(this, imagePickerCallback);
                            } else {
                                ImagePicker.handleResultIntent(data, this, imagePickerCallback);
                            }
                        } else {
                            // Same decision order as the OK branch, but it picks a source instead.
                            // For example, a cancelled 7458 maps to GALLERY and nothing is
                            // deleted, while a cancelled 7459 maps to CAMERA and the stored photo
                            // file is removed.
                            int source;
                            if (requestCode == 7457) {
                                source = ImagePicker.PickerSource.DOCUMENTS;
                            } else if (requestCode == 7458) {
                                source = ImagePicker.PickerSource.GALLERY;
                            } else if (requestCode == 7459 || data == null || data.getData() == null) {
                                source = ImagePicker.PickerSource.CAMERA;
                            } else {
                                source = ImagePicker.PickerSource.DOCUMENTS;
                            }
                            ImagePicker.resetPickerState(this);
                            imagePickerCallback.onSourceSelected(source);
                        }
                    }
                }
            }
        }
        // Checked after the branches above for every request. UCrop.RESULT_ERROR differs from
        // RESULT_OK, so it never coincides with the crop success path; the Throwable is read from
        // EXTRA_ERROR and only its message is logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            Log.i("Photos to Collage", ((Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR)).getMessage());
        }
    }

    /**
     * Builds a uCrop request from file URIs with a fixed 1:1 aspect ratio and JPEG output no
     * larger than 1440 by 1440. A 4000 by 3000 photo therefore comes back square and at most 1440
     * pixels wide. uCrop returns its result to this activity's onActivityResult.
     */
    private static void start(Activity activity, List<File> fileList) {
        Uri uri = Uri.fromFile(fileList.get(0));

        // Hardcoded output uri
        Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), cropImageName));
        UCrop uCrop = UCrop.of(uri, outputUri);
        uCrop = uCrop.withAspectRatio(1, 1);
        uCrop = uCrop.withMaxResultSize(1440, 1440);
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        uCrop = uCrop.withOptions(options);
        uCrop.start(activity);
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_select_option);
        // The dialog gets a title and spinner style here but is never shown in this class.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        AdManager.loadRewardedAd(this, null);
        nativeAdLayout = findViewById(R.id.nativeAdll);
        backButton = findViewById(R.id.ivBack);
        AdManager.showNativeAd(SelectOptionActivity.this, nativeAdLayout);

        singleLayout = findViewById(R.id.singleRL);
        multipleLayout = findViewById(R.id.multipleRL);

        multipleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                AdManager.bounceView(multipleLayout);
                // The theme is set on the application singleton and saved as its name string. Edit
                // mode is switched off and music data is cleared before GalleryActivity opens,
                // whether or not an ad is shown first.
                MyApplication.getInstance().selectedTheme = AnimationType.Shine;
                MyApplication.getInstance().setCurrentTheme(MyApplication.getInstance().selectedTheme.toString());

                if (AdManager.showInterstitial(SelectOptionActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(SelectOptionActivity.this, false);
                            MyApplication.isEditMode = false;
                            MyApplication.getInstance().setMusicData(null);
                            Intent intent = new Intent(SelectOptionActivity.this, GalleryActivity.class);
                            SelectOptionActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    MyApplication.isEditMode = false;
                    MyApplication.getInstance().setMusicData(null);
                    Intent intent1 = new Intent(SelectOptionActivity.this, GalleryActivity.class);
                    startActivity(intent1);
                }
            }
        });
        singleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                AdManager.bounceView(singleLayout);
                Activity activity = SelectOptionActivity.this;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // commit() writes synchronously, so the value 0 is already stored under the picker
                // type key when the picker result arrives.
                sharedPreferences.edit().putInt("pl.aprilapps.easyphotopicker.type", 0).commit();
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 7458);
            }
        });
        videoLayout = findViewById(R.id.videoRL);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                AdManager.bounceView(videoLayout);
                // Runtime permissions start at API 23, so older devices open the chooser with no
                // check.
                if (Build.VERSION.SDK_INT < 23) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("video/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
                    return;
                }
                // Without the permission, the click ends after the request call. The chooser
                // does not open until the user taps again. The picked video is read by its path,
                // which takes READ_MEDIA_VIDEO from API 33 on.
                String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_EXTERNAL_STORAGE";
                if (ContextCompat.checkSelfPermission(SelectOptionActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(SelectOptionActivity.this, new String[]{permission}, 1);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the foreground, including after returning from
        // the crop, effect or preview screens.
        CacheManager.clearCache();
    }
}
