/*
 * A white ConstraintLayout row inflates rank_other_item into itself and shows one RankOther entry
 * through bind. The entry supplies a rank position, the user's portrait, a nickname with a gender
 * icon and a formatted coin count. Tapping the row opens that user's main screen, animated from
 * the portrait. The same row can be bound again for another entry, and each bind replaces what the
 * previous one set.
 */
package com.welretra.radella.ui.payment

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welretra.radella.R
import com.welretra.radella.ui.home.URankUser
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.uikit.UserNicknameView
import com.welretra.uikit.UserPortraitView

class RankOtherView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val rankPos by lazy { findViewById<TextView>(R.id.pos) }
    /**
     * Public and force-unwrapped, so the first access throws if the inflated layout has no
     * portrait view.
     */
    val portrait by lazy { findViewById<UserPortraitView>(R.id.portrait)!! }
    private val name by lazy { findViewById<UserNicknameView>(R.id.name) }
    private val coin by lazy { findViewById<TextView>(R.id.coin) }

    /**
     * Kept in a field so the click listener reads the most recently bound user instead of one
     * captured by an earlier bind.
     */
    private var currentUser: URankUser? = null

    init {
        inflate(context, R.layout.rank_other_item, this)

        setBackgroundColor(Color.WHITE)
    }

    fun bind(order: Int, data: RankOther) {
        currentUser = data.user

        setOnClickListener {
            currentUser?.let {
                UserMainActivity.launchWithTransition(portrait, portrait, it.userId)
            }

        }

        // Shown exactly as passed, so a caller wanting 4 must pass 4.
        rankPos.text = order.toString()

        val userInfo = data.user
        portrait.bindUser(userInfo.userId, userInfo.portrait)
        name.bindUser(userInfo.userId, userInfo.nickName)

        // A gender of 2 picks the female icon and 1 the male icon. Any other value clears the end
        // drawable, so a reused row does not keep an old icon.
        if (userInfo.gender == 2) {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.gender_female_rank, 0)
        } else if (userInfo.gender == 1) {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.gender_male_rank, 0)
        } else {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        coin.text = formatCoin(userInfo.giveCoin)


    }
}
