/*
 * Shows a bottom-sheet dialog where the user enters a coin amount to reward a post, checked
 * against their current coin balance. A companion factory builds the fragment with the post id,
 * the post owner uid and the dialog height in its arguments, and shows it only when the host
 * activity is started. When the activity is created, the fragment observes two live data streams
 * from a fragment-scoped view model and asks it to load the balance. The reward button stays
 * hidden until that load succeeds. Tapping the button validates the amount and calls the view
 * model's reward, whose success result shows a toast and closes the dialog.
 */
package com.welretra.radella.ui.post

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.link.RxDispatchers
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import app.network.awaitResource
import com.luck.picture.lib.n.h
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.RewardPostParam
import com.sytavik.welretra.protocol.model.RewardPostResult
import com.welretra.radella.R
import com.welretra.radella.cache.getUserCoin
import com.welretra.radella.common.rewardPost
import com.welretra.radella.ui.CoroutineViewModel
import com.welretra.radella.ui.CreatorViewModelFactory
import com.welretra.radella.util.getActivity
import com.welretra.radella.util.showSoftInput
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.shaohui.bottomdialog.BaseBottomDialog
import java.text.NumberFormat

class RewardPostFragment : BaseBottomDialog() {

    /**
     * Last loaded balance. It stays null until the balance load succeeds, and while it is null a
     * tap on the reward button does nothing.
     */
    private var balance: Long? = null
    private lateinit var rewardEdit: EditText
    private lateinit var reward: Button
    private lateinit var balanceTxt: TextView

    init {
        setCancelable(true)
    }

    /**
     * ViewModelProviders returns the same VM for this fragment on each call, so the factory lambda
     * runs only for the first one and the repeated calls below share state. Context and arguments
     * must already be set, or the !! casts throw.
     */
    private fun createViewModel(): VM {
        return ViewModelProviders.of(
            this, CreatorViewModelFactory(context!!) {
                VM(
                    this.context!!.applicationContext,
                    arguments!!.get(POST_KEY) as Long,
                    arguments!!.get(POST_UID_KEY) as Long
                )
            }
        ).get(VM::class.java)
    }

    private fun showSoftInput() {
        // Focus and keyboard are deferred by 200 ms through the edit's message queue rather than
        // requested at once.
        rewardEdit.postDelayed({
            rewardEdit.requestFocus()
            rewardEdit.showSoftInput()
        }, 200)
    }

    override fun getHeight(): Int {
        // Reads the height stored by the companion newInstance; if arguments were never set, the
        // !! throws.
        return arguments!!.getInt(HEIGHT_KEY)
    }

    override fun getLayoutRes(): Int {
        return R.layout.bottom_up_reward_coin_post
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered before getCoinBalance runs, so the loading and result values it
        // sets reach them.
        createViewModel().getBalance().observe(this, Observer {
            when (it!!.status) {
                Status.SUCCESS -> {
                    (activity!! as BaseActivity).hideProgress()
                    reward.visibility = View.VISIBLE
                    // Only a successful load reveals the button and stores the balance that the
                    // click handler checks against.
                    balanceTxt.text = it.data.toString()
                    balance = it.data
                    showSoftInput()
                }
                Status.ERROR -> {
                    (activity!! as BaseActivity).hideProgress()
                    ToastUtil.showToast(activity!!, it.message)
                    // A failed balance load closes the dialog instead of leaving it open with the
                    // button hidden.
                    dismiss()
                }
                Status.LOADING -> (activity!! as BaseActivity).setProgressVisible(false)
            }
        })
        createViewModel().getRewardResult().observe(this, Observer {
            when (it!!.status) {
                Status.ERROR -> {
                    (activity as BaseActivity).hideProgress()
                    // Both outcomes re-enable the button that the click handler disabled before
                    // sending; only success dismisses.
                    reward.isEnabled = true
                    ToastUtil.showToast(activity!!, it.message)
                }
                Status.SUCCESS -> {
                    (activity as BaseActivity).hideProgress()
                    reward.isEnabled = true
                    ToastUtil.showToast(activity!!, it.message)
                    dismiss()
                }
                Status.LOADING -> (activity as BaseActivity).setProgressVisible(false)
            }
        })
        createViewModel().getCoinBalance()
    }

    override fun bindView(v: View?) {
        rewardEdit = v!!.findViewById(R.id.rewardEdit)
        reward = v.findViewById(R.id.reward)
        balanceTxt = v.findViewById(R.id.balanceTxt)
        reward.visibility = View.GONE
        reward.setOnClickListener {
            try {
                // Parsing follows the default locale, so in an English locale "1,000" gives 1000
                // and "12.7" truncates to 12. Text that does not parse throws and lands in the
                // catch below.
                val rewardNumber = NumberFormat.getInstance().parse(rewardEdit.text.toString()).toLong()
                balance?.let {
                    // Checks run in order: with a balance of 50, an input of 60 shows the
                    // not-enough message, while 0 or a negative value shows the illegal message.
                    if (rewardNumber > it) {
                        ToastUtil.showToastRes(activity!!, R.string.reward_not_enough)
                    } else if (rewardNumber <= 0) {
                        ToastUtil.showToastRes(activity!!, R.string.reward_illegal)
                    } else {
                        // The button stays disabled until the reward observer gets an error or
                        // success, which blocks repeat taps while a request is pending.
                        reward.isEnabled = false
                        createViewModel().reward(rewardNumber)
                    }
                }
            } catch (ex: Exception) {
                ToastUtil.showToastRes(activity!!, R.string.reward_illegal)
            }

        }
        v.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    class VM(
        private val ctx: Context,
        private val postId: Long,
        private val postUid: Long
    ) : CoroutineViewModel() {

        /**
         * Both streams carry Resource values: loading first, then whatever awaitResource returned.
         */
        private val balanceLiveData: MutableLiveData<Resource<Long>> = SingleLiveEvent()
        private val reward: MutableLiveData<Resource<RewardPostResult>> = SingleLiveEvent()

        fun getBalance(): LiveData<Resource<Long>> {
            return balanceLiveData
        }

        fun getRewardResult(): LiveData<Resource<RewardPostResult>> {
            return reward
        }

        /**
         * Sets loading, runs rewardPost on the IO dispatcher and waits for it, then publishes the
         * result once withContext returns to the launch's own context.
         */
        fun reward(coinCount: Long) {
            launch {
                reward.value = Resource.loading(null)
                val result = withContext(RxDispatchers.ioDispatcher) {
                    rewardPost(
                        ctx, postId, postUid, RewardPostParam(
                            postId,
                            coinCount,
                            0,
                            1
                        )
                    ).awaitResource()
                }
                reward.value = result
            }
        }

        /**
         * Same loading-then-result pattern as reward, applied to the user's coin count.
         */
        fun getCoinBalance() {
            launch {
                balanceLiveData.value = Resource.loading(null)
                val result = withContext(RxDispatchers.ioDispatcher) {
                    getUserCoin(ctx).awaitResource()
                }
                balanceLiveData.value = result
            }
        }
    }

    companion object {

        private const val POST_KEY = "post"
        private const val HEIGHT_KEY = "height"
        private const val POST_UID_KEY = "post_uid"

        @JvmStatic
        fun newInstance(view: View, postId: Long, postUid: Long): RewardPostFragment? {
            view.getActivity()?.let {
                if (it is FragmentActivity) {
                    return newInstance(it, postId, postUid)
                }
            }
            return null
        }

        private fun newInstance(host: FragmentActivity, postId: Long, postUid: Long): RewardPostFragment? {
            val lifecycle = host.lifecycle
            // Hosts that have not reached STARTED get no dialog, and the caller receives null.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return null
            }
            // Height is half of h.a(host) plus one, truncated: a value of 1000 gives 501.
            val height = (h.a(host) * 0.5 + 1).toInt()
            val instance = newInstance(postId, postUid, height)
            // Tagged with the class's simple name in the activity's fragment manager.
            instance.show(host.supportFragmentManager, RewardPostFragment::class.java.simpleName)
            return instance
        }

        /**
         * Packs the values that createViewModel and getHeight later read back from arguments.
         */
        private fun newInstance(postId: Long, postUid: Long, height: Int): RewardPostFragment {
            val fragment = RewardPostFragment()
            val args = Bundle()
            args.putLong(POST_KEY, postId)
            args.putLong(POST_UID_KEY, postUid)
            args.putInt(HEIGHT_KEY, height)
            fragment.arguments = args
            return fragment
        }
    }
}
