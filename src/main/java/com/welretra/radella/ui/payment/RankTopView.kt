/*
 * Inflates a layout holding three TopUserView slots and fills them from a RankTop. Slot n shows
 * user n with rank n+1 when that user exists, and is hidden otherwise.
 */
package com.welretra.radella.ui.payment

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.welretra.radella.R

class RankTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy so the lookups run on first use, after init has inflated the layout that holds these
     * ids.
     */
    val items: List<TopUserView> by lazy {
        mutableListOf<TopUserView>().also { list ->
            list.add(findViewById(R.id.one))
            list.add(findViewById(R.id.two))
            list.add(findViewById(R.id.three))
        }
    }

    init {
        View.inflate(context, R.layout.rank_top_item, this)
    }

    fun bind(data: RankTop, type: Int) {
        // For two users, slots one and two show ranks 1 and 2 and the third is GONE; users beyond
        // the third are not shown.
        items.forEachIndexed { index, topUserView ->
            if (index < data.users.size) {
                topUserView.visibility = View.VISIBLE
                topUserView.bind(index + 1, data.users[index], type)
            } else {
                topUserView.visibility = View.GONE
            }
        }
    }
}
