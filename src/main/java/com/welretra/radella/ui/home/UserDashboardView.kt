/*
 * A card that shows a three-slot user ranking with a header image and subtitle. init inflates the
 * layout, then touches the lazy slot list for the first time to give every slot the same Glide
 * config. updateHeader swaps the header drawable and subtitle text. bind fills the slots in order
 * from the list and shows an empty placeholder in any slot past the list's end.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.welretra.radella.R
import com.welretra.radella.util.DensityUtils
import com.welretra.uikit.UrlImageView

/**
 * Throws NullPointerException when constructed with a null context, because of the non-null
 * assertion.
 */
class UserDashboardView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context!!, attrs, defStyleAttr) {

    /**
     * Lazy, so the lookups run only after init has inflated the layout.
     */
    private val users: List<UserDashboardOneView> by lazy {
        listOf<UserDashboardOneView>(
                findViewById(R.id.one),
                findViewById(R.id.two),
                findViewById(R.id.three)
        )
    }

    init {
        View.inflate(context, R.layout.hot_user_dashboard, this)

        cardElevation = 0f
        radius = DensityUtils.dimen(context, R.dimen.chat_room_round)
        // Below API 20, the card gets a white background and no corner-overlap padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            setCardBackgroundColor(Color.WHITE)
            setPreventCornerOverlap(false)
        }

        val config = UrlImageView.GlideConfig.forContext(context)
        users.forEach {
            it.user.glideConfig = config
        }
    }

    fun updateHeader(@DrawableRes resId: Int, @StringRes textResId: Int) {
        val bg = findViewById<ImageView>(R.id.round_bg)
        bg.setImageDrawable(ContextCompat.getDrawable(bg.context, resId))
        val subTitle = findViewById<TextView>(R.id.sub_title)
        subTitle.text = subTitle.context.getString(textResId)
    }

    fun bind(data: List<URankUser>) {
        // Ranks start at 1: with two users, slots one and two show ranks 1 and 2, and slot three
        // shows an empty rank 3.
        users.forEachIndexed { index, user ->
            if (index < data.size) {
                user.visibility = View.VISIBLE
                user.bind(index + 1, data[index])
            } else {
                user.visibility = View.VISIBLE
                user.showEmpty(index + 1)
            }
        }
    }

}
