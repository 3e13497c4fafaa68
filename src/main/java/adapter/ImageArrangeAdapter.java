/*
 * Shows ImageData thumbnails in a RecyclerView and lets the user reorder them by dragging. A long
 * press on a thumbnail hands its holder to the drag listener. Each move that comes back through
 * onItemMove shifts the entry inside imageList and tells the RecyclerView. The constructor keeps
 * the caller's list itself rather than a copy, so every reorder is visible to whoever passed the
 * list in.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.ItemTouchHelperAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.R;

import java.util.ArrayList;

/**
 * The picked images in a grid; a long press starts dragging one, and a drop moves it in
 * imageList itself.
 */
public class ImageArrangeAdapter extends RecyclerView.Adapter<ImageArrangeAdapter.Holder> implements ItemTouchHelperAdapter {
    private final Activity activity;
    private final OnStartDragListener dragListener;
    /**
     * Public and shared by reference: the order here is the order the user arranged.
     */
    public ArrayList<ImageData> imageList;

    public ImageArrangeAdapter(Activity activity, OnStartDragListener dragListener, ArrayList<ImageData> imageList) {
        this.activity = activity;
        this.dragListener = dragListener;
        this.imageList = imageList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_arrange, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Glide.with(activity).load(imageList.get(position).imagePath).into(holder.thumb);
        // The listener is set again on every bind and gets the holder, not the position, so a drag
        // starts from wherever the item currently sits; returning true consumes the long press.
        holder.thumb.setOnLongClickListener(v -> {
            dragListener.onStartDrag(holder);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove then insert puts the item at index toPosition in the final list: [A,B,C,D] moving
        // 0 to 2 becomes [B,C,D] and then [B,C,A,D].
        imageList.add(toPosition, imageList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports that the move was applied.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemClear() {
    }
}
