/*
 * Fragment built on HotChatRoom that adds a top view and an image carousel of activity items from
 * BannerVM, and opens a detail screen when an item is tapped. Once the activity exists it finds
 * both views, starts the load and observes the item list for as long as the fragment's view lives.
 * A non-empty list sets up the banner with a tap callback and a Glide image loader; a null or
 * empty list hides the banner. Refresh requests also refresh the top view.
 */
package com.welretra.radella.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.UrlHelper
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.protocol.model.ActivityItem
import com.sytavik.welretra.protocol.model.id
import com.sytavik.welretra.protocol.model.idPlusName
import com.sytavik.welretra.protocol.model.url
import com.welretra.radella.R
import com.welretra.radella.ui.music.MusicDetailActivity
import com.welretra.radella.ui.post.postdetail.PostDetailActivity
import com.welretra.radella.ui.topic.SpecialTopicActivity
import com.welretra.radella.ui.topic.TopicDetailActivity
import com.welretra.radella.ui.web.WebLotteryActivity
import com.welretra.radella.ui.web.WebOpActivity
import com.youth.banner.Banner
import com.youth.banner.g.b_2
import com.youth.banner.loader.ImageLoader

class HotChatRoomExt : HotChatRoom() {

    private var topView: ChatRoomHotTopView? = null
    private var banner: Banner? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both lookups depend on the layout from onInflateView containing these ids; a missing id
        // leaves the field null, and the banner!! calls below would then throw.
        topView = view!!.findViewById(R.id.top_view)
        banner = view!!.findViewById(R.id.banner)

        // ViewModelProviders.of(this) returns the same fragment-scoped BannerVM on both lines, so
        // the load and the observed list share one instance.
        ViewModelProviders.of(this).get(BannerVM::class.java).load()
        ViewModelProviders.of(this).get(BannerVM::class.java).getActivityItems().observe(viewLifecycleOwner, Observer { list ->
            if (list != null && list.size > 0) {
                banner!!.a(1)
                banner!!.c(6)
                banner!!.b(3000)
                banner!!.a(true)
                banner!!.a(object : b_2 {
                    override fun a(position: Int) {
                        // Drops positions past the end of the list, and the ?.let skips null
                        // entries, so a tap never indexes out of range.
                        if (list.size > position) {
                            list[position]?.let { showActivityDetail(it) }
                        }
                    }
                })
                banner!!.a(object : ImageLoader() {
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                        // Throws ClassCastException for any path that is not an ActivityItem.
                        val act = path as ActivityItem
                        GlideHelper.getRequestManager(context).load(UrlHelper.resolveUrl(act.imageurl))
                                .placeholder(R.drawable.activity_default_bg).into(imageView)
                    }
                })
                banner!!.b(list)
                banner!!.b()
            } else {
                banner?.visibility = View.GONE
            }
        })
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.hot_chat_room, container, false)
    }

    override fun onRefreshRequested() {
        super.onRefreshRequested()
        // Null until onActivityCreated has run, so earlier refreshes only reach the base class.
        topView?.refresh()
    }

    fun showActivityDetail(item: ActivityItem) {
        // Types 0, 2 and 3 open by id, 1 by id and name, 4 and 5 by URL; any other type does
        // nothing.
        when (item.type) {
            0 -> {
                // topic
                val ti = item.id()
                SpecialTopicActivity.launch(ti.id)
            }
            1 -> {
                val ti = item.idPlusName()
                TopicDetailActivity.open(ti.name, ti.id)
            }
            2 -> MusicDetailActivity.openDetail(item.id().id)
            3 -> PostDetailActivity.start(context, item.id().id, 0)
            4 -> WebOpActivity.launch(item.url().url)
            5 -> WebLotteryActivity.launch(item.url().url)
        }
    }
}
