/*
 * Screen that another app starts for a result in order to sign in through this app. onCreate first
 * sets RESULT_CANCELED, then finishes with a toast if there is no calling activity, the intent
 * does not parse into an AppAuth, or its path is not supported. Otherwise it stamps the caller's
 * package onto the AppAuth and shows an AuthFragment at the version's compatibility level.
 * PassportViewModel, obtained through ViewModelProviders, carries the outcome: finishEvent just
 * closes, while userEvent sets RESULT_OK with the user's authcode intent before closing.
 */
package com.welretra.radella.passport

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import com.welretra.radella.R
import com.welretra.radella.passport.PassportUtils.COMPAT_FULL
import com.welretra.radella.passport.PassportUtils.COMPAT_NONE
import com.welretra.radella.passport.PassportUtils.COMPAT_PARTIAL
import com.welretra.radella.ui.CreatorViewModelFactory
import com.welretra.radella.ui.base.ToolbarActivity

class PassportActivity : ToolbarActivity() {
    private fun showFragment(level: Int, appAuth: AppAuth) {
        supportFragmentManager.apply {
            beginTransaction().replace(
                R.id.content,
                AuthFragment.newInstance(level, appAuth)
            ).commit()
        }
    }

    private fun showDefaultFragment(appAuth: AppAuth) {
        showFragment(COMPAT_FULL, appAuth)
    }

    private fun getVM(): PassportViewModel {
        val creator = CreatorViewModelFactory(this) {
            PassportViewModel(application)
        }
        return ViewModelProviders.of(this, creator).get(PassportViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        suppressDialogs()
        setContentView(R.layout.activity_login_auth)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupTitledToolbar(toolbar, PassportUtils.getAppName(this))
        // Set before any early exit so that every return path below leaves the caller with a
        // cancel unless userEvent later replaces it.
        setResult(Activity.RESULT_CANCELED)
        // check if this activity is called by another activity
        val fromPkg = callingActivity
        // callingActivity is only non-null when this screen was started for a result, so plain
        // launches are refused here.
        if (fromPkg == null || fromPkg.packageName.isNullOrEmpty()) {
            ToastUtil.showToastRes(this, R.string.passport_param_illegal)
            finish()
            return
        }
        val appAuth = PassportUtils.parseAppAuth(intent)
        if (appAuth == null) {
            ToastUtil.showToastRes(this, R.string.passport_param_illegal)
            finish()
            return
        }
        if (!PassportUtils.isSupported(appAuth)) {
            ToastUtil.showToast(
                this,
                getString(R.string.passport_error_not_support, PassportUtils.getAppName(this))
            )
            finish()
            return
        }
        appAuth.packageName = fromPkg.packageName
        // show the target page
        val level = PassportUtils.getCompatLevel(appAuth)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard its state.
        if (savedInstanceState == null) when (level) {
            COMPAT_NONE -> {
                showFragment(level, appAuth)
            }

            COMPAT_PARTIAL -> {
                showFragment(level, appAuth)
            }

            else -> showDefaultFragment(appAuth)
        }

        getVM().finishEvent.observe(this) {
            finish()
        }

        getVM().userEvent.observe(this) {
            setResult(Activity.RESULT_OK, it?.run { PassportUtils.toIntent(this) })
            finish()
        }
    }
}
