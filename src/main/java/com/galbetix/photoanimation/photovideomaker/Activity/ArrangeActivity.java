/*
 * Shows the images in the application's selectedImages list in a three-column grid where they can
 * be reordered by dragging, then opens PreviewActivity. onCreate builds the adapter and attaches
 * an ItemTouchHelper to the grid. The adapter calls back into onStartDrag, which starts the drag
 * on that helper and re-reads the adapter's list. The shared isArrangeMode flag on MyApplication
 * is set true while this screen is open and cleared just before the preview starts. Tapping OK
 * swaps the button for a progress bar, and onResume swaps them back when the user returns.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.content.Intent;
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

import ads.AdManager;

import adapter.ImageArrangeAdapter;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.OnStartDragListener;
import com.galbetix.photoanimation.photovideomaker.Magic.helperr.SimpleItemTouchHelperCallback;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;

import java.util.ArrayList;

public class ArrangeActivity extends AppCompatActivity implements OnStartDragListener {
    /**
     * Holds the most recently created instance while it lives; null before the first onCreate and
     * after that instance is destroyed.
     */
    public static Activity activity;
    private ImageArrangeAdapter albumAdapter;
    ImageView okButton;
    RecyclerView albumList;
    MyApplication app;
    ProgressBar saveProgress;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Replaced in onCreate by the application's selectedImages reference, so the empty list from
     * this initializer is never shown.
     */
    private ArrayList<ImageData> images = new ArrayList<>();

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            // itemTouchHelper is only assigned at the end of onCreate, so a drag request before
            // that throws; the catch just prints the exception.
            this.itemTouchHelper.startDrag(viewHolder);
            // Points images at the adapter's imageList, the list the adapter keeps its order in.
            this.images = this.albumAdapter.imageList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_arrange);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.adView));
        activity = this;
        // Memory cache clearing runs on the main thread, while Glide's clearDiskCache must run off
        // it, hence the separate thread.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Glide.get(ArrangeActivity.this).clearDiskCache();
            }
        }).start();
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ArrangeActivity.this.finish();
            }
        });
        this.okButton = (ImageView) findViewById(R.id.imgOk);
        this.saveProgress = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        this.okButton.setVisibility(View.VISIBLE);
        this.saveProgress.setVisibility(View.GONE);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AdManager.bounceView(ArrangeActivity.this.okButton);
                // Hiding OK stops a second tap from launching the preview twice while the ad or
                // the launch is pending.
                ArrangeActivity.this.okButton.setVisibility(View.GONE);
                ArrangeActivity.this.saveProgress.setVisibility(View.VISIBLE);
                // Opens the preview after the interstitial closes, or right away if none was shown
                if (AdManager.showInterstitial(ArrangeActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(ArrangeActivity.this, false);
                            ArrangeActivity.this.app.isArrangeMode = false;
                            ArrangeActivity.this.startActivity(new Intent(ArrangeActivity.this, PreviewActivity.class));
                        }
                    });
                    return;
                }
                // The flag is reset before startActivity so the preview never sees arrange mode
                // still on.
                ArrangeActivity.this.app.isArrangeMode = false;
                ArrangeActivity.this.startActivity(new Intent(ArrangeActivity.this, PreviewActivity.class));
            }
        });
        // The click listener above reads app, which is only set here; this is safe because clicks
        // cannot be delivered until onCreate returns.
        this.app = MyApplication.getInstance();
        this.app.isArrangeMode = true;
        this.albumList = (RecyclerView) findViewById(R.id.rvVideoAlbum);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        this.albumList.setLayoutManager(gridLayoutManager);
        this.albumList.setItemAnimator(new DefaultItemAnimator());
        this.images = this.app.selectedImages;
        this.albumAdapter = new ImageArrangeAdapter(this, this, this.images);
        this.albumAdapter.notifyDataSetChanged();
        this.albumList.setAdapter(this.albumAdapter);
        // Attaching the helper to albumList enables moving items through
        // SimpleItemTouchHelperCallback, which wraps the adapter.
        this.itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this.albumAdapter));
        this.itemTouchHelper.attachToRecyclerView(this.albumList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the OK button hidden by the click handler, for example after coming back from
        // PreviewActivity.
        this.okButton.setVisibility(View.VISIBLE);
        this.saveProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so destroying an
        // older instance does not wipe a newer one.
        if (activity == this) activity = null;
    }
}
