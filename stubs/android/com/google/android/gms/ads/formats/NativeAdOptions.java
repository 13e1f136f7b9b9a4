// Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads, an ad service, not rebuilt).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public final boolean returnUrlsForImageAssets;
    public final int adChoicesPlacement;

    NativeAdOptions(boolean returnUrls, int placement) {
        this.returnUrlsForImageAssets = returnUrls;
        this.adChoicesPlacement = placement;
    }

    public static class Builder {
        private boolean returnUrls;
        private int placement = 1;

        /** Whether image assets come as URLs only. */
        public Builder a(boolean returnUrls) {
            this.returnUrls = returnUrls;
            return this;
        }

        /** The corner of the AdChoices overlay. */
        public Builder setAdChoicesPlacement(int placement) {
            this.placement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(returnUrls, placement);
        }
    }
}
