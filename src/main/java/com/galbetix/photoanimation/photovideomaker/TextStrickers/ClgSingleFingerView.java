/*
 * Draws one drawable under a transform built from a centre, a scale and an angle, and edits those
 * three values by touch. updateMatrix rebuilds the matrix from them before every draw and every
 * touch, so the fields are the only state that persists. place() fills them lazily once the view
 * has a size, and setDrawable clears placed so that a new drawable is centred again. Each scale or
 * rotate gesture records its starting scale, angle, distance and direction. Every move then
 * computes the new values from that start, not from the previous move.
 */
package com.galbetix.photoanimation.photovideomaker.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A sticker on the editing canvas. One finger drags it; the corner handle, or a second finger,
 * scales and rotates it about its centre. The frame and the handle show while it is being edited
 * and are hidden by hideControls().
 */
public class ClgSingleFingerView extends FrameLayout {
    /**
     * The gesture in progress: a body drag, the corner handle, or a two-finger pinch.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;

    private Drawable drawable;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawn handle radius, 12dp; the touch area for the handle is twice this.
     */
    private final float handleRadius;
    private boolean controlsVisible;
    private boolean placed;
    private float centerX, centerY, scale = 1f, angle;
    private int mode = NONE;
    private float lastX, lastY, startScale, startAngle, startDistance, startDirection;

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds at intrinsic size put the drawable in the space 0..w by 0..h that the matrix, the
        // hit test and the handle all use.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        placed = false;
        invalidate();
    }

    /** Shows the frame and the handle of a sticker that was just placed. */
    public void initControls() {
        controlsVisible = true;
        invalidate();
    }

    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    /** Centres a new sticker, at most 60% of the view's size. */
    private void place() {
        if (placed || getWidth() == 0 || drawable == null) return;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // The scale is capped at 1, so a sticker is shrunk but never enlarged: for a 1000×800 view
        // and a 500×500 drawable, min(2, 1.6) × 0.6 = 0.96.
        scale = Math.min(1f, 0.6f * Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
                getHeight() / (float) drawable.getIntrinsicHeight()));
        angle = 0;
        placed = true;
    }

    private void updateMatrix() {
        matrix.reset();
        // Moving the drawable's middle to the origin before scaling and rotating makes both happen
        // about the sticker's centre; the last translate then moves it to centreX, centreY.
        matrix.postTranslate(-drawable.getIntrinsicWidth() / 2f, -drawable.getIntrinsicHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
    }

    /** The bottom-right corner of the sticker, where the handle sits. */
    private float[] handlePoint() {
        // Maps the drawable's (w, h) corner, the same point onDraw uses for the handle circle at
        // corners[4], corners[5].
        float[] p = {drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        matrix.mapPoints(p);
        return p;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse cannot be taken when scale is 0, and that case counts as a miss.
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Mapping the touch back into drawable space makes the hit test follow the sticker's
        // rotation and scale.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= drawable.getIntrinsicWidth() && p[1] <= drawable.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) return;
        // Placing and updating here covers the case where the first draw comes before any touch.
        place();
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
        if (controlsVisible) {
            float w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(corners);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last corner back to the first, closing the frame.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) return false;
        place();
        updateMatrix();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] h = handlePoint();
                // The handle is tested before the body and only while the controls show, so a
                // hidden handle is never grabbed.
                if (controlsVisible && Math.hypot(x - h[0], y - h[1]) <= 2 * handleRadius) {
                    mode = HANDLE;
                    startScale = scale;
                    startAngle = angle;
                    // The scale follows the finger's distance from the centre: starting 100px away
                    // and dragging to 150px gives startScale × 1.5.
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startDirection = direction(x - centerX, y - centerY);
                } else if (contains(x, y)) {
                    mode = DRAG;
                    controlsVisible = true;
                } else {
                    // Touches outside the sticker go on to the views below it.
                    return false;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger starts a pinch; a third finger leaves the
                // recorded start values unchanged.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startScale = scale;
                    startAngle = angle;
                    startDistance = span(event);
                    startDirection = direction(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == HANDLE && startDistance > 0) {
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    // The angle change is the change in atan2 direction; when that direction
                    // crosses ±180° the angle shifts by 360°, which is the same orientation.
                    angle = startAngle + direction(x - centerX, y - centerY) - startDirection;
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    scale = startScale * span(event) / startDistance;
                    angle = startAngle + direction(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) - startDirection;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a gesture keeps the frame and handle visible until hideControls is
                // called.
                mode = NONE;
                return true;
            default:
                // Other actions, such as one finger lifting during a pinch, change nothing, so the
                // mode stays PINCH and the remaining finger neither scales nor drags.
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float direction(float dx, float dy) {
        // Because screen y grows downward, a positive angle here turns clockwise, the same sense
        // as Matrix.postRotate.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
