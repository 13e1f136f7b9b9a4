/*
 * Adds spacing around RecyclerView items, using a display mode given at construction or, when -1
 * is given, working it out once from the layout manager and keeping it. getItemOffsets looks up
 * the item's adapter position and the item count, fills the offsets through
 * setSpacingForDirection, then hands the position and rect to fixSpacing. fixSpacing is an empty
 * hook that subclasses can override to adjust the offsets last.
 */
package com.welretra.radella.ui.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class EqualSpacingItemDecoration @JvmOverloads constructor(private val spacing: Int, displayMode: Int = -1) : RecyclerView.ItemDecoration() {
    companion object {

        const val MODE_VERTICAL = 0
        const val MODE_HORIZONTAL = 1
        const val MODE_GRID = 2

    }



    // -1 means the mode is resolved from the layout manager on first use
    private var displayMode:Int = MODE_GRID

    init {
        this.displayMode = displayMode
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val pos = parent.getChildViewHolder(view).adapterPosition
        // Items with no adapter position, such as ones being removed, return before any offsets
        // are set.
        if (pos == RecyclerView.NO_POSITION) return

        // Both the adapter and the layout manager must be set when offsets are requested; the !!
        // throws otherwise.
        val itemCount = parent.adapter!!.itemCount

        setSpacingForDirection(spacing, outRect, parent.layoutManager!!, pos, itemCount)
        fixSpacing(pos, outRect)
    }

    open fun fixSpacing(pos: Int, outRect:Rect){

    }

    private fun setSpacingForDirection(spacing: Int, outRect: Rect, layoutManager: RecyclerView.LayoutManager, position: Int, itemCount: Int) {

        // The resolved mode is stored back, so a later change of layout manager does not resolve
        // it again.
        this.displayMode = if (this.displayMode == -1) resolveDisplayMode(layoutManager) else this.displayMode

        if (this.displayMode == MODE_VERTICAL) {

            outRect.left = spacing
            // Only the last item gets trailing spacing, so with spacing 8 the gap between two
            // neighbours is 8 rather than 16.
            outRect.right = if (position == itemCount - 1) spacing else 0
            outRect.top = spacing
            outRect.bottom = spacing


        } else if (this.displayMode == MODE_HORIZONTAL) {

            outRect.left = spacing
            outRect.right = spacing
            outRect.top = spacing
            outRect.bottom = if (position == itemCount - 1) spacing else 0

        } else if (this.displayMode == MODE_GRID && layoutManager is GridLayoutManager) {

            val hei: Pair<Int, Int> = if (layoutManager.orientation == MODE_HORIZONTAL)
                Pair(layoutManager.spanCount, itemCount / layoutManager.spanCount)
            else
                Pair(itemCount / layoutManager.spanCount, layoutManager.spanCount)

            val (row, col) = hei

            // Grid items get half the spacing on every side, so neighbours end up a full spacing
            // apart while the outer edges get half.
            if (layoutManager.orientation == MODE_HORIZONTAL){
                outRect.left = spacing / 2
                outRect.top = spacing / 2
                outRect.right = spacing / 2
                outRect.bottom = spacing / 2
            }else{
                outRect.left = spacing / 2
                outRect.top = spacing / 2
                outRect.right = spacing / 2
                outRect.bottom = spacing / 2
            }


        }
    }

    private fun resolveDisplayMode(layoutManager: RecyclerView.LayoutManager): Int {
        return when {
            layoutManager is GridLayoutManager -> {
                MODE_GRID
            }
            layoutManager.canScrollHorizontally() -> {
                MODE_VERTICAL
            }
            else -> {
                MODE_HORIZONTAL
            }
        }
    }
}
