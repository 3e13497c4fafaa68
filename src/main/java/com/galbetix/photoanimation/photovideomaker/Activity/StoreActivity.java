/*
 * Lists downloadable themes in a single-column list backed by ThemeDownloadAdapter. onCreate
 * requests baseUrl + Get_Theme only when the effect cache timestamp has expired and Wi-Fi is
 * connected; otherwise it shows the cached effect response, or a toast if none exists. A response
 * with a true flag is cached and shown directly. A false flag, bad JSON or a network error shows
 * the previous cached copy instead. showThemes hides themes already unpacked into the theme
 * directory.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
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

import com.galbetix.photoanimation.photovideomaker.Model.DownlaodTheme;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import app.theme.download.ThemeDownloadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity {
    /**
     * Visible instead of the list whenever showThemes has nothing to display or the request
     * failed.
     */
    RelativeLayout noDataLayout;
    RecyclerView recyclerView;
    /**
     * Shown only for the duration of the network request; each exit path dismisses it if it is
     * still showing.
     */
    ProgressDialog progressDialog;
    private ImageView backButton;
    private ArrayList<DownlaodTheme> themes;
    private ThemeDownloadAdapter adapter;

    /**
     * Turns the theme JSON into the list. Null or empty input shows the no-data layout and
     * returns. A JSON error is only logged, leaving both views as they were and the themes list
     * partly filled but not attached.
     */
    private void showThemes(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response == null || response.equals("")) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        themes = new ArrayList<>();
        try {

            JSONObject jsonobject = new JSONObject(response);
            JSONArray jsonArray = jsonobject.getJSONArray("data");

            // Last index rather than length; the <= loop covers all elements, and an empty array
            // runs zero times.
            int count = jsonArray.length() - 1;
            for (int i = 0; i <= count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DownlaodTheme theme = new DownlaodTheme(jsonObject.getString("title"),
                        jsonObject.getString("thumbnail"),
                        jsonObject.getString("assets"),
                        jsonObject.getInt("assets_size")
                );
                // Installed themes are detected by a directory named after the title with spaces
                // stripped, e.g. "Rose Gold" maps to <themeDir>/RoseGold, and are excluded.
                if (!new File(AdFlags.getThemeDir(this) + "/" + jsonObject.getString("title").replaceAll(" ", "")).isDirectory()) {
                    themes.add(theme);
                }
            }

            // If every theme is already installed, the no-data layout shows rather than an empty
            // list.
            if (themes.size() != 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new ThemeDownloadAdapter(StoreActivity.this, themes);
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
        setContentView(R.layout.activity_store);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodatafound);
        recyclerView = (RecyclerView) findViewById(R.id.storeRecyclerview);
        AdManager.loadRewardedAd(StoreActivity.this, null);
        // One span, vertical: a plain single-column list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(StoreActivity.this);
        progressDialog.setMessage("Please wait...");
        // Theme caching uses CacheManager's effect date and response entries; the fetch needs an
        // expired date and Wi-Fi specifically, not just any connection.
        if (CacheManager.isExpired(CacheManager.getEffectDate(StoreActivity.this)) && JZUtils.isWifiConnected(StoreActivity.this)) {
            RequestQueue requestQueue = Volley.newRequestQueue(StoreActivity.this);
            progressDialog.show();
            StringRequest request = new StringRequest(MyApplication.baseUrl + "Get_Theme", new Response.Listener() {
                @Override
                public final void onResponse(Object response) {
                    // The raw Listener passes the body as Object, so it is cast here.
                    String response2 = (String) response;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response2);
                        // A missing or non-boolean flag throws JSONException and falls back to the
                        // cache.
                        boolean status = jsonObject.getBoolean("flag");
                        if (status) {
                            // Unlike the false-flag branch, the fresh text is shown directly
                            // rather than re-read from the cache, where it was saved just before.
                            CacheManager.saveEffectResponse(StoreActivity.this, response2);
                            CacheManager.saveEffectDate(StoreActivity.this);
                            showThemes(response2);
                        } else {
                            showThemes(CacheManager.getEffectResponse(StoreActivity.this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showThemes(CacheManager.getEffectResponse(StoreActivity.this));

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The no-data layout is set first; showThemes may then swap in a cached list
                    // if one parses with items.
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    showThemes(CacheManager.getEffectResponse(StoreActivity.this));
                    Toast.makeText(StoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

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
            // With nothing cached no parsing happens; only the toast informs the user, and the
            // views keep their layout defaults.
            if (CacheManager.getEffectResponse(StoreActivity.this).equalsIgnoreCase("")) {
                Toast.makeText(StoreActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            } else {
                showThemes(CacheManager.getEffectResponse(StoreActivity.this));
            }
        }




        // The back button closes the store.
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }
}
