/*
 * Runs the daily sign-in screen, which shows a coin balance, a grid of per-day cards and a sign
 * button, all driven by SignedActivityVM. onCreate sets the layout, gets the view model, wires the
 * views, starts a page-info fetch and then observes two LiveData streams. A page-info result sets
 * the balance, enables the button only when the user has not signed yet, and rebuilds the card
 * grid three per row. Signing from the button or a card disables the button and calls signedDay. A
 * successful sign-in re-fetches the page, posts EventBus events and marks the cached user as
 * signed.
 */
package com.welretra.radella.ui.setting

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import core.infra.app.AppComponent
import app.event.CoinBalanceEvent
import com.sytavik.welretra.lib.event.StateCode
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.SignedCardInfo
import com.sytavik.welretra.protocol.model.SignedPageInfo
import com.sytavik.welretra.protocol.model.SignedResult
import com.sytavik.welretra.protocol.model.analytics
import com.sytavik.welretra.protocol.model.loginSignedOpen
import com.sytavik.welretra.protocol.model.loginSignedSuccess
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.ui.widget.SignedCardView
import com.welretra.radella.util.DensityUtils
import org.greenrobot.eventbus.EventBus

/**
 * The same path string is built in launch(), so the two must change together.
 */
@Route(path = "/setting/signeddaily")
class SignedActivity : ToolbarActivity(), View.OnClickListener {

    private var toolbar: Toolbar? = null
    private var accountView: TextView? = null
    private var cardsLayout: LinearLayout? = null
    private var signedRuleButton: Button? = null
    private var signedButton: Button? = null
    private var signedActivityVM: SignedActivityVM? = null
    /**
     * Built on the first showRule() call and reused after that, so the dialog is inflated at most
     * once per activity instance.
     */
    var rulDialog: Dialog? = null
    /**
     * Cards per row; it matches weightSum 3f in addPerLineLayout and weight 1f per card, so
     * changing one without the other changes the card widths.
     */
    val MAXCOUNTPERLINE = 3


    /**
     * Appends a new centred horizontal row with a 15dp top margin to cardsLayout and returns it so
     * cards can be added to it; if cardsLayout is null, the row is returned but never attached.
     */
    private fun addPerLineLayout(): LinearLayout {
        val linearLayout = LinearLayout(this)
        val layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER
        linearLayout.weightSum = 3f
        layoutParams.gravity = Gravity.CENTER
        layoutParams.topMargin = DensityUtils.dp2px(this, 15f)
        cardsLayout?.addView(linearLayout, layoutParams)
        return linearLayout
    }

    /**
     * The progress shown here is hidden only when the page-info observer gets SUCCESS or ERROR;
     * any other status leaves it visible.
     */
    private fun fetchPageInfo() {
        showProgress()
        signedActivityVM?.fetchSignedPageInfo()
    }

    /**
     * Builds the rule popup from rule_dialog with a fixed title and text; it can be dismissed with
     * the close icon or by touching outside.
     */
    private fun createRuleDialog(): Dialog {
        val dialog = Dialog(this, R.style.confirm_dialog_theme)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.rule_dialog, null)

        //Modify Tip Title
        val title = view.findViewById<TextView>(R.id.titleView)
        title.setText(R.string.setting_signed_rule)

        //Modify Tip Msg
        val content = view.findViewById<TextView>(R.id.contentView)
        content.setText(R.string.setting_signed_rule_desc)

        //Close button
        val closeButon = view.findViewById<ImageView>(R.id.closeView)
        closeButon.setOnClickListener { dialog.cancel() }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        window?.setBackgroundDrawableResource(R.drawable.rule_dialog_bg)

        return dialog
    }

    private fun initView() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        accountView = findViewById<TextView>(R.id.accountId)
        cardsLayout = findViewById<LinearLayout>(R.id.cardsLayout)


        signedRuleButton = findViewById<Button>(R.id.signedruleId)
        signedRuleButton?.setOnClickListener(this)

        signedButton = findViewById<Button>(R.id.signedId)
        signedButton?.setOnClickListener(this)

        // The toolbar is looked up again here instead of reusing the toolbar field assigned above.
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.setting_sign))
    }

    private fun observeSignedPageInfo() {
        // Bound to this activity's lifecycle, so updates stop once it is destroyed.
        signedActivityVM?.getSignedPageInfoMutableLiveData()?.observe(this, object : Observer<Resource<SignedPageInfo>> {
            override fun onChanged(signedPageInfoResource: Resource<SignedPageInfo>?) {
                when (signedPageInfoResource?.status) {
                    Status.SUCCESS -> {
                        hideProgress()
                        val givecoin = signedPageInfoResource?.data?.givecoin
                        accountView?.text = givecoin.toString()
                        if (signedPageInfoResource != null && signedButton != null)
                            // The button stays enabled only while hassign is false, so a user who
                            // has already signed cannot sign twice from this screen.
                            signedButton?.isEnabled = !signedPageInfoResource.data?.hassign!!
                        val signedCardInfos = signedPageInfoResource?.data?.list
                        // A null list leaves the current grid unchanged, and so does an empty
                        // array, because addCardViews returns early.
                        signedCardInfos?.let { addCardViews(it) }
                    }
                    Status.ERROR -> {
                        hideProgress()
                        Toast.makeText(this@SignedActivity, signedPageInfoResource?.message, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }
            }

        })
    }

    private fun observeSignedResult() {
        signedActivityVM?.getSignedResultMutableLiveData()?.observe(this, object : Observer<Resource<SignedResult>> {
            override fun onChanged(signedResultResource: Resource<SignedResult>?) {
                // A null resource or a status other than SUCCESS or ERROR falls to the empty
                // branch and leaves the progress visible.
                when (signedResultResource?.status) {
                    Status.SUCCESS -> {
                        hideProgress()
                        signedButton?.isEnabled = false
                        accountView?.text = signedResultResource?.data?.givecoin.toString()
                        onSignedSuccess()
                    }
                    Status.ERROR -> {
                        hideProgress()
                        // Error code 76001 keeps the button disabled; every other error enables it
                        // again so the user can retry.
                        if (signedResultResource?.code == 76001) {
                            signedButton?.isEnabled = false
                            Toast.makeText(this@SignedActivity, signedResultResource?.message, Toast.LENGTH_SHORT).show()
                        } else {
                            signedButton?.isEnabled = true
                            Toast.makeText(this@SignedActivity, signedResultResource?.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> {
                    }
                }
            }

        })
    }

    /**
     * Creates the dialog lazily, then shows the same instance on each call.
     */
    private fun showRule() {
        if (rulDialog == null) {
            rulDialog = createRuleDialog()
        }
        rulDialog?.show()
    }


    /**
     * Disabling the button before the request blocks repeated taps until the result observer
     * decides the button state.
     */
    private fun sign() {
        showProgress()
        signedButton?.setEnabled(false)
        signedActivityVM?.signedDay()
    }


    /**
     * Runs after a successful sign: it reloads the page so the cards show their new status, then
     * tells other listeners about the change.
     */
    fun onSignedSuccess() {
        fetchPageInfo()
        Toast.makeText(this, R.string.setting_signed_success, Toast.LENGTH_SHORT).show()

        val application = getApplication() as AppComponent
        // The balance changed for the signed-in user; listeners reload it.
        EventBus.getDefault().post(CoinBalanceEvent.Change(application.userSessionManager().userId))

        baseContext.analytics().loginSignedSuccess()

        val userSessionManager = UserSessionManager.getInstance(this)
        val user = userSessionManager.currentUser
        // Updates the cached user's role in place; if there is no current user or role, nothing is
        // changed.
        user?.role?.hassign = true

        EventBus.getDefault().post(StateCode(0))
    }


    /**
     * Views are matched by reference against the two stored buttons; other views are ignored.
     */
    override fun onClick(v: View?) {
        if (v == signedRuleButton) {
            showRule()
        } else if (v == signedButton) {
            sign()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signed)
        // ViewModelProviders keeps the same view model across configuration changes, so its
        // LiveData values survive a rotation.
        signedActivityVM = ViewModelProviders.of(this).get(SignedActivityVM::class.java)

        initView()

        baseContext.analytics().loginSignedOpen()
        // The fetch starts before the observers are attached; this works because LiveData hands
        // its latest value to an observer once the observer becomes active.
        fetchPageInfo()

        observeSignedPageInfo()
        observeSignedResult()

    }

    /**
     * Rebuilds the whole grid. For example, 7 cards make rows at i = 0, 3 and 6, giving three
     * rows, and the last row holds one card at a third of the width.
     */
    private fun addCardViews(signedCardInfos: Array<SignedCardInfo>) {
        if (signedCardInfos.isEmpty()) {
            return
        }

        var perLineLayout: LinearLayout? = null

        // Clearing first keeps the re-fetch after a sign-in from stacking a second grid under the
        // first.
        cardsLayout?.removeAllViews()
        for (i in signedCardInfos.indices) {
            if (i % MAXCOUNTPERLINE == 0) {
                perLineLayout = addPerLineLayout()
            }
            addSignedCard(perLineLayout, signedCardInfos[i])
        }
    }

    private fun addSignedCard(
        perLineLayout: LinearLayout?,
        signedCardInfo: SignedCardInfo
    ) {

        val inflater = LayoutInflater.from(this)
        // The root of signed_status must be a SignedCardView, or this cast throws.
        val cardView = inflater.inflate(R.layout.signed_status, null) as SignedCardView
        cardView.setStatus(signedCardInfo)

        val cardWidth = DensityUtils.dp2px(this, 100f)
        val cardHeight = DensityUtils.dp2px(this, 110f)
        val cardLayoutParams =
            LinearLayout.LayoutParams(cardWidth, cardHeight)


        // The wrapper takes one weighted share of the row and centres the fixed 100x110dp card
        // inside it.
        val cardWrapLayout = LinearLayout(this)
        cardWrapLayout.gravity = Gravity.CENTER
        cardWrapLayout.addView(cardView, cardLayoutParams)
        val outerLayoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        outerLayoutParams.weight = 1f
        perLineLayout?.addView(cardWrapLayout, outerLayoutParams)

        cardView.setOnClickListener {
            // Status 1 starts a sign-in, 0 and 2 only show a toast, and any other value does
            // nothing.
            when (signedCardInfo.receivestatus) {
                0 -> {
                    Toast.makeText(this, R.string.setting_signed_finish_tips, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    sign()
                }
                2 -> {
                    Toast.makeText(this, R.string.setting_signed_unfinish_tips, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }


    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // Opens this screen through ARouter using the path in the @Route annotation.
            ARouter.getInstance().build("/setting/signeddaily").navigation(context)
        }
    }
}
