// Stand-in for Google Mobile Ads (pre-v20) formats.NativeAd; the stand-in SDK never loads an ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
