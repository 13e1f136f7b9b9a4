/*
 * Lists the groups in QunMemberCache whose owner is the current session's user, one text row per
 * group. Tapping a row finishes the activity with RESULT_OK and the chosen group's data. The
 * groups list is filled on the main thread and read by the inner adapter, which shares the same
 * list with the activity. Leaving without a tap sets no result here.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.qun.QunEntry
import app.qun.QunMemberCache
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Picks one of the groups the signed-in user owns for the recommendation editor: the result
 * carries the group's id, name, icon and current recommendation text.
 */
class ChooseRecommendGroupsActivity : ToolbarActivity() {
    private val groups = ArrayList<QunEntry>()
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_recommend_groups)
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.discover_recomment_choose_group_tips))
        list = findViewById(R.id.recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = GroupsAdapter()
        // Read once when the page opens. The filter below drops groups owned by anyone else.
        val uid = UserSessionManager.getInstance(this).userId
        // Errors go to an empty handler, so a failed read leaves the list empty and shows no
        // message.
        QunMemberCache.getInstance().listCachedGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposeUntilDestroy<List<QunEntry>>())
                .subscribe({ entries ->
                    groups.clear()
                    // The list is cleared just before this line, so each emission from the cache
                    // replaces the rows instead of adding to them.
                    groups.addAll(entries.filter { it.ownerUid == uid })
                    list.adapter?.notifyDataSetChanged()
                }) {}
    }

    private fun choose(group: QunEntry) {
        // The icon extra uses the thumbnail URL and falls back to the full head URL when the
        // thumbnail is null.
        val data = Intent()
                .putExtra("GROUPID", group.qunid)
                .putExtra("GROUPNAME", group.groupname)
                .putExtra("GROUPICON", group.groupthumbheadurl ?: group.groupheadurl)
                .putExtra("RECOMMENDDESC", group.recommendreason)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_choose_recommend_group, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast needs the root of item_choose_recommend_group to be a TextView; otherwise
            // binding throws ClassCastException.
            val group = groups[position]
            (holder.itemView as TextView).text = group.groupname
            // The click handler captures this group object. A row returns the group it was bound
            // with until it is bound again, even if groups is reloaded in the meantime.
            holder.itemView.setOnClickListener { choose(group) }
        }

        override fun getItemCount() = groups.size
    }
}
