/*
 * Hosts a three-page tab screen of chat room lists and an options menu with one action. Views are
 * looked up in onInitView, but the pager adapter is built only in onLazyCreateView, so the other
 * methods treat adapter and viewPager as possibly null. Tab reselection and repeated bottom-tab
 * selection are passed to the child page currently shown, and so are visibility hints. Each resume
 * installs this toolbar as the activity's action bar again and forces the menu to be rebuilt.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.lib.util.SystemBarUtil
import com.welretra.radella.R
import com.welretra.radella.ui.user.WorldActivity

open class ChatRoomTabFragment : BaseFragment() {

  private var viewPager: ViewPager? = null
  private var adapter: Adapter? = null
  private var tabLayout: TabLayout? = null
  private var toolbar: Toolbar? = null
  private var toolbarContainer: ViewGroup? = null

  override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater!!.inflate(R.layout.chat_room_tab_container, container, false)
  }

  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    super.onInitView(view, savedInstanceState)
    viewPager = view.findViewById(R.id.viewpager)
    tabLayout = view.findViewById(R.id.tabs)
    toolbar = view.findViewById(R.id.toolbar)
    // Clears any title text; refreshToolbar also turns off title display on the action bar.
    toolbar!!.title = ""
    toolbar!!.subtitle = ""
    toolbarContainer = view.findViewById(R.id.toolbar_container)
  }

  override fun onLazyCreateView() {
    super.onLazyCreateView()
    // The adapter is created only when both the pager and the tab views were found; otherwise the
    // adapter stays null.
    viewPager?.let { pager ->
      tabLayout?.let {
        adapter = Adapter(context!!, childFragmentManager)
        pager.adapter = adapter
        // With three pages, a limit of 2 keeps every page alive from any position, and item 1
        // opens on the HotChatRoomExt page.
        pager.offscreenPageLimit = 2
        pager.currentItem = 1
        // Fills the tabs from the adapter's page titles, so it must run after the adapter is
        // attached.
        it.setupWithViewPager(pager)
        setupTabSelectedListener()
      }
    }
  }

  override fun onFragmentResume(firstResume: Boolean) {
    super.onFragmentResume(firstResume)
    refreshToolbar()
  }

  /**
   * Runs on every resume so that this toolbar becomes the activity's action bar again; the casts
   * fail if the host is not an AppCompatActivity.
   */
  private fun refreshToolbar() {
    (activity as AppCompatActivity).setSupportActionBar(toolbar)
    SystemBarUtil.setStatusBarMargin(activity, toolbarContainer)
    (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    (activity as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
    updateMenu()
  }

  private fun setupTabSelectedListener() {
    tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      // Selecting the current tab again is forwarded to the page shown
      override fun onTabReselected(tab: TabLayout.Tab) {
        viewPager?.let { pager ->
          adapter?.let {
            (it.getItem(pager.currentItem) as? BaseFragment)?.doRepeatSelectTopTab()
          }
        }
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
      }
    })
  }

  override fun doRepeatSelectBottomTab() {
    // getItem returns the instance held in the adapter's list, so the call reaches the page that
    // is shown; a page that is not yet added is skipped.
    val fragment = if (adapter != null && viewPager != null) {
      adapter!!.getItem(viewPager!!.currentItem)
    } else {
      null
    }
    if (fragment != null && fragment.isAdded) {
      (fragment as? BaseFragment)?.doRepeatSelectBottomTab()
    }
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // Only the current child gets the hint, and before the adapter exists nothing is forwarded.
    adapter?.let { adapter ->
      viewPager?.let { pager ->
        adapter.getItem(pager.currentItem).setUserVisibleHint(isVisibleToUser)
      }
    }
  }

  private fun updateMenu() {
    // Toggling the flag from false to true makes it change on every call, which forces the options
    // menu to be created again.
    setHasOptionsMenu(false)
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_world, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Returns true here to mark the item handled; other items go to the base class.
      R.id.action_world -> {
        showSearch()
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  private fun showSearch() {
    WorldActivity.start(activity!!)
  }

  /**
   * getItem returns the same fragment instance on every call, and the parent depends on this when
   * it reaches the current page.
   */
  class Adapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Pairs a page fragment with the string resource used as its tab title.
     */
    class Element(val fragment: Fragment, @StringRes val title: Int) {}

    /**
     * List order fixes the tab positions: FollowChatRoom 0, HotChatRoomExt 1, NewChatRoom 2, and
     * the default page in onLazyCreateView depends on it.
     */
    private val fragments by lazy {
      listOf(
        Element(FollowChatRoom(), R.string.chat_room_tab_me),
        Element(HotChatRoomExt(), R.string.game_hot),
        Element(NewChatRoom(), R.string.game_new)
      )
    }


    override fun getItem(position: Int): Fragment{
      return fragments[position].fragment
    }

    override fun getCount(): Int {
      return fragments.size
    }

    /**
     * Resolves the title resource through the stored context on each call.
     */
    override fun getPageTitle(position: Int): String {
      return context.getString(fragments[position].title)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
