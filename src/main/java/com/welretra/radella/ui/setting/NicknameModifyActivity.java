/*
 * Hosts the nickname fragment behind a login guard and records a skip whenever the user leaves by
 * the back key or the toolbar up arrow. A true GUIDE_EXTRA marks the guided flow; the fragment
 * receives it, and in that flow a skip also logs an analytics event.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.repository.PrivatePreferences;
import com.welretra.radella.R;
import com.welretra.radella.ui.user.SetNicknameFragment;

public class NicknameModifyActivity extends LoginGuardActivity {
	public static final String GUIDE_EXTRA = "guide";
	private boolean isGuide = false;

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

    @Override
    public void onBackPressed() {
		// Up navigation routes here too, so both exits set the skip_nick_name preference.
		PrivatePreferences.setPrivateBoolean(this, "skip_nick_name", true);
		if (isGuide) {
			AnalyticsLogger.logEvent(this, "昵称", "引导设置", "跳过", 1L);
		}
		super.onBackPressed();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_modify);
		// Read before the fragment lookup because a newly created fragment is built with this
		// flag.
		isGuide = getIntent().getBooleanExtra(GUIDE_EXTRA, false);
		SetNicknameFragment fragment = (SetNicknameFragment)getSupportFragmentManager()
				.findFragmentByTag(SetNicknameFragment.class.getSimpleName());

		if (fragment == null) {
			fragment = SetNicknameFragment.newInstance(isGuide);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, SetNicknameFragment.class.getSimpleName())
					.commit();
		}
	}
}
