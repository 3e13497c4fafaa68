/*
 * Lets the user fill a fixed number of slots with device photos, grouped by parent directory, then
 * saves each pick as a JPEG and opens ArrangeActivity with the saved paths. A cursor loader
 * queries MediaStore images newest first, and onLoadFinished groups the rows into FolderData
 * entries that feed the folder grid. Tapping a folder shows its images in the second grid, and
 * tapping an image fills the slot at selectedPosition. The static selections list has one entry
 * per slot and is shared by the slot strip, the image grid and the export step. The next button
 * exports one slot per handler run on the main thread, one second apart.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.FolderData;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.SelectionData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    /**
     * One entry per template slot, null while the slot is empty; onCreate pre-fills it with nulls,
     * so slots are replaced by index with remove then add and the list size stays equal to the
     * template's image count.
     */
    public static ArrayList<SelectionData> selections = new ArrayList<>();
    /**
     * Absolute paths of the JPEGs written by the export step, in slot order; the next button
     * replaces it with a new list before exporting.
     */
    public static ArrayList<String> savedPaths;
    RequestOptions glideOptions;
    RequestBuilder<Drawable> loadingRequest;
    SlotAdapter recyclerAdapter;
    RecyclerView recyclerView;
    /**
     * Slot the export runnable is working on; the runnable reads it, then increments it after each
     * save.
     */
    int exportIndex;
    /**
     * Gap in pixels used for both grids' horizontal and vertical spacing.
     */
    int spacing = 5;
    /**
     * Index into folders of the folder tile that shows the hover overlay; set when a folder tile
     * is tapped.
     */
    int selectedFolder = 0;
    /**
     * Slot that the next picked image will fill; it is highlighted in the strip and moved by taps
     * on slots, by cancels and by picks.
     */
    int selectedPosition = 0;
    /**
     * Set by the per-row search in onLoadFinished to tell whether the row's parent directory
     * already has a FolderData.
     */
    Boolean foundFolder = false;
    /**
     * Image folders keyed by absolute parent path, in order of first appearance in the date-sorted
     * cursor; rebuilt on every load.
     */
    ArrayList<FolderData> folders = new ArrayList<>();
    GridView folderGrid;
    GridView imageGrid;
    FolderGridAdapter folderAdapter;
    GalleryActivity.ImageGridAdapter imageAdapter;
    ImageView backButton;
    TextView nextButton;
    TextView countText;
    TextView titleText;
    MyApplication app;

    /**
     * Decodes the whole file at full size as ARGB_8888; returns null when the file can't be opened
     * or decoded, since any exception is printed and swallowed.
     */
    public static Bitmap loadBitmap(String path) {

        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the EXIF orientation tag and returns a copy rotated by 90, 180 or 270 degrees to
     * match; any other orientation gives an identity matrix and so a plain copy. Example:
     * ORIENTATION_ROTATE_90 on a 4000x3000 bitmap yields 3000x4000. If reading EXIF or copying
     * fails, the input bitmap is returned as is, so a null input comes back as null.
     */
    public static Bitmap applyExifRotation(String photoPath, Bitmap bm) {
        ExifInterface exif = null;
        Bitmap rotatedBitmap = null;
        try {
            exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            try {
                // The filter flag smooths pixels when the matrix rotates.
                rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rotatedBitmap == null)
            return bm;

        return rotatedBitmap;
    }

    /**
     * Deletes only the files directly inside the directory. listFiles returns null when the
     * directory could not be created, and then nothing happens.
     */
    private static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null)
            return;
        for (File file : files)
            file.delete();
    }

    @Override
    public void onBackPressed() {
        if (folderGrid.getVisibility() != View.VISIBLE) {
            try {
                titleText.setText("Gallery");
                imageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gallery);
        app = MyApplication.getInstance();

        // Replaced on every create so slots from an earlier visit do not carry over into this one.
        selections = new ArrayList<>();
        try {
            this.glideOptions = (new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate();
            this.loadingRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(this.glideOptions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // one empty slot per image the template needs
        int i = 0;
        // Adds one null per image the template needs; if reading the count throws, the loop stops
        // with the slots added so far.
        while (true) {
            try {
                if (i >= MyApplication.selectedVideo.getNo_of_image()) {
                    break;
                }

                try {
                    selections.add(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }

            ++i;
        }

        this.folderGrid = (GridView) this.findViewById(R.id.gridview);
        this.imageGrid = (GridView) this.findViewById(R.id.gridview_sub);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.folderGrid.setHorizontalSpacing(this.spacing);
        this.imageGrid.setHorizontalSpacing(this.spacing);
        this.folderGrid.setVerticalSpacing(this.spacing);
        this.imageGrid.setVerticalSpacing(this.spacing);
        this.countText = (TextView) this.findViewById(R.id.tv_count);
        this.titleText = (TextView) this.findViewById(R.id.tv_title);
        this.backButton = (ImageView) this.findViewById(R.id.iv_back);
        this.nextButton = (TextView) this.findViewById(R.id.iv_next);
        LoaderManager loaderManager = this.getLoaderManager();
        int startLoading = 0;
        // Loader id 0 with this activity as callbacks; the cursor arrives in onLoadFinished.
        loaderManager.initLoader(startLoading, null, this);
        // The selection slots scroll sideways.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.recyclerView.addItemDecoration(new GalleryActivity.ItemOffsetDecoration());
        this.recyclerAdapter = new GalleryActivity.SlotAdapter();
        this.recyclerView.setAdapter(this.recyclerAdapter);
        this.titleText.setText("Gallery");
        // The toolbar back button follows the same two-step rule as onBackPressed.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (folderGrid.getVisibility() != View.VISIBLE) {
                    titleText.setText("Gallery");
                    imageGrid.setVisibility(View.GONE);
                    folderGrid.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ImageView preview;
                // Export starts only when the slot count matches the template and no slot is null;
                // either failure just shows a toast.
                if (selections.size() != MyApplication.selectedVideo.getNo_of_image()) {
                    Toast.makeText(GalleryActivity.this, "Please Select " + MyApplication.selectedVideo.getNo_of_image() + " Images", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < selections.size(); i++) {
                    if (selections.get(i) == null) {
                        Toast.makeText(GalleryActivity.this, "Please Select " + MyApplication.selectedVideo.getNo_of_image() + " Images", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The dialog can't be cancelled and stays up until the last slot has been saved.
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putString("text", "Please Wait...");
                loadingDialog.setArguments(bundle);
                loadingDialog.show(getSupportFragmentManager(), "");
                preview = (ImageView) findViewById(R.id.imgView);
                // The preview gets the template's crop width and height before any image is drawn
                // into it.
                RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(MyApplication.selectedVideo.getCrop_width(), MyApplication.selectedVideo.getCrop_height());
                preview.setLayoutParams(previewParams);
                final RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.layout);
                final Handler handler;
                savedPaths = new ArrayList<>();
                // Exports go to the hidden .saved_picture folder under the external storage root;
                // mkdirs creates it if needed and clearDirectory removes earlier top-level files,
                // so only this run's images remain there.
                final String root = Environment.getExternalStorageDirectory().toString();
                final File myDir = new File(root + "/.saved_picture");
                myDir.mkdirs();
                clearDirectory(myDir);
                final ArrayList<String> stringArrayList = new ArrayList<>();
                exportIndex = 0;
                handler = new Handler();
                // Each run sets the current slot's EXIF-rotated image on the preview, reads
                // captureLayout's drawing cache, saves it as a JPEG, then reposts itself one
                // second later until every slot has been handled.
                handler.post(new Runnable() { //This thread runs in the UI
                    @Override
                    public void run() {
                        preview.setImageBitmap(applyExifRotation(selections.get(exportIndex).getFilepath(), loadBitmap(selections.get(exportIndex).getFilepath())));
                        captureLayout.setDrawingCacheEnabled(true);
                        Bitmap b = captureLayout.getDrawingCache();
                        // Files are named by slot with two-digit padding: slot 0 gives img00.jpg
                        // and slot 12 gives img12.jpg, so the names sort in slot order.
                        File file = new File(myDir, String.format("img%02d.jpg", exportIndex));
                        String fname = file.getAbsolutePath();
                        Log.e("spider==: ", fname);
                        // The path is recorded before writing, so it stays in both lists even when
                        // the write below fails and its exception is ignored.
                        savedPaths.add(fname);
                        stringArrayList.add(fname);
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (Exception ignored) {
                        }
                        Log.d("Run test count: ", String.valueOf(exportIndex));
                        // Post-increment compares the old index: with 3 slots, the runs at 0 and 1
                        // repost (0 < 2, 1 < 2) and the run at 2 finishes (2 < 2 is false),
                        // leaving exportIndex at 3.
                        if (exportIndex++ < selections.size() - 1) {
                            handler.postDelayed(this, 1000);
                        } else {
                            String[] stringArray = new String[savedPaths.size()];
                            String[] strings = savedPaths.toArray(stringArray);
                            // Asks the media scanner to index the saved files; its completion
                            // callback does nothing.
                            MediaScannerConnection.scanFile(GalleryActivity.this, strings, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                            if (loadingDialog != null && loadingDialog.isAdded()) {
                                loadingDialog.dismiss();
                            }
                            // stringArrayList holds the same paths as savedPaths and is passed
                            // under the "stringArrayList" extra.
                            Intent intent = new Intent(getApplicationContext(), ArrangeActivity.class);
                            intent.putExtra("stringArrayList", stringArrayList);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

    }

    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column; only "_data" is read.
        String[] projection = null;

        // All external images, newest first, so each folder's first image, used as its tile
        // thumbnail, is its most recent.
        CursorLoader cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, (String) null, (String[]) null, "date_added DESC");
        return cursorLoader;
    }

    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;


        this.folders = new ArrayList<>();
        // "_data" holds the file's path, and the parent directory of that path is the folder key.
        int column_index_data = cursor.getColumnIndexOrThrow("_data");
        this.foundFolder = false;

        int folderIndex = 0;
        // The loader hands the same cursor over again when the activity is made anew (e.g. after
        // a rotation), so reading starts before the first row each time.
        cursor.moveToPosition(-1);
        // The outer loop runs only once. After all rows are read, the first folder's images are
        // shown straight away, with its name as the title, when there is at least one folder.
        while (true) {
            while (cursor.moveToNext()) {
                try {
                    String imagePath = cursor.getString(column_index_data);
                    File file = (new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")))).getParentFile();

                    // Linear search over the folders found so far; the flag ends true only when
                    // the loop breaks on a match, and stays false when no folder exists yet.
                    for (int i = 0; i < this.folders.size(); ++i) {
                        if ((this.folders.get(i)).getFolderName().equals(file.getAbsolutePath())) {
                            foundFolder = true;
                            folderIndex = i;
                            break;
                        }

                        foundFolder = false;
                    }

                    ArrayList<ImageData> imageList;
                    ImageData newImage;
                    // An existing folder gets its list copied with the new image appended at the
                    // end, which keeps cursor order inside each folder; a new folder starts with a
                    // list of one image.
                    if (this.foundFolder) {
                        imageList = new ArrayList<>();
                        newImage = new ImageData();
                        newImage.setImagePath(imagePath);
                        newImage.setSelected(false);
                        newImage.setCount(0);
                        imageList.addAll(folders.get(folderIndex).getImageData());
                        imageList.add(newImage);
                        (folders.get(folderIndex)).setImageData(imageList);
                    } else {
                        imageList = new ArrayList<>();
                        newImage = new ImageData();
                        newImage.setImagePath(imagePath);
                        newImage.setSelected(false);
                        newImage.setCount(0);
                        imageList.add(newImage);
                        FolderData folderData = new FolderData();
                        folderData.setFolderName(file.getAbsolutePath());
                        folderData.setImageData(imageList);
                        this.folders.add(folderData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            this.folderAdapter = new GalleryActivity.FolderGridAdapter();
            this.folderGrid.setHorizontalSpacing(this.spacing);
            this.folderGrid.setVerticalSpacing(this.spacing);
            this.titleText.setText("Gallery");
            this.folderGrid.setAdapter(this.folderAdapter);
            // The image grid opens on folder 0, the folder of the newest image.
            this.imageAdapter = new GalleryActivity.ImageGridAdapter(0);
            // ImageGridAdapter.getCount reads folders.get(0), so it is attached only when the
            // device has images.
            if (!this.folders.isEmpty()) {
                this.titleText.setText((new File((this.folders.get(0)).getFolderName())).getName());
                this.imageGrid.setAdapter(this.imageAdapter);
            }
            // The image grid is shown even when no folder was found, in which case it has no
            // adapter.
            this.imageGrid.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Nothing is kept from the cursor, so there is nothing to release on reset.
     */
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pads every side of each slot by 10 px, so neighbouring slots end up 20 px apart.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 10;

        ItemOffsetDecoration() {
        }

        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
        }
    }

    /**
     * Slot strip with one item per selections entry; every change to selections is followed by
     * notifyDataSetChanged, which rebinds all items.
     */
    public class SlotAdapter extends RecyclerView.Adapter {
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image_recycle1, parent, false);
            RecyclerImageHolder recyclerImageHolder = new RecyclerImageHolder(v);
            return recyclerImageHolder;
        }

        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            RecyclerImageHolder imgHolder = (RecyclerImageHolder) holder;

            try {

                // A filled slot shows its image and a cancel button; an empty slot shows the
                // default drawable and no cancel button.
                if (GalleryActivity.selections.get(position) != null) {
                    imgHolder.cancelButton.setVisibility(View.VISIBLE);

                    (Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.selections.get(position).getFilepath())).into(imgHolder.thumbnail);
                } else {
                    imgHolder.cancelButton.setVisibility(View.GONE);
                    (Glide.with(GalleryActivity.this.getApplicationContext()).load(R.drawable.defualt_image)).into(imgHolder.thumbnail);
                }


                // The filled count is recounted on every bind and written to countText, so the
                // counter follows each rebind; with 5 slots and 2 filled it reads "2/5".
                int selectedCount = 0;
                for (int i = 0; i < selections.size(); i++) {
                    if (selections.get(i) != null) selectedCount++;
                }

                if (position == selectedPosition) imgHolder.hoverOverlay.setVisibility(View.VISIBLE);
                else imgHolder.hoverOverlay.setVisibility(View.GONE);

                countText.setText(selectedCount + "/" + MyApplication.selectedVideo.getNo_of_image());

                imgHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping a slot only makes it the target; the next image tapped in the
                        // grid goes there.
                        selectedPosition = position;
                        SlotAdapter.this.notifyDataSetChanged();
                    }
                });

                imgHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedPosition = position;
                        // Removing and adding at the same index empties the slot without changing
                        // the list size, and the emptied slot becomes the target.
                        selections.remove(position);
                        selections.add(position, null);
                        SlotAdapter.this.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                Log.e("onBindViewHolder: ", e.getMessage());
                e.printStackTrace();
            }

        }

        public final int getItemCount() {
            return selections.size();
        }

        final class RecyclerImageHolder extends RecyclerView.ViewHolder {

            ImageView hoverOverlay;
            ImageView thumbnail;
            ImageView cancelButton;

            RecyclerImageHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.imageview);
                hoverOverlay = (ImageView) view.findViewById(R.id.imageviewHover);
                cancelButton = (ImageView) view.findViewById(R.id.imagCancel);
            }
        }
    }

    /**
     * Folder grid with one tile per folder showing its first image, its directory name and its
     * image count.
     */
    final class FolderGridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        SparseBooleanArray selectedFlags;


        FolderGridAdapter() {
            this.selectedFlags = new SparseBooleanArray();
            this.inflater = LayoutInflater.from(GalleryActivity.this.getApplicationContext());
        }

        public final int getCount() {
            return GalleryActivity.this.folders.size();
        }

        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        @NonNull
        public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            FolderViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.adepter_folder, parent, false);
                viewHolder = new FolderViewHolder();
                viewHolder.thumbnail = (view.findViewById(R.id.imageview));
                viewHolder.hoverOverlay = (view.findViewById(R.id.imageviewHover));
                viewHolder.nameText = (view.findViewById(R.id.tv_foldername));
                viewHolder.countText = (view.findViewById(R.id.tv_count));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (FolderViewHolder) view.getTag();
            }

            // Each FolderData is created with one image and only grows, so get(0) has an image.
            Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.this.folders.get(position).getImageData().get(0).getImagePath()).into(viewHolder.thumbnail);
            final File folderFile;
            try {
                // Only the tile at selectedFolder shows the overlay; the tap handler below calls
                // notifyDataSetChanged so the overlay moves with the selection.
                if (selectedFolder == position)
                    viewHolder.hoverOverlay.setVisibility(View.VISIBLE);
                else viewHolder.hoverOverlay.setVisibility(View.GONE);

                folderFile = new File(GalleryActivity.this.folders.get(position).getFolderName());
                viewHolder.nameText.setText(folderFile.getName());
                viewHolder.countText.setText(GalleryActivity.this.folders.get(position).getImageData().size() + "");
                // Tapping a tile opens that folder in the image grid with a new adapter and puts
                // the directory name in the title.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            selectedFolder = position;
                            imageAdapter = new GalleryActivity.ImageGridAdapter(position);
                            titleText.setText(folderFile.getName());
                            imageGrid.setAdapter(imageAdapter);
                            imageGrid.setVisibility(GridView.VISIBLE);
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return view;
        }

        final class FolderViewHolder {
            ImageView thumbnail;
            ImageView hoverOverlay;
            TextView nameText;
            TextView countText;

            FolderViewHolder() {
            }
        }
    }

    /**
     * Image grid for one folder, whose index is fixed at construction; a folder tap builds a new
     * adapter rather than changing this one.
     */
    final class ImageGridAdapter extends BaseAdapter {
        int folderIndex;
        private LayoutInflater inflater;

        ImageGridAdapter(int index) {
            this.folderIndex = index;
            this.inflater = LayoutInflater.from(GalleryActivity.this);
        }

        public final int getCount() {
            return GalleryActivity.this.folders.get(this.folderIndex).getImageData().size();
        }

        public final Object getItem(int position) {
            return GalleryActivity.this.folders.get(this.folderIndex).getImageData().get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        @NonNull
        public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ImageViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.adepter_image, parent, false);
                viewHolder = new ImageViewHolder();
                viewHolder.thumbnail = (view.findViewById(R.id.imageview));
                viewHolder.selectedIcon = (view.findViewById(R.id.lv_selected));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ImageViewHolder) view.getTag();
            }

            try {
                RequestBuilder requestBuilder = Glide.with(GalleryActivity.this).load(GalleryActivity.this.folders.get(this.folderIndex).getImageData().get(position).getImagePath());
                // The loading GIF request is shown while the full image loads.
                requestBuilder.thumbnail(GalleryActivity.this.loadingRequest);
                requestBuilder.into(viewHolder.thumbnail);
                // The tick follows the image's count field: zero hides it and any other value
                // shows it.
                if ((GalleryActivity.this.folders.get(this.folderIndex)).getImageData().get(position).getCount() == 0) {
                    viewHolder.selectedIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stores the folder index, the position in the folder and the file path;
                        // the export step reads only the path.
                        SelectionData selectionData = new SelectionData(folderIndex, position, folders.get(folderIndex).getImageData().get(position).getImagePath());
                        // The target slot is overwritten even if it already holds an image.
                        selections.remove(selectedPosition);
                        selections.add(selectedPosition, selectionData);
                        recyclerAdapter.notifyDataSetChanged();

                        // Moves the target to the next slot, clamped at the last one. With 4
                        // slots, picks at targets 0, 1 and 2 move it to 1, 2 and 3; a pick at 3
                        // leaves it at 3, so later picks keep replacing the last slot.
                        selectedPosition = (selectedPosition == MyApplication.selectedVideo.getNo_of_image() - 1) ? MyApplication.selectedVideo.getNo_of_image() - 1 : (selectedPosition + 1);
                        // Scrolls the strip so the new target slot is on screen.
                        recyclerView.scrollToPosition(GalleryActivity.this.selectedPosition);
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }

        final class ImageViewHolder {
            ImageView thumbnail;
            ImageView selectedIcon;

            ImageViewHolder() {
            }
        }
    }
}
