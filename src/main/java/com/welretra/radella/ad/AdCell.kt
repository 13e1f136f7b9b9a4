/*
 * Shows one native ad row: the constructor inflates the ad layout into this view, registers the
 * headline and media views with the native ad view and hides it. Later, bind either keeps it
 * hidden for a null ad or fills the headline, attaches the ad and shows it. A hierarchy listener
 * on the media view makes each image it gains keep its aspect ratio.
 */
package com.welretra.radella.ad

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.welretra.radella.R

class AdCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var adView: UnifiedNativeAdView

    init {
        inflate(context, R.layout.list_ad, this)
        adView = findViewById<UnifiedNativeAdView>(R.id.ad_view)!!
        // Hidden until bind receives a real ad, so an unbound cell takes no visible space.
        adView.visibility = View.GONE

        adView.headlineView = findViewById(R.id.ad_headline)
        adView.setMediaView(findViewById(R.id.ad_media))
        adView.mediaView.setOnHierarchyChangeListener(ImageBoundsListener())
    }

    fun bind(ad: UnifiedNativeAd?) {
        if (ad == null) {
            adView.visibility = View.GONE
            return
        }

        (adView.headlineView as? TextView)?.run { text = ad.headline }

        adView.setNativeAd(ad)
        adView.visibility = View.VISIBLE
    }

    class ImageBoundsListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            if (child is ImageView) {
                child.adjustViewBounds =
                    true
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {}
    }
}
