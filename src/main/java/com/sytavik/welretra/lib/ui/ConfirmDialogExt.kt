package com.sytavik.welretra.lib.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.locale.SingleLiveEvent
import com.sytavik.welretra.lib.R as AppResources

/**
 * A confirmation dialog fragment whose text, layout and cancel behaviour are read from its
 * arguments Bundle, which the companion factories fill. onCreateDialog wraps the view from
 * buildView in an AlertDialog and stores it in dialog. The click listeners read that property only
 * when clicked, after the assignment. Pressing OK cancels the dialog and then posts true to
 * confirmLiveData. Cancelling posts nothing, so observers hear only about confirmation.
 */
open class ConfirmDialogExt : DialogFragment() {

    private fun buildView(): View {
        val defaultLayout = AppResources.layout.confirm_dialog_ext
        // A missing layout key yields -1, and so does newInstance. Any value not above zero falls
        // back to the default layout.
        val layoutId = arguments!!.getInt(layoutKey, -1)
        val customLayout = if (layoutId > 0) layoutId else defaultLayout
        val view = LayoutInflater.from(requireActivity()).inflate(customLayout, null)

        // A custom layout must contain desc, cancel, cancel_layout and ok views, or these non-null
        // assertions throw.
        val desc = view.findViewById<TextView>(AppResources.id.desc)!!
        val descStr = arguments!!.getString(descKey)
        if (descStr != null) {
            desc.text = descStr
        }

        val cancel = view.findViewById<View>(AppResources.id.cancel)!!
        val cancelLayout = view.findViewById<View>(AppResources.id.cancel_layout)!!
        // The same cancelKey flag also sets cancellability in onCreateDialog, so hiding the cancel
        // button also makes the dialog non-cancelable.
        val showCancel = arguments!!.getBoolean(cancelKey, true)
        if (showCancel){
            cancelLayout.visibility = View.VISIBLE
        }else{
            cancelLayout.visibility = View.GONE
        }
        cancel.setOnClickListener { dialog.cancel() }


        val okButton = view.findViewById<Button>(AppResources.id.ok)!!
        val text = arguments!!.getString(okTextKey)
        if (text != null) {
            okButton.text = text
        }
        okButton.setOnClickListener {
            dialog.cancel()
            postConfirm(true)
        }
        return view
    }

    /**
     * A SingleLiveEvent exposed as MutableLiveData, created on first access.
     */
    val confirmLiveData: MutableLiveData<Boolean> by lazy { SingleLiveEvent<Boolean>() }

    private fun postConfirm(isConfirm: Boolean) {
        confirmLiveData.value = isConfirm
    }

    lateinit var dialog: AlertDialog

    @StyleRes
    protected fun getDialogTheme() : Int{
        return AppResources.style.confirm_dialog_theme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, getDialogTheme())
        builder.setView(buildView())
        builder.setCancelable(arguments!!.getBoolean(cancelKey, true))
        // Keeps the fragment's own cancelable flag in line with the builder's, since
        // DialogFragment applies its flag to the dialog.
        isCancelable = arguments!!.getBoolean(cancelKey, true)
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside( arguments!!.getBoolean(cancelOutsideKey, true))
        dialog.window!!.setBackgroundDrawableResource(AppResources.drawable.dialog_ext_bg)
        return dialog
    }

    /**
     * Dismisses without calling super.onCancel and without posting to confirmLiveData.
     */
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        }catch (ex: Exception){
        }
    }

    companion object {
        /**
         * These keys are mutable, and buildView reads them when it runs. Changing them after
         * arguments are built makes lookups miss and fall back to defaults.
         */
        var descKey = "desc"
        var layoutKey = "layout"

        @JvmField
        var okTextKey = "OK_TEXT"

        @JvmField
        var cancelKey = "cancel"

        @JvmField
        var cancelOutsideKey = "cancel_outside"

        @JvmStatic
        fun newInstance(desc: String): ConfirmDialogExt {
            val fragment = ConfirmDialogExt()
            val args = Bundle()
            args.putString(descKey, desc)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceWithLayout(desc: Int): ConfirmDialogExt {
            val fragment = ConfirmDialogExt()
            val args = Bundle()
            args.putInt(layoutKey, desc)
            fragment.arguments = args
            return fragment
        }
    }


}
