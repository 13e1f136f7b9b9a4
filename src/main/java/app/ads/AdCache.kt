/*
 * Keeps at most one native ad and hands it out while it is under an hour old; otherwise load
 * starts a fetch through AdLoader and returns null, so a caller only gets the ad on a later call.
 * The fields ad, loadedMillis and loading are shared between load and the load callbacks, and
 * loading stops a second fetch from starting while one is pending.
 */
package app.ads

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.locale.MomentPrefs
import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.util.concurrent.TimeUnit

class AdCache {

    private var ad: UnifiedNativeAd? = null
    /**
     * -1 means no ad has loaded yet, which getFreshAd treats as not fresh.
     */
    private var loadedMillis: Long = -1
    private var loading: Boolean = false

    //广告
    // Returns a still fresh cached ad, otherwise starts loading one and returns null.
    fun load(context: Context): UnifiedNativeAd? {
        if (loading) {
            return null
        }

        if (getFreshAd() != null) {
            return getFreshAd()
        }
        loading = true
        if (MomentPrefs.getInstance(context).get("is_gms", false) as Boolean) {
            //有GMs
            Log.e("广告", "有GMs加載廣告=====")
            AdLoader.loadListAd("ca-app-pub-0000000000000000/0000000000", context, {
                ad = it
                loadedMillis = SystemClock.elapsedRealtime()
                loading = false
            }, {
                loading = false
            })
        } else {
            //无GMs
            Log.e("广告", "没有GMs==000000000")
            loading = false
        }

        return null
    }

    // A loaded ad stays usable for one hour.
    private fun getFreshAd(): UnifiedNativeAd? {
        // elapsedRealtime keeps counting through sleep and wall-clock changes; an ad loaded
        // 3,600,001 ms ago is stale, while one loaded exactly 3,600,000 ms ago is still returned.
        if (loadedMillis == -1L || SystemClock.elapsedRealtime() - loadedMillis > TimeUnit.HOURS.toMillis(1)) {
            return null
        }
        return ad
    }
}
