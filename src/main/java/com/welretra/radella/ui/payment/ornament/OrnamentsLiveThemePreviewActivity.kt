/*
 * Shows one live-theme image full screen from a URL passed through ARouter, and closes when the
 * content area is tapped. navigate() puts the URL under the key "urlImage", and onCreate injects
 * it into the field of the same name before GlideHelper loads it. A placeholder image is set on
 * the request.
 */
package com.welretra.radella.ui.payment.ornament

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.lib.ui.BaseActivity
import com.welretra.radella.R
import kotlin.jvm.JvmField

@Route(path = "/payment/ornaments/livethemepreview")
class OrnamentsLiveThemePreviewActivity : BaseActivity(){

    @Autowired
    @JvmField
    var urlImage: String?=null

    companion object{
        fun navigate(url:String){
            val postCard = ARouter.getInstance().build("/payment/ornaments/livethemepreview")
            // The key must match the urlImage field name, or injection leaves the field null.
            postCard.withString("urlImage",url)
            postCard.navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(false)
        setContentView(R.layout.activity_ornament_theme_preview)
        // Runs before urlImage is read by the load call below.
        ARouter.getInstance().inject(this)
        val mImageView = findViewById<ImageView>(R.id.theme_image)
        GlideHelper.with(mImageView)
                .load(urlImage)
                .placeholder(R.mipmap.ornament_live_theme_default)
                .into(mImageView)

        // A tap anywhere on this container closes the preview.
        val relativelayout = findViewById<RelativeLayout>(R.id.contentview)
        relativelayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

    }
}
