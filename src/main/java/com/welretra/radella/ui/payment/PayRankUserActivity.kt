/*
 * Hosts two ranking lists, one for the send mode and one for the receive mode, and switches
 * between them with a two-button radio group. The starting mode comes from the route extra filled
 * into mode, and each later check change swaps the visible list. The menu action opens a rule
 * dialog whose text follows the checked button. Both buttons are also given the same width, either
 * at once or after the group's first layout.
 */
package com.welretra.radella.ui.payment

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity

@Route(path = "/payment/rank")
class PayRankUserActivity : ToolbarActivity() {

    /**
     * Filled by ARouter.inject from the extra named "mode", which start writes under EXTRA_MODE;
     * it defaults to MODE_SEND when no extra is passed.
     */
    @Autowired
    @JvmField
    var mode: Int = 0


    private lateinit var modeGroup: RadioGroup

    private fun showDesc() {
        // The dialog is built only once the lifecycle has reached at least CREATED, so a tap
        // arriving while the screen is being torn down does not show it.
        lifecycleScope.launchWhenCreated {
            val dialog = Dialog(this@PayRankUserActivity, R.style.confirm_dialog_theme)
            val dialogView = LayoutInflater.from(this@PayRankUserActivity).inflate(R.layout.rule_dialog, null)
            dialogView.findViewById<TextView>(R.id.titleView).setText(R.string.rank_user_title)
            dialogView.findViewById<TextView>(R.id.contentView).setText(
                if (modeGroup.checkedRadioButtonId == R.id.send) {
                    R.string.rank_user_giftsend_title_desc
                } else {
                    R.string.rank_user_giftrcv_title_desc
                }
            )
            dialogView.findViewById<ImageView>(R.id.closeView).setOnClickListener { dialog.dismiss() }
            dialog.setContentView(dialogView)
            dialog.setCanceledOnTouchOutside(true)
            dialog.window?.let { win ->
                win.setBackgroundDrawableResource(R.drawable.rule_dialog_bg)
            }
            dialog.show()
        }
    }

    private fun showFragment(@IdRes modeId: Int) {
        // Looking fragments up by tag finds ones restored after recreation as well, so they are
        // shown again rather than added a second time.
        val sendFragment = supportFragmentManager.findFragmentByTag(TAG_SEND_FRAGMENT)
        val rcvFragment = supportFragmentManager.findFragmentByTag(TAG_RCV_FRAGMENT)
        val transaction = supportFragmentManager.beginTransaction()
        // The other list is hidden rather than removed, so each list is created once and keeps its
        // state while the user switches back and forth.
        if (modeId == R.id.send) {
            rcvFragment?.let { transaction.hide(it) }
            if (sendFragment == null) {
                transaction.add(R.id.rank_host, UserListRankFragment.newInstance(MODE_SEND), TAG_SEND_FRAGMENT)
            } else {
                transaction.show(sendFragment)
            }
        } else {
            sendFragment?.let { transaction.hide(it) }
            if (rcvFragment == null) {
                transaction.add(R.id.rank_host, UserListRankFragment.newInstance(MODE_RECEIVE), TAG_RCV_FRAGMENT)
            } else {
                transaction.show(rcvFragment)
            }
        }
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before anything below reads mode.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rank_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back)
        }

        modeGroup = findViewById(R.id.mode)
        //initiate modeGroup
        modeGroup.check(if (mode == MODE_SEND) R.id.send else R.id.receive)
        //show fragment
        showFragment(modeGroup.checkedRadioButtonId)
        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            showFragment(checkedId)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            //make the button's drawable goes nowhere
            val snd = findViewById<RadioButton>(R.id.send)
            snd.buttonDrawable = null
            val rcv = findViewById<RadioButton>(R.id.receive)
            rcv.buttonDrawable = null
            //keep both buttons size the same
            if (ViewCompat.isLaidOut(modeGroup) && !modeGroup.isLayoutRequested) {
                // Both buttons take the wider measured width; for example, widths of 120 and 96
                // make both 120.
                val width = Math.max(snd.measuredWidth, rcv.measuredWidth)
                snd.updateLayoutParams<ViewGroup.LayoutParams> {
                    this.width = width
                }
                rcv.updateLayoutParams<ViewGroup.LayoutParams> {
                    this.width = width
                }
            } else {
                // In onCreate the group has normally not been laid out yet, so widths are measured
                // later in LayoutSyncListener.
                modeGroup.addOnLayoutChangeListener(LayoutSyncListener(snd, rcv))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_pay_rank, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_clear -> {
                // This menu item opens the rule dialog; every other item falls through to the base
                // class.
                showDesc()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val MODE_SEND = 0
        const val MODE_RECEIVE = 1
        const val EXTRA_MODE = "mode"
        private const val TAG_SEND_FRAGMENT = "sendFragment"
        private const val TAG_RCV_FRAGMENT = "rcvFragment"

        /**
         * Opens this screen through the same route path, passing mode under the key that inject
         * reads back.
         */
        fun start(context: Context, mode: Int = MODE_SEND) {
            ARouter.getInstance()
                .build("/payment/rank")
                .withInt(EXTRA_MODE, mode)
                .navigation(context)
        }
    }

    class LayoutSyncListener(
        private val snd: RadioButton,
        private val rcv: RadioButton
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed first because changing the widths asks for another layout, which would
            // otherwise call this again.
            v.removeOnLayoutChangeListener(this)
            val width = Math.max(snd.measuredWidth, rcv.measuredWidth)
            snd.updateLayoutParams<ViewGroup.LayoutParams> {
                this.width = width
            }
            rcv.updateLayoutParams<ViewGroup.LayoutParams> {
                this.width = width
            }
        }
    }
}
