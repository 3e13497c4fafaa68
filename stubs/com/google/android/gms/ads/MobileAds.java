// Stand-in for Google Mobile Ads (pre-v20) MobileAds; it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public void show() {
            }
        };
    }
}
