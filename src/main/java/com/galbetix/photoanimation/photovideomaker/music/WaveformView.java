/*
 * Holds the peaks, the track length and the start and end marker times in seconds, and maps a time
 * to x by time/duration times the width. onDraw paints one peak line per pixel column, shades the
 * parts outside the markers and draws the markers. Touches pick the nearer marker within a slop,
 * move it while keeping start ≤ end, and report each change to the listener.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a track's amplitude peaks across its width, with a start and an end marker that the user
 * drags to choose a part of the track. Times are in seconds; the listener hears every move.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        /**
         * Called on each touch-down, before the picked marker moves to the touch point.
         */
        void onWaveformTouchStart();

        void onStartMarkerMoved(float startMarkerTimeInSeconds);

        void onEndMarkerMoved(float endMarkerTimeInSeconds);

        void onWaveformTouchEnd();

        /**
         * Reported while a touch that picked no marker moves, with the clamped time under the
         * finger.
         */
        void onScrollMoved(float currentTimeInSeconds);
    }

    private final Paint wavePaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float[] peaks = new float[0];
    private float duration, start, end;
    private WaveformListener listener;
    /** What the current touch moves: 1 the start marker, 2 the end marker, 0 neither. */
    private int dragging;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(30, 136, 229));
        markerPaint.setColor(Color.rgb(233, 30, 99));
        // The stroke width is 4 dp, converted to pixels with the screen density.
        markerPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(Color.argb(120, 0, 0, 0));
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Shows these peaks (0..1, spread evenly over the track) and puts the markers at both ends. */
    public void setWaveform(float[] peaks, float durationSeconds) {
        // The array is kept, not copied.
        this.peaks = peaks;
        duration = durationSeconds;
        start = 0;
        end = durationSeconds;
        invalidate();
    }

    private float toX(float seconds) {
        // Example: a 30 s track on a 600 px wide view puts 15 s at x = 300.
        return seconds / duration * getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Nothing is drawn until setWaveform has given peaks and the view has been laid out.
        if (peaks.length == 0 || w == 0) return;
        for (int x = 0; x < w; x++) {
            // Each column takes the peak at its share of the array: with 500 peaks on 1000 px,
            // every peak fills two columns. The line reaches half the height up and down from the
            // middle.
            float half = peaks[x * peaks.length / w] * h / 2;
            canvas.drawLine(x, h / 2f - half, x, h / 2f + half, wavePaint);
        }
        float startX = toX(start), endX = toX(end);
        // Darkens the parts left of start and right of end, outside the selection.
        canvas.drawRect(0, 0, startX, h, shadePaint);
        canvas.drawRect(endX, 0, w, h, shadePaint);
        canvas.drawLine(startX, 0, startX, h, markerPaint);
        canvas.drawLine(endX, 0, endX, h, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until a waveform with a positive length is set.
        if (duration <= 0 || getWidth() == 0) return false;
        float x = event.getX();
        // The time is clamped to 0..duration, so dragging past either edge pins the marker to that
        // end.
        float seconds = Math.max(0, Math.min(duration, x / getWidth() * duration));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart();
                // 24 dp: a touch farther than this from both markers moves neither.
                float slop = 24 * getResources().getDisplayMetrics().density;
                float toStart = Math.abs(x - toX(start)), toEnd = Math.abs(x - toX(end));
                // When both markers are at the same x, a touch left of them takes start and any
                // other touch takes end, so they can be pulled apart in either direction.
                dragging = Math.min(toStart, toEnd) > slop ? 0 : toStart < toEnd || (toStart == toEnd && x < toX(start)) ? 1 : 2;
                // fall through: the touch point itself moves what was picked
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // start can't pass end, and end can't go before start, so the selection never
                    // turns negative.
                    start = Math.min(seconds, end);
                    listener.onStartMarkerMoved(start);
                } else if (dragging == 2) {
                    end = Math.max(seconds, start);
                    listener.onEndMarkerMoved(end);
                } else {
                    listener.onScrollMoved(seconds);
                }
                invalidate();
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onWaveformTouchEnd();
                return true;
        }
        return true;
    }
}
