/*
 * Shows the downloadable sticker catalogue in a single-column list. onCreate fetches the catalogue
 * from baseUrl + Get_Sticker only when the cached copy has expired and Wi-Fi is connected; a
 * response whose flag is true refreshes the cache. Every fetch outcome, whether success, false
 * flag, bad JSON or network error, ends in showStickers with the cached text. Without a fetch the
 * cached text is shown directly, or a toast appears if there is none. showStickers lists only
 * stickers whose folder does not yet exist in the sticker directory and hands them to
 * StickerDownloadAdapter.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ads.AdManager;

import cn.jzvd.JZUtils;

import com.galbetix.photoanimation.photovideomaker.Model.DownlaodSticker;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import app.theme.download.StickerDownloadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerStoreActivity extends AppCompatActivity {
    /**
     * Shown in place of the list when there is nothing to show or loading failed.
     */
    RelativeLayout noDataLayout;
    RecyclerView recyclerView;
    /**
     * Shown only while the network request is in flight; showStickers and both callbacks dismiss
     * it if it is still visible.
     */
    ProgressDialog progressDialog;
    private ArrayList<DownlaodSticker> stickers;
    private StickerDownloadAdapter adapter;
    ImageView backButton;

    /**
     * Parses the catalogue JSON and switches between the list and the no-data layout. A null or
     * empty response shows the no-data layout. A parse failure is only logged, so the views keep
     * whatever state they had, such as the no-data layout set by the error callback.
     */
    private void showStickers(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response == null || response.equals("")) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        stickers = new ArrayList<>();
        try {
            JSONObject jsonobject = new JSONObject(response);
            JSONArray jsonArray = jsonobject.getJSONArray("data");
            // count is the last index, so the loop still visits every element; an empty array
            // gives -1 and no iterations.
            int count = jsonArray.length() - 1;
            for (int i = 0; i <= count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DownlaodSticker sticker = new DownlaodSticker(jsonObject.getString("title"), jsonObject.getString("thumbnail"), jsonObject.getString("assets"), jsonObject.getInt("assets_size"));
                // A sticker counts as already downloaded when a directory named after its title
                // with spaces removed exists, e.g. "Love Pack" checks <stickerDir>/LovePack;
                // downloaded ones are left out.
                if (!new File(AdFlags.getStickerDir(StickerStoreActivity.this) + "/" + jsonObject.getString("title").replaceAll(" ", "")).isDirectory()) {
                    stickers.add(sticker);
                }

            }

            // An empty result, for example when every sticker is already on disk, shows the
            // no-data layout instead of an empty list.
            if (stickers.size() != 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new StickerDownloadAdapter(StickerStoreActivity.this, stickers);
                recyclerView.setAdapter(adapter);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodatafound);
        recyclerView = (RecyclerView) findViewById(R.id.storeRecyclerview);
        // Span count 1 in vertical orientation gives a one-column list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(StickerStoreActivity.this);
        progressDialog.setMessage("Please wait...");

        AdManager.loadRewardedAd(StickerStoreActivity.this, null);

        // Both conditions are required: an unexpired cache, or a connection other than Wi-Fi, uses
        // the cached copy instead.
        if (CacheManager.isExpired(CacheManager.getStickerDate(StickerStoreActivity.this)) && JZUtils.isWifiConnected(StickerStoreActivity.this)) {
            RequestQueue requestQueue = Volley.newRequestQueue(StickerStoreActivity.this);
            progressDialog.show();
            // The raw Listener type delivers the body as Object, hence the cast to String below.
            StringRequest request = new StringRequest(MyApplication.baseUrl + "Get_Sticker", new Response.Listener() {
                @Override
                public final void onResponse(Object response) {
                    String response2 = (String) response;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("sdsdhjsdjsds", " ===  " + String.valueOf(response2));
                    try {
                        JSONObject jsonObject = new JSONObject(response2);
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; a
                        // missing flag throws and falls back to the cache.
                        boolean status = jsonObject.getBoolean("flag");

                        if (status) {
                            // Date and response are saved before showStickers re-reads the cache,
                            // so the list reflects the text just stored.
                            CacheManager.saveStickerDate(StickerStoreActivity.this);
                            CacheManager.saveStickerResponse(StickerStoreActivity.this, response2);
                            showStickers(CacheManager.getStickerResponse(StickerStoreActivity.this));
                        } else {
                            showStickers(CacheManager.getStickerResponse(StickerStoreActivity.this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showStickers(CacheManager.getStickerResponse(StickerStoreActivity.this));

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The no-data layout is set first; showStickers then swaps in the list if a
                    // cached response parses and yields items.
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    showStickers(CacheManager.getStickerResponse(StickerStoreActivity.this));
                    Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

                }
            }) {
                @Override
                public final Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    params.put("package_name", getPackageName());
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // Without a cached response nothing is parsed and the views keep their layout
            // defaults; only the toast is shown.
            if (CacheManager.getStickerResponse(StickerStoreActivity.this).equalsIgnoreCase("")) {
                Toast.makeText(StickerStoreActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            } else {
                showStickers(CacheManager.getStickerResponse(StickerStoreActivity.this));
            }
        }


        // The back button just closes the screen.
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }
}
