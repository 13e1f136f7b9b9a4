/*
 * Shows the user's ornament themes in a two-column sectioned grid and reacts to the fetch, buy and
 * use results that OrnamentVM publishes through three LiveData fields. onActivityCreated creates
 * the view model, builds the grid, registers the observers and only then calls requestData. Each
 * successful or failed result hides the progress indicator, rebuilds the section list through
 * integrationData where data is available, and hands it to the adapter through notifyDataChange. A
 * failed purchase with code 22001 opens a recharge dialog whose confirmation routes to the charge
 * screen.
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
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.OrnamentThemeEntity
import com.sytavik.welretra.protocol.model.OrnamentThemeList
import com.sytavik.welretra.protocol.model.OrnamentThemeMine
import com.sytavik.welretra.protocol.model.OrnamentThemePurchaseResult
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.im.livebroadcast.MusicListProvider
import com.welretra.radella.ui.widget.sectioned.SectionSpanSizeLookup

class OrnamentsThemeFragment : BaseFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: OrnamentsAdapter<OrnamentThemeEntity>
    lateinit var ornamentVM: OrnamentVM
    /**
     * Both progress helpers cast the host activity to BaseActivity, so this fragment must live
     * inside one or the cast throws.
     */
    private fun hideProgress() {
        (activity as BaseActivity).hideProgress()
    }

    private fun showProgress() {
        (activity as BaseActivity).showProgress()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, and the same
        // instance is handed to every ThemeHolder the adapter creates.
        ornamentVM = ViewModelProviders.of(this).get(OrnamentVM::class.java)
        // view!! needs the layout from onInflateView to exist already; requestData runs last,
        // after all three observers are registered.
        initView(view!!)
        observeData()
        requestData()
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_theme, container, false)
    }

    fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        // The holder factory ignores viewType and creates a ThemeHolder for every row.
        adapter = OrnamentsAdapter<OrnamentThemeEntity>(context!!, { parent, viewType ->
            val view = LayoutInflater.from(context).inflate(R.layout.ornament_theme_section_item, parent, false)
            ThemeHolder(view, ornamentVM)
        })
        val layoutManager = GridLayoutManager(context!!, 2)
        // Span sizes come from SectionSpanSizeLookup, which is given both the adapter and this
        // two-column manager.
        layoutManager.spanSizeLookup = SectionSpanSizeLookup(adapter, layoutManager)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun observeData() {
        ornamentVM.ornamentThemeMutableList.observe(this, object : Observer<Resource<OrnamentThemeList>> {
            override fun onChanged(resource: Resource<OrnamentThemeList>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            hideProgress()
                            // resource.data may itself be null, in which case integrationData
                            // yields a single owned section with a null list.
                            notifyDataChange(integrationData(context!!, resource.data))
                        }
                        Status.ERROR -> {
                            hideProgress()
                            // On error the grid is reset to one owned section with a null list, so
                            // themes from an earlier load are dropped.
                            notifyDataChange(integrationData(context!!, null))
                        }
                        else -> {
                        }
                    }
                } else {
                    // Sections are built here but never passed to notifyDataChange, so the adapter
                    // keeps whatever data it had.
                    integrationData(context!!, null)
                }
            }
        })

        ornamentVM.buyOrnamentThemeMutableList.observe(this, object : Observer<Resource<OrnamentThemePurchaseResult>> {
            override fun onChanged(resource: Resource<OrnamentThemePurchaseResult>?) {
                // A null resource is ignored; LOADING below does nothing either.
                val result = resource ?: return
                when (result.status) {
                    Status.LOADING -> {
                    }
                    Status.SUCCESS -> {
                        hideProgress()
                        result.data?.let {
                            // The purchase result carries both lists, so the grid is rebuilt from
                            // it directly without calling requestData again.
                            val mergeTheme = OrnamentThemeList(it.themeitemcfglist, it.userthemeitemlist)
                            notifyDataChange(integrationData(context!!, mergeTheme))
                        }
                        // This toast shows even when result.data is null and the grid was not
                        // rebuilt.
                        ToastUtil.showToastRes(activity, R.string.ornament_buy_success)
                    }
                    Status.ERROR -> {
                        hideProgress()
                        // The data is unchanged, and the existing rows are only redrawn.
                        adapter.notifyDataSetChanged()
                        // 22001: balance too low, offer a recharge instead of an error toast
                        if (result.code != 22001) {
                            result.message?.let { ToastUtil.showToast(activity, it) }
                        } else {
                            showRechargeDialog()
                        }
                    }
                }
            }
        })
        ornamentVM.useOrnamentThemeMutableList.observe(this, object : Observer<Resource<OrnamentThemeMine>> {
            override fun onChanged(resource: Resource<OrnamentThemeMine>?) {
                val result = resource ?: return
                when (result.status) {
                    Status.SUCCESS -> {
                        hideProgress()
                        // A successful use or unuse always triggers a new fetch, which shows the
                        // progress indicator again.
                        requestData()
                        result.data?.let {
                            val picUrl = it.picurl
                            val isUsing = it.isuseing
                            val userId = UserSessionManager.getInstance(context).currentUserId
                            // When isuseing is true, the theme picture is applied for the current
                            // user; otherwise null is applied for that user.
                            if (isUsing) {
                                MusicListProvider.applyOrnament(context!!, userId, picUrl)
                                ToastUtil.showToastRes(activity, R.string.ornament_use_success)
                            } else {
                                MusicListProvider.applyOrnament(context!!, userId, null)
                                ToastUtil.showToastRes(activity, R.string.ornament_unuse_success)
                            }

                        }
                    }
                    Status.ERROR -> {
                        hideProgress()
                        result.message?.let { ToastUtil.showToast(activity, it) }
                        adapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    fun requestData() {
        showProgress()
        ornamentVM.fetchOrnamentThemeList()
    }

    fun showRechargeDialog() {
        val dialog = ConfirmDialogExt.newInstanceWithLayout(R.layout.ornament_recharge_dialog)
        // ChargeObserver is a single shared object, bound here to this fragment's lifecycle for
        // each dialog's confirmLiveData.
        dialog.confirmLiveData.observe(this, ChargeObserver)
        dialog.show(fragmentManager!!, "ConfirmDialogExt")
    }

    private object ChargeObserver : Observer<Boolean> {
        override fun onChanged(confirmed: Boolean?) {
            // Only an explicit true navigates; false or null leaves the user on this screen.
            if (confirmed == true) {
                ARouter.getInstance().build("/payment/charge").navigation()
            }
        }
    }

    fun notifyDataChange(data: List<OrnamentSectionEntity<out OrnamentThemeEntity>>) {
        adapter.setData(data)
    }

    /**
     * Returns a new list whose first entry is always the owned section, even when srcList or its
     * owned list is null. The unpurchased section follows only when it has items. For example, 3
     * owned and 0 unpurchased themes give one section, and 3 owned and 5 unpurchased give two.
     */
    fun integrationData(context: Context, srcList: OrnamentThemeList?): MutableList<OrnamentSectionEntity<out OrnamentThemeEntity>> {
        val themeList = mutableListOf<OrnamentSectionEntity<out OrnamentThemeEntity>>()
        //拥有的主题（包括使用和未使用的）
        val ownList = srcList?.userthemeitemlist

        themeList.add(OrnamentSectionEntity(context.getString(R.string.ornament_section_own), ownList))
        //未购买的列表
        val unuserthemeitemlist = srcList?.themeitemcfglist
        // A null or empty unpurchased list adds no second section, so the grid shows only the
        // owned header and its items.
        if (unuserthemeitemlist != null && unuserthemeitemlist.isNotEmpty()) {
            themeList.add(OrnamentSectionEntity(context.getString(R.string.ornament_section_unpayment), unuserthemeitemlist))
        }
        return themeList
    }
}
