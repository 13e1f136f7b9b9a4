/*
 * Starts one native ad load per call and returns nothing to the caller. Each loaded ad reaches
 * success through NativeAdListener, and a failure's error code reaches fail through an AdListener.
 * The ad choices placement depends on a locale check.
 */
package app.ads

import android.content.Context
import app.locale.ArabicCheck
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

object AdLoader {
    const val TAG = "Ad"

    fun loadListAd(
        adUnitId: String,
        context: Context,
        success: (UnifiedNativeAd) -> Unit,
        fail: ((Int) -> Unit)? = null
    ) {
        val loader = com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
        loader.forUnifiedNativeAd(NativeAdListener { success(it) })
        loader.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                // fail is optional, so when it is null a failed load is dropped without notice.
                fail?.invoke(i)
            }
        })
        val builder = NativeAdOptions.Builder()
        builder.a(false)
        // Placement 1 is used unless ArabicCheck reports Arabic, in which case 0 is used.
        builder.setAdChoicesPlacement(if (!ArabicCheck.isArabic(context)) 1 else 0)
        val options = builder.build()

        loader.withNativeAdOptions(options)
        val adLoader = loader.build()
        adLoader.loadAd(newAdRequest())
    }

    fun newAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        builder.b(false)
        return builder.build()
    }
}
