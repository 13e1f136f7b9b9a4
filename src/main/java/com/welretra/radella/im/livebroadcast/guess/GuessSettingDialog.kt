/*
 * Collects a guess question, two answers and a duration for a live broadcast, validates them, asks
 * for confirmation and submits them through GuessMV. onCreateDialog calls buildView, which gets
 * the view model, registers the result observer, reads the live id and wires every button. Time
 * buttons set selectedTime, and the start button runs commit, then checkData, then a confirm
 * dialog, then requestNet. The observer hides the loading bar, shows any message, and closes the
 * dialog only on SUCCESS.
 */
package com.welretra.radella.im.livebroadcast.guess

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.GuessCommitData
import com.welretra.radella.im.ImResources
import com.welretra.radella.im.chatmedia.ClickTracker
import java.util.ArrayList

/**
 * Instances should come from newInstance, which puts the live id into the fragment arguments.
 */
class GuessSettingDialog : DialogFragment() {

    /**
     * Read from the fragment arguments in buildView, and stays 0 until then.
     */
    private var liveId = 0L

    /**
     * Assigned in onCreateDialog; the back button and the success branch of the observer cancel
     * it.
     */
    private lateinit var dialog: Dialog
    private lateinit var editView: EditText
    private lateinit var firstAnswerView: EditText
    private lateinit var secondAnswerView: EditText

    /**
     * Index i of this list matches times[i], so the button order here fixes which duration each
     * button picks.
     */
    private val timeBtnList = ArrayList<Button>()
    private lateinit var loadingView: ProgressBar

    /**
     * 0 means no duration has been picked, and checkData refuses to submit while it is 0.
     */
    private var selectedTime = 0
    /**
     * For example, tapping the third button (index 2) sets selectedTime to 20.
     */
    private val times = arrayOf(5, 10, 20, 30, 60)

    private lateinit var guessMV: GuessMV


    companion object {
        @JvmStatic
        val liveIdKey = "LiveId"

        @JvmStatic
        fun newInstance(liveId: Long): GuessSettingDialog {
            val dialog = GuessSettingDialog()

            val args = Bundle()
            args.putLong(liveIdKey, liveId)
            dialog.arguments = args

            return dialog
        }
    }

    @StyleRes
    protected fun getDialogTheme(): Int {
        return ImResources.StyleResources.IMTransparentDialogTheme
    }

    /**
     * Both back-press and a touch outside dismiss the dialog. The `!!` on activity and window
     * throws if either is null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, getDialogTheme())

        builder.setView(buildView())
        builder.setCancelable(true)
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        dialog.window!!.setBackgroundDrawableResource(ImResources.Drawables.dialog_ext_bg)
        return dialog
    }


    /**
     * Sends the field texts untrimmed, because checkData trims only to test for emptiness. The
     * argument order is liveId, content, selectedTime, first answer, second answer.
     */
    private fun buildCommitData(): GuessCommitData {
        val content = editView.text.toString()
        val t1 = firstAnswerView.text.toString()
        val t2 = secondAnswerView.text.toString()

        return GuessCommitData(liveId, content, selectedTime, t1, t2)
    }

    private fun buildView(): View {

        // The view model is scoped to this fragment, and its result observer is registered right
        // away.
        guessMV = ViewModelProviders.of(this)[GuessMV::class.java!!]
        observer()
        // Throws if the arguments bundle is missing, so the dialog must be built through
        // newInstance.
        liveId = arguments!!.getLong(liveIdKey)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(ImResources.LayoutResources.guess_setting_dialog, null)
        // The root view's listener only records the click with ClickTracker.
        view.setOnClickListener(ClickConsumer)


        view.findViewById<ImageView>(ImResources.IdResources.back).setOnClickListener({  dialog.cancel() })
        view.findViewById<ImageView>(ImResources.IdResources.help).setOnClickListener({
            val guessrule =  GuessIntroduceDialog.newInstance()
            guessrule.show(fragmentManager!!,"GuessIntroduceDialog")
        })


        editView = view.findViewById(ImResources.IdResources.edit)
        firstAnswerView = view.findViewById(ImResources.IdResources.fristanswer)
        secondAnswerView = view.findViewById(ImResources.IdResources.secondanswer)

        val btn0 = view.findViewById<Button>(ImResources.IdResources.time0)
        val btn1 = view.findViewById<Button>(ImResources.IdResources.time1)
        val btn2 = view.findViewById<Button>(ImResources.IdResources.time2)
        val btn3 = view.findViewById<Button>(ImResources.IdResources.time3)
        val btn4 = view.findViewById<Button>(ImResources.IdResources.time4)
        timeBtnList.add(btn0)
        timeBtnList.add(btn1)
        timeBtnList.add(btn2)
        timeBtnList.add(btn3)
        timeBtnList.add(btn4)

        val size = timeBtnList.size
        for (i in 0 until size) {
            val item = timeBtnList[i]

            // Indices 0 and 1 (5 and 10) use the im_guess_time string and the rest use
            // im_guess_time1. In each case the number is passed as a string format argument.
            if( i > 1){
                 item.text = view.context.getString(ImResources.StringResources.im_guess_time1,times[i].toString())
            }else {
                 item.text = view.context.getString(ImResources.StringResources.im_guess_time,times[i].toString())
            }


            item.setOnClickListener {
                onTimeBtnClick(it)
            }
        }


        val settinBtn = view.findViewById<TextView>(ImResources.IdResources.start_guess)
        settinBtn.setOnClickListener {
            commit()
        }
        loadingView = view.findViewById(ImResources.IdResources.loading)
        return view
    }

    /**
     * Checks run in a fixed order: question, first answer, second answer, then duration. The first
     * failure shows a tip and returns false. For the three text fields it also moves focus there.
     * Text made only of whitespace counts as empty.
     */
    private fun checkData(): Boolean {
        val text = editView.text.toString()
        if (TextUtils.isEmpty(text.trim())) {

            ToastUtil.showToastRes(activity, ImResources.StringResources.im_guess_setting_content_check_tips)
            editView.requestFocus()
            return false
        }


        val t1 = firstAnswerView.text.toString()
        if (TextUtils.isEmpty(t1.trim())) {
            ToastUtil.showToastRes(activity, ImResources.StringResources.im_guess_setting_answer_check_tips)
            firstAnswerView.requestFocus()

            return false
        }
        val t2 = secondAnswerView.text.toString()
        if (TextUtils.isEmpty(t2.trim())) {
            ToastUtil.showToastRes(activity, ImResources.StringResources.im_guess_setting_answer_check_tips)
            secondAnswerView.requestFocus()

            return false
        }

        // The time check only shows a tip, because it has no field to focus.
        if (selectedTime == 0) {
            ToastUtil.showToastRes(activity, ImResources.StringResources.im_guess_setting_time_check_tips)
            return false
        }
        return true
    }


    /**
     * Nothing is sent until the user confirms. Only a true value from confirmLiveData leads to
     * requestNet.
     */
    private fun commit() {


        if (checkData()) {

            val confirmDialog = ConfirmDialogExt.newInstance(getString(ImResources.StringResources.im_guess_setting_commit_tips))
            // Each tap on start that passes the checks creates a new confirm dialog with its own
            // observer.
            confirmDialog.confirmLiveData.observe(this, Observer {
                if (it) {

                    requestNet()
                }

            })
            confirmDialog.show(fragmentManager!!,"showSettinConfrimDialog")

        }
    }

    private fun observer() {
        // A null value is ignored. Any status other than ERROR or SUCCESS changes nothing, so the
        // loading bar stays as it is.
        guessMV.guessResult.observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.ERROR -> {
                        loadingView.setVisibility(View.GONE)
                        if (it.message != null) {
                            ToastUtil.showToast(activity, it.message)
                        }
                    }
                    Status.SUCCESS -> {
                        loadingView.setVisibility(View.GONE)
                        if (it.message != null) {
                            ToastUtil.showToast(activity, it.message)
                        }
                        // Only success closes the settings dialog, so after an error the entered
                        // data remains for another try.
                        dialog.cancel()

                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * The loading bar is shown before the request and is hidden again by the observer on either
     * ERROR or SUCCESS.
     */
    private fun requestNet() {
        loadingView.setVisibility(View.VISIBLE)
        guessMV.commitGuess(buildCommitData())
    }

    /**
     * Matches the tapped view by equality against each button and stores its duration. It gives
     * that button the purple_btn1 background with white text and resets all the others to
     * purple_btn with grey text. For example, tapping btn3 gives a selectedTime of 30.
     */
    private fun onTimeBtnClick(v: View) {

        val size = timeBtnList.size

        for (i in 0 until size) {
            val item = timeBtnList[i]


            if (item == v) {
                selectedTime = times[i]


                item.setBackgroundResource(ImResources.Drawables.purple_btn1)
                item.setTextColor(ContextCompat.getColor(item.context, ImResources.ColorResources.white))




            } else {

                item.setBackgroundResource(ImResources.Drawables.purple_btn)
                item.setTextColor(ContextCompat.getColor(item.context, ImResources.ColorResources.im_black_666666))


            }
        }
        ClickTracker.track(v)

    }

    private object ClickConsumer : View.OnClickListener {
        override fun onClick(v: View) {
            ClickTracker.track(v)
        }
    }

}
