/*
 * Shows the images in the temp images directory as a two-column grid that the user reorders by
 * long-press drag, then copies them in that order into an images folder under the app directory
 * and opens the rendering screen. The adapter receives the same path list and reorders it in
 * place, so the activity's list and adapter.items stay one object. Pressing next empties the
 * images folder, writes imageCount numbered copies cycling through the ordered paths, and starts
 * VideoViewActivity with the same count, after the interstitial closes when one is shown. onResume
 * undoes the button swap made when next is pressed.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Adapter.RecyclerListAdapter;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Extra.LyricalConst;
import com.galbetix.photoanimation.photovideomaker.Lyrical.helper.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.Lyrical.helper.SimpleItemTouchHelperCallback;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SwapAndEditActivity extends AppCompatActivity implements View.OnClickListener, RecyclerListAdapter.OnClickImageEdit, OnStartDragListener {

    private ItemTouchHelper itemTouchHelper;
    private RecyclerListAdapter adapter;
    private ArrayList<String> imagePaths = new ArrayList<>();
    ProgressBar progressBar;
    ImageView nextButton;

    /**
     * Number of files written when next is pressed; it may be larger or smaller than the number of
     * images in the grid.
     */
    int imageCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_and_edit);
        AdManager.showAdaptiveBannerAd(this, findViewById(R.id.fb_banner_ads));
        ImageView ivBack = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.iv_next);
        progressBar = findViewById(R.id.progress_bar);

        // Defaults to 3 when the starting intent carries no ImageCount extra.
        imageCount = getIntent().getIntExtra("ImageCount", 3);

        File src = new File(LyricalConst.tempImagesDir);

        if (!src.exists()) {
            src.mkdirs();
        }

        // Paths are rebuilt from the index alone, so the folder's files are taken to be named
        // img00.jpg, img01.jpg and so on; with four files present the list is img00.jpg to
        // img03.jpg whatever their real names. A null listing leaves the grid empty.
        File[] files = src.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File img = new File(src, String.format("img%02d.jpg", i));
                imagePaths.add(img.getAbsolutePath());
            }
        }
        // File names repeat between runs, so Glide's caches are cleared to keep an older picture
        // stored under the same path from being shown; any failure here is only logged.
        try {
            Glide.get(getApplicationContext()).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Glide.get(getApplicationContext()).clearMemory();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        RecyclerView recyclerView = findViewById(R.id.rv_image);
        recyclerView.addItemDecoration(new ItemOffsetDecoration());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter keeps a reference to imagePaths itself rather than its own list, so drags
        // reorder this list directly.
        adapter = new RecyclerListAdapter(this, this, imagePaths, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // The touch helper carries out the drags that onStartDrag starts on this grid.
        itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        this.nextButton.setOnClickListener(this);
        ivBack.setOnClickListener(this);


    }

    /**
     * Deletes only the direct entries of d; a missing directory gives a null listing and nothing
     * happens, and failed deletions are ignored.
     */
    private static void clearDirectory(File d) {
        File[] files = d.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks; the nested finally blocks close the output and then the input
     * even when a read or write throws, and the input is still closed if opening the output fails.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream inStream = new FileInputStream(src);
        try {
            OutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inStream.read(buffer);
                    // read returns -1 at the end of the stream, which ends the loop.
                    if (read > 0) {
                        outStream.write(buffer, 0, read);
                    } else {
                        break;
                    }
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Hides the progress bar and shows next again, so after coming back from the next screen the
     * user can copy and continue once more.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            this.itemTouchHelper.startDrag(viewHolder);
            // This is the same list object as before; the assignment keeps the field pointing at
            // the adapter's list.
            this.imagePaths = this.adapter.items;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every cell 8 pixels on each side, so two neighbouring cells end up 16 pixels apart and
     * cells sit 8 pixels from the grid edge.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 8;


        ItemOffsetDecoration() {


        }

        @Override
        public final void getItemOffsets(Rect outRect, View item, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, item, parent, state);
            // Overwrites whatever offsets the superclass call set.
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_next:
                // Swapping next for the progress bar keeps the button from being pressed again
                // while files are copied.
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                this.imagePaths = this.adapter.items;
                File dst = new File(LyricalConst.appDir);
                if (!dst.exists()) {
                    dst.mkdirs();
                }
                // Resolves to an images subfolder of appDir.
                File folder = new File(dst, "/images/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Emptied first so files left by an earlier run with a larger count do not remain.
                clearDirectory(folder);
                // Fill the folder with imageCount numbered files, cycling through the ordered images
                int k = 0;
                for (int i = 0; i < this.imageCount; i++) {
                    try {
                        // k restarts whenever i reaches a multiple of the list size, so it follows
                        // index; with 3 images and imageCount 5, files img00 to img04 copy images
                        // 0, 1, 2, 0, 1. An empty list makes the modulo throw, which the outer
                        // catch logs, so no file is written.
                        int index = i % this.imagePaths.size();
                        if (index == 0) {
                            k = 0;
                        }
                        File destination = new File(folder, String.format("img%02d.jpg", i));
                        File source = new File(this.imagePaths.get(k));
                        // A failed copy is only logged, and the loop goes on to the next file.
                        try {
                            copyFile(source, destination);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        k++;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                // When an interstitial is shown, open the next screen once it is closed
                if (AdManager.showInterstitial(this, true)){
                    // The next screen opens only from onAdClosed, so the user reaches it after
                    // dismissing the ad.
                    AdManager.interstitial.setAdListener(new AdListener(){
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(SwapAndEditActivity.this, false);
                            Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                            intent.putExtra("ImageCount", imageCount);
                            startActivity(intent);
                        }
                    });
                }else {
                    Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                    intent.putExtra("ImageCount", imageCount);
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * Result code 5 is only logged; no result is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            Log.d("dsadsa", "onActivityResult: ");
        }

    }

}
