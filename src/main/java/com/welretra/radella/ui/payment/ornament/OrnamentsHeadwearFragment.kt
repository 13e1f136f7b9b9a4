/*
 * Lists headwear ornaments in a two-column grid with sections, and reacts to the results of buying
 * and using them, all through one view model. When the activity is created, the fragment builds
 * the grid, registers observers on three LiveData streams of OrnamentVM, and then requests the
 * list. Each list result or buy result is regrouped into sections by integrationData and passed to
 * the adapter. Every row holder gets the same view model instance. Progress is shown before a list
 * request and hidden when a result arrives with success or error status; loading status leaves it
 * as it is.
 */
package com.welretra.radella.ui.payment.ornament

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.locale.ToastUtil
import app.userinfo.UserInfoCache
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.OrnamentEntity
import com.sytavik.welretra.protocol.model.OrnamentList
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.ui.widget.sectioned.SectionSpanSizeLookup
import java.util.ArrayList

class OrnamentsHeadwearFragment : BaseFragment() {

    lateinit var adapter: OrnamentsAdapter<OrnamentEntity>
    lateinit var ornamentVM: OrnamentVM
    lateinit var recyclerView: RecyclerView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment; it must be assigned
        // before initView, because the holder factory reads it.
        ornamentVM = ViewModelProviders.of(this).get(OrnamentVM::class.java)
        // view!! depends on onInflateView having already returned the layout, which happens before
        // onActivityCreated.
        initView(view!!)
        observeData()
        // The observers are registered before the first request, so its result has a listener.
        requestData()
    }

    override fun onInflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_headwear, container, false)
    }

    fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)

        // The factory ignores its second argument, so every holder it builds is a HeadwearHolder
        // bound to ornamentVM.
        val adapterBuilder = OrnamentsAdapter<OrnamentEntity>(context!!, { parent, _ ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.ornament_section_item, parent, false)

            HeadwearHolder(itemView, ornamentVM)
        })

        adapter = adapterBuilder
        val spanCount = 2
        val layoutManager = GridLayoutManager(context!!, spanCount).also {
            // Span sizes come from the section lookup, which is given both the adapter and this
            // layout manager.
            it.spanSizeLookup = SectionSpanSizeLookup(adapterBuilder, it)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun hideProgress() {
        (activity as BaseActivity).hideProgress()
    }

    private fun showProgress() {
        (activity as BaseActivity).showProgress()
    }

    fun observeData() {
        ornamentVM.ornamentMutableList.observe(this, Observer { data ->
            data?.run {
                when (status) {
                    Status.ERROR -> {
                        hideProgress()
                        // Rebuilding from null leaves only the own section, with a null item list,
                        // so stale items disappear on error.
                        val rsData = integrationData(context!!, null)
                        notifyDataChange(rsData)
                    }
                    Status.SUCCESS -> {
                        hideProgress()

                        val rsData = integrationData(context!!, this.data)
                        notifyDataChange(rsData)
                    }
                    Status.LOADING -> {
                    }
                }
            } ?: integrationData(context!!, null)
        })

        ornamentVM.buyOrnamentMutableList.observe(this, Observer { data ->
            data?.run {
                when (status) {
                    Status.ERROR -> {
                        hideProgress()

                        // Rebinds all rows with unchanged data after a failed purchase.
                        adapter.notifyDataSetChanged()

                        // 22001: not enough balance, offer a recharge
                        if (code == 22001) {
                            showRechargeDialog()
                        } else {
                            message?.let {
                                ToastUtil.showToast(activity, it)
                            }
                        }
                    }
                    Status.LOADING -> {
                    }
                    Status.SUCCESS -> {
                        hideProgress()

                        this.data?.let {
                            // The purchase response carries both lists, so they are repacked into
                            // an OrnamentList and the grid is rebuilt through the same
                            // integrationData path without another fetch.
                            val ori = OrnamentList(
                                it.virtualitemcfglist,
                                it.uservirtualitemlist
                            )
                            val rs = integrationData(context!!, ori)
                            notifyDataChange(rs)
                        }

                        ToastUtil.showToastRes(activity, R.string.ornament_buy_success)
                    }
                }
            }
        })

        ornamentVM.useOrnamentMutableList.observe(this, Observer { data ->
            data?.run {
                when (status) {
                    Status.SUCCESS -> {
                        hideProgress()

                        // Unlike a purchase, a use result triggers a full refetch, which shows
                        // progress again.
                        requestData()

                        this.data?.let {
                            if (it.isuseing)
                                ToastUtil.showToastRes(activity, R.string.ornament_use_success)
                            else
                                ToastUtil.showToastRes(activity, R.string.ornament_unuse_success)

                            val userId = UserSessionManager.getInstance(activity).userId
                            // Drops the cached info for the current user, so a later lookup does
                            // not return the entry from before the change.
                            UserInfoCache.getInstance().removeUserInfo(userId)
                        }
                    }

                    Status.ERROR -> {
                        hideProgress()

                        message?.let {
                            ToastUtil.showToast(activity, it)
                        }

                        adapter.notifyDataSetChanged()
                    }
                    Status.LOADING -> {
                    }
                }
            }
        })
    }

    fun requestData() {
        showProgress()
        ornamentVM.fetchOrnamentHeadwearList()
    }

    fun showRechargeDialog() {
        val dialog = ConfirmDialogExt
            .newInstanceWithLayout(R.layout.ornament_recharge_dialog)
        // Only a true confirmation navigates to the charge route; the observer is tied to this
        // fragment's lifecycle.
        dialog.confirmLiveData.observe(this, Observer {
            if (it) {
                ARouter.getInstance()
                    .build("/payment/charge")
                    .navigation()
            }
        })

        // fragmentManager!! throws if the fragment is no longer attached.
        dialog.show(fragmentManager!!, "ConfirmDialogExt")
    }

    fun notifyDataChange(data: List<OrnamentSectionEntity<out OrnamentEntity>>) {
        adapter.setData(data)
    }

    fun integrationData(
        context: Context,
        srcList: OrnamentList?
    ): List<OrnamentSectionEntity<out OrnamentEntity>> {
        // Example: if the user owns 3 items and the catalogue list is empty, one section is
        // returned; with 5 catalogue items, two sections are returned, with owned items first.
        val sectionList = ArrayList<OrnamentSectionEntity<out OrnamentEntity>>()

        // the "own" section is always added, even when the list is missing
        val headeList = srcList?.uservirtualitemlist
        val userVal = context.getString(R.string.ornament_section_own)
        val header = OrnamentSectionEntity(userVal, headeList)
        sectionList.add(header)

        // Comparing with true treats a null srcList, or a null list inside it, the same as an
        // empty list, so no catalogue section is added.
        if (srcList?.virtualitemcfglist?.isNotEmpty() == true) {
            val unVal = context.getString(R.string.ornament_section_unpayment)
            val notPaidList = srcList.virtualitemcfglist
            val notPaid = OrnamentSectionEntity(unVal, notPaidList)
            sectionList.add(notPaid)
        }

        return sectionList
    }
}
