/*
 * Shows a promotion screen built from the shared MyApplication.moreApps list, and lets the user
 * move on to SelectOptionActivity. If the list is not empty, one entry is featured in the header
 * with its icon, name and description, and the other entries fill a grid through AdAdapter.
 * Tapping the header or a grid cell opens that entry's link with an ACTION_VIEW intent. The skip
 * button opens SelectOptionActivity, after an interstitial is closed when one is shown.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.AppItem;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;

import ads.AdManager;

import java.util.ArrayList;
import java.util.Random;

public class SkipActivity extends AppCompatActivity {
    Context context;
    RelativeLayout adLayout1, adLayout2;

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_skip);
        this.context = this;
        this.adLayout1 = (RelativeLayout) findViewById(R.id.rel_ad1);
        this.adLayout2 = (RelativeLayout) findViewById(R.id.rel_ad2);
        int k;

        // With an empty list the header and grid are left unset, and only the skip button does
        // anything.
        if (MyApplication.moreApps.size() != 0) {
            this.adLayout1.setVisibility(View.VISIBLE);
            this.adLayout2.setVisibility(View.VISIBLE);
            k = 0;
            // The featured index is 0 unless there are more than three entries; then it is random
            // in 0 to 2. With exactly three entries the first one is always featured.
            if (MyApplication.moreApps.size() > 3)
                k = new Random().nextInt(3);
            final AppItem item = MyApplication.moreApps.get(k);
            ArrayList list = new ArrayList();

            // Copies every entry except the featured one. With five entries and k = 1, the grid
            // shows indices 0, 2, 3 and 4.
            for(int i = 0; i < MyApplication.moreApps.size(); i++)
            {
                if(i != k) {
                    try {
                        list.add(MyApplication.moreApps.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            GridView gridView = (GridView) findViewById(R.id.gridview);
            gridView.setAdapter(new AdAdapter(getApplicationContext(), list));
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.lv_root);
            ImageView appLogoView = (ImageView) findViewById(R.id.app_logo);
            TextView appName = (TextView) findViewById(R.id.tv_appname);
            TextView discription = (TextView) findViewById(R.id.tv_discription);
            // Glide loads the icon asynchronously. Failures while filling the header are logged
            // under numbered tags so each nested block can be told apart.
            try {
                Glide.with(getApplicationContext()).load(item.iconUrl).into(appLogoView);
                appName.setText(item.name);
                discription.setText(item.description);
                try {
                    rootView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View param1View) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(item.link));
                                SkipActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                Log.e("============>>>>>>>>", "111111" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("============>>>>>>>>", "2222222" + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("============>>>>>>>>", "33333333" + e.getMessage());
                e.printStackTrace();
            }
        }


        ((Button) findViewById(R.id.btnSkip)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                // When an interstitial is shown, opening the next screen waits for onAdClosed, as
                // on the option screen.
                if (AdManager.showInterstitial(SkipActivity.this, true)) {
                    AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(SkipActivity.this, false);
                            Intent intent = new Intent(SkipActivity.this, SelectOptionActivity.class);
                            SkipActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(SkipActivity.this, SelectOptionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The list goes to the items field, not to the super constructor, so getCount is overridden to
     * make the grid size follow items.
     */
    final class AdAdapter extends ArrayAdapter<AppItem> {
        Context context;

        ArrayList<AppItem> items = new ArrayList<>();

        AdAdapter(Context context, ArrayList<AppItem> paramArrayList) {
            super(context, R.layout.adepter_exit);
            this.context = context;
            this.items = paramArrayList;
        }

        public final int getCount() {
            return this.items.size();
        }

        /**
         * Inflated rows keep their views in a ViewHolder stored as the tag, so a recycled row
         * skips the findViewById calls. A new click listener is set on every bind and captures the
         * current position, so a reused cell opens the link of the entry it now shows.
         */
        public final View getView(final int position, View view, ViewGroup parent) {
            AdAdapter.ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new AdAdapter.ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.adepter_exit, parent, false);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AdAdapter.ViewHolder) view.getTag();
            }
            try {
                viewHolder.nameView.setText(this.items.get(position).name);
                Glide.with(this.context).load(this.items.get(position).iconUrl).into(viewHolder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(AdAdapter.this.items.get(position).link));
                            SkipActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        final class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }
}
