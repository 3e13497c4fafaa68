package ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import callback.AdCallback;

/**
 * The app's ad helper. The ads SDK on the class path is a stand-in that never loads an ad, so no
 * ad is ever shown or loaded, no callback ever fires, and every caller goes straight on.
 */
public final class AdManager {
    public static InterstitialAd interstitial;
    public static boolean interstitialLoaded;
    public static RewardedVideoAd rewardedAd;

    private AdManager() {
    }

    public static void initialize(Context context, AdCallback callback) {
        MobileAds.initialize(context);
    }

    public static void loadInterstitial(Context context) {
        if (interstitial == null) {
            interstitial = new InterstitialAd(context.getApplicationContext());
        }
        interstitialLoaded = interstitial.isLoaded();
    }

    /**
     * With show true, shows a loaded interstitial and returns true; the caller then goes on in
     * the listener's onAdClosed. Otherwise returns false and (re)loads the next one.
     */
    public static boolean showInterstitial(Activity activity, boolean show) {
        if (show && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        loadInterstitial(activity);
        return false;
    }

    /** Loads an interstitial that would be shown once loaded, reporting to callback. */
    public static void showInterstitialAfterLoading(Activity activity, AdCallback callback) {
        loadInterstitial(activity);
    }

    /** callback would receive the rewarded ad's events; the stand-in SDK sends none. */
    public static void loadRewardedAd(Activity activity, AdCallback callback) {
        if (rewardedAd == null) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(activity.getApplicationContext());
        }
    }

    /** No native ad is ever loaded. */
    public static UnifiedNativeAd getNativeAd() {
        return null;
    }

    /** No native ad is loaded, so the container stays as it is. */
    public static void showNativeAd(Activity activity, LinearLayout container) {
    }

    /** No banner is loaded, so the container stays as it is. */
    public static void showBannerAd(Activity activity, LinearLayout container) {
    }

    /** No banner is loaded, so the container stays as it is. */
    public static void showAdaptiveBannerAd(Activity activity, LinearLayout container) {
    }

    /** A short bounce on tap: the view grows from 80% to full size. */
    public static void bounceView(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new BounceInterpolator());
        view.startAnimation(animation);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
