/*
 * Screen that lays out the chosen images in a two-column grid so they can be dragged into a new
 * order, then opens VideoEditActivity. onCreate binds the views, starts a banner ad, clears
 * Glide's memory and disk caches, and calls setupRecyclerView last. The order lives in the static
 * arrangedPaths list, which the adapter and onActivityResult share. A result with request code 100
 * carries a "cropUrl" extra whose path replaces the entry at selectedPosition. The OK button gives
 * way to a progress bar when tapped, and onResume brings it back.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.RecyclerListAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.SimpleItemTouchHelperCallback;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;

import ads.AdManager;

import java.io.File;
import java.util.ArrayList;

public class ArrangeActivity extends AppCompatActivity implements OnStartDragListener {
    /**
     * Static, so other classes can reach the current order; each setupRecyclerView call rebuilds
     * it from scratch.
     */
    public static ArrayList<String> arrangedPaths;
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Index into arrangedPaths that a request-code-100 result replaces; nothing in this class
     * assigns it, so it stays 0 unless set from elsewhere.
     */
    public int selectedPosition;
    MyApplication application;
    RecyclerView recyclerView;
    ImageView okButton;
    ProgressBar progressBar;
    private RecyclerListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private void setupRecyclerView() {
        // Two columns, scrolling vertically and not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);


        arrangedPaths = new ArrayList<>();
        // A previously saved order takes precedence; only when GalleryActivity.savedPaths is null
        // or empty does the list come from the "stringArrayList" intent extra.
        if (GalleryActivity.savedPaths == null || GalleryActivity.savedPaths.size() == 0) {
            arrangedPaths.addAll(getIntent().getStringArrayListExtra("stringArrayList"));

        } else {
            arrangedPaths.addAll(GalleryActivity.savedPaths);
        }
        // filePaths keeps the order of GalleryActivity.selections and goes to the adapter
        // alongside arrangedPaths.
        for (int i = 0; i < GalleryActivity.selections.size(); i++) {
            filePaths.add(GalleryActivity.selections.get(i).getFilepath());
        }

        adapter = new RecyclerListAdapter(this, this, arrangedPaths, filePaths);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // Attaching wires the helper into the list's touch events; onStartDrag depends on
        // itemTouchHelper having been assigned here.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // An exception from startDrag is printed and then swallowed, so a failed drag leaves the
        // screen running.
        try {
            itemTouchHelper.startDrag(viewHolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri resultUri = Uri.parse(data.getStringExtra("cropUrl"));
                if (resultUri == null) {
                    return;
                }

                Utils.refreshFile(ArrangeActivity.this, new File(resultUri.getPath()));
                // Removing and then inserting at the same index replaces one entry and keeps every
                // other position, e.g. [a, b, c] with selectedPosition 1 becomes [a, new, c].
                arrangedPaths.remove(selectedPosition);
                arrangedPaths.add(selectedPosition, resultUri.getPath());
                // Points the adapter at the same list before it redraws every item.
                adapter.items = arrangedPaths;
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);

        // Glide requires clearMemory on the main thread, which is where onCreate runs.
        Glide.get(this).clearMemory();
        LinearLayout adContainerView = findViewById(R.id.adView);
        AdManager.showAdaptiveBannerAd(this, adContainerView);

        // The disk cache has to be cleared off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(ArrangeActivity.this).clearDiskCache();
            }
        }).start();

        ImageView back = findViewById(R.id.ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okButton = findViewById(R.id.imgOk);
        progressBar = findViewById(R.id.ProgressBarsaveData);

        okButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The hidden button cannot be tapped again until onResume shows it once the user
                // comes back to this screen.
                okButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                AppCompatActivity activity = ArrangeActivity.this;

                // Open the editor after the interstitial closes, or right away if none is shown
                if (AdManager.showInterstitial(activity, true)) {
                    // The listener is attached only after showInterstitial returns true, so the
                    // editor opens when that ad closes, after a second showInterstitial call with
                    // false.
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(activity, false);
                            startActivity(new Intent(ArrangeActivity.this, VideoEditActivity.class));
                        }
                    });
                } else {
                    startActivity(new Intent(ArrangeActivity.this, VideoEditActivity.class));
                }


            }
        });

        application = MyApplication.getInstance();

        recyclerView = findViewById(R.id.rvVideoAlbum);

        // Must come after recyclerView is found, because setupRecyclerView sets its layout
        // manager, adapter and touch helper.
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the click handler's swap, so the OK button is usable again after returning from
        // the editor.
        okButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
