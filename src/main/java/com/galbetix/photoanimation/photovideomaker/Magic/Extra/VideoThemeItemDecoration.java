/*
 * Gives every item of a RecyclerView 3 pixels of space on each side, so two neighbouring items end
 * up 6 pixels apart while the outer edge of the list gets 3.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Class which assists in providing space between the items of a grid.
 */
public class VideoThemeItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Context context;

    public VideoThemeItemDecoration(Context context) {
        this.context = context;
        // The value is in raw pixels and is not scaled for screen density.
        spacing = 3;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = this.spacing;
        outRect.right = this.spacing;
        outRect.bottom = this.spacing;
        outRect.top = this.spacing;
    }

}
