/*
 * Shows a dialog where the user exchanges gift coins. The coin total arrives through the fragment
 * arguments set by show. Each edit to the text field is clamped to between zero and that total,
 * and a preview line is refreshed. The action button checks the entry and sends it through the pay
 * API in a coroutine. On success the dialog posts the new balance on EventBus, calls the weakly
 * held listener and closes itself.
 */
package com.welretra.radella.ui.payment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.event.CoinBalanceEvent
import app.locale.showToast
import app.locale.showToastRes
import app.network.api.payApi
import app.network.awaitResource
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.LoginGuardActivity
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.BalanceResult
import com.sytavik.welretra.protocol.model.GiftExchangeParam
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class GiftExchange : DialogFragment(), TextWatcher {
    /**
     * Callback that receives the server's balance result after a successful exchange.
     */
    interface GiftExChangeListener {
        fun onBalanceResult(balanceResult: BalanceResult)
    }

    /**
     * Coins available, read from the arguments on each access; it is 0 when the arguments or the
     * key are absent.
     */
    private val giftCoin: Long
        get() {
            return arguments?.getLong(GIFT_KEY, 0) ?: 0
        }


    /**
     * Binds the inflated views to the lateinit fields, so it must run before any watcher callback
     * or click, since those read et, calc and action.
     */
    @SuppressLint("SetTextI18n")
    private fun initView(view: View) {
        view.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }

        et = view.findViewById(R.id.count)
        et.addTextChangedListener(this)

        calc = view.findViewById(R.id.calc)
        calc.visibility = View.INVISIBLE

        balance = view.findViewById(R.id.giftBalance)
        balance.text = GiftFlowFragment.HeaderData.formatMoney(giftCoin)

        action = view.findViewById<Button>(R.id.action).apply {
            isEnabled = true
            setOnClickListener {
                onExchange()
            }
        }
    }

    /**
     * Only positive multiples of 10 are submitted: 25 shows the invalid-count toast, while 30 goes
     * on to the request.
     */
    private fun onExchange() {
        val count = exchangeCoin()
        if (count <= 0 || count % 10 != 0L) {//金币兑换金额为10的倍数
            activity?.showToastRes(R.string.gift_with_draw_count_invalid)
            return
        }

        val activity = activity as? BaseActivity ?: return
        val context = context ?: return
        val appContext = context.applicationContext ?: return

        // Runs on the activity's lifecycle scope, so the request is tied to the host activity
        // rather than to this dialog.
        activity.lifecycleScope.launchWhenStarted {
            // The button stays disabled while the request is in flight, which blocks repeated
            // submissions, and it is restored whatever the outcome.
            action.isEnabled = false
            action.setText(R.string.gift_with_draw_action_pending)
            val resource = awaitResource {
                val param = GiftExchangeParam().apply {
                    this.giftcoin = count
                }
                appContext.payApi().giftExchange(param)
            }
            action.setText(R.string.gift_with_draw_action)
            action.isEnabled = true

            when (resource.status) {
                Status.SUCCESS -> {
                    val result = resource.data ?: return@launchWhenStarted
                    EventBus.getDefault().post(
                        CoinBalanceEvent.Update(
                            UserSessionManager
                                .getInstance(appContext).getUserId(), result.balance
                        )
                    )
                    listener.get()?.onBalanceResult(resource.data!!)

                    activity.showToast(resource.message)

                    // The isAdded check avoids dismissing a fragment that was already removed
                    // while the request ran.
                    if (isAdded) dismiss()
                }
                Status.ERROR -> {
                    activity.showToast(resource.message)
                }
                else -> {

                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, R.style.IMTransparentDialogTheme)
        val inflater = LayoutInflater.from(context!!)

        // The parent is null because the AlertDialog supplies the container once the view is set.
        @SuppressLint("InflateParams")
        val rootView = inflater.inflate(R.layout.gift_with_draw, null)
        initView(rootView)
        builder.setView(rootView)
        builder.setCancelable(true)
        return builder.create().apply {
            setCanceledOnTouchOutside(true)
            window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var balance: TextView
    private lateinit var et: EditText
    private lateinit var action: Button

    private lateinit var calc: TextView

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Clamps each edit into 0..giftCoin: with giftCoin 50, typing 120 rewrites the field to 50,
     * and unparseable or negative input counts as 0.
     */
    override fun afterTextChanged(s: Editable?) {
        val count = exchangeCoin(s)
        var newCount = count
        if (count > giftCoin) {
            newCount = giftCoin
        } else if (count < 0) {
            newCount = 0
        }

        if (count != newCount) {
            //通过设置的方式会触发事件的回调
            et.removeTextChangedListener(this)
            et.setText(newCount.toString())
            // Keeps the cursor at the end of the rewritten number.
            et.setSelection(newCount.toString().length)
            et.addTextChangedListener(this)
        }

        calcBalance(newCount)
    }

    /**
     * Held weakly so the dialog does not keep the caller alive; show sets it, and it is not
     * restored if the fragment is recreated.
     */
    var listener = WeakReference<GiftExChangeListener>(null)

    /**
     * With COIN_RATIO 0.3, 100 coins preview as 30 and 10 as 3, with the product truncated by
     * toLong; a count that is not a multiple of 10 shows the invalid text instead.
     */
    private fun calcBalance(count: Long) {
        calc.visibility = if (count <= 0) View.INVISIBLE else View.VISIBLE
        if (calc.visibility == View.VISIBLE) {
            if (count % 10 == 0L) {//金币兑换金额为10的倍数
                val coin = (count * COIN_RATIO).toLong()
                calc.text =
                    getString(
                        R.string.gift_with_draw_count_calc,
                        GiftFlowFragment.HeaderData.formatMoney(coin)
                    )
            } else {
                calc.text = getString(
                    R.string.gift_with_draw_count_invalid
                )
            }
        }
    }

    /**
     * Parses s when given, otherwise the current field text; empty, non-numeric or out-of-range
     * text yields 0.
     */
    private fun exchangeCoin(s: Editable? = null): Long {
        return try {
            (s?.toString()?.trim() ?: et.text.toString().trim()).toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object {

        private const val GIFT_KEY = "gift"
        private const val COIN_RATIO = 0.3f //及金币兑换金额已取整数。


        /**
         * The coin total goes into the arguments Bundle so it survives fragment recreation, while
         * the listener is only attached to this instance.
         */
        fun show(
            activity: LoginGuardActivity,
            giftCoin: Long,
            listener: GiftExChangeListener?
        ) {
            val dialog = GiftExchange().apply {
                arguments = Bundle().apply {
                    putLong(GIFT_KEY, giftCoin)
                }
            }
            dialog.listener = WeakReference(listener)
            dialog.show(activity.supportFragmentManager, GiftExchange::class.java.simpleName)
        }
    }
}
