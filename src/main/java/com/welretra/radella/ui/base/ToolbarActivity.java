/*
 * Base activity that installs a Toolbar as the support action bar with an up arrow. Pressing up is
 * handled like back, and there is a toast helper. setupTitledToolbar also shows a title;
 * setupToolbar always asks for the status bar margin.
 */
package com.welretra.radella.ui.base;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;

public class ToolbarActivity extends LoginGuardActivity {

	protected void setupToolbar(Toolbar toolbar) {
		initToolbar(toolbar, true);
	}

	public void showToast(String text) {
		ToastUtil.showToast(this, text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Returning true marks the up navigation as handled after the back press.
		onBackPressed();
		return true;
	}

	protected void initToolbar(Toolbar toolbar, boolean topbar) {
		setSupportActionBar(toolbar);
		// The support action bar is non-null right after setSupportActionBar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (topbar) {
			// Applied only when topbar is true; setupToolbar always passes true.
			SystemBarUtil.setStatusBarMargin(this, toolbar);
		}
	}

	protected void setupTitledToolbar(Toolbar toolbar, String title) {
		setupToolbar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(title);
	}
}
