/*
 * Lists the device's local music so the user can pick tracks, starting from any selection passed
 * in through the arguments. It shares a LocalMusicViewModel scoped to the host activity.
 * onInitView gets that model, wires the views and adapter, and subscribes to the list LiveData.
 * onLazyCreateView then starts the first load. Each emitted list ends the refresh indicator,
 * replaces the adapter items and toggles between the list and the empty view. The current
 * selection lives in MusicChooseVHProvider, and getSelectedMusics reads it from there.
 */
package com.welretra.radella.ui.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.sytavik.accountkit.util.ResourceUtils
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.protocol.model.MusicInfo
import com.welretra.radella.R
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter

class MusicLocalChooseFragment : BaseFragment() {

    private var mnRecyclerView: MNRecyclerView? = null
    private var recyclerAdapter: MultiTypeAdapter? = null

    private var musicLocalVM: LocalMusicViewModel? = null

    private var emptyView: View? = null

    private var musicVHProvider: MusicChooseVHProvider? = null
    private var firstResume = true

    private var selectedMusics : MutableList<MusicInfo>? = null

    private fun getBaseActivity() = activity as BaseActivity?

    private fun initRecyclerView() {
        recyclerAdapter = MultiTypeAdapter()
        // Stays null when newInstance got a null selection, and is handed to the provider
        // unchanged.
        selectedMusics = arguments?.getParcelableArrayList(MusicConstants.selectedMusicsKey)

        musicVHProvider = MusicChooseVHProvider(selectedMusics, musicLocalVM!!.emptyLiveData)
        recyclerAdapter!!.register(musicVHProvider)
        mnRecyclerView!!.adapter = recyclerAdapter
        // Pull-to-refresh and a tap on the empty view both reload through the shared view model,
        // which re-emits on musicListLiveData.
        mnRecyclerView!!.setRefreshHandler { musicLocalVM!!.loadLocalMusic(this) }
    }

    private fun setUpListData() {
        musicLocalVM!!.musicListLiveData.observe(this, { list ->
            mnRecyclerView!!.isRefreshing = false
            recyclerAdapter!!.setItems(list)
            mnRecyclerView!!.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
            // Uses the adapter's count after setItems, so an empty emitted list hides the list and
            // shows the empty view.
            onEmpty(recyclerAdapter!!.itemCount <= 0)
        })

    }

    private fun setUpView() {
        setUpListData()
    }

    // Shows the empty view in place of the list when there is nothing to display.
    private fun onEmpty(empty: Boolean) {
        if (empty) {
            mnRecyclerView!!.visibility = View.INVISIBLE
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.GONE
            mnRecyclerView!!.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the rebind on the very first resume, when rows were just bound; later resumes
        // redraw every row from the current data.
        if (!firstResume) {
            recyclerAdapter!!.notifyDataSetChanged()
        }

        firstResume = false
    }

    override fun onLazyCreateView() {
        super.onLazyCreateView()
        mnRecyclerView!!.isRefreshing = true
        // Shows the refresh spinner before loading so the observer's isRefreshing = false has
        // something to clear.
        musicLocalVM!!.loadLocalMusic(this)
    }

    fun getSelectedMusics(): List<MusicInfo> {
        // Reads the provider's live selection; calling it before onInitView throws because the
        // provider is still null.
        return musicVHProvider!!.selectMusics
    }

    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        if (!firstResume) {
            recyclerAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Must be set before initRecyclerView, which dereferences musicLocalVM with !!.
        musicLocalVM = ViewModelProviders.of(activity!!).get(LocalMusicViewModel::class.java)

        emptyView = view.findViewById(R.id.empty_view)
        emptyView?.setOnClickListener {
            mnRecyclerView!!.refresh()
        }
        // Assigned before initRecyclerView runs, since that method sets the adapter on this view.
        mnRecyclerView = view.findViewById<MNRecyclerView>(R.id.music_original_recyclerview)
        initRecyclerView()

        setUpView()

    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceUtils.resolveLayoutRes(context, R.layout.fragment_music_original), null)
    }

    companion object {
        @JvmStatic
        fun newInstance(select: List<MusicInfo>?): MusicLocalChooseFragment {
            return MusicLocalChooseFragment().apply {
                if (select != null) {
                    arguments = Bundle().apply {
                        // putParcelableArrayList needs an ArrayList, so any List is copied into
                        // one here.
                        val list = ArrayList<MusicInfo>()
                        list.addAll(select)
                        putParcelableArrayList(
                                MusicConstants.selectedMusicsKey,
                                list)
                    }
                }
            }
        }


    }
}
