/*
 * Shows a two-column grid of video effects and decides where the list comes from. It uses a cached
 * copy while the cache date is fresh or the device is offline. Otherwise it sends a network
 * request, and a successful result refreshes that cache. onCreate wires the views, starts the
 * first load, and lets a swipe or the retry dialog call loadEffects again. Every path ends in
 * populateEffects, which either fills the adapter or, for a missing or empty list, shows a
 * blocking dialog. The isLoading field is shared with the request callbacks and keeps overlapping
 * refreshes from sending a second request.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdManager;

import netclient.ApiClient;

import neterror.ApiError;

import netlistener.ResponseListener;

import netrequest.ApiRequest;
import netrequest.RequestPriority;

import com.airbnb.lottie.LottieAnimationView;
import com.galbetix.photoanimation.photovideomaker.Magic.Adapter.CategoryWiseVideoListAdapter;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.VideoThemeItemDecoration;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.Magic.Retrofit.GetEffectsListResponse;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class MagicActivity extends AppCompatActivity {
    private LottieAnimationView loadingAnimation;
    /**
     * Cleared and refilled in place by populateEffects on each successful load, then handed to the
     * adapter.
     */
    public List<EffectClass> effectList = new ArrayList<>();
    ImageView backButton;
    LinearLayout progressContainer;
    RecyclerView recyclerView;
    CategoryWiseVideoListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        AdManager.showBannerAd(this,findViewById(R.id.adView));

        recyclerView = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        backButton = findViewById(R.id.imgBack);
        loadingAnimation = findViewById(R.id.loadingImg);
        loadingAnimation.setAnimation("video_loading.json");
        loadingAnimation.playAnimation();
        // Two columns laid out vertically; a staggered layout lets each cell keep its own height
        // instead of matching its row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new CategoryWiseVideoListAdapter(this);
        recyclerView.addItemDecoration(new VideoThemeItemDecoration(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, replacing the whole list redraws the cells without change
        // animations.
        recyclerView.setItemAnimator(null);
        // The first load runs before the swipe layout is looked up, which works because
        // loadEffects never touches swipeRefreshLayout.
        loadEffects();
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);
        // The swipe spinner is stopped at once, and any network wait is shown by progressContainer
        // instead. A refresh while the cache is still fresh just redraws the cached list.
        swipeRefreshLayout.setOnRefreshListener(() -> { loadEffects();
            swipeRefreshLayout.setRefreshing(false);});
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * True from the moment a request is sent until a non-null onResponse or an onError runs; while
     * it is true, a loadEffects call that would reach the network does nothing.
     */
    boolean isLoading=false;

    final void loadEffects() {
        // An expired cache date sends the code toward the network if it is reachable; otherwise
        // the stored response is shown without any request.
        boolean d = CacheManager.isExpired(CacheManager.getMagicalDate(this));
        if (d) {
            // Offline with an expired cache still shows the stale copy; if nothing was ever
            // cached, populateEffects gets null and shows the retry dialog.
            if (!AdManager.isNetworkAvailable(this)){
                GetEffectsListResponse cachedData = CacheManager.getMagicalResponse(this);
                populateEffects(cachedData);
                return;
            }
            if (!isLoading) {
                showProgress();
                isLoading = true;
                // Request to the GetMegicVideo endpoint under MyApplication.baseUrl, with this
                // app's package name as the package_name parameter; it is sent at high priority.
                ApiRequest.Builder requestBuilder = ApiClient.newRequest(MyApplication.baseUrl + "GetMegicVideo").addParameter(  "package_name", "com.galbetix.photoanimation.photovideomaker");
                requestBuilder.priority = RequestPriority.HIGH;
                requestBuilder.build().fetchAsObject(GetEffectsListResponse.class, new ResponseListener() {

                    @Override
                    public void onResponse(Object response) {
                        GetEffectsListResponse effectsListResponse = (GetEffectsListResponse) response;
                        if (effectsListResponse != null) {
                            progressContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            isLoading = false;

                            // Only a response with its flag set is shown and cached. The date is
                            // stamped so the next loadEffects treats the cache as fresh. A
                            // response with the flag off falls back to the last cached copy.
                            if (effectsListResponse.isFlag()) {
                                populateEffects(effectsListResponse);
                                CacheManager.saveMagicalDate(MagicActivity.this);
                                CacheManager.saveMagicalResponse(MagicActivity.this, effectsListResponse);
                            } else {
                                GetEffectsListResponse cachedData = CacheManager.getMagicalResponse(MagicActivity.this);
                                populateEffects(cachedData);
                            }
                        }
                    }


                    @Override
                    public void onError(ApiError response) {
                        // Mirrors the offline branch: clear the flag so a retry can send again,
                        // hide the spinner, and show whatever is cached.
                        try {
                            isLoading = false;
                            progressContainer.setVisibility(View.GONE);
                            GetEffectsListResponse cachedData = CacheManager.getMagicalResponse(MagicActivity.this);
                            populateEffects(cachedData);
                            Log.d("TAG", "ResponseData = " + response.toString());
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else {
            GetEffectsListResponse cachedData = CacheManager.getMagicalResponse(this);
            populateEffects(cachedData);
        }
    }


    /**
     * Turns a response into adapter items. A null response and an empty data list both hide the
     * grid and show the same dialog_nointernet dialog. Tapping its dialog_ll closes the dialog and
     * calls loadEffects again, while the back key closes it and leaves through onBackPressed. Both
     * cases return early, so setItems is not called.
     */
    private void populateEffects(GetEffectsListResponse response) {
        if (response == null) {
            recyclerView.setVisibility(View.GONE);
                   final Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_nointernet);
                        // Non-cancelable, so outside taps and default back handling cannot close
                        // it; the key listener below is the only back route.
                        dialog.setCancelable(false);
                        LinearLayout dialog_ll = dialog.findViewById(R.id.dialog_ll);
                        dialog_ll.setOnClickListener(view -> {
                            dialog.dismiss();
                            loadEffects();
                        });

                        dialog.show();

            dialog.setOnKeyListener(
                    (arg0, keyCode, arg2) -> {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            onBackPressed();
                            return true;
                        }
                        return false;
                    });

            return;
        }

        // An empty list is treated like null: a size of 0 gives the same dialog and retry.
        if (response.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            dialog.setCancelable(false);
            LinearLayout dialog_ll = dialog.findViewById(R.id.dialog_ll);
            dialog_ll.setOnClickListener(view -> {
                dialog.dismiss();
                loadEffects();
            });

            dialog.show();

            dialog.setOnKeyListener(
                    (arg0, keyCode, arg2) -> {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            onBackPressed();
                            return true;
                        }
                        return false;
                    });

            return;
        }

        try {
            // Clear first so a reload replaces rather than appends; with 3 items cached and 5
            // returned, the list ends with 5.
            effectList.clear();


            // Undoes the GONE set by showProgress or by an earlier dialog.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < response.getData().size(); i++) {

                // Copies twelve fields per item in the constructor's argument order; note that
                // crop height comes before crop width here.
                effectList.add(new EffectClass(
                        response.getData().get(i).getId(),
                        response.getData().get(i).getTitle(),
                        response.getData().get(i).getWidth(),
                        response.getData().get(i).getHeight(),
                        response.getData().get(i).getDuration(),
                        response.getData().get(i).getAssets_size(),
                        response.getData().get(i).getCrop_height(),
                        response.getData().get(i).getCrop_width(),
                        response.getData().get(i).getNew_video(),
                        response.getData().get(i).getNew_assets(),
                        response.getData().get(i).getNewthumbnail(),
                        response.getData().get(i).getNo_of_image()
                ));
            }

            // Hands the rebuilt list to the adapter. If the copy loop throws, the exception is
            // logged and this call is skipped.
            adapter.setItems(effectList);


        } catch (Exception e) {
            Log.e("onResponse: ",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Swaps the grid for the loading container; onResponse and onError reverse this.
     */
    private void showProgress() {
        recyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }
}
