/*
 * Shows one special topic. launch routes here with a topic id, and onCreate injects that id, asks
 * the view model to load the topic and observes the resulting Resource. A loading state shows
 * progress and an error toasts and closes the screen; on success the header image, description and
 * a post list fragment are filled in. Offset changes of the collapsing app bar move navMask
 * between an expanded and a collapsed look, which sets the back icon, title, status bar style and
 * which menu is inflated. The report menu item, when LoginGuard allows it, opens a share dialog
 * for the loaded topic.
 */
package com.welretra.radella.ui.topic

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.locale.ToastUtil
import app.locale.UrlHelper
import com.sytavik.welretra.lib.GlideHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.sytavik.welretra.lib.ui.LoginGuardActivity
import com.sytavik.welretra.lib.util.SystemBarUtil
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.welretra.radella.R
import com.welretra.radella.common.LoginGuard
import com.welretra.radella.ui.CreatorViewModelFactory
import com.welretra.radella.ui.user.UserMainPostFragment

@Route(path = "/topic/special")
class SpecialTopicActivity : LoginGuardActivity() {
    companion object {
        @JvmStatic
        fun launch(topicId: Long) {
            // A zero id counts as no topic, so nothing is routed.
            if (topicId == 0L) {
                return
            }

            // The route path matches this activity's @Route, and the id travels as the long extra
            // that the injector reads back.
            ARouter.getInstance()
                    .build("/topic/special")
                    .withLong("specialTopicId", topicId)
                    .navigation()
        }
    }

    private var toolbar: Toolbar? = null
    private var background: ImageView? = null
    private var desc: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var collapsingToolbarLayout: CollapsingToolbarLayout? = null

    /**
     * DEFAULT_NAV marks the expanded look with a white back arrow and an empty title, and
     * WHITE_NAV marks the collapsed look.
     */
    private val DEFAULT_NAV = 1
    private val WHITE_NAV = 16
    /**
     * Stays 0 until initToolbar sets DEFAULT_NAV, and onCreateOptionsMenu falls back to super for
     * 0.
     */
    private var navMask = 0

    /**
     * Cached from the loaded topic so that a later collapse can show it as the title.
     */
    private var topicName: String? = null

    @Autowired
    @JvmField
    var specialTopicId: Long? = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before specialTopicId is read below, or the intent's id would never reach the
        // field.
        ARouter.getInstance().inject(this)

        setContentView(R.layout.activity_special_topic)

        background = findViewById(R.id.user_background)
        desc = findViewById(R.id.desc)

        initToolbar()

        initAppBar()

        if (specialTopicId == null) {
            ToastUtil.showToast(this, "topic id null")
            finish()
            return
        }

        // ViewModelProviders returns the same instance for this activity on every call, so
        // onOptionsItemSelected reads the same LiveData.
        val vm = loadVM()
        vm.loadTopic(specialTopicId!!)

        vm.specialTopic.observe(this, Observer<Resource<SpecialTopic>> {
            when(it!!.status) {
                Status.LOADING -> showProgress()
                Status.ERROR -> {
                    hideProgress()
                    ToastUtil.showToast(this, it.message)
                    finish()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    loadPostList(it.data!!)
                }
                else -> {}
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Chooses the menu from navMask: 1 inflates the default menu, 16 the inverse one, and any
        // other value inflates nothing here.
        when (navMask) {
            DEFAULT_NAV -> menuInflater.inflate(R.menu.menu_special_topic, menu)
            WHITE_NAV -> menuInflater.inflate(R.menu.menu_special_topic_inverse, menu)
            else -> return super.onCreateOptionsMenu(menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_report -> {
                // When runIfLoggedIn returns false, the click is consumed and nothing else
                // happens.
                if (!LoginGuard.runIfLoggedIn(toolbar, null)) {
                    return true
                }

                // Stays null until a load has succeeded, and in that case the tap does nothing.
                val topic = loadVM().specialTopic.value?.data
                if (topic != null) {
                    shareTopic(topic)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (specialTopicId != null) {
            // Stored under the same key the intent uses.
            outState.putLong("specialTopicId", specialTopicId!!)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    /**
     * Fills the header from a successfully loaded topic, then attaches the post list.
     */
    private fun loadPostList(topic: SpecialTopic) {

        val imageurl = topic.imageurl
        // With no image URL, the background keeps whatever it already shows.
        if (imageurl != null) {
            GlideHelper.with(this)
                    .load(UrlHelper.resolveUrl(imageurl))
                    .placeholder(R.drawable.user_main_default_background)
                    .into(background!!)
        }

        if (topic.specialtopicinfo != null && topic.specialtopicinfo!!.isNotEmpty()) {
            desc!!.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            desc!!.text = topic.specialtopicinfo!!
            desc!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val textView = v as TextView
                    // Only open the full description when the text is cut off
                    if (textView.lineCount <= 0 || textView.layout == null || (textView.layout.getEllipsisCount(textView.lineCount - 1) > 0)) {
                        // The popup also opens when the view has no lines or no layout yet. For
                        // example, when the last line shows an ellipsis, getEllipsisCount is above
                        // 0 and the full text appears in a dialog.
                        showPopupDesc(topic.specialtopicinfo!!)
                    }
                }
            })
        }

        topicName = topic.specialtopicname

        // If the bar collapsed before the data arrived, appBarCollapsed found topicName null and
        // set no title, so the title is set here.
        if (navMask == WHITE_NAV) {
            if (topicName != null) {
                this.supportActionBar!!.setTitle(topicName!!)
            }
        }

        // replace leaves a single post list fragment in the container even if this runs again. The
        // fragment is keyed by specialTopicId, not by the topic's own data.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, UserMainPostFragment.newTagFragment(specialTopicId!!))
                .commit()
    }

    private fun initAppBar() {
        appBarLayout = findViewById(R.id.app_bar)
        appBarLayout!!.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // The bar counts as collapsed only when the offset equals minus totalScrollRange.
                // For example, a range of 300 with an offset of -300 sums to 0, while any other
                // offset counts as expanded.
                if (layout.totalScrollRange + verticalOffset == 0) {
                    appBarCollapsed()
                } else {
                    appBarExpanded()
                }
            }
        })
    }


    private fun initToolbar() {

        toolbar = findViewById(R.id.toolbar)
        SystemBarUtil.setStatusBarMargin(this, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setTitle("")
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back)
        // Sets the starting state to match the white back arrow chosen just above.
        navMask = DEFAULT_NAV

        // Clears the action bar background so the header image shows behind the toolbar.
        supportActionBar!!.setBackgroundDrawable(null as Drawable?)

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout)
        // Turns off the collapsing layout's own title, so only the action bar title set in code
        // appears.
        collapsingToolbarLayout!!.setTitleEnabled(false)
    }


    private fun loadVM(): SpecialTopicViewModel {
        // The creator lambda only runs when no view model exists yet for this activity.
        val vm = ViewModelProviders.of(this, CreatorViewModelFactory(this, creator={
            SpecialTopicViewModel(application)
        })).get(SpecialTopicViewModel::class.java)

        return vm
    }

    private fun appBarCollapsed() {
        // Icon, title and menu change only on a transition into this state, but the status bar
        // style is applied on every offset callback.
        if (navMask != WHITE_NAV) {
            this@SpecialTopicActivity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_nav_back)
            navMask = WHITE_NAV
            if (topicName != null) {
                this@SpecialTopicActivity.supportActionBar!!.setTitle(topicName!!)
            }
            // Makes onCreateOptionsMenu run again so the inverse menu replaces the default one.
            invalidateOptionsMenu()
        }
        
        setLightStatusBar(true)
    }

    private fun appBarExpanded() {
        if (navMask != DEFAULT_NAV) {
            this@SpecialTopicActivity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back)
            navMask = DEFAULT_NAV
            // Clears the title so that none shows over the expanded header.
            this@SpecialTopicActivity.supportActionBar!!.setTitle("")
            invalidateOptionsMenu()
        }
        
        setLightStatusBar(false)
    }

    private fun shareTopic(topic: SpecialTopic) {
        var presenter = ShareDialogPresenter(this, topic)
        presenter.createShareDialog()
    }

    private fun buildDialog(text: String): Dialog {
        // Builds a new dialog on every call, so each tap shows a fresh copy.
        val popUpDialog = Dialog(this, R.style.confirm_dialog_theme)
        val popupDialogView = LayoutInflater.from(this).inflate(R.layout.rule_dialog, null)

        val title = popupDialogView.findViewById<TextView>(R.id.titleView)
        title.text = getString(R.string.special_topic_desc_title)

        val content = popupDialogView.findViewById<TextView>(R.id.contentView)
        content.text = text

        val dismiss = popupDialogView.findViewById<ImageView>(R.id.closeView)
        dismiss.setOnClickListener { popUpDialog.dismiss() }

        popUpDialog.setContentView(popupDialogView)
        // Besides the close icon, a touch outside the dialog also dismisses it.
        popUpDialog.setCanceledOnTouchOutside(true)
        val window = popUpDialog.window
        window?.setBackgroundDrawableResource(R.drawable.rule_dialog_bg)

        return popUpDialog
    }

    private fun showPopupDesc(text: String) {
        val popupDialog = buildDialog(text)
        popupDialog.show()
    }
}
