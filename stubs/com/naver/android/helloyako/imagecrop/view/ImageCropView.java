// Stands in for helloyako's ImageCropView (com.naver.android.helloyako:imagecropview), which no registry serves:
// shows the image with a frame of the chosen aspect ratio, centred, and crops the image to that frame.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        invalidate();
    }

    /** The largest centred area of the image with the aspect ratio, in image pixels. */
    private Rect cropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        return new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = cropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF frame = new RectF(cropRect());
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
