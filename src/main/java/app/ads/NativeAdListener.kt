/*
 * Adapts a Kotlin lambda to the SDK's loaded-ad listener interface and passes each loaded ad
 * straight to that lambda.
 */
package app.ads

import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdListener(private val callback: (UnifiedNativeAd) -> Unit) :
    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        callback(ad)
    }
}
