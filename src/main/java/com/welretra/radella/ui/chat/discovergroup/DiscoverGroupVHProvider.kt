/*
 * Supplies the list row for a discover-group entry inside a MultiTypeAdapter. createViewHolder
 * inflates the item layout, and the holder looks up its child views once. onBind then fills those
 * views from a DiscoverGroupEntity on every bind. The single listener stored on the provider is
 * handed to each bind, so taps on the join button and on the whole row reach it with the entity
 * that row shows. accepts answers true for any data, including null.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.locale.UrlHelper
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.protocol.model.DiscoverGroupEntity
import com.welretra.radella.R
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.uikit.CircleUrlImageView

class DiscoverGroupVHProvider : MultiTypeAdapter.ItemProvider<DiscoverGroupVHProvider.ItemViewHoder, DiscoverGroupEntity>() {
    /**
     * Stays null until setOnGroupActionListener is called; rows bound before then attach click
     * handlers that do nothing.
     */
    private var onGroupActionListener: OnGroupActionListener? = null
    override fun createViewHolder(parent: ViewGroup): ItemViewHoder {
        return ItemViewHoder(LayoutInflater.from(parent.context).inflate(
                R.layout.discover_group_item, parent, false))

    }

    override fun onBind(data: DiscoverGroupEntity, viewHolder: ItemViewHoder, position: Int) {
        viewHolder.setUpView(data, onGroupActionListener)
    }

    /**
     * The data is not inspected, so this provider reports a match for every item of any type.
     */
    override fun accepts(data: Any?): Boolean {
        return true
    }

    fun setOnGroupActionListener(onGroupActionListener: OnGroupActionListener) {
        this.onGroupActionListener = onGroupActionListener
    }

    class ItemViewHoder(var view: View) : RecyclerView.ViewHolder(view) {
        private var iconImage: CircleUrlImageView
        private var groupName: TextView
        private var count: TextView
        private var desc: TextView
        private var join: Button

        fun setUpView(entity: DiscoverGroupEntity, onGroupActionListener: OnGroupActionListener?) {
            // The default group image shows while the thumbnail loads.
            GlideHelper.getRequestManager(view.context).load(UrlHelper.resolveUrl(entity.groupthumbheadurl)).placeholder(R.mipmap.default_group).into(iconImage)
            groupName.text = entity.groupname
            // The count is converted to a String so that TextView.setText(CharSequence) is used
            // rather than the Int overload, which would treat the number as a resource id.
            count.text = entity.membercount.toString()
            desc.text = entity.recommendreason
            // The description row is removed from layout when the reason is null or empty, so no
            // blank gap remains.
            desc.visibility = if (TextUtils.isEmpty(entity.recommendreason)) View.GONE else View.VISIBLE
            // Groups the user already joined show no join button.
            join.visibility = if (entity.isjoin) View.GONE else View.VISIBLE

            // Both handlers are replaced on every bind, so a recycled holder always reports the
            // entity it currently displays.
            join.setOnClickListener(View.OnClickListener { onGroupActionListener?.onJoinClick(entity) })
            view.setOnClickListener(View.OnClickListener {
                onGroupActionListener?.onItemClick(entity)
            })
        }

        /**
         * Runs once per holder after construction, so the view lookups are not repeated on each
         * bind.
         */
        init {
            iconImage = itemView.findViewById(R.id.icon_imgview)
            groupName = itemView.findViewById(R.id.group_name)
            count = itemView.findViewById(R.id.count)
            join = itemView.findViewById(R.id.join)
            desc = itemView.findViewById(R.id.desc)
        }
    }

    interface OnGroupActionListener {
        fun onJoinClick(entity: DiscoverGroupEntity)
        fun onItemClick(entity: DiscoverGroupEntity)
    }
}
