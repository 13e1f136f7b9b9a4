/*
 * Inflates a chat room list row into a card and fills it from one UChatRoom. Construction inflates
 * the layout, sizes and rounds the card, and sends taps on the enter, country and category views
 * to the listener. bind fills the texts, then picks the owner layout or the visitor layout by
 * comparing the room's owner with the session user. Child views are looked up lazily, so each one
 * is found only on first use, after init has inflated the layout. The name view's end constraint
 * is rewritten on each bind so that it matches whichever layout is shown.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.DecodeFormat
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.radella.util.DensityUtils
import com.welretra.uikit.UserNicknameView
import com.welretra.uikit.UserPortraitView

class ChatRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr) {

    companion object {
        const val ACTION_COUNTRY = 1
        const val ACTION_CATEGORY = 2
        const val ACTION_ENTER = 3
    }

    interface OnChatRoomViewListener {
        /**
         * Every call from this class passes -1 as the position and no extra, so only the action
         * tells the three taps apart.
         */
        fun onChatRoom(position: Int, action: Int = ACTION_ENTER, extra: Any? = null)
    }

    /**
     * The lazy lookup first runs inside init, after inflation; the !! throws if the inflated
     * layout lacks this id.
     */
    val portrait: UserPortraitView by lazy {
        findViewById<UserPortraitView>(R.id.portrait)!!.apply {
            setOrnamentFlags(true, true)
            hideVipBadge()
        }
    }
    private val name: TextView by lazy { findViewById<TextView>(R.id.name)!! }
    private val country: TextView by lazy { findViewById<TextView>(R.id.country)!! }
    private val category: TextView by lazy { findViewById<TextView>(R.id.category)!! }
    private val userName: UserNicknameView by lazy { findViewById<UserNicknameView>(R.id.user_name)!! }
    private val online: ImageView by lazy { findViewById<ImageView>(R.id.online)!! }
    private val lottery: ImageView by lazy { findViewById<ImageView>(R.id.lottery)!! }
    private val password: ImageView by lazy { findViewById<ImageView>(R.id.password)!! }
    private val count: TextView by lazy { findViewById<TextView>(R.id.count)!! }
    private val mine: ImageView by lazy { findViewById<ImageView>(R.id.mine)!! }
    private val enter: View by lazy { findViewById<View>(R.id.enter)!! }
    var listener: OnChatRoomViewListener? = null

    init {
        // Inflation must come before any lazy view below is touched, or findViewById returns null
        // and the !! throws.
        View.inflate(context, R.layout.chat_room_list_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        portrait.useDefaultOrnamentStyle()
        enter.setOnClickListener { listener?.onChatRoom(-1, ACTION_ENTER) }
        country.setOnClickListener { listener?.onChatRoom(-1, ACTION_COUNTRY) }
        category.setOnClickListener { listener?.onChatRoom(-1, ACTION_CATEGORY) }
        cardElevation = 0f
        radius = DensityUtils.dimenToPx(context, R.dimen.chat_room_round).toFloat()
    }

    fun bind(data: UChatRoom) {
        portrait.bindUser(data.userId, data.userIcon)
        portrait.setOnClickListener {
            UserMainActivity.launchWithTransition(portrait, portrait, data.userId)
        }

        name.text = data.name
        country.textWithNFEmoji(context, data.country)
        category.text = data.category.categoryName
        userName.bindUser(data.userId, data.userName)

        // Equal ids select the owner branch; any other id gets the visitor branch.
        val userId = UserSessionManager.getInstance(context).getUserId()
        if (data.userId == userId) { // mine chat room
            count.visibility = View.GONE
            online.visibility = View.GONE
            lottery.visibility = View.GONE
            password.visibility = View.GONE
            enter.visibility = View.VISIBLE
            // scaleX is set in both directions, so a flip from an earlier bind never stays. Under
            // right-to-left layout -1 mirrors the icon horizontally.
            mine.scaleX = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
            mine.visibility = View.VISIBLE
            var constraintLayout: ConstraintLayout.LayoutParams = name.layoutParams as ConstraintLayout.LayoutParams
            // layoutParams is reassigned only when a constraint differs, because assigning it asks
            // for a new layout pass. Here the name ends at the enter button instead of the parent.
            if (constraintLayout.endToStart != R.id.enter || constraintLayout.endToEnd != ConstraintLayout.LayoutParams.UNSET) {
                constraintLayout.endToStart = R.id.enter
                constraintLayout.endToEnd = ConstraintLayout.LayoutParams.UNSET
                name.layoutParams = constraintLayout
            }
        } else {
            count.visibility = View.VISIBLE
            online.visibility = if (data.online) View.VISIBLE else View.GONE
            enter.visibility = View.GONE
            mine.visibility = View.GONE
            password.visibility = if (data.usePassword) View.VISIBLE else View.GONE
            // The password and lottery icons never show together. For example, usePassword=true
            // with lottery=true gives password VISIBLE and lottery GONE.
            if (password.visibility == View.VISIBLE) {
                lottery.visibility = View.GONE
            } else {
                lottery.visibility = if (data.lottery) View.VISIBLE else View.GONE
            }
            var constraintLayout: ConstraintLayout.LayoutParams = name.layoutParams as ConstraintLayout.LayoutParams
            // An endToEnd of 0 is ConstraintLayout's parent id, so the name runs to the parent's
            // end while the enter button is hidden.
            if (constraintLayout.endToStart != ConstraintLayout.LayoutParams.UNSET || constraintLayout.endToEnd != 0) {
                constraintLayout.endToStart = ConstraintLayout.LayoutParams.UNSET
                constraintLayout.endToEnd = 0
                name.layoutParams = constraintLayout
            }
        }

        // This reads the visibility set above, so the online image loads only for a visitor's room
        // whose online flag is true.
        if (online.visibility == View.VISIBLE) {
            GlideHelper.with(this).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).load(R.drawable.ic_chat_room_online)
                .into(online)
        }
        // The count is hidden for the owner's room, so only visitor rooms get their member count
        // written, as a plain decimal number.
        if (count.visibility == View.VISIBLE) {
            count.text = java.lang.String.format("%d", data.memberCount)
        }
    }
}
