/*
 * Shows a list of bitmaps as image tiles in a RecyclerView and reports a tapped tile, with its
 * position and bitmap, to the hosting activity. The activity passed to the constructor doubles as
 * the selection listener, so it must implement OnFrameSelectedListener.
 */
package app.theme.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.R;

import java.util.ArrayList;

public final class FrameAdapter extends RecyclerView.Adapter {

    public FrameAdapter(Activity activity, ArrayList<Bitmap> bitmaps) {
        this.activity = activity;
        this.bitmaps = bitmaps;
        // The cast throws ClassCastException at construction if the activity does not implement
        // the listener interface.
        this.listener = (OnFrameSelectedListener) activity;
    }

    Activity activity;
    ArrayList<Bitmap> bitmaps;

    OnFrameSelectedListener listener;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FrameHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_frame, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FrameHolder frameHolder = (FrameHolder) viewHolder;
        // Marking the holder non-recyclable keeps RecyclerView from putting it back into its reuse
        // pool once it scrolls away.
        frameHolder.setIsRecyclable(false);
        frameHolder.imageView.setImageBitmap(this.bitmaps.get(i));
        frameHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Position i is the one captured at bind time, and the bitmap is looked up again
                // from the list when the tap happens.
                FrameAdapter.this.listener.onFrameSelected(i, FrameAdapter.this.bitmaps.get(i));
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.bitmaps.size();
    }

    public interface OnFrameSelectedListener {
        void onFrameSelected(int i, Bitmap bitmap);
    }


    public final class FrameHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FrameHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
