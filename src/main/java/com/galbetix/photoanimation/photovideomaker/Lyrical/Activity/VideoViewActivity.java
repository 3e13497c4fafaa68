/*
 * Keeps the screen on in full screen while it starts the Watermark service with the image count
 * and shows rendering progress in two stages. Its views and the activity itself sit in static
 * fields, so updateProgress can be called without a reference to this screen, and back presses are
 * swallowed. The service is started only when isServiceRunning is false, a flag that is read but
 * not assigned here.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import com.cbr.gradienttextview.GradientTextView;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Service.Watermark;
import com.galbetix.photoanimation.photovideomaker.R;

public class VideoViewActivity extends AppCompatActivity{
    public static boolean isServiceRunning;
    public static TextView titleText;
    public static GradientTextView subtitleText;
    public static Activity activity;

    Boolean flag = false;
    int imageCount = 0;

    /**
     * first picks the stage label, (1/2) or (2/2), and the text is posted to the UI thread;
     * progress 42 with first false shows "Rendering Video (2/2)" and "42%". If posting throws, the
     * catch sets the same text on the calling thread.
     */
    public static void updateProgress(Boolean first, int progress) {

        if (first){
            try
            {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public final void run() {
                        titleText.setText("Rendering Video (1/2)");
                        subtitleText.setText(progress + "%");
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                titleText.setText("Rendering Video (1/2)");
                subtitleText.setText(progress + "%");

            }
        }
        else {
            try
            {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public final void run() {
                        titleText.setText("Rendering Video (2/2)");
                        subtitleText.setText(progress + "%");
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                titleText.setText("Rendering Video (2/2)");
                subtitleText.setText(progress + "%");

            }
        }

    }

    public static boolean isRendering = false;

    /**
     * The empty body skips super, so back cannot leave the screen during rendering.
     */
    @Override
    public void onBackPressed(){
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view2);
        // Stored before the service starts so progress updates have an activity to post to.
        activity = this;
        LyricalConst.isPremium = false;
        isRendering = false;

        AdManager.showNativeAd(this, findViewById(R.id.nativeAdll));
        titleText = findViewById(R.id.dialog_title);
        subtitleText = findViewById(R.id.dialog_sub);
        imageCount = getIntent().getIntExtra("ImageCount", 3);
        flag = getIntent().getBooleanExtra("FlagBoolean", false);
        if (!isServiceRunning) {
            // From Android O on, a service started with startForegroundService must call
            // startForeground soon after starting; the return skips the plain startService below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(getApplicationContext(), Watermark.class);
                intent.putExtra("ImageCount", imageCount);
                startForegroundService(intent);
                return;
            }
            Intent intent2 = new Intent(getApplicationContext(), Watermark.class);
            intent2.putExtra("ImageCount", imageCount);
            startService(intent2);
        }
    }
}
