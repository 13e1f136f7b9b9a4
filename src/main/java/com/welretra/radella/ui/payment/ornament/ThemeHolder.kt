/*
 * Fills one row of the ornament theme list, with a different layout and action for an unpaid theme
 * than for one already owned. bind clears the click listeners and re-enables the action button. It
 * then dispatches on the entity's runtime type to one of two setup methods. Each setup method
 * loads the rounded thumbnail, fills its text fields and installs fresh listeners. A purchase goes
 * through a confirmation dialog, while use and unuse requests go straight to the shared
 * OrnamentVM; either way the button is disabled and the activity's progress shown before the view
 * model is called.
 */
package com.welretra.radella.ui.payment.ornament

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.protocol.model.OrnamentThemeEntity
import com.sytavik.welretra.protocol.model.OrnamentThemeMine
import com.sytavik.welretra.protocol.model.OrnamentThemeUnPayment
import com.welretra.radella.R
import com.welretra.radella.util.ViewUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ThemeHolder(itemView: View, var ornamentVM: OrnamentVM): ItemHolder<OrnamentThemeEntity>(itemView)
{
    /**
     * Each view is looked up once, on first access, and the same reference is reused on every
     * later bind call.
     */
    private val ornamentView by lazy { itemView.findViewById<ImageView>(R.id.ornament) }
    private val ownOrnamentDescLayout by lazy { itemView.findViewById<View>(R.id.own_ornament_desc_layout) }
    private val limitDescView by lazy { itemView.findViewById<TextView>(R.id.own_ornament_limit_desc) }
    private val unPaymentDescLayout by lazy { itemView.findViewById<View>(R.id.unpayment_desc_layout) }
    private val currentValueView by lazy { itemView.findViewById<TextView>(R.id.current_value) }
    private val unPaymentLimitDescView by lazy { itemView.findViewById<TextView>(R.id.unpayment_limit_desc) }
    private val originalLayout by lazy { itemView.findViewById<View>(R.id.original_layout) }
    private val originalValueView by lazy { itemView.findViewById<TextView>(R.id.original_value) }
    private val actionBtn by lazy { itemView.findViewById<Button>(R.id.action) }

    // Rounds only the two top corners of the thumbnail
    private fun roundedCornerOptions(): RequestOptions {
        // Radius 20 with margin 0 on the two top corners only; CenterCrop runs first inside the
        // MultiTransformation, so the corners are cut on the already cropped bitmap.
        val corner1 = RoundedCornersTransformation(20,0,RoundedCornersTransformation.CornerType.TOP_LEFT);
        val corner2 = RoundedCornersTransformation(20,0,RoundedCornersTransformation.CornerType.TOP_RIGHT);
        return RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), corner1, corner2));
    }

    override fun bind(entity: OrnamentThemeEntity?) {
        // A holder bound again for a different entity would otherwise keep the previous item's
        // handlers, or a button left disabled by an earlier request.
        actionBtn.setOnClickListener(null)
        ornamentView.setOnClickListener(null)
        actionBtn.isEnabled = true

        entity?.let {
            // Null or any other subtype leaves the views as they were, except that the listeners
            // stay cleared.
            if (it is OrnamentThemeUnPayment) {
                setUpOrnamentUnPaymentView(it)
            } else if (it is OrnamentThemeMine) {
                setUpOrnamentMineView(it)
            }
        }
    }

    private fun setUpOrnamentUnPaymentView(ornamentUnPayment: OrnamentThemeUnPayment?) {
        ownOrnamentDescLayout.visibility = View.GONE
        unPaymentDescLayout.visibility = View.VISIBLE
        ornamentUnPayment?.let {
            GlideHelper.with(ornamentView)
                .load(it.thumbpicurl)
                .placeholder(R.mipmap.ornament_live_theme_default)
                .apply(roundedCornerOptions())
                .into(ornamentView)

            currentValueView.text = it.givecoin.toString()
            unPaymentLimitDescView.text = it.expiredaystr
            // The original price row is hidden first and shown only when originalgivecoin is
            // non-null and above zero after toInt; for example 120 shows "120", while 0 or null
            // keeps it hidden.
            var originalgivecoinInt = it.originalgivecoin?.toInt()
            originalLayout.visibility = View.GONE
            originalgivecoinInt?.let {
                if (it > 0) {
                    originalLayout.visibility = View.VISIBLE
                    originalValueView.text = it.toString()
                } else {
                    originalLayout.visibility = View.GONE
                }
            }
            actionBtn.setText(R.string.ornament_buy)
            actionBtn.setBackgroundResource(R.drawable.purple_btn)
            actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context, R.color.color_a96de1))
            actionBtn.setOnClickListener {
                // The lambda's it is the clicked button, which is used to find the hosting
                // activity.
                showPurchaseTipsDialog(it, ornamentUnPayment.themeid)
            }
            ornamentView.setOnClickListener {
                ornamentUnPayment?.picurl?.let {
                    showOrnamentPreview(ornamentView, it)
                }
            }
        }
    }

    /**
     * The dialog result is observed with the activity as lifecycle owner. Only an explicit true
     * disables the button, shows progress and asks the view model to buy the theme; false or null
     * does nothing.
     */
    fun showPurchaseTipsDialog(view: View, ornamentId: Long) {
        (ViewUtils.getActivity(view) as BaseActivity)?.let {
            val dialog = ConfirmDialogExt.newInstance(it.getString(R.string.ornament_buy_theme_tip))
            dialog.confirmLiveData.observe(it, object : Observer<Boolean?> {
                override fun onChanged(confirmed: Boolean?) {
                    if (confirmed == true) {
                        actionBtn.isEnabled = false
                        showProgress(view)
                        ornamentVM.buyOrnamentTheme(ornamentId)
                    }
                }
            })
            dialog.show(it.getSupportFragmentManager(), "ConfirmDialogExt");
        }
    }

    /**
     * The activity is found from the given view, so any view attached to it will do.
     */
    private fun showProgress(view: View) {
        (ViewUtils.getActivity(view) as BaseActivity)?.showProgress()
    }

    private fun showOrnamentPreview(ornament: View, picUrl: String) {
        OrnamentsLiveThemePreviewActivity.navigate(picUrl)
    }

    private fun setUpOrnamentMineView(ornamentMine: OrnamentThemeMine?) {
        ownOrnamentDescLayout.visibility = View.VISIBLE
        unPaymentDescLayout.visibility = View.GONE
        ornamentMine?.let {
            GlideHelper.with(ornamentView)
                .load(it.thumbpicurl)
                .placeholder(R.mipmap.ornament_live_theme_default)
                .apply(roundedCornerOptions())
                .into(ornamentView)

            limitDescView.text = it.remaindaystr
            // isuseing picks the style: an active theme gets the gray "using" button, while any
            // other theme gets the purple "use" button.
            if (it.isuseing) {
                actionBtn.setText(R.string.ornament_using)
                actionBtn.setBackgroundResource(R.drawable.gray_btn)
                actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context, R.color.white))
            } else {
                actionBtn.setText(R.string.ornament_use)
                actionBtn.setBackgroundResource(R.drawable.purple_btn)
                actionBtn.setTextColor(ContextCompat.getColor(actionBtn.context, R.color.color_a96de1))
            }
            actionBtn.setOnClickListener {
                // The button stays disabled until a later bind call sets isEnabled back to true.
                actionBtn.isEnabled = false
                showProgress(actionBtn)
                // The same flag picks the request: tapping an active theme asks the view model to
                // stop using it, and otherwise to start using it.
                if (ornamentMine.isuseing)
                   ornamentVM.unUseOrnamentTheme(ornamentMine.themeid)
                else
                   ornamentVM.useOrnamentTheme(ornamentMine.themeid)
            }
            ornamentView.setOnClickListener {
                // The preview opens only when picurl is non-null.
                ornamentMine?.picurl?.let {
                    showOrnamentPreview(ornamentView, it)
                }
            }
        }
    }
}
