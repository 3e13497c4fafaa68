/*
 * Shows the track's waveform once a background thread has decoded it. Marker callbacks from
 * WaveformView keep the start and end fields and their labels in step. On done, a second thread
 * cuts that span to an mp3 with ffmpeg, hands it to MyApplication as the music and finishes with
 * the result extra.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Cuts the picked track (extra "pos" = path, "name" = file name): the user drags the start and end
 * markers on its waveform, done writes that part with ffmpeg, makes it the project's music and
 * returns "result"=true; back returns "result"=false.
 */
public class Crop_cutteraudio_activity extends AppCompatActivity implements WaveformView.WaveformListener {
    /** Samples per second of the mono PCM the waveform is drawn from. */
    private static final int RATE = 8000;

    WaveformView waveform;
    TextView startText, endText;
    String path, name;
    /**
     * The selection in seconds, written only by the two marker callbacks; onDoneClicked reads
     * them.
     */
    float start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter_audio);
        path = getIntent().getStringExtra("pos");
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_song_name)).setText(name);
        startText = findViewById(R.id.tv_start_time);
        endText = findViewById(R.id.tv_end_time);
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnDone).setOnClickListener(this::onDoneClicked);
        // Decoding with ffmpeg blocks, so it runs off the UI thread.
        new Thread(this::readWaveform).start();
    }

    /** Decodes the track to 8 kHz mono PCM with ffmpeg and keeps the loudest sample of each of 500 slices. */
    private void readWaveform() {
        File pcm = new File(getCacheDir(), "waveform.pcm");
        // The flags overwrite any old file, drop video and write mono raw 16-bit little-endian at
        // 8000 Hz. If decoding fails, start and end stay 0, so done only shows the "select a part"
        // toast.
        if (FFmpeg.execute(new String[]{"-y", "-i", path, "-vn", "-ac", "1", "-ar", "" + RATE, "-f", "s16le", pcm.getPath()}) != 0) return;
        // Two bytes per sample: a 30 s track gives 480,000 bytes, that is 240,000 samples.
        int samples = (int) (pcm.length() / 2);
        // A track with fewer than 500 samples gets one peak per sample.
        float[] peaks = new float[Math.min(500, samples)];
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
            for (int i = 0; i < samples; i++) {
                // Low byte first; the cast to short restores the sign. For example, bytes
                // 0x00,0x80 give -32768.
                int sample = (short) (in.read() | in.read() << 8);
                // Example: with 240,000 samples and 500 peaks, samples 0–479 fall in slice 0 and
                // 480–959 in slice 1. The long keeps i*500 from overflowing on long tracks.
                int slice = (int) ((long) i * peaks.length / samples);
                // Dividing by 32768 scales the loudest magnitude to 0..1, the range WaveformView
                // draws.
                peaks[slice] = Math.max(peaks[slice], Math.abs(sample) / 32768f);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        pcm.delete();
        runOnUiThread(() -> {
            // The view and the text labels may only be touched on the UI thread.
            waveform.setWaveform(peaks, samples / (float) RATE);
            // Calling the callbacks directly sets start, end and both labels to match the markers
            // setWaveform just placed at 0 and the full length.
            onStartMarkerMoved(0);
            onEndMarkerMoved(samples / (float) RATE);
        });
    }

    private void onDoneClicked(View v) {
        if (end <= start) {
            Toast.makeText(this, "Please Select a Part of the Track", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "cutting");
        // "My Song.mp3" gives the base "My Song" and the file "cut_MySong.mp3". A name whose only
        // dot is at index 0 is kept whole.
        String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        AppPaths.musicDir.mkdirs();
        // The file name leaves out the spaces of the track name.
        File out = new File(AppPaths.musicDir, "cut_" + base.replaceAll(" ", "") + ".mp3");
        // The values are copied so that marker moves during the cut don't change the command or
        // the stored duration.
        float from = start, length = end - start;
        new Thread(() -> {
            // Putting -ss before -i seeks the input; -t is the length of the part, not its end
            // time.
            int rc = FFmpeg.execute(new String[]{"-y", "-ss", seconds(from), "-i", path, "-t", seconds(length), "-vn", out.getPath()});
            runOnUiThread(() -> {
                loadingDialog.dismiss();
                if (rc != 0) {
                    Toast.makeText(this, "Could not cut this track", Toast.LENGTH_SHORT).show();
                    return;
                }
                MusicData musicData = new MusicData();
                musicData.track_data = out.getAbsolutePath();
                musicData.track_Title = base;
                // Seconds to milliseconds: 12.5 s gives 12500.
                musicData.track_duration = (long) (length * 1000);
                MyApplication.getInstance().setMusicData(musicData);
                finishWith(true);
            });
        }).start();
    }

    private static String seconds(float value) {
        // Locale.US keeps a dot as the decimal mark, which ffmpeg needs: 2.5 gives "2.500".
        return String.format(Locale.US, "%.3f", value);
    }

    private void finishWith(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // RESULT_OK is set in both cases; the caller tells done from back only by the "result"
        // extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    @Override
    public void onWaveformTouchStart() {
    }

    @Override
    public void onStartMarkerMoved(float startMarkerTimeInSeconds) {
        start = startMarkerTimeInSeconds;
        startText.setText(AudioPickerFragment.formatDuration((int) (start * 1000)));
    }

    @Override
    public void onEndMarkerMoved(float endMarkerTimeInSeconds) {
        end = endMarkerTimeInSeconds;
        endText.setText(AudioPickerFragment.formatDuration((int) (end * 1000)));
    }

    @Override
    public void onWaveformTouchEnd() {
    }

    @Override
    public void onScrollMoved(float currentTimeInSeconds) {
    }
}
