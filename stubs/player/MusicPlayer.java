// Replacement of the renamed audio-player library (a one-track player bound to play/pause buttons, a
// seek bar and elapsed/total time labels; served by no registry), built on android.media.MediaPlayer.
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

public class MusicPlayer {
    private static MusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ImageView playButton, pauseButton;
    private SeekBar seekBar;
    private TextView leftPointer, rightPointer;

    /** Shows the elapsed time on the seek bar and the left label while the track plays. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            showPosition();
            if (player.isPlaying()) handler.postDelayed(this, 200);
        }
    };

    public static MusicPlayer getInstance() {
        if (instance == null) instance = new MusicPlayer();
        return instance;
    }

    /** Stops any previous track and prepares this one. */
    public MusicPlayer load(Context context, Uri uri) throws IOException {
        stop();
        player = new MediaPlayer();
        player.setDataSource(context, uri);
        player.prepare();
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            mp.seekTo(0);
            showPosition();
            showPlaying(false);
        });
        return this;
    }

    public MusicPlayer setPlayButton(ImageView view) {
        playButton = view;
        view.setOnClickListener(v -> play());
        showPlaying(player != null && player.isPlaying());
        return this;
    }

    public MusicPlayer setPauseButton(ImageView view) {
        pauseButton = view;
        view.setOnClickListener(v -> pause());
        showPlaying(player != null && player.isPlaying());
        return this;
    }

    public MusicPlayer setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(position);
                    showPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showPosition();
        return this;
    }

    public MusicPlayer setLeftPointer(TextView view) {
        leftPointer = view;
        showPosition();
        return this;
    }

    public MusicPlayer setRightPointer(TextView view) {
        rightPointer = view;
        showPosition();
        return this;
    }

    public void play() {
        if (player == null) return;
        player.start();
        showPlaying(true);
        handler.post(progress);
    }

    public void pause() {
        if (player == null) return;
        if (player.isPlaying()) player.pause();
        handler.removeCallbacks(progress);
        showPlaying(false);
    }

    /** Ends playback and frees the player; load starts the next track. */
    public void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void showPosition() {
        if (player == null) return;
        int position = player.getCurrentPosition(), duration = player.getDuration();
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (leftPointer != null) leftPointer.setText(time(position));
        if (rightPointer != null) rightPointer.setText(time(duration));
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
