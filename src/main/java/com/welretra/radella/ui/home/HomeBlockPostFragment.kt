/*
 * Shows a user's posts as a UserMainPostFragment whose setup comes entirely from the arguments
 * that newInstance writes. The uid goes into the TopicParam while the uid argument itself is 0,
 * and the type passed is 9. Posts load on the first resume, and selecting either tab again shows
 * the refresh indicator.
 */
package com.welretra.radella.ui.home

import android.os.Bundle
import com.welretra.radella.ui.topic.TopicPostListViewModel
import com.welretra.radella.ui.user.UserMainPostFragment

class HomeBlockPostFragment : UserMainPostFragment() {
    companion object {

        @JvmStatic
        fun newInstance(uid: Long): HomeBlockPostFragment = createFragment(0L, false, false, 9, TopicPostListViewModel.TopicParam.create("", uid), true)

        private fun createFragment(uid: Long, auto: Boolean, delete: Boolean, type: Int, category: TopicPostListViewModel.TopicParam?, empty: Boolean): HomeBlockPostFragment {
            val fragment = HomeBlockPostFragment()
            val bundle = Bundle()
            bundle.putLong("uid", uid)
            bundle.putBoolean("auto", auto)
            bundle.putBoolean("delete", delete)
            bundle.putInt("type", type)
            // A null category leaves the key absent rather than storing null.
            if (category != null) {
                bundle.putParcelable("category", category)
            }
            bundle.putBoolean("empty", empty)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun doRepeatSelectBottomTab() {
        // Selecting the tab again turns the list's refresh indicator on.
        showRefreshing(true)
    }

    override fun doRepeatSelectTopTab() {
        showRefreshing(true)
    }

    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)

        // Only the first resume loads, so returning to the page keeps the posts already loaded.
        if (firstResume){
            reloadPosts()
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
