/*
 * Shows the video files found in AppPaths.videoDirectory in a two-column grid, newest first, and
 * lets the user open, multi-select and delete them. onCreate turns each file into a VideoItem,
 * inserts "ad" placeholder items while AdManager has a native ad, and hands the list to
 * VideoAdapter, which picks an ad cell or a video cell from each item's type. Taps go through
 * ItemClickListener, which opens VideoViewActivity either directly or after an interstitial
 * closes. Long presses and toggleSelection maintain selectedList, whose members the adapter marks
 * by path. The delete and cancel buttons edit the same shared fields (videoList, selectedList,
 * selectionMode, selectionStarted, selectAllNext) and then rebuild or refresh the grid.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.RecyclerItemClickListener;

import ads.AdManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CreationActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    VideoAdapter adapter;
    ImageView backButton;
    ImageView deleteButton;
    ImageView cancelButton;
    /**
     * Backing list for the grid, holding both video items and ad placeholders. The adapter indexes
     * it directly, so a grid position equals an index here. onCreate and the delete handler assign
     * a new list to this field rather than editing the old one in place.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Items the user has marked, held as references taken from videoList. toggleSelection and the
     * adapter match entries by path, ignoring case. The cancel button's contains and removeAll
     * match by identity, because VideoItem does not override equals.
     */
    ArrayList<VideoItem> selectedList = new ArrayList<>();
    int index = 0;
    /**
     * True once a long press has started a selection session. While it stays true, further long
     * presses add to the existing selectedList instead of replacing it.
     */
    boolean selectionStarted = false;
    boolean selectAllNext = false;
    LinearLayout noDataLayout;
    /**
     * While true, a tap toggles the item's selection instead of opening the video. toggleSelection
     * clears it when the selection becomes empty.
     */
    boolean selectionMode = false;
    /**
     * Spacing of ad placeholders, used only when there are more than this many videos.
     */
    int adInterval = 5;
    /**
     * clickCount counts direct video openings since the last interstitial attempt; when it equals
     * clickLimit, the next tap tries an interstitial first. With clickLimit 1 and clickCount
     * starting at 0, taps alternate: the first opens directly and sets the count to 1, the second
     * resets it to 0 and tries the ad.
     */
    int clickCount;
    public static int clickLimit = 1;

    /**
     * Binds videoList to the grid with two view types: 0 for items whose type is "ad" (the
     * viewTypeAd value) and 1 for everything else.
     */
    public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        final int viewTypeAd = 0;
        final int viewTypeVideo = 1;

        /**
         * Holds a native-ad cell. The constructor registers each asset view with the
         * UnifiedNativeAdView so the SDK can tie each ad asset to its view.
         */
        final class AdViewHolder extends RecyclerView.ViewHolder {
            UnifiedNativeAdView adView;
            TextView nativeText;

            AdViewHolder(View rootview) {
                super(rootview);
                this.nativeText = (TextView) rootview.findViewById(R.id.ad_nativeTxt);
                this.adView = (UnifiedNativeAdView) rootview.findViewById(R.id.ad_view);
                MediaView mediaView = (MediaView) this.adView.findViewById(R.id.ad_media);
                this.adView.setMediaView(mediaView);
                this.adView.setHeadlineView(this.adView.findViewById(R.id.ad_headline));
                this.adView.setBodyView(this.adView.findViewById(R.id.ad_body));
                this.adView.setCallToActionView(this.adView.findViewById(R.id.ad_call_to_action));
                this.adView.setIconView(this.adView.findViewById(R.id.ad_app_icon));
                this.adView.setPriceView(this.adView.findViewById(R.id.ad_price));
                this.adView.setStarRatingView(this.adView.findViewById(R.id.ad_stars));
                this.adView.setStoreView(this.adView.findViewById(R.id.ad_store));
                this.adView.setAdvertiserView(this.adView.findViewById(R.id.ad_advertiser));
            }
        }

        /**
         * Holds a video cell: the thumbnail, the file name and the overlay that marks a selected
         * item.
         */
        public final class VideoViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout layout;
            public ImageView thumbnail;
            ImageView selected;
            TextView fileName;

            public VideoViewHolder(View rootview) {
                super(rootview);
                this.layout = (RelativeLayout) rootview.findViewById(R.id.ll_listitem);
                this.thumbnail = (ImageView) rootview.findViewById(R.id.squreimageview);
                this.selected = (ImageView) rootview.findViewById(R.id.imgSelected);
                this.fileName = (TextView) rootview.findViewById(R.id.tv_filename);
            }
        }

        public VideoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getItemViewType(int i) {
            // Returns the literal 0 or 1, matching viewTypeAd and viewTypeVideo. The comparison
            // ignores case, so "AD" would also count as an ad.
            return CreationActivity.this.videoList.get(i).type.equalsIgnoreCase("ad") ? 0 : 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Any view type other than 0 gets the video cell layout.
            if (i != 0) {
                return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_video_creation, viewGroup, false));
            }
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.google_nativebanner, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            int viewType = getItemViewType(i);
            if (viewType == 0) {
                // The whole ad bind sits inside one try. If AdManager.getNativeAd() returns null,
                // the calls on nativeAd throw, the exception is printed and the cell is left as
                // inflated.
                try {
                    UnifiedNativeAd nativeAd = AdManager.getNativeAd();
                    AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                    UnifiedNativeAdView adView = adViewHolder.adView;
                    MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                    // The asset views are registered again on every bind, repeating what the
                    // AdViewHolder constructor already did.
                    adView.setMediaView(mediaView);
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                    // The headline has its own try, so a failure here does not skip the remaining
                    // assets.
                    try {
                        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String body = nativeAd.getBody();
                    // Missing text assets are hidden with INVISIBLE, which keeps their space in
                    // the layout so the cell keeps its shape. Only the icon below uses GONE and
                    // collapses.
                    if (body == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(body);
                    }
                    String callToAction = nativeAd.getCallToAction();
                    if (callToAction == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(callToAction);
                    }
                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }
                    String price = nativeAd.getPrice();
                    if (price == null) {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(price);
                    }
                    String store = nativeAd.getStore();
                    if (store == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(store);
                    }
                    Double starRating = nativeAd.getStarRating();
                    if (starRating == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView()).setRating(starRating.floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    String advertiser = nativeAd.getAdvertiser();
                    if (advertiser == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(advertiser);
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }
                    // setNativeAd is called after all assets are filled in, handing the populated
                    // view to the SDK for this ad.
                    adView.setNativeAd(nativeAd);
                    VideoController ad = nativeAd.getVideoController();
                    // Lifecycle callbacks are attached only when the ad carries video content.
                    if (ad.hasVideoContent()) {
                        ad.setVideoLifecycleCallbacks(new VideoCallbacks());
                    }
                    // The nativeText label is hidden while AdManager.interstitialLoaded is true.
                    // Nothing in this class makes it visible again, so a recycled ad holder keeps
                    // it hidden.
                    if (AdManager.interstitialLoaded) {
                        adViewHolder.nativeText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                VideoItem videoItem = CreationActivity.this.videoList.get(i);
                // Glide loads the thumbnail straight from the video file's path.
                Glide.with(this.context).load(videoItem.path).into(videoViewHolder.thumbnail);
                ImageView imageview = videoViewHolder.selected;
                // The marker is reset to GONE first because view holders are recycled; without
                // this, a cell reused from a selected item would keep showing the marker.
                imageview.setVisibility(View.GONE);
                videoViewHolder.fileName.setText(videoItem.name);
                // The marker shows when any selected entry has the same path as this item,
                // compared ignoring case.
                for (int i3 = 0; i3 < CreationActivity.this.selectedList.size(); i3++) {
                    if (CreationActivity.this.selectedList.get(i3).path.equalsIgnoreCase(videoItem.path)) {
                        imageview.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return CreationActivity.this.videoList.size();
        }
    }

    /**
     * Registered only for native ads with video content. onVideoEnd just defers to the base class,
     * so no extra behaviour runs.
     */
    final class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
        VideoCallbacks() {
        }

        @Override
        public final void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    /**
     * One grid entry. Video entries fill name, path, size and the type "video". Ad placeholders
     * set only the type "ad" and leave the rest null, which is why the click handlers check type
     * before reading path.
     */
    final class VideoItem {
        String name;
        String path;
        String size;
        String type;

        VideoItem() {
        }
    }

    /**
     * Receives taps and long presses by adapter position from RecyclerItemClickListener. Ad cells
     * are ignored by both.
     */
    class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public final void onItemClick(int i) {
            if (CreationActivity.this.videoList.get(i).type.equalsIgnoreCase("ad")) {
                return;
            }
            // In selection mode a tap only toggles membership and never opens the video.
            if (CreationActivity.this.selectionMode) {
                CreationActivity.this.toggleSelection(i);
            } else if (CreationActivity.this.clickCount == clickLimit) {
                CreationActivity.this.clickCount = 0;
                // If showInterstitial returns true, opening the video is put off to
                // AdClosedListener, which reads videoList at position i when the ad closes.
                // Otherwise the video opens at once below.
                if (AdManager.showInterstitial(CreationActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new AdClosedListener(i));
                    return;
                }
                Intent intent = new Intent(CreationActivity.this.getApplicationContext(), VideoViewActivity.class);
                // VideoViewActivity receives the absolute file path and a backpressed flag set to
                // true.
                intent.putExtra("filepath", CreationActivity.this.videoList.get(i).path);
                intent.putExtra("backpressed", true);
                CreationActivity.this.startActivity(intent);
            } else {
                CreationActivity.this.clickCount++;
                Intent intent = new Intent(CreationActivity.this.getApplicationContext(), VideoViewActivity.class);
                intent.putExtra("filepath", CreationActivity.this.videoList.get(i).path);
                intent.putExtra("backpressed", true);
                CreationActivity.this.startActivity(intent);
            }
        }

        @Override
        public final void onItemLongClick(int i) {
            // Ad cells ignore long presses too, so they never enter the selection. Otherwise a long
            // press always enters selection mode. selectedList is replaced with a fresh list only
            // when no selection session has started yet.
            if (CreationActivity.this.videoList.get(i).type.equalsIgnoreCase("ad")) {
                return;
            }
            CreationActivity.this.selectionMode = true;
            if (!CreationActivity.this.selectionStarted) {
                CreationActivity.this.selectedList = new ArrayList();
                CreationActivity.this.selectionStarted = true;
            }
            CreationActivity.this.toggleSelection(i);
            CreationActivity.this.deleteButton.setVisibility(View.VISIBLE);
            CreationActivity.this.cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the video that was tapped before the interstitial, once that ad is closed. The
     * position is fixed at tap time, but videoList is read only at close time.
     */
    class AdClosedListener extends AdListener {
        final int position;

        AdClosedListener(int position) {
            this.position = position;
        }

        @Override
        public final void onAdClosed() {
            super.onAdClosed();
            Intent intent = new Intent(CreationActivity.this.getApplicationContext(), VideoViewActivity.class);
            intent.putExtra("filepath", CreationActivity.this.videoList.get(position).path);
            intent.putExtra("backpressed", true);
            CreationActivity.this.startActivity(intent);
            AdManager.showInterstitial(CreationActivity.this, false);
        }
    }

    /**
     * Rounds to at most two decimals by formatting with the pattern "#.##" and parsing the text
     * back. For example, 4.76837 becomes "4.77" and then 4.77, while 1.5 stays 1.5. Any exception
     * during formatting or parsing yields 1.0.
     */
    private static double roundTwoDecimals(double d) {
        try {
            return Double.valueOf(new DecimalFormat("#.##").format(d));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1.0;
        } catch (Exception exception) {
            exception.printStackTrace();
            return 1.0;
        }
    }

    /**
     * Builds a size label with 1024-based units. Non-files give "Unknown", lengths under 1024 give
     * the raw count such as "500.0Bytes", and larger lengths are divided by 1024, 1048576,
     * 1073741824 or 1099511627776 and rounded through roundTwoDecimals. For 1536 bytes the KB
     * branch gives 1.5, so "1.5KB"; for 5,000,000 bytes the MB branch gives 4.77, so "4.77MB". No
     * space separates number and unit.
     */
    static String formatFileSize(File file) {
        return file.isFile() ? ((double) file.length()) < 1024.0d ? Double.valueOf((double) file.length()).toString() + "Bytes" : (((double) file.length()) <= 1024.0d || ((double) file.length()) >= 1048576.0d) ? (((double) file.length()) <= 1024.0d || ((double) file.length()) >= 1.073741824E9d) ? (((double) file.length()) <= 1024.0d || ((double) file.length()) >= 1.099511627776E12d) ? Double.valueOf(roundTwoDecimals(((double) file.length()) / 1.099511627776E12d)).toString() + "TB" : Double.valueOf(roundTwoDecimals(((double) file.length()) / 1.073741824E9d)).toString() + "GB" : Double.valueOf(roundTwoDecimals(((double) file.length()) / 1048576.0d)).toString() + "MB" : Double.valueOf(roundTwoDecimals(((double) file.length()) / 1024.0d)).toString() + "KB" : "Unknown";
    }

    /**
     * Adds or removes the item at videoList position i by comparing paths, ignoring case: the
     * first selected entry with the same path is removed, otherwise the item is added. It then
     * refreshes the whole adapter so the markers redraw. When the selection ends up empty, it
     * hides the delete and cancel buttons and leaves selection mode, but selectionStarted is not
     * reset here.
     */
    public final void toggleSelection(int i) {
        StringBuilder stringBuilder = new StringBuilder(" --- ");
        stringBuilder.append(i);
        stringBuilder.append(" size -> ");
        stringBuilder.append(this.selectedList.size());
        Log.e("shdjsahdjsa", stringBuilder.toString());
        String str = this.videoList.get(i).path;
        // An empty list needs no search, so the item is added directly.
        if (this.selectedList.size() == 0) {
            this.selectedList.add(this.videoList.get(i));
        } else {
            boolean z = false;
            for (int i2 = 0; i2 < this.selectedList.size(); i2++) {
                if (this.selectedList.get(i2).path.equalsIgnoreCase(str)) {
                    this.selectedList.remove(i2);
                    z = true;
                    // Breaking right after remove stops the loop from reading indexes that have
                    // shifted.
                    break;
                }
            }
            if (!z) {
                this.selectedList.add(this.videoList.get(i));
            }
        }
        // Logs each selected path; this has no effect on the selection.
        for (int i3 = 0; i3 < this.selectedList.size(); i3++) {
            StringBuilder stringBuilder2 = new StringBuilder(" --- ");
            stringBuilder2.append(this.selectedList.get(i3).path);
            Log.e("Adsdkjhsjad", stringBuilder2.toString());
        }
        this.adapter.notifyDataSetChanged();
        if (this.selectedList.size() <= 0) {
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.cancelButton.setVisibility(View.INVISIBLE);
            this.selectionMode = false;
        }
    }

    // Lists the directory's files, newest first
    public final File[] getSortedFiles(File file) {
        // Returns null for anything that is not a directory, and the callers treat null as no
        // data.
        if (!file.isDirectory()) {
            return null;
        }
        File[] listFiles = file.listFiles();
        assert listFiles != null;
        // Sorts newest first: with a modified at 100 and b at 200, compare(a, b) is
        // Long.compare(200, 100) = 1, so a goes after b. Long.compare needs API 19. Below that,
        // every pair compares equal, and because Arrays.sort on objects is stable, the listFiles
        // order is kept. Subdirectories are listed and sorted along with the files.
        Arrays.sort(listFiles, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj2) {
                File file = (File) obj;
                File file2 = (File) obj2;
                if (Build.VERSION.SDK_INT >= 19) {
                    return Long.compare(file2.lastModified(), file.lastModified());
                }
                return 0;
            }
        });
        return listFiles;
    }

    @Override
    public void onBackPressed() {
        // VideoViewActivity.returnToDashboard is a static flag that is read and cleared here. When
        // it is set, back opens DashboardActivity and finishAffinity finishes this activity and
        // those below it in the task. super.onBackPressed() still runs after either branch.
        if (!VideoViewActivity.returnToDashboard) {
            finish();
        } else {
            VideoViewActivity.returnToDashboard = false;
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            finishAffinity();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.adView));
        this.recyclerView = (RecyclerView) findViewById(R.id.gridview);
        this.backButton = (ImageView) findViewById(R.id.btnBack);
        this.deleteButton = (ImageView) findViewById(R.id.btndelete);
        this.cancelButton = (ImageView) findViewById(R.id.btncancel);
        this.noDataLayout = (LinearLayout) findViewById(R.id.tv_no_data);
        // The empty state, delete and cancel start hidden; the code below decides whether the
        // empty state shows.
        this.noDataLayout.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.INVISIBLE);
        this.cancelButton.setVisibility(View.INVISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CreationActivity.this.finish();
            }
        });
        File file = AppPaths.videoDirectory;
        // listFiles() returns null when the path is not a directory or cannot be listed, and that
        // case goes straight to the empty state.
        if (file.listFiles() != null) {
            this.noDataLayout.setVisibility(View.GONE);
            File[] sortedFiles = getSortedFiles(file);
            this.videoList.clear();
            try {
                if (sortedFiles != null) {
                    for (int i = 0; i < sortedFiles.length; i++) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.name = sortedFiles[i].getName();
                        videoItem.path = sortedFiles[i].getAbsolutePath();
                        videoItem.size = formatFileSize(sortedFiles[i]);
                        videoItem.type = "video";
                        this.videoList.add(videoItem);
                    }
                } else {
                    this.noDataLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.videoList.size() != 0) {
                this.noDataLayout.setVisibility(View.GONE);
                // Insert an ad placeholder every adInterval videos, or one at the end of a short list,
                // while a native ad is loaded
                ArrayList arrayList = new ArrayList();
                int i2 = 0;
                VideoItem videoItem2;
                // With adInterval 5 and 12 videos, placeholders go in before videos 5 and 10,
                // giving v0 to v4, ad, v5 to v9, ad, v10, v11 (14 items). Index 0 also satisfies
                // the modulo test but is skipped because arrayList is still empty. Each
                // placeholder also needs getNativeAd() to be non-null at that moment.
                if (this.videoList.size() > this.adInterval) {
                    while (i2 < this.videoList.size()) {
                        if (arrayList.size() != 0 && i2 % this.adInterval == 0 && AdManager.getNativeAd() != null) {
                            videoItem2 = new VideoItem();
                            videoItem2.type = "ad";
                            arrayList.add(videoItem2);
                        }
                        arrayList.add(this.videoList.get(i2));
                        i2++;
                    }
                } else {
                    arrayList.addAll(this.videoList);
                    videoItem2 = new VideoItem();
                    videoItem2.type = "ad";
                    if (AdManager.getNativeAd() != null)
                        arrayList.add(videoItem2);
                }
                // videoList now refers to a new list, so any earlier reference to the old list no
                // longer follows the grid.
                this.videoList = new ArrayList();
                this.videoList.addAll(arrayList);
                int i3 = 0;
                // Debug log of every item. VideoItem has no toString, so entries print as the
                // default class name and hash.
                while (i3 < this.videoList.size()) {
                    StringBuilder stringBuilder = new StringBuilder(" ==== ");
                    stringBuilder.append(String.valueOf(this.videoList.get(i3)));
                    Log.e("sadsahdjsahdsa", stringBuilder.toString());
                    i3++;
                }
                // The adapter and the touch listener are created only here, when at least one
                // video exists. In the empty case adapter stays null.
                this.adapter = new VideoAdapter(this);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                this.recyclerView.setLayoutManager(gridLayoutManager);
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this.recyclerView, new ItemClickListener()));
            } else {
                this.noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.noDataLayout.setVisibility(View.VISIBLE);
        }
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            private void cancelDialog(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }

            @Override
            public final void onClick(View view) {
                AdManager.bounceView(CreationActivity.this.deleteButton);
                // An empty selection only shows a toast; no dialog opens.
                if (CreationActivity.this.selectedList.size() == 0) {
                    Toast.makeText(CreationActivity.this, "Please Select Video", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CreationActivity.this);
                // setCancelable(false) means back or a tap outside cannot dismiss the dialog, so
                // it closes only through Yes or Cancel.
                builder.setMessage("Your video will be deleted permanently.\n\nAre you sure want to Delete ?").setTitle("Confirmation").setCancelable(false).setPositiveButton("Yes", (dialogInterface, i) -> deleteSelected(dialogInterface, i)).setNegativeButton("Cancel", (dialogInterface, i) -> cancelDialog(dialogInterface, i));
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog's buttons exist only after show(), so they are coloured here: Cancel
                // in red and Yes in dark gray.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }

            // Runs on Yes. It deletes each selected file, clears the selection and rescans the
            // directory. It then rebuilds videoList with ad placeholders by the same rules as
            // onCreate and refreshes the existing adapter.
            private void deleteSelected(DialogInterface dialogInterface, int i) {
                if (CreationActivity.this.selectedList.size() == 0) {
                    Toast.makeText(CreationActivity.this, "Please Select Video", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i2 = 0; i2 < CreationActivity.this.selectedList.size(); i2++) {
                    File file = new File(CreationActivity.this.selectedList.get(i2).path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // remove matches by identity, which finds the entry because selectedList holds
                    // the same objects as videoList. The rescan below replaces the list in any
                    // case.
                    CreationActivity.this.videoList.remove(CreationActivity.this.selectedList.get(i2));
                }
                // selectionStarted is left true, so the next long press adds to this cleared list
                // instead of making a new one.
                CreationActivity.this.selectionMode = false;
                CreationActivity.this.selectedList.clear();
                File file2 = AppPaths.videoDirectory;
                if (file2.listFiles() != null) {
                    CreationActivity.this.noDataLayout.setVisibility(View.GONE);
                    File[] files = CreationActivity.this.getSortedFiles(file2);
                    CreationActivity.this.videoList.clear();
                    try {
                        if (files != null) {
                            for (int i3 = 0; i3 < files.length; i3++) {
                                VideoItem videoItem = new VideoItem();
                                videoItem.name = files[i3].getName();
                                videoItem.path = files[i3].getAbsolutePath();
                                videoItem.size = formatFileSize(files[i3]);
                                videoItem.type = "video";
                                CreationActivity.this.videoList.add(videoItem);
                            }
                        } else {
                            CreationActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StringBuilder stringBuilder = new StringBuilder(" ---> ");
                    stringBuilder.append(CreationActivity.this.videoList.size());
                    Log.e("sdsdjsaddsa", stringBuilder.toString());
                    int i2 = 0;
                    ArrayList arrayList = new ArrayList();
                    VideoItem videoItem2;
                    // Same placeholder layout as onCreate: with more than adInterval videos, a
                    // placeholder goes before every adInterval-th one; otherwise one goes at the
                    // end. Each is added only while a native ad is loaded.
                    if (CreationActivity.this.videoList.size() > CreationActivity.this.adInterval) {
                        while (i2 < CreationActivity.this.videoList.size()) {
                            if (arrayList.size() != 0 && i2 % CreationActivity.this.adInterval == 0 && AdManager.getNativeAd() != null) {
                                videoItem2 = new VideoItem();
                                videoItem2.type = "ad";
                                arrayList.add(videoItem2);
                            }
                            arrayList.add(CreationActivity.this.videoList.get(i2));
                            i2++;
                        }
                    } else {
                        arrayList.addAll(CreationActivity.this.videoList);
                        videoItem2 = new VideoItem();
                        videoItem2.type = "ad";
                        if (AdManager.getNativeAd() != null)
                            arrayList.add(videoItem2);
                    }
                    CreationActivity.this.videoList = new ArrayList();
                    CreationActivity.this.videoList.addAll(arrayList);
                    // The adapter reads CreationActivity.this.videoList on every call, so
                    // assigning a new list and notifying is enough to redraw it.
                    CreationActivity.this.adapter.notifyDataSetChanged();
                    // If no videos remain but a native ad is loaded, the list holds one
                    // placeholder, so the empty state stays hidden.
                    CreationActivity.this.noDataLayout.setVisibility(CreationActivity.this.videoList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    CreationActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                }
                // Both buttons are hidden after a delete, whether or not any files remain.
                CreationActivity.this.deleteButton.setVisibility(View.INVISIBLE);
                CreationActivity.this.cancelButton.setVisibility(View.INVISIBLE);
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AdManager.bounceView(CreationActivity.this.cancelButton);
                CreationActivity.this.deleteButton.setVisibility(View.INVISIBLE);
                CreationActivity.this.cancelButton.setVisibility(View.INVISIBLE);
                // This button alternates on each press. While selectAllNext is false, it removes
                // every listed item from the selection and arms selectAllNext. The next press adds
                // every listed video not yet in it (no ad placeholders) and disarms it. Both
                // presses end selection mode and hide the delete and cancel buttons.
                if (CreationActivity.this.selectAllNext) {
                    CreationActivity.this.selectionStarted = true;
                    for (VideoItem videoItem : CreationActivity.this.videoList) {
                        if (!videoItem.type.equalsIgnoreCase("ad") && !CreationActivity.this.selectedList.contains(videoItem)) CreationActivity.this.selectedList.add(videoItem);
                    }
                    CreationActivity.this.selectAllNext = false;
                    CreationActivity.this.selectionMode = false;
                } else {
                    CreationActivity.this.selectAllNext = true;
                    CreationActivity.this.selectionStarted = false;
                    CreationActivity.this.selectionMode = false;
                    CreationActivity.this.selectedList.removeAll(CreationActivity.this.videoList);
                }
                // The size check skips the refresh for an empty list, which also covers the case
                // where onCreate never created an adapter.
                if (CreationActivity.this.videoList.size() != 0) {
                    CreationActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
