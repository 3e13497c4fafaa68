/*
 * Relative layout that measures itself as a square by passing the smaller of its two measure specs
 * for both width and height.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // The specs are compared as packed ints, so mode bits count first; with equal modes,
        // EXACTLY 300 against EXACTLY 500 picks 300.
        if (width <= height) {
            super.onMeasure(width, width);
        } else {
            super.onMeasure(height, height);
        }
    }
}
