/*
 * A feed item marking an ad slot; its AdCache is created on the first load call and reused by
 * later calls on the same item.
 */
package com.welretra.radella.ad

import android.content.Context
import app.ads.AdCache
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.sytavik.welretra.protocol.model.AdPost
import com.sytavik.welretra.protocol.model.PostContent

class GoogleAd : PostContent, AdPost {

    private val loader by lazy { AdCache() }

    fun load(context: Context): UnifiedNativeAd? {
        return loader.load(context)
    }
}
