/*
 * Shows an ordered strip of selected images as numbered thumbnails, keeping a second list of paths
 * in step. The user can reorder them by long-press dragging or remove them by swiping. During a
 * drag the touch callback calls onItemMove, which rewrites both lists and records in moved whether
 * the order changed. When the drag ends it calls onItemClear, which rebinds every row so the
 * numbers and click positions are current. Tapping a row's add button opens the crop screen for
 * that slot from the host ArrangeActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.ArrangeActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.GalleryActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Crop.CropActivity;

import java.util.ArrayList;

public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    final OnStartDragListener dragListener;

    Activity activity;
    /**
     * Held by reference, so reorders and removals here change the caller's list too; each entry is
     * what Glide loads for its thumbnail.
     */
    public ArrayList<String> items;
    /**
     * Kept parallel to items: every move and dismiss applies the same change to both lists, index
     * for index.
     */
    ArrayList<String> imagePaths;


    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView thumb;
        ImageView addButton;
        private TextView numberText;

        ItemViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.textNumber);
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            addButton = (ImageView) itemView.findViewById(R.id.ivadd);
        }
    }

    public RecyclerListAdapter(Activity activity, OnStartDragListener dragListener, ArrayList<String> items, ArrayList<String> imagePaths) {
        this.dragListener = dragListener;
        this.items = items;
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    /**
     * Set by onItemMove and read by onItemClear; a call with equal positions sets it back to
     * false.
     */
    Boolean moved = false;

    @Override
    public final void onItemClear() {
        // Rebind all items so the position numbers match the new order
        if (moved) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent gives the right layout params, and false leaves attaching to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_selected_item1, parent, false);
        return new ItemViewHolder(view);


    }

    /**
     * The click listener captures position, so it points at the old slot after a move until
     * onItemClear rebinds.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, @SuppressLint("RecyclerView") final int position) {
        final ItemViewHolder holder = (ItemViewHolder) rawHolder;
        Glide.with(activity).load(items.get(position)).into(holder.thumb);
        // The numbers shown are one-based, so position 0 reads "1".
        holder.numberText.setText(String.valueOf(position + 1));
        holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                dragListener.onStartDrag(holder);
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Requires the host activity to be an ArrangeActivity, and its filePaths to have an
                // entry at this position.
                ArrangeActivity arrangeActivity = (ArrangeActivity) activity;
                // The same position indexes both imagePaths and the activity's filePaths, so both
                // must still match the on-screen order.
                String imagePath = imagePaths.get(position);
                arrangeActivity.selectedPosition = position;
                Log.e("cropImage: ", String.valueOf(position));
                Log.e("cropImage1: ", String.valueOf(imagePath));
                Log.e("cropImage2:", "" + GalleryActivity.selections.get(position).getFilepath());
                Log.e("cropImage3: ", "" + ArrangeActivity.arrangedPaths.get(position));
                Log.e("cropImage4: ", "" + arrangeActivity.filePaths.get(position));
                // Request code 100 identifies this launch when the crop result comes back to the
                // activity.
                arrangeActivity.startActivityForResult(new Intent(arrangeActivity, CropActivity.class).putExtra("mUrl", arrangeActivity.filePaths.get(position))
                        .putExtra("imagePath", imagePath), 100);
            }
        });

    }


    @Override
    public final boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            moved = false;
            return true;
        }
        if (fromPosition > toPosition) {
            // Dragging up from 4 to 1 in [a,b,c,d,e]: e is inserted at 1, which shifts the old
            // copy to 5, and that copy is removed, giving [a,e,b,c,d].
            String label = items.get(fromPosition);
            items.add(toPosition, label);
            items.remove(fromPosition + 1);

            String labelPath = imagePaths.get(fromPosition);
            imagePaths.add(toPosition, labelPath);
            imagePaths.remove(fromPosition + 1);
        } else {

            // Dragging down from 1 to 3 in [a,b,c,d,e]: b is inserted at 4 so that removing the
            // original at 1 shifts it back to 3, giving [a,c,d,b,e].
            String label = items.get(fromPosition);
            items.add(toPosition + 1, label);
            items.remove(fromPosition);

            String labelPath = imagePaths.get(fromPosition);
            imagePaths.add(toPosition + 1, labelPath);
            imagePaths.remove(fromPosition);
        }
        // This only animates the move; the numbers on other rows stay stale until onItemClear
        // rebinds them.
        notifyItemMoved(fromPosition, toPosition);
        moved = true;
        return true;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onItemDismiss(int position) {
        items.remove(position);
        imagePaths.remove(position);
        notifyItemRemoved(position);
    }

}
