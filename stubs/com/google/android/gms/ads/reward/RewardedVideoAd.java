// Stand-in for Google Mobile Ads (pre-v20) RewardedVideoAd; the stand-in SDK never loads an ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();
}
