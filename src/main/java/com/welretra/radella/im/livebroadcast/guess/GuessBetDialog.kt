/*
 * Shows a betting dialog for one guess answer: it reads the lottery id, answer text and answer
 * index from its arguments, inflates the bet form, and asks GuessMV for the coin balance. The
 * commit button checks the typed amount against a minimum of 10 and the cached balance. It then
 * either opens a recharge confirmation or sends a GuessBetParam through GuessMV. Observers on
 * GuessMV's LiveData hide the loading bar and toast messages; on success they cancel the dialog
 * and emit true on confirmLiveData. buildView runs from onCreateDialog and sets up guessMV and the
 * views that the observers rely on.
 */
package com.welretra.radella.im.livebroadcast.guess

import android.app.Dialog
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
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.GuessBetParam
import com.welretra.radella.im.R
import com.welretra.radella.im.utils.IMAssistActivity

/**
 * Callers create instances through newInstance, so the lottery id, answer text and answer index always
 * arrive in the arguments bundle.
 */
class GuessBetDialog : DialogFragment() {
    // Emits true once a bet has been placed successfully
    val confirmLiveData : MutableLiveData<Boolean> by lazy {
        SingleLiveEvent<Boolean>()
    }
    private lateinit var mDialog: Dialog
    private var lotteryId: Long = 0
    private var answer: String? = null

    private lateinit var guessMV: GuessMV
    private var answerIndex: Int = -1
    /**
     * Stays 0 until a balance response with code 0 arrives, so before then any valid bet of 10 or
     * more exceeds it and leads to the recharge prompt.
     */
    private var coinBalance = 0L
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var accountView: TextView


    /**
     * newInstance writes these keys and buildView reads them back; the private setters keep other
     * classes from changing them.
     */
    companion object {
        @JvmStatic
        var lotteryIdKey = "lotteryId"
            private set
        @JvmStatic
        var answerKey = "ANSWER"
            private set
        @JvmStatic
        var answerIndexKey = "ANSWER_INDEX"
            private set

        @JvmStatic
        fun newInstance(lotteryId : Long, answer : String, answerIndex: Int): GuessBetDialog {
            return GuessBetDialog().apply {
                arguments = Bundle().apply {
                    putLong(lotteryIdKey, lotteryId)
                    putString(answerKey, answer)
                    putInt(answerIndexKey, answerIndex)
                }
            }
        }
    }

    private fun submitBet(amount : Int) {
        // answerIndex and lotteryId come from the arguments read in buildView, and the Int amount
        // is widened to Long for the param.
        guessMV.commit(GuessBetParam(lotteryId, answerIndex, amount.toLong()))
    }

    private fun buildView(): View {
        // ViewModelProviders.of(this) scopes the GuessMV to this fragment, so it is kept or
        // recreated with the fragment.
        guessMV = ViewModelProviders.of(this)[GuessMV::class.java]

        // arguments!! throws if the dialog was built without an arguments bundle.
        lotteryId = arguments!!.getLong(lotteryIdKey)
        answer = arguments!!.getString(answerKey)
        answerIndex = arguments!!.getInt(answerIndexKey)
        val v = LayoutInflater.from(context).inflate(R.layout.guess_bet_dialog, null)
        v.findViewById<ImageView>(R.id.back).setOnClickListener {
            mDialog.cancel()
        }

        v.findViewById<TextView>(R.id.answer).text = answer
        val betCountView = v.findViewById<EditText>(R.id.edit)
        betCountView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Caps input at 10 characters, so typing "12345678901" leaves "1234567890". The
                // delete retriggers this watcher, but the second pass sees length 10 and stops.
                if (null != s && s.length > 10 ) {
                    s.delete(10, s.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?,  start: Int, count: Int,  after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,  start: Int, before: Int,  count: Int) {
            }

        })

        accountView = v.findViewById<TextView>(R.id.account)
        v.findViewById<TextView>(R.id.recharge).setOnClickListener {
            IMAssistActivity.launchRoute(activity, "/payment/charge")
        }
        v.findViewById<Button>(R.id.commit).setOnClickListener {
            val betStr = betCountView.text.toString()
            // Bets below 10 are rejected; bets above the balance lead to the recharge prompt
            if (TextUtils.isEmpty(betStr) || (betStr.toIntOrNull() ?: 0) < 10) {
                ToastUtil.showToastRes(activity, R.string.im_bet_count_tips)
            } else {
                // toInt cannot fail here, because the check above already parsed this string as an
                // Int of 10 or more.
                val betCount = betStr.toInt()
                // The Int bet is compared with the Long balance: with a balance of 50, a bet of 60
                // opens the recharge dialog and a bet of 50 is submitted.
                if (betCount > coinBalance) {
                    showRechargeDialog()
                } else {
                    submitBet(betCount)
                }

            }
        }
        loadingProgressBar = v.findViewById<ProgressBar>(R.id.loading)
        loadingProgressBar.visibility = View.GONE
        observe()
        fetchCoinBalance()
        return v
    }

    private fun observe() {
        // Observed with this fragment as the lifecycle owner; statuses other than SUCCESS and
        // ERROR are ignored.
        guessMV.guessResult.observe(this, Observer {
            it?.run {
                when(this.status) {
                    Status.SUCCESS -> {
                        loadingProgressBar.visibility = View.GONE
                        message?.run { ToastUtil.showToast(activity, this) }
                        mDialog.cancel()
                        confirmLiveData.value = true
                    }
                    Status.ERROR -> {
                        loadingProgressBar.visibility = View.GONE
                        message?.run { ToastUtil.showToast(activity, this) }
                    }
                    else -> {}
                }
            }
        })

        guessMV.coinBalanceResult.observe(this, Observer<MResponse<Long>> {
            // Code 0 counts as success, and data!! throws if such a response carries no payload.
            if (null != it && it.code == 0) {
                coinBalance = it.data!!.toLong()
                accountView.text = "$coinBalance"
            }
        })
    }

    private fun showRechargeDialog() {
        val f = ConfirmDialogExt.newInstance( getString(R.string.im_guess_recharge_tips))
        val b = f.arguments!!
        // Replaces the OK button text by writing into the bundle that newInstance created, before
        // the dialog is shown.
        b.putString(ConfirmDialogExt.okTextKey, context!!.getString(R.string.im_guess_recharge))
        f.confirmLiveData.observe(this, PaymentChargeObserver)
        f.show(fragmentManager!!, "showRechareDialog")
    }

    /**
     * A singleton observer holds no reference to this dialog; on true it navigates to the same
     * charge route as the recharge link.
     */
    private object PaymentChargeObserver: Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            if (t) {
                ARouter.getInstance().build("/payment/charge").navigation()
            }
        }
    }

    /**
     * The result arrives through the coinBalanceResult observer registered in observe, which
     * updates coinBalance and accountView.
     */
    fun fetchCoinBalance() {
        guessMV.fetchCoinBalance()
    }

    @StyleRes
    protected fun getThemeResId(): Int {
        return R.style.IMTransparentDialogTheme
    }

    /**
     * Builds the view before creating the dialog, so mDialog is assigned before any click or
     * result can call cancel on it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = getThemeResId()

        val builder = AlertDialog.Builder(
            activity!!,
            theme
        )
        builder.setView(buildView())
        builder.setCancelable(true)
        mDialog = builder.create()
        mDialog.setCanceledOnTouchOutside(true)
        // window!! assumes the created dialog has a window; the background drawable replaces the
        // default frame of the AlertDialog.
        val window = mDialog.window!!
        window.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return mDialog
    }
}
