/*
 * A RecyclerView holder that shows one ornament row in one of two modes: an unpaid ornament
 * offered for purchase, or an owned ornament that can be put into or taken out of use. bind clears
 * the old click handlers, re-enables the action button, and then picks a setup method by the
 * entity's runtime type. Each action disables the button, shows the host activity's progress
 * indicator and calls OrnamentVM. Within this class, only the next bind enables the button again.
 * Dialogs and progress go through the host activity, which must be a BaseActivity.
 */
package com.welretra.radella.ui.payment.ornament

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.protocol.model.OrnamentEntity
import com.sytavik.welretra.protocol.model.OrnamentMine
import com.sytavik.welretra.protocol.model.OrnamentUnPayment
import com.welretra.radella.R
import com.welretra.radella.util.ViewUtils

class HeadwearHolder(itemView: View,var ornamentVM: OrnamentVM) : ItemHolder<OrnamentEntity>(itemView) {


    /**
     * Each view is looked up on first use and then reused for every later bind of this recycled
     * holder.
     */
    private val ornamentView:ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.ornament)
    }

    private val ownOrnamentDescLayout: View by lazy {
        itemView.findViewById<View>(R.id.own_ornament_desc_layout)
    }
    private val limitDescView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.own_ornament_limit_desc)
    }
    private val unPaymentDescLayout: View by lazy {
        itemView.findViewById<View>(R.id.unpayment_desc_layout)
    }
    private val currentValueView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.current_value)
    }
    private val unPaymentLimitDescView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.unpayment_limit_desc)
    }
    private val originalLayout: View by lazy {
        itemView.findViewById<View>(R.id.original_layout)
    }
    private val originalValueView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.original_value)
    }

    private val actionBtn:Button by lazy {
        itemView.findViewById<Button>(R.id.action)
    }


    /**
     * Holders are recycled, so handlers from a previous row are dropped first. A null entity, or
     * one of neither type, keeps the old row's text and image but has no click handlers.
     */
    override fun bind(entity: OrnamentEntity?) {
        actionBtn.setOnClickListener(null)
        ornamentView.setOnClickListener(null)
        actionBtn.isEnabled = true
        entity?.let {
            if(it is OrnamentUnPayment){
                setUpOrnamentUnPaymentView(it)
            }else if(it is OrnamentMine){
                setUpOrnamentMineView(it)
            }
        }
    }

    private fun setUpOrnamentUnPaymentView(ornamentUnPayment: OrnamentUnPayment?){
        ownOrnamentDescLayout.visibility = View.GONE
        unPaymentDescLayout.visibility = View.VISIBLE
        ornamentUnPayment?.let {
            GlideHelper.with(ornamentView)
                .load(it.picurl)
                .placeholder(R.mipmap.ornament_default)
                .into(ornamentView)
            currentValueView.text = it.givecoin.toString()
            unPaymentLimitDescView.text = it.expiredaystr
            val originalgivecoin = it.originalgivecoin
            // Hidden first so that a recycled row never keeps an earlier original price. A null
            // originalgivecoin leaves it hidden. For example, 0 stays hidden, while 120 shows
            // "120".
            originalLayout.visibility = View.GONE
            originalgivecoin?.let { coin ->
                if(coin.toInt()>0){
                    originalLayout.visibility = View.VISIBLE
                    originalValueView.text = coin.toInt().toString()
                }else{
                    originalLayout.visibility = View.GONE
                }
            }
            actionBtn.setText(R.string.ornament_buy)
            actionBtn.setBackgroundResource(R.drawable.purple_btn)
            actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context,R.color.color_a96de1))
            // Captures this entity's virtualid, so the dialog buys the ornament of the row that
            // was tapped.
            actionBtn.setOnClickListener { view ->
                showPurchaseTipsDialog(view,it.virtualid)
            }
            ornamentView.setOnClickListener {
                ornamentUnPayment?.picurl?.let { picUrl ->
                    showOrnamentPreview(ornamentView,picUrl)
                }
            }
        }
    }

    /**
     * Each call creates a new dialog and registers its observer with the activity as lifecycle
     * owner. Only a value of true starts the purchase. Any other value leaves the button enabled.
     */
    fun showPurchaseTipsDialog(view:View,ornamentId:Long){
        val activity = ViewUtils.getActivity(view) as BaseActivity
        val confirmDialogExt = ConfirmDialogExt.newInstance(activity.getString(R.string.ornament_buy_tip))
        confirmDialogExt.confirmLiveData.observe(activity, Observer {
            if(it == true){
                // Disabled before the request so that repeated taps can't send another purchase
                // while this one is pending.
                actionBtn.isEnabled = false
                showProgress(view)
                ornamentVM.buyOrnament(ornamentId)
            }
        })
        confirmDialogExt.show(activity.supportFragmentManager,"ConfirmDialogExt")

    }

    /**
     * The cast requires the host activity to be a BaseActivity; otherwise it throws
     * ClassCastException.
     */
    private fun showProgress(view: View){
        val activity = ViewUtils.getActivity(view) as BaseActivity
        activity.showProgress()

    }

    private fun showOrnamentPreview(view:View,picUrl:String){
        val activity = ViewUtils.getActivity(view) as BaseActivity
        OrnamentPreviewDialog.newInstance(picUrl).show(activity.supportFragmentManager,"OrnamentPreviewDialog")
    }

    /**
     * Shows the owned-ornament layout in place of the purchase layout and uses a different
     * placeholder image.
     */
    private fun setUpOrnamentMineView(mine:OrnamentMine?){
        ownOrnamentDescLayout.visibility = View.VISIBLE
        unPaymentDescLayout.visibility = View.GONE

        mine?.let {
            GlideHelper.with(ornamentView)
                .load(it.picurl)
                .placeholder(R.mipmap.default_welretra)
                .into(ornamentView)
            limitDescView.text = it.remaindaystr
            // isuseing sets the label and style here. The click handler below reads the same flag
            // to choose between unuse and use.
            if(it.isuseing){
                actionBtn.setText(R.string.ornament_using)
                actionBtn.setBackgroundResource(R.drawable.gray_btn)
                actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context,R.color.white))
            }else{
                actionBtn.setText(R.string.ornament_use)
                actionBtn.setBackgroundResource(R.drawable.purple_btn)
                actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context,R.color.color_a96de1))
            }
            // Toggles using the entity captured at bind time. An in-use ornament calls
            // unUseOrnament, and any other calls useOrnament.
            actionBtn.setOnClickListener { _ ->
                actionBtn.isEnabled = false
                showProgress(actionBtn)
                if(it.isuseing){
                    ornamentVM.unUseOrnament(it.virtualid)
                }else{
                    ornamentVM.useOrnament(it.virtualid)
                }

            }
            // Opens a full preview only when the ornament has a picture URL.
            ornamentView.setOnClickListener { _ ->
                mine?.picurl?.let { picUrl ->
                    showOrnamentPreview(ornamentView,picUrl)
                }
            }
        }
    }


}
