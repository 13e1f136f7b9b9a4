/*
 * Shows reward notices as rows in a multi-type recycler list. The provider claims every
 * NoticeItem, inflates the reward_item layout and hands binding to its view holder. The holder
 * looks up its child views once when it is built and gives its three image views one shared Glide
 * config. On each bind, setUpView fills in the user, a relative time, the post thumbnail and
 * either a coin count or a gift picture, then calls addAction to wire the clicks. An exception
 * while binding is caught and printed, so one bad item does not crash the list.
 */
package com.welretra.radella.ui.notice

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytavik.welretra.protocol.model.NoticeItem
import com.welretra.radella.R
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.post.postdetail.PostDetailActivity
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.radella.util.DateUtils
import com.welretra.uikit.UrlImageView
import com.welretra.uikit.UserNicknameView
import com.welretra.uikit.UserPortraitView

class RewardsActivityVHProvider :
    MultiTypeAdapter.ItemProvider<RewardsActivityVHProvider.RewardViewHoder, NoticeItem>() {

    /**
     * Only the type is checked, so every NoticeItem matches this provider whatever kind of notice
     * it is.
     */
    override fun accepts(data: Any?): Boolean {
        return data is NoticeItem
    }

    override fun createViewHolder(parent: ViewGroup?): RewardViewHoder {
        val inflater = LayoutInflater.from(parent?.context)
        // attachToRoot is false because the RecyclerView attaches holder views itself.
        val view = inflater.inflate(R.layout.reward_item, parent, false)
        return RewardViewHoder(view)
    }

    override fun onBind(data: NoticeItem?, viewHolder: RewardViewHoder?, position: Int) {
        try {
            // A null item makes data!! throw; the catch prints the error and the row keeps
            // whatever it showed before.
            viewHolder?.setUpView(data!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class RewardViewHoder(var view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view field is nullable because findViewById gives null when the layout lacks that
         * id, so every use below goes through ?.
         */
        var portraitView: UserPortraitView? = view.findViewById(R.id.portrait_imgview)

        var nickname: UserNicknameView? = view.findViewById(R.id.account_txtview)

        var rewardtime: TextView? = view.findViewById(
            R.id.date_txtview)

        var content: TextView? = view.findViewById(R.id.content_txtview)

        var imageIconView: UrlImageView? = view.findViewById(R.id.post_imgview)

        var giftV: UrlImageView? = view.findViewById(R.id.gift_imgv)

        var coinV: ImageView? = view.findViewById(R.id.coin_imgv)

        init {
            val glideConfig = UrlImageView.GlideConfig.forContext(view.context)
            portraitView?.glideConfig = glideConfig
            imageIconView?.glideConfig = glideConfig
            giftV?.glideConfig = glideConfig
        }

        fun setUpView(noticeItem: NoticeItem) {
            portraitView?.bindUser(noticeItem.userid, noticeItem.headicon)
            nickname?.bindUser(noticeItem.userid, noticeItem.nickname)
            if (rewardtime != null) {
                rewardtime?.text = DateUtils.formatRelativeTimeLocalized(rewardtime?.context,
                    noticeItem.createtime)
            }

            // For example, a rewardcoincount of 5 becomes "5", which is then formatted into
            // notice_reward_content.
            val rewardCount = noticeItem.rewardcoincount.toString()
            imageIconView?.setStringUrl(noticeItem.thumbimageurl)

            // A notice without a gift picture counts as a coin reward and shows the count with the
            // coin icon; otherwise the gift image is shown and an empty string takes the count's
            // place in the text. Both branches set both visibilities because recycled holders keep
            // the state from their last item.
            if (TextUtils.isEmpty(noticeItem.giftpic)) {
                content?.text = content?.context?.getString(R.string.notice_reward_content,
                    rewardCount)
                giftV?.visibility = View.GONE
                coinV?.visibility = View.VISIBLE
            } else {
                content?.text = content?.context?.getString(R.string.notice_reward_content,
                    "")
                giftV?.setStringUrl(noticeItem.giftpic)
                giftV?.visibility = View.VISIBLE
                coinV?.visibility = View.GONE
            }
            // Listeners are set again on every bind so they capture the current item, not one from
            // before the holder was recycled.
            addAction(noticeItem)
        }

        fun addAction(noticeItem: NoticeItem) {
            portraitView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    UserMainActivity.launchWithTransition(portraitView, portraitView, noticeItem.userid)
                }
            })

            imageIconView?.setOnClickListener {
                // The post is opened from its post id and its poster's user id.
                PostDetailActivity.start(it.context, noticeItem.postid, noticeItem.posteruserid)
            }
        }
    }
}
