/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter. Drags become onItemMove calls
 * and swipes become onItemDismiss calls. When any gesture ends, the row gets full opacity back and
 * onItemClear is called. Which gestures are allowed depends on the layout manager.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false leaves both in place.
        if (dragged.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's boolean result is ignored; returning true tells the helper the move was
        // applied.
        adapter.onItemMove(dragged.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // A grid drags in all four directions with swiping off; any other layout drags only
        // vertically and swipes horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the fade applied in onChildDraw, so a row released mid-swipe does not keep its
        // partial alpha.
        viewHolder.itemView.setAlpha(1.0f);
        adapter.onItemClear();
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // While swiping, fade the item out in proportion to how far it has moved
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // With a width of 400 and dX of -100, alpha is 0.75; a full-width swipe brings it to
            // 0.
            float alpha = 1.0f - (Math.abs(dX) / ((float) viewHolder.itemView.getWidth()));
            viewHolder.itemView.setAlpha(alpha);
            // The translation is set here because returning early skips the default drawing that
            // would move the view.
            viewHolder.itemView.setTranslationX(dX);
            return;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
