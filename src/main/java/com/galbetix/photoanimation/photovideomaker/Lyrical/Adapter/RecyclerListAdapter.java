/*
 * Binds a list of image paths to grid cells that show a thumbnail and its 1-based position, and
 * reorders or removes entries of that list when the touch helper reports drags or swipes. The list
 * is held by reference, so every change is seen by whoever passed it in. A long press hands the
 * cell to the drag listener; moves animate through notifyItemMoved, and when a drag ends after a
 * real move the whole list is bound again so the numbers match the new order.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Lyrical.helper.ItemTouchHelperAdapter;
import com.galbetix.photoanimation.photovideomaker.Lyrical.helper.ItemTouchHelperViewHolder;
import com.galbetix.photoanimation.photovideomaker.Lyrical.helper.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    final OnStartDragListener dragListener;
    private Activity activity;
    public ArrayList<String> items;
    RequestOptions requestOptions;
    OnClickImageEdit clickListener;
    /**
     * Set by onItemMove and read by onItemClear to decide whether every cell needs binding again.
     */
    Boolean moved = false;

    public RecyclerListAdapter(Activity activity, OnStartDragListener dragListener, ArrayList<String> items, OnClickImageEdit clickListener) {
        this.dragListener = dragListener;
        this.items = items;
        this.activity = activity;
        this.clickListener = clickListener;
        // No disk or memory cache is used, so a file rewritten at the same path loads with its
        // current content.
        this.requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_edit_swap, parent, false);

        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        ImageView thumbnail;
        TextView numberText;

        ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            numberText = itemView.findViewById(R.id.number);
        }

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        Glide.with(activity).load(new File(items.get(position))).apply(requestOptions).into(itemViewHolder.thumbnail);
        // The number comes from the position, so it goes stale after a move until the cell is
        // bound again.
        itemViewHolder.numberText.setText("" + (position + 1));

        itemViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {


                // Returning true consumes the long press so no click follows it.
                dragListener.onStartDrag(itemViewHolder);
                return true;
            }
        });
        itemViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });

    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Moves one entry by inserting it at its new slot and removing the old one. Upward: in
     * [A,B,C,D], moving 3 to 1 gives [A,D,B,C,D], then removing index 4 gives [A,D,B,C]. Downward:
     * moving 0 to 2 inserts at 3 for [A,B,C,A,D], then removing index 0 gives [B,C,A,D].
     */
    @Override
    public final boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            moved = false;
            return true;
        }

        if (fromPosition > toPosition) {
            String image = this.items.get(fromPosition);
            this.items.add(toPosition, image);
            this.items.remove(fromPosition + 1);
        } else {
            String image2 = this.items.get(fromPosition);
            this.items.add(toPosition + 1, image2);
            this.items.remove(fromPosition);
        }
        // Animates the move without binding again, so the number labels keep their old values.
        this.notifyItemMoved(fromPosition, toPosition);
        moved = true;
        return true;
    }

    /**
     * Runs when a drag ends; binding every cell again refreshes the position numbers left stale by
     * notifyItemMoved.
     */
    @Override
    public final void onItemClear() {
        // Notify the observers of a full data change after a move
        if (moved)
            this.notifyDataSetChanged();
    }

    /**
     * With 5 entries, dismissing position 1 leaves 4, and the range (1, 3) binds positions 1 to 3
     * again.
     */
    @Override
    public final void onItemDismiss(int position) {
        this.items.remove(position);
        this.notifyItemRemoved(position);
        // The rows after it move up one place, so their numbers are bound again.
        this.notifyItemRangeChanged(position, this.items.size() - position);
    }

    /**
     * Declares no methods; the adapter only stores the listener it is given.
     */
    public interface OnClickImageEdit {
    }
}
