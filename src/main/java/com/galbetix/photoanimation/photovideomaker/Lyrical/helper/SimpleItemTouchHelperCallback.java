package com.galbetix.photoanimation.photovideomaker.Lyrical.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards item gestures to one ItemTouchHelperAdapter and fades items while they are swiped.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int a(RecyclerView recyclerView) {
        int dragFlags;
        int swipeFlags;
        // Grids drag in all four directions and never swipe. Any other layout manager drags only
        // up and down and swipes toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return b(dragFlags, swipeFlags);
    }

    @Override
    public final boolean a(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Holders whose f values differ are refused: false is returned and the adapter is not
        // told.
        if (source.f != target.f) {
            return false;
        }
        adapter.onItemMove(source.e(), target.e());
        return true;
    }

    @Override
    public final void a(RecyclerView.ViewHolder viewHolder) {
        adapter.onItemDismiss(viewHolder.e());
    }

    @Override
    public final void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // In the swipe state, alpha falls as the item moves sideways. With a width of 400 and dX
        // of -100, alpha is 0.75; at a full-width swipe it reaches 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it is swiped away
            float alpha = 1 - Math.abs(dX) / viewHolder.a.getWidth();
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else {
            // Every other action state uses the superclass behaviour unchanged.
            super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public final void a(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.a(viewHolder, actionState);
    }

    @Override
    public final void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.a(recyclerView, viewHolder);
        // Undoes the swipe fade before the adapter is notified.
        viewHolder.a.setAlpha(1);
        adapter.onItemClear();
    }
}
