/*
 * Feeds ornament sections to a RecyclerView through SectionedAdapter. setData replaces the section
 * list and forces a full refresh, and every section callback then reads counts, titles and items
 * from that list by section index. Item holders come from the buildHolder function supplied by the
 * caller, so the caller decides how items of type T are drawn; header and empty holders are
 * inflated here from fixed layouts.
 */
package com.welretra.radella.ui.payment.ornament

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welretra.radella.R
import com.welretra.radella.ui.widget.sectioned.SectionedAdapter

class OrnamentsAdapter<T>(var context: Context, buildHolder: ((parent: ViewGroup?, viewType: Int)->ItemHolder<T>)): SectionedAdapter<HeaderHolder, ItemHolder<T>, RecyclerView.ViewHolder, EmptyHolder>(){
    /**
     * Builds every item holder; createItemViewHolder only forwards to it.
     */
    var createHolder = buildHolder

    var allDataList: MutableList<OrnamentSectionEntity<out T>> = arrayListOf()

    val mInflater: LayoutInflater  by lazy { LayoutInflater.from(context) }

    /**
     * Keeps its own list instead of the caller's, so the caller's later edits to its list are not
     * seen until setData runs again.
     */
    fun setData(dataList: List<OrnamentSectionEntity<out T>>) {
        allDataList.clear()
        allDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun createEmptyViewHolder(parent: ViewGroup?, viewType: Int): EmptyHolder? {
        return EmptyHolder(mInflater.inflate(R.layout.ornament_section_empty, parent, false))
    }

    override fun getSectionCount(): Int {
        return allDataList?.size ?: 0
    }

    // Only the first section shows the empty view, when it has no ornaments.
    override fun hasHeader(section: Int): Boolean {
        // Elvis binds tighter than &&, so a null ornament list counts as empty: section 0 with no
        // ornaments gets a header, and any other section never does.
        return section == 0 && allDataList?.get(section)?.ornamentsList?.isEmpty() ?: true
    }

    override fun hasFooter(section: Int): Boolean {
        return false
    }

    override fun getSectionItemCount(section: Int): Int {
        // A section whose ornament list is null reports zero items.
        return allDataList?.get(section)?.ornamentsList?.size ?: 0
    }

    override fun createHeaderViewHolder(parent: ViewGroup?, viewType: Int): HeaderHolder {
        return HeaderHolder(mInflater.inflate(R.layout.ornament_section_title, parent, false))
    }

    override fun createFooterViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return null
    }

    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): ItemHolder<T> {
        return createHolder(parent, viewType)
    }

    override fun bindHeaderViewHolder(holder: HeaderHolder?, section: Int) {
        // Without a title the header holder is left unbound.
        val title = allDataList?.get(section)?.title
        title?.let {
            holder?.bind(title)
        }
    }

    override fun bindFooterViewHolder(holder: RecyclerView.ViewHolder?, section: Int) {
        TODO("not implemented")
    }

    override fun bindEmptyViewHolder(holder: EmptyHolder?, section: Int) {
        // The empty text is bound only for section 0; other sections leave the holder as inflated.
        if(section == 0){
            holder?.bind(context.getString(R.string.ornament_section_empty))
        }

    }

    override fun bindItemViewHolder(holder: ItemHolder<T>?, section: Int, position: Int) {
        val list = allDataList?.get(section)?.ornamentsList
        // Position is relative to this section, so it indexes straight into its ornament list.
        if(list?.isNotEmpty() == true){
            holder?.bind(list[position])
        }
    }
}
