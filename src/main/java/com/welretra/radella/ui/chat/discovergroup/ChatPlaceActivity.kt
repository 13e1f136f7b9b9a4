/*
 * Shows the chat-place screen, reached through its ARouter path, with a titled toolbar, a right
 * button that opens the message settings route, and a description panel the user can dismiss.
 * onCreate sets the layout before initView looks up views, so the lateinit fields exist only after
 * that point. Closing the panel stores false in a per-user preference and re-reads it, so the
 * panel stays hidden on later launches.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity
import app.locale.PrefsUtil

@Route(path = "/chat/chatplace")
class ChatPlaceActivity : ToolbarActivity() {


	// Sets up the toolbar, the settings button and the dismissable setting description.
	private fun initView() {
		setupTitledToolbar(
			findViewById<Toolbar>(R.id.toolbar), getString(R.string.discover_chat_place)
		)
		btnRight = findViewById<ImageView>(R.id.btnRight)
		btnRight.setOnClickListener(SettingClickListener)

		settingDescView = findViewById(R.id.setting_layout)
		closeView = findViewById(R.id.close)
		closeView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// The flag must be written first, because setUpSettingView reads it back from
				// preferences rather than taking it as a parameter.
				setShowSettingDesc(false)
				setUpSettingView()
			}
		})
		setUpSettingView()
	}


	// The flag is stored per user and defaults to showing the description.
	private fun isShowSettingDesc(): Boolean {
		var userSessionManager = UserSessionManager.getInstance(this)
		// With user id 42 the key is "42_ShowSettingDesc", so each account on the device keeps its
		// own choice.
		return PrefsUtil.getBoolean(this, "${userSessionManager.userId}_$SHOW_SETTING_DESC",true)
	}


	private fun setUpSettingView() {
		if(isShowSettingDesc()){
			settingDescView.visibility = View.VISIBLE
		} else {
			settingDescView.visibility = View.GONE
		}
	}


	/**
	 * As a singleton object it holds no activity reference, so one shared instance serves every
	 * activity.
	 */
	object SettingClickListener : View.OnClickListener {
		override fun onClick(v: View) {
			ARouter.getInstance().build("/setting/message").navigation()
		}

	}

	private fun setShowSettingDesc(isShow: Boolean){
		var userSessionManager = UserSessionManager.getInstance(this)
		PrefsUtil.putBoolean(this, "${userSessionManager.userId}_$SHOW_SETTING_DESC", isShow)
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_chat_place)
		initView()

	}



	private lateinit var closeView: View
	private lateinit var settingDescView: View
	private lateinit var btnRight: ImageView

	/**
	 * Read and write both build their keys from this suffix, so a change here resets every stored
	 * choice.
	 */
	private val SHOW_SETTING_DESC = "ShowSettingDesc"


}
