/*
 * Shows a cancellable dialog that previews an ornament around the signed-in user's portrait.
 * Callers create it through newInstance, which stores the ornament URL in the fragment arguments.
 * onCreateDialog builds an AlertDialog styled by onDialogStyle, and its content comes from
 * buildView, which reads that argument back. The created dialog is kept in a field so the cancel
 * button's click handler can close it.
 */
package com.welretra.radella.ui.payment.ornament

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import app.locale.SingleLiveEvent
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.uikit.UrlImageView
import com.welretra.uikit.UserPortraitView

class OrnamentPreviewDialog : DialogFragment() {

    lateinit var dialog: AlertDialog

    companion object {
        // Argument key under which the previewed ornament URL is stored
        var ornamentUrl: String = "ornamentUrl"
            private set

        @JvmStatic
        fun newInstance(ornamentUrl: String): OrnamentPreviewDialog {
            val fragment = OrnamentPreviewDialog()
            val bundle = Bundle()
            // Qualified with Companion because the parameter has the same name, ornamentUrl;
            // without it, the URL itself would be used as its own key.
            bundle.putString(Companion.ornamentUrl, ornamentUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    val confirmLiveData: MutableLiveData<Boolean> by lazy { SingleLiveEvent<Boolean>() }

    private fun buildView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ornament_preview_dialog, null)
        // The handler reads the dialog field only when clicked, which happens after onCreateDialog
        // has assigned it, so the lateinit field is set by then.
        contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.cancel()
        }
        val portraitView: UserPortraitView = contentView.findViewById(R.id.portrait)
        portraitView.glideConfig = UrlImageView.GlideConfig.forContext(portraitView.context)
        portraitView.useDefaultOrnamentStyle()

        // Throws if the fragment has no arguments; when the key is absent, the portrait stays
        // unbound and shows no preview.
        val argument = arguments!!.getString(ornamentUrl, null)

        if (argument != null) {
            val userId = UserSessionManager.getInstance(context).getUserId()
            portraitView.bindUser(userId, null)
            portraitView.setPreviewOrnamentUrl(argument)
        }
        return contentView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!, onDialogStyle())
        builder.setView(buildView())
        builder.setCancelable(true)
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {

    }

    @StyleRes
    protected fun onDialogStyle(): Int {
        return R.style.confirm_dialog_theme
    }
}
