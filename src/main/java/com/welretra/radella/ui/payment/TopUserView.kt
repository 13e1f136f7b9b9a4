package com.welretra.radella.ui.payment

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.welretra.radella.ui.home.URankUser
import com.welretra.uikit.UserPortraitView

/**
 * One of the three top slots of the gift rank: the place, the user's portrait and nickname, and
 * the coins sent or received.
 */
class TopUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val rank = TextView(context)
    val portrait = UserPortraitView(context)
    private val name = TextView(context)
    private val coin = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(rank)
        addView(portrait, LayoutParams(size, size))
        addView(name)
        addView(coin)
    }

    fun bind(position: Int, user: URankUser, type: Int) {
        rank.text = position.toString()
        portrait.bindUser(user.userId, user.portrait)
        name.text = user.nickName
        coin.text = formatCoin(user.giveCoin)
    }
}
