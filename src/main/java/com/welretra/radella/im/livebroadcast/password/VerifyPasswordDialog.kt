/*
 * Collects a password in a cancelable dialog and reports the outcome through two LiveData streams.
 * dataLiveData receives the entered text on commit, and closeLiveData receives true when the
 * dialog goes away any other way. onCreateDialog builds the AlertDialog around the view from
 * buildView, which wires the close and commit buttons. The isCommitFlag field links commit and
 * onDismiss: commit sets it before cancelling, and onDismiss reads and clears it, so each
 * dismissal fires only one of the two streams.
 */
package com.welretra.radella.im.livebroadcast.password

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import com.welretra.radella.im.R

class VerifyPasswordDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): VerifyPasswordDialog {
            return VerifyPasswordDialog()
        }
    }

    private lateinit var liveSetPasswordMV: LiveSetPasswordViewModel

    /**
     * Both streams are created lazily on first access, so callers can observe them before the
     * dialog has been built.
     */
    val closeLiveData: MutableLiveData<Boolean> by lazy { SingleLiveEvent<Boolean>() }
    val dataLiveData: MutableLiveData<String> by lazy { SingleLiveEvent<String>() }

    private lateinit var mDialog: Dialog

    // Set when the dialog is closed by a commit, so onDismiss does not report a close
    private var isCommitFlag = false

    lateinit var btnView: Button
    lateinit var editTextView: EditText

    private fun buildView(): View {
        liveSetPasswordMV = ViewModelProviders.of(this).get(LiveSetPasswordViewModel::class.java)
        val view = LayoutInflater.from(context).inflate(R.layout.live_verify_password_dialog, null)
        // The listener reads mDialog only when clicked, by which time onCreateDialog has assigned
        // it.
        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            mDialog.cancel()
        }
        editTextView = view.findViewById(R.id.edit)
        btnView = view.findViewById(R.id.commit)
        btnView.setOnClickListener {
            commit()
        }

        return view
    }

    private fun commit() {
        val password = editTextView.text.toString()
        // Whitespace-only input gets a toast and leaves the dialog open, while valid input is sent
        // untrimmed.
        if (TextUtils.isEmpty(password.trim())) {
            ToastUtil.showToastRes(activity, R.string.im_live_verify_password_tips)
            return
        }
        // This must be set before cancel, because cancel leads to onDismiss, which would otherwise
        // also post a close event.
        isCommitFlag = true
        dataLiveData.value = password
        dialog?.cancel()
    }

    @StyleRes
    protected fun onDialogStyle() = R.style.IMTransparentDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, onDialogStyle())
        builder.setView(buildView())
        builder.setCancelable(true)
        mDialog = builder.create()
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return mDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isCommitFlag) {
            closeLiveData.value = true
        } else {
            isCommitFlag = false
        }

    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Exceptions from showing are caught and dropped, so the caller sees no error and the
        // dialog is simply not shown.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {

        }
    }

}
