package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetix.photoanimation.photovideomaker.R;

/**
 * The finished-video screen: plays the mp4 named by the extra "filepath". Opened from My Creations
 * ("backpressed" true), back simply returns there. After a new creation, back opens My Creations
 * and sets returnToDashboard, so that My Creations' back then returns to the Dashboard.
 */
public class VideoViewActivity extends AppCompatActivity {
    public static boolean returnToDashboard = false;
    VideoView videoView;
    boolean backpressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        backpressed = getIntent().getBooleanExtra("backpressed", false);
        videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("filepath"));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        if (backpressed) {
            super.onBackPressed();
        } else {
            returnToDashboard = true;
            startActivity(new Intent(this, CreationActivity.class));
            finish();
        }
    }
}
