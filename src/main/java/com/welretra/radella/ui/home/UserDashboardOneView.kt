/*
 * A vertical, centred stack of rank, portrait, nickname and coin count, filled by bind or cleared
 * to a rank-only slot by showEmpty.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.welretra.uikit.UrlImageView

/**
 * One ranked slot of [UserDashboardView]: the rank, the user's portrait and nickname, and the
 * coins given. An empty slot shows only its rank.
 */
class UserDashboardOneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val rank = TextView(context)
    /**
     * Public, unlike the text views, so code outside this class can reach the portrait view.
     */
    val user = UrlImageView(context)
    private val name = TextView(context)
    private val coin = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // A 48 dp square: at density 3 this is 144 px.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(rank)
        addView(user, LayoutParams(size, size))
        addView(name)
        addView(coin)
    }

    fun bind(position: Int, data: URankUser) {
        // The position is shown exactly as passed, with no offset added.
        rank.text = position.toString()
        user.setStringUrl(data.portrait)
        name.text = data.nickName
        coin.text = data.giveCoin.toString()
    }

    fun showEmpty(position: Int) {
        rank.text = position.toString()
        // Everything except the rank is cleared, so a reused slot keeps nothing of an earlier
        // user.
        user.setStringUrl(null)
        name.text = null
        coin.text = null
    }
}
