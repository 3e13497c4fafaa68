package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.List;

/**
 * Plays an overlay theme: shows its PNG frames one after another on an ImageView, in a loop, at
 * the 9 frames per second the video export uses for the same frames.
 */
public final class EffectManager {
    public static final int FRAMES_PER_SECOND = 9;

    private final Context context;

    private EffectManager(Context context) {
        this.context = context;
    }

    public static EffectManager with(Context context) {
        return new EffectManager(context);
    }

    public EffectController load(ImageView imageView, List<String> framePaths) {
        return new EffectController(new Handler(context.getMainLooper()), imageView, framePaths);
    }

    /** Starts and stops one loaded frame sequence; stop keeps the position, start goes on from it. */
    public static final class EffectController implements Runnable {
        private final Handler handler;
        private final ImageView imageView;
        private final List<String> framePaths;
        private int frame;
        private boolean running;

        EffectController(Handler handler, ImageView imageView, List<String> framePaths) {
            this.handler = handler;
            this.imageView = imageView;
            this.framePaths = framePaths;
        }

        public void start() {
            if (running || framePaths.isEmpty()) return;
            running = true;
            handler.post(this);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running) return;
            imageView.setImageBitmap(BitmapFactory.decodeFile(framePaths.get(frame)));
            frame = (frame + 1) % framePaths.size();
            handler.postDelayed(this, 1000 / FRAMES_PER_SECOND);
        }
    }
}
