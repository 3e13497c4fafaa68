/*
 * Fills a RecyclerView with effect thumbnails and mixes native ad slots into one list. setItems
 * builds that list from a list of EffectClass, adding an AdManager native ad before every fifth
 * slot, then calls notifyDataSetChanged. getItemViewType sorts each slot into the ad layout or the
 * effect layout, and onBindViewHolder fills the matching holder. Tapping a thumbnail stores its
 * effect in MyApplication.selectedVideo and opens VideoPlayActivity from the host activity, which
 * must be a MagicActivity. Ad text visibility also reads the shared AdManager.interstitialLoaded
 * flag at bind time.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.VideoPlayActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;

import ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryWiseVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType, onCreateViewHolder and onBindViewHolder compare against
     * the same values, 0 for ads and 1 for effects, written as literals, so these pairs must stay
     * in step.
     */
    final int adViewType = 0;
    final int themeViewType = 1;
    RequestBuilder<Drawable> splashRequest;
    Activity activity;
    /**
     * Slots in display order: EffectClass entries plus whatever AdManager.getNativeAd() returned.
     * A null entry counts as an ad slot. setItems replaces the whole list.
     */
    ArrayList<Object> items = new ArrayList<>();
    int adInterval = 5;

    /**
     * Holds one native ad layout. The constructor registers each child view with the
     * UnifiedNativeAdView so the ad SDK knows which view shows the headline, body, icon and other
     * assets.
     */
    final class AdViewHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;
        TextView nativeText;

        AdViewHolder(View view) {
            super(view);
            this.nativeText = (TextView) view.findViewById(R.id.ad_nativeTxt);
            this.adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
            this.adView.setMediaView((MediaView) this.adView.findViewById(R.id.ad_media));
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

    final class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView nameCard;
        TextView titleText;
        CardView themeCard;

        ThemeViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_theme_image);
            this.titleText = (TextView) view.findViewById(R.id.tv_theme_name);
            this.themeCard = (CardView) view.findViewById(R.id.cv_adapter_cardView);
            this.nameCard = (CardView) view.findViewById(R.id.cd_theme_name);
        }
    }

    public CategoryWiseVideoListAdapter(Activity activity) {
        this.activity = activity;
        this.splashRequest = Glide.with(activity).load(R.drawable.splash);
    }

    /**
     * Rebuilds the list so ads sit at positions 4, 9, 14 and so on. The null at index 0 makes the
     * size check run one step ahead. With 10 effects, sizes 5 and 10 trigger ads, giving e0–e3,
     * ad, e4–e7, ad, e8, e9 once index 0 is dropped.
     */
    public final void setItems(List<EffectClass> list) {
        this.items.clear();
        this.items = new ArrayList();
        this.adInterval = 5;
        // Temporary placeholder at index 0, removed once the ads are inserted
        this.items.add(null);
        int i = 0;
        while (i < list.size()) {
            if (this.items.size() != 0 && this.items.size() % this.adInterval == 0) {
                this.items.add(AdManager.getNativeAd());
            }
            this.items.add(list.get(i));
            i++;
        }
        // Short lists never reach size 5 in the loop, so the interval becomes size + 1 to force
        // one trailing ad. With 3 effects the size ends at 4, and 4 % 4 == 0, giving e0, e1, e2,
        // ad. With 4 effects the size ends at 5 and also gets a trailing ad. An empty list becomes
        // a single ad slot.
        if (list.size() < 5) {
            this.adInterval = list.size() + 1;
            if (this.items.size() != 0 && this.items.size() % this.adInterval == 0) {
                this.items.add(AdManager.getNativeAd());
            }
        } else {
            // With five or more effects no trailing ad is added, so the list can end on an effect.
            // For example, 8 effects give e0–e3, ad, e4–e7.
            this.adInterval = 5;
        }
        this.items.remove(0);
        notifyDataSetChanged();
    }

    /**
     * RecyclerView calls this per position, and onBindViewHolder calls it again to pick its
     * branch.
     */
    @Override
    public final int getItemViewType(int position) {
        Object obj = this.items.get(position);
        // Native ads and empty slots use the ad layout
        return ((obj instanceof UnifiedNativeAd) || obj == null) ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 0 gets the effect layout and a ThemeViewHolder. Type 0 gets the
        // native banner layout.
        return viewType != 0 ? new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_home_video_list, viewGroup, false)) : new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.google_nativebanner, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String green = "#47fc94";
        String pink = "#fc47e9";
        String cyan = "#47fce9";
        String yellow = "#fcfa47";
        String red = "#fc4747";
        // The branch uses the same view type that chose the layout in onCreateViewHolder, so the
        // holder casts below match the inflated layout.
        if (getItemViewType(position) == 0) {
            // Any failure while binding an ad, such as a null slot, is printed by the outer catch.
            // The holder is left as far as it had been filled.
            try {
                UnifiedNativeAd nativeAdData = (UnifiedNativeAd) this.items.get(position);
                UnifiedNativeAdView unifiedNativeAdView = ((AdViewHolder) viewHolder).adView;
                // Asset views are registered again on each bind, on the holder's current ad view,
                // before any asset is filled in.
                unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
                unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
                unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
                unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
                // The headline has its own try so that a failure there does not skip the remaining
                // assets.
                try {
                    ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAdData.getHeadline());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing asset is set INVISIBLE, so its slot keeps its space, while the
                // icon below uses GONE and collapses. Each branch sets visibility both ways
                // because holders are reused for different ads.
                if (nativeAdData.getBody() == null) {
                    unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAdData.getBody());
                }
                if (nativeAdData.getCallToAction() == null) {
                    unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAdData.getCallToAction());
                }
                if (nativeAdData.getIcon() == null) {
                    unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAdData.getIcon().getDrawable());
                    unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                }
                if (nativeAdData.getPrice() == null) {
                    unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAdData.getPrice());
                }
                if (nativeAdData.getStore() == null) {
                    unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAdData.getStore());
                }
                if (nativeAdData.getStarRating() == null) {
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAdData.getStarRating().floatValue());
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAdData.getAdvertiser() == null) {
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAdData.getAdvertiser());
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // setNativeAd comes after every asset view is registered and filled, which the
                // Google Mobile Ads SDK expects before it tracks the ad's views and clicks.
                unifiedNativeAdView.setNativeAd(nativeAdData);
                VideoController videoController = nativeAdData.getVideoController();
                // Callbacks are attached only when the ad carries video. The end handler adds
                // nothing beyond the base behaviour.
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public final void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                }
                // The extra native text shows only while AdManager.interstitialLoaded is false.
                // Both cases set visibility because holders are recycled.
                if (AdManager.interstitialLoaded) {
                    ((AdViewHolder) viewHolder).nativeText.setVisibility(View.GONE);
                } else {
                    ((AdViewHolder) viewHolder).nativeText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
            final EffectClass effectClass = (EffectClass) this.items.get(position);
            // Glide is tied to the activity's lifecycle. DiskCacheStrategy.AUTOMATIC lets Glide
            // choose what to keep in its disk cache.
            Glide.with(this.activity).load(effectClass.getNewthumbnail()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(themeViewHolder.thumbnail);
            themeViewHolder.titleText.setText(effectClass.getTitle());
            // A new listener is set on every bind and captures this position's EffectClass, so a
            // recycled holder opens the effect it currently shows.
            themeViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // MyApplication.effectTapCount goes up by one per tap and wraps from 7 back to
                    // 1, so after a tap it cycles through 1 to 6.
                    MyApplication.effectTapCount++;
                    if (MyApplication.effectTapCount == 7) {
                        MyApplication.effectTapCount = 1;
                    }
                    // The cast assumes the adapter was built with a MagicActivity. Any other
                    // Activity throws ClassCastException on tap.
                    MagicActivity magicActivity = (MagicActivity) CategoryWiseVideoListAdapter.this.activity;
                    // The chosen effect reaches VideoPlayActivity through MyApplication.selectedVideo
                    // rather than the Intent, so it must be set before the start.
                    MyApplication.selectedVideo = effectClass;
                    magicActivity.startActivity(new Intent(magicActivity, VideoPlayActivity.class));
                }
            });
            // Card colour follows the adapter position, ad slots included. Remainders 0–4 map to
            // pink, cyan, yellow, red and green, so position 5, the first effect after the first
            // ad, is pink again. Every remainder sets both cards, which matters for reused
            // holders.
            int colorIndex = position % 5;
            if (colorIndex == 0) {
                themeViewHolder.themeCard.setCardBackgroundColor(Color.parseColor(pink));
                themeViewHolder.nameCard.setCardBackgroundColor(Color.parseColor(pink));
            } else if (colorIndex == 1) {
                themeViewHolder.themeCard.setCardBackgroundColor(Color.parseColor(cyan));
                themeViewHolder.nameCard.setCardBackgroundColor(Color.parseColor(cyan));
            } else if (colorIndex == 2) {
                themeViewHolder.themeCard.setCardBackgroundColor(Color.parseColor(yellow));
                themeViewHolder.nameCard.setCardBackgroundColor(Color.parseColor(yellow));
            } else if (colorIndex == 3) {
                themeViewHolder.themeCard.setCardBackgroundColor(Color.parseColor(red));
                themeViewHolder.nameCard.setCardBackgroundColor(Color.parseColor(red));
            } else if (colorIndex == 4) {
                themeViewHolder.themeCard.setCardBackgroundColor(Color.parseColor(green));
                themeViewHolder.nameCard.setCardBackgroundColor(Color.parseColor(green));
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Counts ad slots as well as effects. For example, 10 effects give 12.
        return this.items.size();
    }
}
