/*
 * Loads every device image once, grouped into folders, and runs a two-level grid: folders, then
 * the images of the folder at folderIndex. Each image tap appends a SelectionData holding the
 * folder index, image position and path. A tap in the strip removes a pick and finds its image
 * again through those indices. That lookup only works because folders never changes after loading.
 * showSelections refreshes the counter, the strip and the open image grid after every change, and
 * next() copies the picks once exactly imageCount are chosen.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.Lyrical.model.FolderData;
import com.galbetix.photoanimation.photovideomaker.Lyrical.model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Lyrical.model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks the template's "ImageCount" photos from the device's folders (a photo may be picked more than
 * once; a tap on a pick in the strip takes it back), copies them in pick order into
 * LyricalConst.tempImagesDir as img00.jpg, img01.jpg and so on, and opens SwapAndEditActivity.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * Filled once in loadFolders; picks store indices into this list and into each folder's image
     * list, so neither may be reordered or trimmed later.
     */
    ArrayList<FolderData> folders = new ArrayList<>();
    /**
     * The picks in tap order; the image tap handler refuses at equality, so the size never goes
     * above imageCount.
     */
    ArrayList<SelectionData> selections = new ArrayList<>();
    int imageCount;
    /**
     * Read by ImageAdapter on every call, so changing it and then setting a new adapter switches
     * the shown folder.
     */
    int folderIndex;
    GridView folderGrid, imageGrid;
    TextView titleText, countText;
    RecyclerView selectedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        imageCount = getIntent().getIntExtra("ImageCount", 3);
        folderGrid = findViewById(R.id.gridview);
        imageGrid = findViewById(R.id.gridview_sub);
        titleText = findViewById(R.id.tv_title);
        countText = findViewById(R.id.tv_count);
        selectedList = findViewById(R.id.recyclerView);
        // The strip's adapter must be set before the showSelections call below, which calls
        // getAdapter() on it.
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(new SelectedAdapter());
        loadFolders();
        folderGrid.setAdapter(new FolderAdapter());
        folderGrid.setOnItemClickListener((parent, view, position, id) -> {
            folderIndex = position;
            // The folder name is the full parent path; getName keeps only the last segment, so
            // "/storage/emulated/0/DCIM/Camera" shows as "Camera".
            titleText.setText(new File(folders.get(position).getFolderName()).getName());
            imageGrid.setAdapter(new ImageAdapter());
            imageGrid.setVisibility(View.VISIBLE);
        });
        imageGrid.setOnItemClickListener((parent, view, position, id) -> {
            // With imageCount 3 and three picks, a fourth tap only shows the toast and adds
            // nothing.
            if (selections.size() == imageCount) {
                Toast.makeText(this, "Please Select " + imageCount + " Images", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageData image = folders.get(folderIndex).getImageData().get(position);
            // The image's count drives the badge ImageAdapter draws, so tapping the same photo
            // again adds another pick and raises its count; the strip's countremove lowers it.
            image.countadd();
            selections.add(new SelectionData(folderIndex, position, image.getImagePath()));
            showSelections();
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_next).setOnClickListener(v -> next());
        // Shows "0/N" and an empty strip before any pick.
        showSelections();
    }

    @Override
    public void onBackPressed() {
        // The first back closes the image grid and returns to the folder list; back from the
        // folder list finishes the screen.
        if (imageGrid.getVisibility() == View.VISIBLE) {
            titleText.setText("Gallery");
            imageGrid.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /** Groups the device's images by folder, newest first. */
    private void loadFolders() {
        // Sorting by date_added DESC puts images in newest-first order, so each folder lists its
        // newest image first and folders appear in order of their newest image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, "date_added DESC");
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String folderName = new File(path).getParent();
            FolderData folder = null;
            // A folder is created only when none matches, so at most one entry matches and the
            // full scan finds it.
            for (FolderData f : folders) {
                if (f.getFolderName().equals(folderName)) folder = f;
            }
            if (folder == null) {
                folder = new FolderData();
                folder.setFolderName(folderName);
                folder.setImageData(new ArrayList<>());
                folders.add(folder);
            }
            folder.getImageData().add(new ImageData(path, false, 0));
        }
        // If the query returned null, folders stays empty and both grids show nothing.
        cursor.close();
    }

    private void showSelections() {
        countText.setText(selections.size() + "/" + imageCount);
        selectedList.getAdapter().notifyDataSetChanged();
        // The image grid has no adapter until a folder is opened; refreshing it keeps the pick
        // badges in step with the counts.
        if (imageGrid.getAdapter() != null) ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
    }

    private void next() {
        // Picks can never exceed imageCount, so this requires exactly that many.
        if (selections.size() < imageCount) {
            Toast.makeText(this, "Please Select " + imageCount + " Images", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(LyricalConst.tempImagesDir);
        dir.mkdirs();
        // Clearing the folder first removes older files; otherwise an earlier run of five picks
        // followed by one of three would leave img03.jpg and img04.jpg behind.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) f.delete();
        }
        try {
            for (int i = 0; i < selections.size(); i++) {
                // The index keeps pick order and %02d pads it, giving img00.jpg up to img09.jpg
                // and then img10.jpg; a photo picked twice is copied twice.
                copyFile(new File(selections.get(i).getFilepath()), new File(dir, String.format("img%02d.jpg", i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not read the selected images", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), SwapAndEditActivity.class);
        intent.putExtra("ImageCount", imageCount);
        startActivity(intent);
    }

    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KB chunks until read signals the end; try-with-resources closes both
            // streams even when a read or write throws.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        }
    }

    private View inflate(int layout, View convertView, ViewGroup parent) {
        // Reuses the grid's recycled view when one is offered and inflates only otherwise.
        return convertView != null ? convertView : getLayoutInflater().inflate(layout, parent, false);
    }

    final class FolderAdapter extends BaseAdapter {
        public int getCount() {
            return folders.size();
        }

        public Object getItem(int position) {
            return folders.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflate(R.layout.adepter_folder, convertView, parent);
            FolderData folder = folders.get(position);
            // Each folder gets its first image when it is created, so index 0 always exists and,
            // given the query order, is the folder's newest image.
            Glide.with(GalleryActivity.this).load(folder.getImageData().get(0).getImagePath()).into((ImageView) view.findViewById(R.id.imageview));
            ((TextView) view.findViewById(R.id.tv_foldername)).setText(new File(folder.getFolderName()).getName());
            ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(folder.getImageData().size()));
            return view;
        }
    }

    final class ImageAdapter extends BaseAdapter {
        public int getCount() {
            return folders.get(folderIndex).getImageData().size();
        }

        public Object getItem(int position) {
            return folders.get(folderIndex).getImageData().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflate(R.layout.adepter_image, convertView, parent);
            ImageData image = folders.get(folderIndex).getImageData().get(position);
            Glide.with(GalleryActivity.this).load(image.getImagePath()).into((ImageView) view.findViewById(R.id.imageview));
            // Both the overlay and the count text are set on every call, so a recycled cell never
            // keeps the badge of an image it showed before.
            view.findViewById(R.id.lv_selected).setVisibility(image.getCount() > 0 ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.tv_count)).setText(image.getCount() > 0 ? String.valueOf(image.getCount()) : "");
            return view;
        }
    }

    /** The picks in order; a tap takes one back. */
    final class SelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.adepter_image, parent, false);
            // Sets the cell width to the strip's height to make square cells, using that height at
            // the time the holder is created.
            view.getLayoutParams().width = parent.getHeight();
            return new RecyclerView.ViewHolder(view) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectionData selection = selections.get(position);
            Glide.with(GalleryActivity.this).load(selection.getFilepath()).into((ImageView) holder.itemView.findViewById(R.id.imageview));
            ((TextView) holder.itemView.findViewById(R.id.tv_count)).setText(String.valueOf(position + 1));
            holder.itemView.setOnClickListener(v -> {
                // Uses the holder's position at tap time, not the bound position, because earlier
                // removals shift the later picks.
                SelectionData removed = selections.remove(holder.getAdapterPosition());
                // Finds the original image through the stored folder and file indices to lower its
                // badge count.
                folders.get(removed.getFolderIndex()).getImageData().get(removed.getFileIndex()).countremove();
                showSelections();
            });
        }

        public int getItemCount() {
            return selections.size();
        }
    }
}
