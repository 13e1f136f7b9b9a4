/*
 * Screen where the user picks a group and submits a recommendation text for it. Tapping the group
 * icon or its caption opens ChooseRecommendGroupsActivity. onActivityResult copies the returned
 * group id, name, icon and any existing text into the views. submit requires a chosen group, shows
 * progress and hands the id and text to the view model. The observer then hides progress once a
 * final status arrives. On success it returns RESULT_OK and closes; on error it shows the message.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import app.locale.UrlHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.lib.ui.KeyboardUtils
import com.sytavik.welretra.model.Status
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.uikit.CircleUrlImageView

/**
 * desc   : 发现群组 -- 推荐群组
 */
@Route(path = "/chat/setting_recommend_group")
class DiscoverRecommendEditActivity : ToolbarActivity() {

    private lateinit var spaceView: View
    private lateinit var circleUrlImageView: CircleUrlImageView
    private lateinit var iconDescTextView: TextView
    private lateinit var recommendDesc: EditText
    private lateinit var btnCommit: Button
    private lateinit var innerVM: DiscoverRecommendEditVM

    /**
     * Zero means no group has been chosen yet; submit refuses any value of zero or below.
     */
    private var groupId: Long = 0L

    /**
     * Identifies the chooser's result in onActivityResult.
     */
    private val CHOOSE_GROUP_REQUEST_CODE = 2658

    /**
     * These four keys name the extras read from the chooser's result Intent.
     */
    private val GROUPID = "GROUPID"

    private val GROUPICON = "GROUPICON"

    private val GROUPNAME = "GROUPNAME"

    private val RECOMMENDDESC = "RECOMMENDDESC"

    companion object {
        /**
         * Lets Java callers use DiscoverRecommendEditActivity.launch without the Companion
         * reference.
         */
        @JvmStatic
        fun launch(activity: Activity, requestCode: Int) {
            // The path matches the @Route annotation, and requestCode lets the caller receive this
            // screen's RESULT_OK.
            ARouter.getInstance().build("/chat/setting_recommend_group")
                    .navigation(activity, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover_recommend_edit)
        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes.
        innerVM = ViewModelProviders.of(this).get(DiscoverRecommendEditVM::class.java)
        initView()
        observerRecommendSettingResult()
    }

    /**
     * 推荐设置的结果
     */
    private fun observerRecommendSettingResult() {
        innerVM.settingRecommendGroupResult.observe(this, Observer {
            // LOADING is skipped so the progress indicator stays up until SUCCESS or ERROR
            // arrives.
            if (it.status == Status.LOADING) {
                return@Observer
            }
            hideProgress()
            when (it.status) {
                Status.SUCCESS -> {
                    ToastUtil.showToast(this, getString(R.string.discover_recomment_setting_success_tisp))
                    // The result Intent carries no extras; callers only learn that a
                    // recommendation was saved.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                Status.ERROR -> {
                    val message = it.message
                    // A null error message hides progress without any toast.
                    if (message != null) {
                        ToastUtil.showToast(this, message)
                    }
                }
                else ->
                    return@Observer
            }

        })
    }

    private fun initView() {
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.discover_recommend_group))

        spaceView = findViewById<View>(R.id.layout)
        // Tapping the background layout dismisses the keyboard opened by the text field.
        spaceView.setOnClickListener { KeyboardUtils.hideKeyboard(recommendDesc) }

        circleUrlImageView = findViewById<CircleUrlImageView>(R.id.icon_group)
        circleUrlImageView.setOnClickListener {
            //群选择
            startActivityForResult(Intent(this, ChooseRecommendGroupsActivity::class.java), CHOOSE_GROUP_REQUEST_CODE)
        }
        iconDescTextView = findViewById<TextView>(R.id.icon_desc)
        // The caption reuses the icon's click handler, so both open the group chooser.
        iconDescTextView.setOnClickListener { circleUrlImageView.callOnClick() }
        recommendDesc = findViewById<EditText>(R.id.recommend_group_desc)
        btnCommit = findViewById<Button>(R.id.btn_commit)
        btnCommit.setOnClickListener {
            //提交
            submit()
        }

    }

    private fun submit() {
        val desc = recommendDesc.text.toString()
        // The group check happens before showProgress, so a refusal leaves no spinner; the text
        // may be empty and is sent unchanged.
        if (groupId <= 0L) {
            ToastUtil.showToast(this, getString(R.string.discover_recomment_choose_group_tips))
            return
        }
        showProgress()
        innerVM.settingRecommandGroup(groupId, desc)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not compared, so returned extras are applied whenever data is non-null for
        // this request.
        if (requestCode == CHOOSE_GROUP_REQUEST_CODE && data != null) {
            // A missing id reads as 0, which makes submit refuse it.
            groupId = data.getLongExtra(GROUPID, 0)
            val groupName = data.getStringExtra(GROUPNAME)
            // A null name leaves the previous caption in place.
            if (groupName != null) {
                iconDescTextView.text = groupName
            }
            val groupIcon = data.getStringExtra(GROUPICON)
            if (groupIcon != null) {
                GlideHelper.getRequestManager(circleUrlImageView.context)
                        .load(UrlHelper.resolveUrl(groupIcon)).placeholder(R.mipmap.default_group).into(circleUrlImageView)
            }
            // Returned text replaces whatever the user had typed; if none is returned, the typed
            // text is kept.
            val recommendDesc1 = data.getStringExtra(RECOMMENDDESC)
            if (recommendDesc1 != null) {
                recommendDesc.setText(recommendDesc1)
            }
        }
    }
}
