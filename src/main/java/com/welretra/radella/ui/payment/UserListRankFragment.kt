/*
 * Shows a paged ranking list with a separate header view. `newInstance` stores `mode` and `rank`
 * in the arguments. The `mode` and `type` getters read them back, and the lazy VM is built from
 * those values. For each page, `isPageValid` takes a leading `RankTop` item out of the list and
 * posts it to `vm.rankTop`, which `onActivityCreated` observes to bind `topView`. The remaining
 * `RankOther` rows are drawn by `OtherProvider`, which `configureAdapter` registers.
 */
package com.welretra.radella.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.PageData
import com.welretra.radella.R
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.ApplicationViewModelFactory
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.ui.base.Refresher
import com.welretra.uikit.UrlImageView

class UserListRankFragment : BaseListFragment<RankItem, VM>(), Refresher {

    private lateinit var topView: RankTopView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(mode: Int, rank: Int = 0): UserListRankFragment {
            // `rank` defaults to 0, so `newInstance(2)` stores mode 2 and rank 0.
            return UserListRankFragment().apply {
                arguments = bundleOf(
                    "mode" to mode,
                    "rank" to rank
                )
            }
        }
    }

    private val mode: Int
        get() {
            // Returns 0 when there are no arguments or the key is absent.
            return arguments?.getInt("mode", 0) ?: 0
        }

    private val type: Int
        get() {
            // Reads the "rank" key, so `type` is the `rank` value given to `newInstance`.
            return arguments?.getInt("rank", 0) ?: 0
        }

    /**
     * Built once on first access. `context!!` throws if this runs before the fragment is attached.
     * The factory passes `mode` and `type` into the VM constructor.
     */
    private val vm: VM by lazy {
        ViewModelProviders.of(this, ApplicationViewModelFactory(context!!) { app ->
            VM(mode, type, app)
        })
            .get(VM::class.java)
    }

    override fun getViewModelClass(): Class<VM> {
        TODO()
    }

    override fun createViewModel(): VM {
        return vm
    }

    override fun refresh() {
        refreshData()
    }

    override fun refresh(force: Boolean) {
        refresh()
    }

    override fun onInitView(view: View?, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Enables loading further pages but starts with no footer shown.
        recyclerView.isLoadEnabled = true
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
        // `topView` is lateinit, so the observer in `onActivityCreated` relies on this assignment
        // having run before it binds.
        topView = view!!.findViewById(R.id.top_view)
        // One Glide config bound to this fragment is shared by every header portrait.
        val imageRes = UrlImageView.GlideConfig.forFragment(this)
        topView.items.forEach {
            it.portrait.glideConfig = imageRes
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.pay_rank_list, container, false)
    }

    override fun configureAdapter(adapter: MultiTypeAdapter) {
        val imageRes = UrlImageView.GlideConfig.forFragment(this)
        // Only `RankOther` rows reach the adapter, since `isPageValid` strips the `RankTop` item
        // first.
        adapter.register(OtherProvider(imageRes))
    }

    override fun isPageValid(pageData: PageData<RankItem>): Boolean {
        // A leading RankTop item is moved out of the list and shown in the top view
        if (pageData.list.isNotEmpty() && pageData.list[0] is RankTop) {
            // For a page of [`RankTop`, a, b], the top item is posted and the list becomes [a, b].
            // Otherwise an empty `RankTop` is posted, so the header is still rebound.
            vm.rankTop.value = Resource.success(pageData.list[0] as RankTop)
            pageData.list = pageData.list.subList(1, pageData.list.size)
        } else
            vm.rankTop.value = Resource.success(RankTop())

        // The base class judges validity on the trimmed list.
        return super.isPageValid(pageData)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vm.rankTop.observe(this, Observer {
            // Only SUCCESS resources bind. `data!!` holds because `isPageValid` always posts a
            // non-null `RankTop`.
            if (it.status == Status.SUCCESS)
                topView.bind(it.data!!, type)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class OtherProvider(private val imageRes: UrlImageView.GlideConfig) :
        MultiTypeAdapter.ItemProvider<OtherProvider.OtherViewHolder, RankOther>() {
        override fun accepts(item: Any?): Boolean {
            return item is RankOther
        }

        override fun createViewHolder(parent: ViewGroup): OtherViewHolder {
            return OtherViewHolder(RankOtherView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                // Every row shares the Glide config passed in from the fragment.
                portrait.glideConfig = this@OtherProvider.imageRes
            })
        }

        /**
         * Adapter position 0 is shown as 4 and position 5 as 9.
         */
        override fun onBind(
            data: RankOther,
            viewHolder: OtherViewHolder,
            position: Int
        ) {
            // List entries are numbered from 4 on
            viewHolder.bind(position + 4, data)
        }

        /**
         * `bind` casts `itemView` to `RankOtherView`, which holds because `createViewHolder` only
         * ever creates that view.
         */
        class OtherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun bind(position: Int, data: RankOther) {
                (itemView as RankOtherView).bind(position, data)
            }
        }
    }
}
