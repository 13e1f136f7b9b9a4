/*
 * Shows a dialog for setting, changing or clearing a live broadcast's password, and exposes the
 * result through dataLiveData. createInstance packs the live id and current password into
 * arguments, and onCreateDialog builds the view from them, wires the input and button, and starts
 * observing LiveSetPasswordViewModel. commit checks the input, asks the view model to save it and
 * shows a progress bar. A SUCCESS result pushes its data into dataLiveData and cancels the dialog,
 * while ERROR only hides the progress and shows any message.
 */
package com.welretra.radella.im.livebroadcast.password

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.welretra.radella.im.R
import com.welretra.radella.im.chatmedia.ClickTracker
import com.welretra.radella.im.utils.NumberUtils

class LivePasswordSetDialog : DialogFragment() {
    private lateinit var mDialog: Dialog

    private lateinit var liveSetPasswordMV: LiveSetPasswordViewModel

    lateinit var editTextView: EditText

    lateinit var btnView: Button

    lateinit var progressBar: ProgressBar

    private var liveId = 0L

    private var password: String? = null

    /**
     * True when no password was passed in (null or empty). In that case an empty entry is rejected
     * and the button keeps one fixed label.
     */
    private var isSetPassword = false

    /**
     * Picks the button label. It is btn0 whenever no password existed before. Otherwise it is btn1
     * for non-blank input and btn2 for blank input, so "  " trims to "" and gives btn2.
     */
    private fun setUpBtnView(editTxt: String?) {
        if (isSetPassword) {
            btnView.setText(R.string.im_live_setpass_btn0)
        } else {
            val trim = editTxt?.trim()
            if (!TextUtils.isEmpty(trim)) {
                btnView.setText(R.string.im_live_setpass_btn1)
            } else {
                btnView.setText(R.string.im_live_setpass_btn2)
            }
        }
    }

    private fun buildView(): View {
        liveSetPasswordMV = ViewModelProviders.of(this).get(LiveSetPasswordViewModel::class.java)

        // Throws if the dialog was built without arguments, so create it through createInstance; a
        // missing "liveId" reads as 0.
        arguments!!.apply {
            liveId = this.getLong("liveId")
        }
        arguments!!.apply {
            password = this.getString("password", null)
            if (TextUtils.isEmpty(password)) {
                isSetPassword = true
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.live_password_set_dialog, null)
        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            mDialog.cancel()
        }

        editTextView = view.findViewById(R.id.edit)
        editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setUpBtnView(s.toString())
            }

        })
        btnView = view.findViewById(R.id.commit)
        btnView.setOnClickListener {
            commit()
        }

        progressBar = view.findViewById(R.id.loading)

        // Starts the field with the existing password, so an owner edits it in place rather than
        // retyping it.
        editTextView.setText(password)
        setUpBtnView(password)

        // Must run after liveSetPasswordMV is assigned above, since the observer reads its
        // LiveData.
        observer()

        return view
    }

    /**
     * An empty entry is sent only when a password already existed. Non-empty input must be 3 to 6
     * numeric characters, so "12" and "1234567" show tips0, while "0123" passes if
     * NumberUtils.isNumeric accepts it.
     */
    private fun commit() {
        val newPass = editTextView.text.toString().trim()
        if (isSetPassword && TextUtils.isEmpty(newPass)) {
            ToastUtil.showToastRes(activity, R.string.im_live_setpass_commit_tips1)
            return
        }

        // A non-empty password must be 3 to 6 digits
        if (!TextUtils.isEmpty(newPass)) {
            if (newPass.length < 3 || newPass.length > 6 || !NumberUtils.isNumeric(newPass)) {
                ToastUtil.showToastRes(activity, R.string.im_live_setpass_commit_tips0)
                return
            }
        }
        ClickTracker.track(editTextView)
        liveSetPasswordMV.setLivePassword(liveId, newPass)
        // Stays visible until the observer receives a SUCCESS or ERROR result; the dialog can
        // still be closed meanwhile.
        progressBar.visibility = View.VISIBLE
    }

    private fun observer() {
        // Tied to this fragment's lifecycle, so results arriving after it is destroyed are not
        // delivered here.
        liveSetPasswordMV.LivePasswordSetLiveData.observe(this, Observer<Resource<String>> {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        progressBar.visibility = View.GONE
                        it.message?.apply {
                            ToastUtil.showToast(activity, it.message!!)
                        }
                        // Set before cancelling so that anyone observing dataLiveData gets the
                        // saved value as the dialog closes.
                        dataLiveData.value = it.data
                        mDialog.cancel()
                    }

                    Status.ERROR -> {
                        progressBar.visibility = View.GONE
                        it.message?.apply {
                            ToastUtil.showToast(activity, it.message!!)
                        }
                    }

                    else -> {

                    }
                }
            }
        })
    }

    @StyleRes
    protected fun onDialogStyle(): Int = R.style.IMTransparentDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the fragment to be attached, as activity!! throws otherwise.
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
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Failures while showing are ignored
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }

    val dataLiveData: MutableLiveData<String> by lazy { SingleLiveEvent<String>() }

    companion object {

        @JvmStatic
        fun createInstance(liveId: Long, password: String): LivePasswordSetDialog {
            val dialog = LivePasswordSetDialog()
            val bundle = Bundle()
            bundle.putLong("liveId", liveId)
            bundle.putString("password", password)
            dialog.arguments = bundle
            return dialog
        }
    }
}
