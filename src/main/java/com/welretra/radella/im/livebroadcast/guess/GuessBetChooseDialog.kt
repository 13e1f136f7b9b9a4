/*
 * Shows one guessing lottery, chosen by id, in a dialog with its question, two answers and their
 * bet totals, and lets the user pick an answer and stake coins on it. buildView binds the views,
 * asks GuessMV for the lottery detail and the coin balance, and registers LiveData observers. The
 * callbacks from those observers fill lotteryDetailData and coinBalance and switch the layout
 * between the betting, closed and result states. Before commit sends a GuessBetParam, the bet
 * button checks for a chosen answer, a stake of at least 10 and enough cached balance. mDialog is
 * stored only after buildView returns, so every callback that cancels the dialog depends on
 * running later.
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
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.GuessBetParam
import com.sytavik.welretra.protocol.model.LotteryDetailData
import com.welretra.radella.im.R
import com.welretra.radella.im.utils.IMAssistActivity
import com.welretra.radella.im.widget.TimeCountdownView

/**
 * Instances come from newInstance, which puts the lottery id into the arguments.
 */
class GuessBetChooseDialog : DialogFragment() {

    /**
     * lotteryIdKey can be read from outside but only set here, so newInstance and buildView always
     * use the same argument key.
     */
    companion object {
        @JvmStatic
        var lotteryIdKey = "lotteryid"
            private set

        @JvmStatic
        fun newInstance(lotteryId: Long): GuessBetChooseDialog {
            val dialog = GuessBetChooseDialog()
            val args = Bundle()
            args.putLong(lotteryIdKey, lotteryId)
            dialog.arguments = args
            return dialog
        }
    }

    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var mDialog: Dialog
    private lateinit var guessMV: GuessMV
    /**
     * lotteryId stays 0 until buildView reads it from the arguments.
     */
    private var lotteryId: Long = 0
    private var guessBetDialog: GuessBetDialog? = null
    private lateinit var cancelView: View
    private lateinit var timeCountdown: TimeCountdownView
    /**
     * lotteryDetailData is null until the first successful detail load. Until then the bet button
     * finds no answer text and shows the pick-an-answer tip.
     */
    private var lotteryDetailData: LotteryDetailData? = null

    private lateinit var checkBox1: ImageView
    private lateinit var checkBox2: ImageView
    /**
     * coinBalance stays 0 until a balance reply with code 0 arrives. Any stake placed before that
     * counts as more than the balance and opens the recharge prompt.
     */
    private var coinBalance: Long = 0
    private lateinit var accountView: TextView
    private lateinit var guessContent: TextView
    private lateinit var firstanswer: TextView
    private lateinit var firstBet: TextView
    private lateinit var secondanswer: TextView
    private lateinit var secondBet: TextView
    private lateinit var startBet: Button
    private lateinit var fristMybet: TextView // 第一 下注多少
    private lateinit var secondMybet: TextView
    private lateinit var betlayoutView: View
    private lateinit var bettingTimeLayout: View
    private lateinit var waitLottery: TextView

    private fun buildView(): View {
        guessMV = ViewModelProviders.of(this).get(GuessMV::class.java)
        // arguments!! throws if the dialog was created without newInstance.
        lotteryId = arguments!!.getLong(lotteryIdKey)

        val view = LayoutInflater.from(context).inflate(R.layout.guess_bet_choose_dialog, null)
        cancelView = view.findViewById(R.id.back)
        cancelView.setOnClickListener { mDialog.cancel() }
        bettingTimeLayout = view.findViewById(R.id.betting_time_layout)
        timeCountdown = view.findViewById(R.id.timeCountdown)
        waitLottery = view.findViewById(R.id.wait_lottery)

        guessContent = view.findViewById(R.id.guess_content)

        firstanswer = view.findViewById(R.id.firstanswer)
        firstBet = view.findViewById(R.id.first_bet)
        secondanswer = view.findViewById(R.id.secondanswer)
        secondBet = view.findViewById(R.id.second_bet)
        startBet = view.findViewById(R.id.start_bet)

        checkBox1 = view.findViewById(R.id.radio1)
        checkBox2 = view.findViewById(R.id.radio2)

        fristMybet = view.findViewById(R.id.frist_mybet)
        secondMybet = view.findViewById(R.id.second_mybet)
        betlayoutView = view.findViewById(R.id.betlayout)
        accountView = view.findViewById(R.id.account)
        // 投注
        val betCountView = view.findViewById<EditText>(R.id.edit)
        betCountView.addTextChangedListener(BetCountWatcher(betCountView))

        loadingProgressBar = view.findViewById(R.id.loading)

        // The requests start before the observers are registered. LiveData keeps its latest value
        // and delivers it once the fragment is started, so an early result is not lost.
        fetchGuessDetail()
        observeLotteryDetail()
        getCoinBalance()
        observeBet()

        // Tapping an answer's text acts as a tap on its radio image, so both share one selection
        // path.
        firstanswer.setOnClickListener { checkBox1.callOnClick() }

        secondanswer.setOnClickListener { checkBox2.callOnClick() }

        // The two image views act as a radio pair by hand. isSelected is the state the bet button
        // reads, and the filled or outlined drawable only mirrors it.
        checkBox1.setOnClickListener {
            checkBox2.isSelected = false
            checkBox2.setImageResource(R.drawable.im_purple_circle_line)
            checkBox1.setImageResource(R.drawable.im_purple_circle)
            checkBox1.isSelected = true
        }
        checkBox2.setOnClickListener {
            checkBox1.isSelected = false
            checkBox1.setImageResource(R.drawable.im_purple_circle_line)
            checkBox2.setImageResource(R.drawable.im_purple_circle)
            checkBox2.isSelected = true
        }

        startBet.setOnClickListener {
            val selectIndex: Int
            val selectAnswer: String?
            if (checkBox1.isSelected) {
                selectAnswer = lotteryDetailData?.firstanswer
                selectIndex = 0
            } else if (checkBox2.isSelected) {
                selectAnswer = lotteryDetailData?.secondanswer
                selectIndex = 1
            } else {
                selectAnswer = null
                selectIndex = -1
            }

            // An empty answer text is rejected as well. This covers a pick made before the detail
            // has loaded.
            if (selectIndex == -1 || TextUtils.isEmpty(selectAnswer)) {
                Toast.makeText(it.context, R.string.im_publish_guess_result_tips, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val betCount = betCountView.text.toString()
            // The watcher caps input at 9 digits, so the largest stake, 999999999, still fits in
            // an Int. Typing "5" shows the minimum tip, while "10" passes this check.
            if (TextUtils.isEmpty(betCount) || betCount.toInt() < 10) {
                ToastUtil.showToastRes(activity, R.string.im_bet_count_tips)
                return@setOnClickListener
            }
            // The Int stake is compared with the Long balance. With a balance of 50, a stake of 80
            // opens the recharge prompt instead of committing.
            if (betCount.toInt() > coinBalance) {
                showRechargeDialog()
                return@setOnClickListener
            }
            commit(selectIndex, betCount.toInt())
        }
        return view
    }

    private fun fetchGuessDetail() {
        guessMV.loadLotteryDetail(lotteryId)
        loadingProgressBar.visibility = View.VISIBLE
    }

    fun getCoinBalance() {
        guessMV.fetchCoinBalance()
    }

    // 观察竞猜下注
    private fun observeBet() {
        // A successful bet shows the server message and closes the dialog. An error hides the
        // spinner and leaves the dialog open so the user can try again.
        guessMV.guessResult.observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingProgressBar.visibility = View.GONE
                        if (it.message != null) {
                            ToastUtil.showToast(activity, it.message!!)
                        }
                        mDialog.cancel()
                    }

                    Status.ERROR -> {
                        loadingProgressBar.visibility = View.GONE
                        if (it.message != null) {
                            ToastUtil.showToast(activity, it.message!!)
                        }
                    }
                    else -> {}
                }
            }
        })
        guessMV.coinBalanceResult.observe(this, Observer {
            // Replies whose code is not 0 are ignored and keep the previous balance.
            if (it != null && it.code == 0) {
                coinBalance = it.data
                accountView.text = coinBalance.toString()
            }
        })
    }

    private fun observeLotteryDetail() {
        guessMV.lotteryDetailLiveData.observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        // A success that carries no data only hides the spinner and leaves the
                        // views as they were.
                        it.data?.let {
                            bindLotteryDetail(it)
                        }
                        loadingProgressBar.visibility = View.GONE
                    }

                    Status.ERROR -> {
                        loadingProgressBar.visibility = View.GONE
                        if (it.message != null) ToastUtil.showToast(activity, it.message!!)
                        // A failed detail load closes the dialog, since there is nothing to show
                        // or bet on.
                        mDialog.cancel()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Betting-closed state: the stake input, countdown, radios and bet button are hidden, and the
     * status text is shown in their place.
     */
    private fun showBettingClosed() {
        betlayoutView.visibility = View.GONE
        bettingTimeLayout.visibility = View.GONE
        waitLottery.visibility = View.VISIBLE
        waitLottery.setText(R.string.im_guess_status_1)
        startBet.visibility = View.GONE
        checkBox1.isEnabled = false
        checkBox2.isEnabled = false
        checkBox1.visibility = View.GONE
        checkBox2.visibility = View.GONE
    }

    private fun showRechargeDialog() {
        val msg = getString(R.string.im_guess_recharge_tips)
        val confirmDialogExt = ConfirmDialogExt.newInstance(msg)
        // This relies on newInstance having created the arguments bundle, and it overrides the
        // confirm button's text.
        confirmDialogExt.arguments!!.putString(ConfirmDialogExt.okTextKey,
                context!!.getString(R.string.im_guess_recharge))
        confirmDialogExt.confirmLiveData.observe(this, Observer {
            // Only a true confirmation opens the charge route. A false one does nothing.
            if (it) IMAssistActivity.launchRoute(activity, "/payment/charge")
        })
        confirmDialogExt.show(fragmentManager!!, "showRechareDialog")
    }

    @StyleRes
    protected fun getDialogTheme(): Int = R.style.IMTransparentDialogTheme

    /**
     * The content view is built before the dialog exists, which is why mDialog is assigned only
     * after builder.create().
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, getDialogTheme())
        builder.setView(buildView())
        builder.setCancelable(true)

        val mDialog = builder.create()
        this.mDialog = mDialog
        mDialog.setCanceledOnTouchOutside(true)

        // window!! assumes the created dialog already has a window. The background drawable
        // replaces the theme's default frame.
        mDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return mDialog
    }

    private fun showBettingPhase(it: LotteryDetailData) {
        betlayoutView.visibility = View.VISIBLE
        timeCountdown.visibility = View.VISIBLE
        // Counts down to bettingovertime. The callback given to setUp switches the dialog to the
        // closed layout without another server request.
        timeCountdown.setUp(it.bettingovertime) {
            showBettingClosed()
        }
        waitLottery.visibility = View.GONE
        firstBet.visibility = View.VISIBLE
        secondBet.visibility = View.VISIBLE
        startBet.visibility = View.VISIBLE
    }

    private fun commit(selectIndex: Int, betCount: Int) {
        // The stake is widened to Long for the request, and the lottery id comes from the fragment
        // arguments.
        guessMV.commit(GuessBetParam(lotteryId, selectIndex, betCount.toLong()))
    }

    private fun showResult(it: LotteryDetailData) {
        betlayoutView.visibility = View.GONE
        checkBox1.isEnabled = false
        checkBox2.isEnabled = false
        bettingTimeLayout.visibility = View.GONE
        waitLottery.visibility = View.VISIBLE
        waitLottery.setText(R.string.im_guess_status_2)
        startBet.visibility = View.GONE
        // correctanswer uses the same 0/1 numbering as selectIndex, and the filled circle marks
        // the winning answer. Any other value leaves both circles outlined. Unlike the closed
        // state, the radios stay visible here but are disabled.
        when (it.correctanswer) {
            0 -> {
                checkBox1.setImageResource(R.drawable.im_purple_circle)
                checkBox2.setImageResource(R.drawable.im_purple_circle_line)
            }

            1 -> {
                checkBox1.setImageResource(R.drawable.im_purple_circle_line)
                checkBox2.setImageResource(R.drawable.im_purple_circle)
            }

            else -> {
                checkBox1.setImageResource(R.drawable.im_purple_circle_line)
                checkBox2.setImageResource(R.drawable.im_purple_circle_line)
            }
        }
    }

    private fun bindLotteryDetail(it: LotteryDetailData) {
        lotteryDetailData = it
        // STATUS_0 means betting is open and STATUS_1 means betting has closed. Every other status
        // is treated as a published result.
        when (it.status) {
            LotteryDetailData.STATUS_0 -> {
                showBettingPhase(it)
            }

            LotteryDetailData.STATUS_1 -> {
                showBettingClosed()
            }

            else -> {
                showResult(it)
            }
        }
        // The question, answers and bet counts are bound whatever the status, so all three layouts
        // show the same figures.
        guessContent.text = it.content
        firstanswer.text = it.firstanswer
        fristMybet.text = getString(R.string.im_frist_my_bet_count, it.firstmybet.toString())
        firstBet.text = getString(R.string.im_frist_betting_count, it.firsettotalbet.toString())
        secondanswer.text = it.secondanswer
        secondMybet.text = getString(R.string.im_second_my_bet_count, it.secondmybet.toString())
        secondBet.text = getString(R.string.im_second_betting_count, it.secondtotalbet.toString())
    }

    /**
     * A nested class, not an inner one: it keeps no reference to the dialog and holds only the
     * EditText it trims.
     */
    class BetCountWatcher(private val betCountView: EditText) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // 启用最大数量 9 下注金额不能超过 9 位数
            if (s != null && s.length > 9) {
                betCountView.setText(s.subSequence(0, 9).toString(), TextView.BufferType.NORMAL)
                betCountView.setSelection(betCountView.text.length)
            }
        }
    }
}
