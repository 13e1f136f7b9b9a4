/*
 * Hosts MainWorldFragment as the whole content view and decides how back presses end the screen.
 * There are two entry points. start(Activity) launches directly with fade animations and sets a
 * flag marking the launch as from home. start(Context) navigates through the ARouter path
 * registered on the class and sets no flag. When the flag is set, a back press with an empty back
 * stack finishes with a fade instead of the default behaviour.
 */
package com.welretra.radella.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.ui.BaseActivity
import com.welretra.radella.R
import com.welretra.radella.ui.home.MainWorldFragment
import kotlin.jvm.JvmStatic

@Route(path = "/home/world")
class WorldActivity : BaseActivity() {
    private var fromHome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false, so launches through ARouter or any other intent take the plain back
        // path.
        fromHome = intent.getBooleanExtra(FROM_HOME_EXTRA, false)
        // Runs on every onCreate, including recreation, so any restored fragment in the content
        // container is swapped for a new instance.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MainWorldFragment())
            .commit()
    }

    private fun finishWithFade() {
        finish()
        // Called after finish so the exit uses the fade pair rather than the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onBackPressed() {
        if (fromHome) {
            // Only an empty back stack finishes with a fade; otherwise super pops the top fragment
            // transaction.
            if (supportFragmentManager.backStackEntryCount <= 0) {
                finishWithFade()
                return
            }
        }
        super.onBackPressed()
    }

    companion object {
        private const val FROM_HOME_EXTRA = "from_home"

        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent()
            intent.setClass(activity, WorldActivity::class.java)
            val optionsCompat =
                ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.fade_in, R.anim.fade_out)
            val options = optionsCompat.toBundle()
            intent.putExtra(FROM_HOME_EXTRA, true)
            activity.startActivity(intent, options)
        }

        @JvmStatic
        fun start(context: Context) {
            ARouter.getInstance().build("/home/world").navigation(context)
        }
    }
}
