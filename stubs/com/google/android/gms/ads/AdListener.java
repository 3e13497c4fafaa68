// Stand-in for Google Mobile Ads (pre-v20) AdListener; the stand-in SDK never loads an ad, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
