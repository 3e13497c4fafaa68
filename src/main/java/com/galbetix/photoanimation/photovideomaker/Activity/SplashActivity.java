/*
 * Runs the launch screen: it sets up an immersive full-screen window, decides whether to refresh a
 * server response carrying app-update settings and a list of other apps, and opens
 * DashboardActivity about 2000 ms later. When no push id is stored, a Firebase instance-ID token
 * is fetched first and sent with the request. When one is stored, the request goes out only if the
 * cached copy has expired and the network is up; otherwise the cached copy is applied at once. The
 * chosen response is parsed by saveUpdateInfo into PreferenceHelper and MyApplication.moreApps.
 * Separately, onCreate deletes downloaded theme, sticker and music entries whose names contain a
 * space.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galbetix.photoanimation.photovideomaker.AppItem;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.Utill.PreferenceHelper;

import ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Set in onCreate to this activity; loadMoreApps reads it for the network check, so it must be
     * assigned before that call can run.
     */
    Context context;
    /**
     * Created in onCreate before any branch that can call saveUpdateInfo or loadMoreApps, both of
     * which read or write through it.
     */
    PreferenceHelper preferences;
    /**
     * Firebase token carried from the token callback into getParams; on the paths that skip the
     * token fetch a stored id already exists, so getParams does not read it.
     */
    private String gcmId;

    /**
     * Parses a more-apps response: the six string fields of the update object go to preferences
     * one by one, then the data array replaces MyApplication.moreApps with a fresh list of
     * AppItem. Null or empty input changes nothing. A missing key or bad JSON throws into the
     * catch and keeps whatever was written before the failure; for example, a missing update.type
     * keeps the five earlier preference values and leaves moreApps untouched.
     */
    private void saveUpdateInfo(String response)
    {
        if (response == null || response.equals(""))
            return;
        try
        {
            JSONObject jobj = new JSONObject(response);
            JSONObject jdata = jobj.getJSONObject("update");
            preferences.setUpdateId(jdata.getString("id"));
            preferences.setUpdateStatus(jdata.getString("status"));
            preferences.setUpdateUrl(jdata.getString("url"));
            preferences.setUpdateVersionCode(jdata.getString("version_code"));
            preferences.setUpdateMessage(jdata.getString("message"));
            preferences.setUpdateType(jdata.getString("type"));

            JSONArray data = jobj.getJSONArray("data");
            int count = data.length();
            // The list is replaced before the loop, so if entry 3 of 5 lacks a field, moreApps
            // ends up with only the first two items.
            MyApplication.moreApps = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                MyApplication.moreApps.add(new AppItem(
                        jsonObject.getString("name"),
                        jsonObject.getString("url"),
                        jsonObject.getString("logo"),
                        jsonObject.getString("description"),
                        jsonObject.getString("rating")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends a POST to baseUrl + Get_More_App when the network is available, and in every case
     * schedules the move to the dashboard. The response is handled asynchronously and
     * independently of that timer, so it may arrive before or after the activity finishes.
     */
    public final void loadMoreApps() {
        if(AdManager.isNetworkAvailable(context)) {
            RequestQueue requestQueue = Volley.newRequestQueue(SplashActivity.this);
            StringRequest request = new StringRequest(Request.Method.POST, MyApplication.baseUrl + "Get_More_App", new Response.Listener<String>() {
                @Override
                public final void onResponse(String response) {
                    if (response == null || response == "") {
                        return;
                    }
                    Log.e("onResponsemore", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String flag = obj.getString("flag");
                        obj.getString("message");
                        // The flag string is stored whatever its value, through the helper's raw
                        // preferences and key, before the code decides whether to cache.
                        preferences.preferences.edit().putString(preferences.flagKey, flag).commit();
                        // Only a flag of true, in any letter case, refreshes the cache and its
                        // timestamp; the response is then re-read from the cache so one parse path
                        // serves both branches. Otherwise the previously cached copy is parsed.
                        if (flag.equalsIgnoreCase("true")) {
                            CacheManager.saveMoreAppResponse(SplashActivity.this, response);
                            CacheManager.saveMoreAppDate(SplashActivity.this);
                            saveUpdateInfo(CacheManager.getMoreAppResponse(SplashActivity.this));
                        } else {
                            saveUpdateInfo(CacheManager.getMoreAppResponse(SplashActivity.this));

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Malformed JSON or a missing flag or message key falls back to the last
                        // cached response, as network errors do below.
                        saveUpdateInfo(CacheManager.getMoreAppResponse(SplashActivity.this));

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    System.out.println("==========>>>>>>>>>" + error.getMessage());

                    saveUpdateInfo(CacheManager.getMoreAppResponse(SplashActivity.this));

                }
            }) {

                @Override
                public final Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    try {
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if (preferences.getGcmId().equalsIgnoreCase("")) {
                            params.put("package_name", getPackageName());
                            params.put("android_id", android_id);
                            params.put("gcm_id", gcmId);
                            preferences.preferences.edit().putString(preferences.gcmIdKey, gcmId).commit();
                        } else {

                                params.put("package_name", getPackageName());
                                params.put("android_id", android_id);
                                params.put("gcm_id", "");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    return params;
                }
            };
            // 60-second initial timeout with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        // The 2000 ms delay starts when loadMoreApps is called, not when the response arrives, and
        // it runs even when no request was sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 2000);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars and lays content out as if they were absent, giving
        // the splash the whole screen.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Display cutout mode exists from API 28; short-edges lets the splash draw into the cutout
        // area.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_splsh_activity);
        AdManager.showInterstitial(this, false);
        AdManager.loadInterstitial(getApplicationContext());
        context = SplashActivity.this;
        preferences = new PreferenceHelper(context);
        // An empty stored id means no token has been sent yet, so one is fetched first; this check
        // must follow the PreferenceHelper creation above.
        if (preferences.getGcmId().equalsIgnoreCase("")) {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public final void onComplete(Task<InstanceIdResult> task) {
                    // Without a token no request is sent and the cached data is not applied on
                    // this path; only the delayed move to the dashboard happens.
                    if (!task.isSuccessful()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            }
                        }, 2000);
                        return;
                    }

                    // Assigned before loadMoreApps so that getParams() can send it.
                    gcmId = task.getResult().getToken();
                    loadMoreApps();


                }
            });
        } else if (CacheManager.isExpired(CacheManager.getMoreAppDate(SplashActivity.this)) && AdManager.isNetworkAvailable(SplashActivity.this)) {
            loadMoreApps();
        }
        else
        {
            // Otherwise the cached response is parsed straight away and the dashboard opens after
            // the same 2000 ms.
            saveUpdateInfo(CacheManager.getMoreAppResponse(SplashActivity.this));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }, 2000);
        }

        // Remove downloaded entries whose names contain a space
        File themeDirs = new File(getFilesDir() + "/Theme_Zip");
        File stickerDirs = new File(getFilesDir() + "/Sticker");
        File MusicDirs = new File(getFilesDir() + "/OnlineMusic");
        // listFiles returns null when the directory does not exist or is not a directory, hence
        // the null checks below.
        File[] musicFiles = MusicDirs.listFiles();
        File[] themeFiles = themeDirs.listFiles();
        if(themeFiles != null) {
            for (int i = 0; i < themeFiles.length; i++) {
                if (themeFiles[i].getName().contains(" ")) {
                    // Theme and sticker entries are treated as directories: their direct children
                    // are deleted first because File.delete does not remove a non-empty directory.
                    // Only one level is cleared, so an entry holding a subdirectory with files
                    // stays.
                    File[] zipFiles = themeFiles[i].listFiles();
                    if(zipFiles != null)
                    for (int j = 0; j < zipFiles.length; j++) {

                        zipFiles[j].delete();
                    }
                    themeFiles[i].delete();
                }
            }
        }
        File[] stickerFiles = stickerDirs.listFiles();
        if(stickerFiles != null) {
            for (int i = 0; i < stickerFiles.length; i++) {
                if (stickerFiles[i].getName().contains(" ")) {
                    File[] zipFiles = stickerFiles[i].listFiles();
                    if(zipFiles != null)
                    for (int j = 0; j < zipFiles.length; j++) {
                        zipFiles[j].delete();
                    }
                    stickerFiles[i].delete();
                }
            }
        }
        if(musicFiles != null) {
            for (int i = 0; i < musicFiles.length; i++) {
                if (musicFiles[i].getName().contains(" ")) {
                    // Music entries are deleted as single files.
                    musicFiles[i].delete();
                }
            }
        }
    }
}
