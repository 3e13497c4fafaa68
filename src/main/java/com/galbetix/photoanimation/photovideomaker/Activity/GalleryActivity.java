/*
 * Lets the user pick between 2 and 50 device images, grouped by folder, and copies the picks into
 * a hidden .SelectedImage folder as img00.jpg, img01.jpg and so on. A loader queries MediaStore
 * for all images newest first, and onLoadFinished groups them by parent directory into folders.
 * FolderAdapter shows those folders as tiles and ImageAdapter shows the images of one folder.
 * Tapping an image appends a SelectionData to selections and its path to
 * MyApplication.selectedPaths, and SelectedAdapter shows that strip of picks, removing one on tap.
 * The next button checks the count, replaces the app's selected images with the copies, asks the
 * media scanner to index them, then returns a result or opens ArrangeActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.Model.FolderData;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import ads.AdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the framework's raw LoaderCallbacks, so onLoadFinished receives the cursor as an
 * Object and casts it.
 */
public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    GridView folderGrid, imageGrid;
    TextView titleText;
    TextView nextText;
    ImageView backButton;
    TextView countText;
    /**
     * One entry per parent directory, in the order first met in the newest-first cursor. It is
     * rebuilt on every finished load, and all three adapters index into it by position.
     */
    ArrayList<FolderData> folders = new ArrayList<>();
    /**
     * Picks in tap order. The same image can appear more than once, since each tap adds an entry.
     * Position in this list is what SelectedAdapter shows and removes.
     */
    ArrayList<SelectionData> selections = new ArrayList<>();
    RecyclerView selectedRecycler;
    RequestOptions requestOptions;
    /**
     * Placeholder request for the asset loading gif, shown while each grid image loads; it stays
     * null if building it threw.
     */
    RequestBuilder<Drawable> thumbnailRequest;
    ImageAdapter imageAdapter;
    SelectedAdapter selectedAdapter;
    FolderAdapter folderAdapter;
    MyApplication app;
    /**
     * Scratch flag for onLoadFinished, telling whether the current row's folder is already in
     * folders.
     */
    Boolean found = false;
    /**
     * Gap in pixels between grid cells, applied to both grids in both directions.
     */
    int spacing = 5;
    /**
     * Position of the folder tile drawn with the hover mark. It starts at 0 to match the first
     * ImageAdapter(0) made after loading.
     */
    int selectedFolder = 0;
    /**
     * True when started with the onActivity extra. The next button then returns RESULT_OK to the
     * caller instead of opening ArrangeActivity, and back keeps the shared selection.
     */
    private boolean fromActivity;
    /**
     * Set on next in the non-onActivity path, and used as the context for the interstitial and for
     * starting ArrangeActivity.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        app = MyApplication.getInstance();

        try {
            // The gif placeholder is kept out of Glide's disk cache.
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            thumbnailRequest = com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(requestOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fromActivity = getIntent().getBooleanExtra("onActivity", false);
        folderGrid = (GridView) findViewById(R.id.gridview);
        imageGrid = (GridView) findViewById(R.id.gridview_sub);
        selectedRecycler = (RecyclerView) findViewById(R.id.recyclerView);

        // Restored entries take folder index -1, as they point to no folder position; their file
        // index is their list position i.
        selections = new ArrayList<>();
        // With no earlier selection in the app, the strip starts empty and the count shows (0).
        if (app.selectedImages != null) {
            for (int i = 0; i < app.selectedImages.size(); i++) {
                Log.e("onCreate: spider", app.selectedImages.get(i).imagePath);
                selections.add(new SelectionData(-1, i, app.selectedImages.get(i).imagePath));
            }
        }
        folderGrid.setHorizontalSpacing(spacing);
        imageGrid.setHorizontalSpacing(spacing);
        folderGrid.setVerticalSpacing(spacing);
        imageGrid.setVerticalSpacing(spacing);

        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText("(" + selections.size() + ")");
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        nextText = (TextView) findViewById(R.id.iv_next);

        // Starts the MediaStore query. Rows arrive in onLoadFinished, which builds folders and
        // sets the grid adapters, so the grids stay empty until then.
        getLoaderManager().initLoader(0, null, this);

        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        titleText.setText("Gallery");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the screen only while the folder grid is shown; otherwise it shows
                // the folder grid again.
                if (GalleryActivity.this.folderGrid.getVisibility() == View.VISIBLE) {
                    GalleryActivity.this.finish();
                    return;
                }
                GalleryActivity.this.titleText.setText("Gallery");
                GalleryActivity.this.folderGrid.setVisibility(View.VISIBLE);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.bounceView(nextText);
                if (fromActivity) {
                    // Only 2 to 50 picks go on. With 1 or 51 a toast is shown, and nothing is
                    // cleared or copied.
                    if (selections.size() < 2) {
                        Toast.makeText(GalleryActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                    } else if (selections.size() > 50) {
                        Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                    } else {
                        // Empties the app's list from its end, so each removeSelectedImage(j)
                        // index still points at an existing entry.
                        for (int j = GalleryActivity.this.app.selectedImages.size() - 1; j >= 0; j--) {
                            GalleryActivity.this.app.removeSelectedImage(j);
                        }
                        File destination = new File(AppPaths.appFolder, ".SelectedImage");
                        if (!destination.exists()) {
                            destination.mkdirs();
                        }

                        // Clears copies left by an earlier run, so only this run's img files
                        // remain. Only direct children are deleted, and none this run copies from.
                        deleteFiles(destination, MyApplication.selectedPaths);

                        ArrayList<String> scanpaths = new ArrayList<>();

                        Log.e("onClick: spider", "totoal imag :" + MyApplication.selectedPaths.size());
                        // This path copies from MyApplication.selectedPaths, the tap-order path
                        // list, rather than from selections.
                        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                            Log.e("spider-before", MyApplication.selectedPaths.get(i));
                        }

                        int i = 0;
                        while (i < MyApplication.selectedPaths.size()) {
                            File source = new File(MyApplication.selectedPaths.get(i));

                            Log.e("spideronClick: ", "sorcefile" + MyApplication.selectedPaths.get(i));

                            // The target name comes from the position: i = 7 gives img07.jpg, so
                            // names sort in pick order up to 99.
                            File dest = new File(destination, String.format("img%02d.jpg", i));

                            Log.e("spideronClick: ", "destination" + dest.getAbsolutePath());
                            // Each target path is queued for scanning, whether or not its copy
                            // later succeeds.
                            scanpaths.add(dest.getAbsolutePath());

                            ImageData imageData = new ImageData();
                            imageData.setImagePath(dest.getAbsolutePath());

                            try {
                                copyFile(source, dest);
                                // The entry is added only once its copy is written. A failed
                                // copy is logged and leaves no entry.
                                GalleryActivity.this.app.addSelectedImage(imageData);
                                Log.e("spideronClick: ", "" + GalleryActivity.this.app.selectedImages.size());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                        scanFiles(scanpaths.toArray(new String[scanpaths.size()]));
                        // The launching intent is handed back as the result data.
                        Intent resultIntent = getIntent();
                        setResult(RESULT_OK, resultIntent);
                        GalleryActivity.this.finish();
                    }
                } else {
                    currentActivity = GalleryActivity.this;
                    if (selections.size() < 2) {
                        Toast.makeText(GalleryActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                    } else if (selections.size() > 50) {
                        Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int j = GalleryActivity.this.app.selectedImages.size() - 1; j >= 0; j--) {
                            GalleryActivity.this.app.removeSelectedImage(j);
                        }
                        File destination = new File(AppPaths.appFolder, ".SelectedImage");
                        if (!destination.exists()) {
                            destination.mkdirs();
                        }

                        // Restored selections copy from the earlier run's copies in this folder, so
                        // those are kept.
                        ArrayList<String> sources = new ArrayList<>();
                        for (SelectionData selection : selections) {
                            sources.add(selection.getFilepath());
                        }
                        deleteFiles(destination, sources);

                        ArrayList<String> list = new ArrayList<>();
                        int i = 0;
                        // Copies in selection order, so img00.jpg is the first pick; an image
                        // picked twice is copied twice.
                        for (int j = 0; j < selections.size(); j++) {
                            // i advances with j, so this reads selections.get(j).
                            File source = new File(GalleryActivity.this.selections.get(i).getFilepath());
                            File dest = new File(destination, String.format("img%02d.jpg", new Object[]{j}));
                            list.add(dest.getAbsolutePath());
                            ImageData imageData = new ImageData();
                            imageData.setImagePath(dest.getAbsolutePath());
                            try {
                                // A restored pick whose source already sits at this imgNN.jpg path
                                // is left untouched by copyFile.
                                copyFile(source, dest);
                                GalleryActivity.this.app.addSelectedImage(imageData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                        scanFiles(list.toArray(new String[list.size()]));
                        // When showInterstitial returns true, ArrangeActivity is started from the
                        // onAdClosed override below. Otherwise it is started right away.
                        if (AdManager.showInterstitial(currentActivity, true)) {
                            AdManager.interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    AdManager.showInterstitial(GalleryActivity.this, false);
                                    GalleryActivity.this.startActivity(new Intent(GalleryActivity.this.getApplicationContext(), ArrangeActivity.class));
                                }
                            });
                        } else {
                            currentActivity.startActivity(new Intent(GalleryActivity.this.getApplicationContext(), ArrangeActivity.class));
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes only the immediate children whose path is not in kept. File.delete fails on
     * non-empty subfolders. listFiles returns null when file is not a readable directory, and then
     * nothing happens.
     */
    static void deleteFiles(File file, ArrayList<String> kept) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Paths are compared as exact absolute path strings.
                if (!kept.contains(child.getAbsolutePath())) {
                    child.delete();
                }
            }
        }
    }

    /**
     * Overwrites file2 with the bytes of file, copied in 1024-byte chunks. Both streams are closed
     * in finally blocks, even when a read or write throws. An existing file copied onto itself is
     * left as it is, since opening file2 for writing would empty it first.
     */
    public static void copyFile(File file, File file2) throws IOException {
        if (file.exists() && file.getAbsolutePath().equals(file2.getAbsolutePath())) {
            return;
        }
        FileInputStream input = new FileInputStream(file);
        try {
            FileOutputStream output = new FileOutputStream(file2);
            try {
                byte[] bArr = new byte[1024];
                while (true) {
                    // A read result of -1 at end of file, or 0, ends the loop; only the bytes
                    // actually read are written.
                    int read = input.read(bArr);
                    if (read > 0) {
                        output.write(bArr, 0, read);
                    } else {
                        break;
                    }
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Asks the media scanner to index the given paths. The scan runs after this call returns, and
     * its completion callback does nothing.
     */
    final void scanFiles(String[] strings) {
        MediaScannerConnection.scanFile(this, strings, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String str, Uri uri) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same test as the back button. When leaving, and not started with onActivity, it also
        // clears both shared selection lists.
        if (this.folderGrid.getVisibility() == View.VISIBLE) {
            if (!fromActivity) {
                MyApplication.selectedPaths.clear();
                app.selectedImages.clear();
            }
            super.onBackPressed();
            finish();
            return;
        }
        try {
            titleText.setText("Gallery");
            folderGrid.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A null projection returns all columns, including _data. Sorting by date_added DESC puts
        // the newest image first, which sets folder order and each folder's first image.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Rebuilt from scratch, so a repeated delivery of the cursor does not add duplicate
        // entries.
        folders = new ArrayList<>();
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        found = false;
        int mIndex = 0;
        // The loader hands the same cursor over again when the activity is made anew (e.g. after
        // a rotation), so reading starts before the first row each time.
        cursor.moveToPosition(-1);
        // Group every image under its parent folder
        while (cursor.moveToNext()) {
            try {
                String absolutePath = cursor.getString(columnIndex);
                File imageFile = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                // Linear search by parent path. For rows /a/1.jpg, /a/2.jpg, /b/3.jpg, the first
                // row makes folder /a, the second finds it at index 0 and is appended, and the
                // third makes folder /b.
                for (int i = 0; i < this.folders.size(); i++) {
                    if (this.folders.get(i).getFolderName().equals(imageFile.getParentFile().getAbsolutePath())) {
                        found = true;
                        mIndex = i;
                        break;
                    }
                    found = false;
                }
                if (found) {
                    // The folder's list is copied and extended, keeping cursor order inside each
                    // folder.
                    ArrayList<ImageData> imageList = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(absolutePath);
                    imageData.setSelected(false);
                    imageData.setCount(0);
                    imageList.addAll(this.folders.get(mIndex).getImageData());
                    imageList.add(imageData);
                    this.folders.get(mIndex).setImageData(imageList);
                } else {
                    ArrayList<ImageData> imageList = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(absolutePath);
                    imageData.setSelected(false);
                    imageData.setCount(0);
                    imageList.add(imageData);
                    FolderData folderData = new FolderData();
                    folderData.setFolderName(imageFile.getParentFile().getAbsolutePath());
                    folderData.setImageData(imageList);
                    this.folders.add(folderData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        folderAdapter = new FolderAdapter();
        folderGrid.setHorizontalSpacing(spacing);
        folderGrid.setVerticalSpacing(spacing);
        titleText.setText("Gallery");
        folderGrid.setAdapter(folderAdapter);
        // ImageAdapter(0) reads folders.get(0) in getCount, so it is attached to the grid only
        // when at least one folder exists.
        imageAdapter = new ImageAdapter(0);
        if (!folders.isEmpty()) {
            titleText.setText(new File(folders.get(0).getFolderName()).getName());
            imageGrid.setAdapter(imageAdapter);
        }
        imageGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Shows the images of folders[folderIndex]. The index is fixed for each adapter, so switching
     * folders makes a new adapter.
     */
    final class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        int folderIndex;

        ImageAdapter(int index) {
            folderIndex = index;
            inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        public final int getCount() {
            return GalleryActivity.this.folders.get(folderIndex).getImageData().size();
        }

        @Override
        public final Object getItem(int i) {
            return GalleryActivity.this.folders.get(folderIndex).getImageData().get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            final ImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.adepter_image, viewGroup, false);
                holder = new ImageViewHolder();
                holder.thumbnail = view.findViewById(R.id.imageview);
                holder.selectedMark = view.findViewById(R.id.lv_selected);
                holder.countText = view.findViewById(R.id.tv_count);
                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }
            final int i2 = i;
            final View view2 = view;
            try {
                // Loads the full image, with the loading gif as its thumbnail until the image
                // arrives.
                RequestBuilder request = com.bumptech.glide.Glide.with(GalleryActivity.this).load(GalleryActivity.this.folders.get(folderIndex).getImageData().get(i).getImagePath());
                request = request.thumbnail(thumbnailRequest);
                request.into(holder.thumbnail);
                // The mark and count show whenever this path appears anywhere in selectedPaths;
                // the count is the one held by this ImageData.
                if (MyApplication.selectedPaths.contains(GalleryActivity.this.folders.get(folderIndex).getImageData().get(i).getImagePath())) {
                    holder.countText.setText("" + GalleryActivity.this.folders.get(folderIndex).getImageData().get(i).getCount());
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    // This clears a mark a recycled view may still carry.
                    holder.selectedMark.setVisibility(View.GONE);
                }
                // The listener is set again on each bind with the current position captured, so a
                // recycled view acts on the image it now shows.
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImageData().get(i2).countadd();
                            // Records folder and file index, so SelectedAdapter can reach this
                            // ImageData again when the pick is removed.
                            GalleryActivity.this.selections.add(new SelectionData(ImageAdapter.this.folderIndex, i2, GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImageData().get(i2).getImagePath()));
                            MyApplication.selectedPaths.add(GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImageData().get(i2).getImagePath());
                            GalleryActivity.this.countText.setText("(" + GalleryActivity.this.selections.size() + ")");
                            holder.selectedMark.setVisibility(View.VISIBLE);
                            holder.countText.setText("" + GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImageData().get(i2).getCount());
                            GalleryActivity.this.selectedAdapter.notifyDataSetChanged();
                            // Scrolls the strip to the pick just added.
                            GalleryActivity.this.selectedRecycler.scrollToPosition(GalleryActivity.this.selections.size() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return view2;
            } catch (Exception e2) {
                e2.printStackTrace();
                return view2;
            }
        }

        final class ImageViewHolder {
            ImageView thumbnail, selectedMark;
            TextView countText;
        }
    }

    /**
     * Folder tiles showing the first, newest, image, the folder name and the image count. The tile
     * at selectedFolder shows the hover mark.
     */
    final class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(GalleryActivity.this.getApplicationContext());
        SparseBooleanArray checkedStates = new SparseBooleanArray();

        FolderAdapter() {
        }

        @Override
        public final int getCount() {
            return GalleryActivity.this.folders.size();
        }

        @Override
        public final Object getItem(int i) {
            // The item is just the boxed position; callers read folders directly.
            return Integer.valueOf(i);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            final FolderViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.adepter_folder, viewGroup, false);
                holder = new FolderViewHolder();
                holder.thumbnail = view.findViewById(R.id.imageview);
                holder.hoverMark = view.findViewById(R.id.imageviewHover);
                holder.folderName = view.findViewById(R.id.tv_foldername);
                holder.imageCount = view.findViewById(R.id.tv_count);
                view.setTag(holder);
            } else {
                holder = (FolderViewHolder) view.getTag();
            }
            // Every folder has at least one image, since a folder is created together with the row
            // that found it.
            com.bumptech.glide.Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.this.folders.get(position).getImageData().get(0).getImagePath()).into(holder.thumbnail);
            if (position == selectedFolder) {
                holder.hoverMark.setVisibility(View.VISIBLE);
            } else {
                holder.hoverMark.setVisibility(View.GONE);
            }
            Log.e("getView", GalleryActivity.this.folders.get(position).getImageData().get(0).getImagePath());
            try {
                final File folder = new File(GalleryActivity.this.folders.get(position).getFolderName());
                holder.folderName.setText(folder.getName());
                holder.imageCount.setText("" + GalleryActivity.this.folders.get(position).getImageData().size());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The whole adapter is refreshed after selectedFolder changes, so the
                            // previously marked tile loses its mark when it is drawn again.
                            selectedFolder = position;
                            imageAdapter = new ImageAdapter(position);
                            if (position == selectedFolder) {
                                holder.hoverMark.setVisibility(View.VISIBLE);
                            } else {
                                holder.hoverMark.setVisibility(View.GONE);
                            }
                            titleText.setText(folder.getName());
                            // The image grid gets a new adapter for the tapped folder, and the
                            // title shows that folder's name.
                            imageGrid.setAdapter(imageAdapter);
                            imageGrid.setVisibility(View.VISIBLE);
                            FolderAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        final class FolderViewHolder {
            ImageView thumbnail, hoverMark;
            TextView folderName, imageCount;

            FolderViewHolder() {
            }
        }
    }

    /**
     * Horizontal strip of the picks in tap order; tapping a thumbnail removes that pick.
     */
    public final class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

        public SelectedAdapter() {
        }

        @Override
        public final SelectedViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image_recycle, parent, false));
        }

        @Override
        public final void onBindViewHolder(SelectedViewHolder holder, final int i) {
            try {
                Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.this.selections.get(i).getFilepath()).into(holder.thumbnail);
                // The position i is fixed at bind time. notifyDataSetChanged after a removal
                // rebinds every item, so the items after it get their new positions.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A restored selection (folder index -1) has no grid image to uncount.
                            if (GalleryActivity.this.selections.get(i).getFolderIndex() >= 0) {
                                GalleryActivity.this.folders.get(GalleryActivity.this.selections.get(i).getFolderIndex()).getImageData().get(GalleryActivity.this.selections.get(i).getFileIndex()).countremove();
                            }
                            // The grid is refreshed only when it shows the folder the removed pick
                            // came from, so its count and mark update.
                            if (imageAdapter.folderIndex == GalleryActivity.this.selections.get(i).getFolderIndex()) {
                                GalleryActivity.this.imageAdapter.notifyDataSetChanged();
                            }
                            GalleryActivity.this.selections.remove(i);
                            // Removes the entry at the same position from
                            // MyApplication.selectedPaths, which ImageAdapter checks for the
                            // selected mark.
                            MyApplication.selectedPaths.remove(i);
                            GalleryActivity.this.countText.setText("(" + GalleryActivity.this.selections.size() + ")");
                            SelectedAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final int getItemCount() {
            return GalleryActivity.this.selections.size();
        }

        final class SelectedViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            SelectedViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.imageview);
            }
        }
    }
}
