package transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The in-between frames of the slideshow: frameCount frames for each pair of images, drawn by
 * the effects the themes list. The frames of a pair are drawn into one bitmap.
 */
public final class Transitions {
    /** Frames of one transition; the preview counts 5 more per image. */
    public static float frameCount = 25f;

    /** A bright band that sweeps across while the next image fades in. */
    public static final Effect SHINE = new Effect() {
        @Override
        void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            paint.setAlpha((int) (255 * progress));
            canvas.drawBitmap(to, 0, 0, paint);
            float w = canvas.getWidth();
            float x = -w / 2 + progress * 2 * w;
            Paint band = new Paint();
            band.setShader(new LinearGradient(x - w / 4, 0, x + w / 4, w / 4,
                    new int[]{Color.TRANSPARENT, Color.argb(180, 255, 255, 255), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, canvas.getHeight(), band);
        }
    };

    /** The next image slides in over the first one from the left. */
    public static final Effect WIPE = new Effect() {
        @Override
        void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, canvas.getWidth() * progress, canvas.getHeight());
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    };

    /**
     * A growing opaque circle on a clear frame: the mask that "SPD" themes cut out of the first
     * image to show the next one.
     */
    public static final Effect CIRCLE = new Effect() {
        @Override
        void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            float w = canvas.getWidth(), h = canvas.getHeight();
            canvas.drawCircle(w / 2, h / 2, progress * (float) Math.hypot(w, h) / 2, paint);
        }
    };

    private static Bitmap frame;

    /** Drops the frame bitmap, so the next pair gets one of its own size. */
    public static void reset() {
        frame = null;
    }

    /** Draws the frames between two images of the same size. */
    public abstract static class Effect {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /** Makes the frame bitmap for this pair. */
        public void prepare(Bitmap from, Bitmap to) {
            if (frame == null) {
                frame = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }

        /** Frame index (0 .. frameCount - 1): 0 shows the first image, the last one the next. */
        public Bitmap getFrame(Bitmap from, Bitmap to, int index) {
            paint.setAlpha(255);
            draw(new Canvas(frame), from, to, index / (frameCount - 1));
            return frame;
        }

        abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float progress);
    }
}
