/*
 * Exit screen that promotes the apps in MyApplication.moreApps. One app picked at random is
 * featured at the top with its icon, name and description, and the rest go into a grid through
 * ExitGridAdapter. Tapping either the featured block or a grid row opens that item's link with an
 * ACTION_VIEW intent. onCreate builds loaderRequest before creating the adapter, because every
 * grid row reuses it as the thumbnail for its loading image. Cancel closes only this screen with a
 * fade, while Exit closes the task's activities through finishAffinity.
 */
package com.galbetix.photoanimation.photovideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Random;

public class ExitActivity1 extends AppCompatActivity {
    Context context;
    RelativeLayout ad1Layout;
    RelativeLayout ad2Layout;
    /**
     * Built once in onCreate and shared by every grid row; stays null if building it throws.
     */
    private RequestBuilder<Drawable> loaderRequest;

    /**
     * Rows come from its own items list, not from ArrayAdapter's storage, which getCount bypasses.
     */
    final class ExitGridAdapter extends ArrayAdapter<AppItem> {
        Context context;
        ArrayList<AppItem> items = new ArrayList<>();

        ExitGridAdapter(Context context, ArrayList<AppItem> arrayList) {
            // super receives the layout but no data, so the base adapter stays empty and count and
            // rows come from items.
            super(context, R.layout.adepter_exit);
            this.context = context;
            this.items = arrayList;
        }

        /**
         * If no app can handle the link, startActivity throws; the exception is printed and the
         * tap does nothing.
         */
        private void openLink(int i, View view) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.items.get(i).link));
                ExitActivity1.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Only new rows are inflated and have their three views looked up; recycled rows reuse
            // the ViewHolder stored in the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.adepter_exit, viewGroup, false);
                viewHolder.title = view.findViewById(R.id.tv_name);
                viewHolder.icon = view.findViewById(R.id.iv_icon);
                viewHolder.loadingImage = view.findViewById(R.id.imgLoading);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                viewHolder.title.setText(this.items.get(i).name);
                // Shows the animated loader as a thumbnail while the icon loads
                RequestBuilder<Drawable> loadingRequest = Glide.with(this.context).load("");
                loadingRequest = loadingRequest.thumbnail(ExitActivity1.this.loaderRequest);
                loadingRequest.into(viewHolder.loadingImage);
                // Loading into a recycled row's ImageView makes Glide cancel that view's earlier
                // request, so a stale icon does not land on the wrong row.
                Glide.with(this.context).load(this.items.get(i).iconUrl).into(viewHolder.icon);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // The listener is set on every bind because a recycled view may have served
                // another position; the lambda captures the current i.
                view.setOnClickListener(v -> openLink(i, v));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return view;
        }

        final class ViewHolder {
            TextView title;
            ImageView icon;
            ImageView loadingImage;

            private ViewHolder() {
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window flags are added before super.onCreate and setContentView so they apply when the
        // layout is first drawn.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(4871);
        // The short-edges cutout mode constant exists only from API 28 on, so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_exit);
        try {
            // Loads the GIF from the app's assets, caches every form on disk and crops to fill;
            // lock() makes the options read-only so they cannot be changed after this point.
            this.loaderRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loader.gif")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().lock());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = this;
        this.ad1Layout = (RelativeLayout) findViewById(R.id.rel_ad1);
        this.ad2Layout = (RelativeLayout) findViewById(R.id.rel_ad2);
        TextView textView = (TextView) findViewById(R.id.btn_cancel);
        TextView textView2 = (TextView) findViewById(R.id.btn_exit);
        // One random app is featured on top, the others fill the grid
        int featuredIndex = new Random().nextInt(MyApplication.moreApps.size());
        // nextInt returns 0 to size-1, so at least one app is needed or nextInt throws.
        final AppItem featuredApp = MyApplication.moreApps.get(featuredIndex);
        ArrayList otherApps = new ArrayList();
        // Copies every app except the featured index into a new list, so moreApps itself is left
        // unchanged. With five apps and featuredIndex 2, the grid shows indices 0, 1, 3 and 4.
        for (int i = 0; i < MyApplication.moreApps.size(); i++) {
            if (i != featuredIndex) {
                try {
                    otherApps.add(MyApplication.moreApps.get(i));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        ((GridView) findViewById(R.id.gridview)).setAdapter(new ExitGridAdapter(getApplicationContext(), otherApps));
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lv_root);
        ImageView imageView = (ImageView) findViewById(R.id.app_logo);
        TextView textView3 = (TextView) findViewById(R.id.tv_appname);
        TextView textView4 = (TextView) findViewById(R.id.tv_discription);
        // The nested try blocks log failures in setting up the featured app and in registering its
        // click listener under different message prefixes.
        try {
            Glide.with(getApplicationContext()).load(featuredApp.iconUrl).into(imageView);
            textView3.setText(featuredApp.name);
            textView4.setText(featuredApp.description);
            try {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        try {
                            // A failed launch, such as a link no installed app can open, is logged
                            // instead of crashing the screen.
                            ExitActivity1.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(featuredApp.link)));
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder("111111");
                            sb.append(e.getMessage());
                            Log.e("============>>>>>>>>", sb.toString());
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e3) {
                StringBuilder sb = new StringBuilder("2222222");
                sb.append(e3.getMessage());
                Log.e("============>>>>>>>>", sb.toString());
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            StringBuilder sb2 = new StringBuilder("33333333");
            sb2.append(e4.getMessage());
            Log.e("============>>>>>>>>", sb2.toString());
            e4.printStackTrace();
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    ExitActivity1.this.finish();
                    // Called right after finish so the closing transition uses the platform fade
                    // animations.
                    ExitActivity1.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    System.gc();
                    // Finishes this activity and every activity below it in the current task with
                    // the same affinity, leaving the app instead of returning to an earlier
                    // screen.
                    ExitActivity1.this.finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
