/*
 * Image view that clips its drawing to a rectangle with four separately sized rounded corners, and
 * can paint a flat color over the result. The constructor reads the corner sizes from layout
 * attributes once. onDraw rebuilds a clip path from them on every draw, lets the image draw inside
 * it, then applies the cover color. Changing the public corner fields takes effect on the next
 * draw.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galbetix.photoanimation.photovideomaker.R;

public class RoundAngleImageView extends AppCompatImageView {
    public Path path;
    public int radius;

    /**
     * Zero doubles as the not-given marker, so a corner explicitly set to 0 in the layout still
     * falls back to roundRadius.
     */
    public int unsetValue = 0;
    public int topLeft;
    public int topRight;
    public int bottomRight;
    public int bottomLeft;

    /**
     * Integer.MAX_VALUE means no cover, so that exact int can never be used as a cover color.
     */
    public int coverColor = Integer.MAX_VALUE;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        radius = ta.getDimensionPixelOffset(R.styleable.RoundAngleImageView_roundRadius, this.unsetValue);
        topLeft = ta.getDimensionPixelOffset(R.styleable.RoundAngleImageView_leftTopRadius, this.unsetValue);
        topRight = ta.getDimensionPixelOffset(R.styleable.RoundAngleImageView_rightTopRadius, this.unsetValue);
        bottomRight = ta.getDimensionPixelOffset(R.styleable.RoundAngleImageView_rightBottomRadius, this.unsetValue);
        bottomLeft = ta.getDimensionPixelOffset(R.styleable.RoundAngleImageView_leftBottomRadius, this.unsetValue);
        // Corners without their own value fall back to the common radius.
        if (this.unsetValue == topLeft) {
            topLeft = radius;
        }
        if (this.unsetValue == topRight) {
            topRight = radius;
        }
        if (this.unsetValue == bottomRight) {
            bottomRight = radius;
        }
        if (this.unsetValue == bottomLeft) {
            bottomLeft = radius;
        }
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // cornerWidth is the width the corners need and cornerHeight the height. For
        // example, corners 10, 20, 5 and 15 (TL, TR, BR, BL) give 20+15=35 for width and 20+15=35
        // for height.
        int cornerWidth = Math.max(topRight, this.bottomRight) + Math.max(this.topLeft, this.bottomLeft) ;
        int cornerHeight = Math.max(this.topLeft, this.topRight)+ Math.max(this.bottomLeft, this.bottomRight);
        int maxWidth = getWidth();
        int maxHeight = getHeight();
        // Clip to a rounded rectangle only when the view is large enough for the corners.
        if (maxWidth >= cornerWidth && maxHeight > cornerHeight) {
            // The path is kept in a field and reset on each draw, so no new object is created per
            // frame.
            if (path == null) {
                path = new Path();
            }
            path.reset();
            // The outline is traced clockwise from the end of the top-left curve. Each quadTo uses
            // the view's corner as its control point, so a corner of 20 bends from 20 px along one
            // edge to 20 px along the next.
            path.moveTo(topLeft, 0);
            path.lineTo(maxWidth - topRight, 0);
            path.quadTo(maxWidth, 0, maxWidth, topRight);
            path.lineTo(maxWidth, maxHeight - bottomRight);
            path.quadTo(maxWidth, maxHeight, maxWidth - bottomRight, maxHeight);
            path.lineTo(bottomLeft, maxHeight);
            path.quadTo(0, maxHeight, 0, maxHeight - bottomLeft);
            path.lineTo(0, topLeft);
            path.quadTo(0, 0, topLeft, 0);

            // If the canvas rejects path clipping, the stack trace is printed and the image is
            // drawn with square corners.
            try {
                canvas.clipPath(path);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        super.onDraw(canvas);

        // The cover is drawn after the image and still inside the clip, so it tints only the
        // rounded area.
        if (coverColor != Integer.MAX_VALUE) {
            canvas.drawColor(coverColor);
        }
}

    public void setCoverColor(int color){
        this.coverColor = color;
    }
}
