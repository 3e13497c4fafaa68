/*
 * Shows image files, given as path strings, in a RecyclerView and hands the path of a tapped item
 * to an optional listener. The adapter itself is the click listener for every item view. Each bind
 * stores the row's path in the view's tag, and onClick reads it back from there.
 */
package app.theme.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.util.ArrayList;

public final class GalleryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;


    private ArrayList<String> paths;

    /**
     * Stays null until a caller assigns it, and while it is null taps are ignored.
     */
    public OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(String str);
    }


    public static final class GalleryItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GalleryItemHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.item_sticker);
        }
    }

    public GalleryAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (this.listener != null) {
            this.listener.onItemClick((String) view.getTag());
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup, false);
        // One shared listener serves all rows, which is why the path travels through the view tag
        // rather than through a captured position.
        view.setOnClickListener(this);
        return new GalleryItemHolder(view);
    }

    /**
     * Decodes the whole file on the calling thread at every bind. BitmapFactory returns null for a
     * file it cannot decode, which leaves the ImageView empty.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((GalleryItemHolder) viewHolder).imageView.setImageBitmap(BitmapFactory.decodeFile(new File(this.paths.get(i)).getAbsolutePath()));
        viewHolder.itemView.setTag(this.paths.get(i));
    }

    @Override
    public final int getItemCount() {
        return this.paths.size();
    }


}
