// Replacement for the modified ExoMedia fork's VideoView (the fork is not served): android's VideoView with
// the fork's VideoControls laid over its bottom edge.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView player;
    private final VideoControls controls;
    private int repeatMode;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerParams.addRule(CENTER_IN_PARENT);
        addView(player, playerParams);
        controls = new VideoControls(context);
        LayoutParams controlsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, controlsParams);
    }

    /** 0 plays once; any other mode repeats the video. */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public VideoControls getVideoControls() {
        return controls;
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> {
            // Looping is set only when a video is prepared, so a repeat mode changed later takes
            // effect from the next prepared video, unlike ExoMedia, whose setRepeatMode reaches
            // the player at once.
            mp.setLooping(repeatMode != 0);
            listener.onPrepared();
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion());
    }

    /** Stops the current video so another can be set. */
    public void reset() {
        player.stopPlayback();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }
}
