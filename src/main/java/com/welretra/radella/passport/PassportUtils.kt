/*
 * Helpers for the passport flow: reading an AppAuth from a caller's intent, judging whether its
 * path and version are handled, building the reply intent, looking up app labels and icons, and
 * toggling progress on a LoginGuardActivity host. PassportActivity calls parseAppAuth, isSupported
 * and getCompatLevel in that order, and toIntent packs an AppUser's authcode for the result.
 */
package com.welretra.radella.passport

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.sytavik.welretra.lib.ui.LoginGuardActivity
import com.sytavik.welretra.protocol.model.AppUser

object PassportUtils {
    const val LOGIN_PATH = "/login"
    const val MINE_PATH = "/mine"

    private const val APP_VERSION_EXTRA = "app_version"
    private const val APP_ID_EXTRA = "app_id"
    private const val APP_KEY_EXTRA = "app_key"

    const val COMPAT_FULL = 0
    const val COMPAT_PARTIAL = 1
    const val COMPAT_NONE = 2
    /**
     * Version 1 maps to COMPAT_FULL and 1024 to COMPAT_PARTIAL; any other version, such as 5,
     * becomes COMPAT_NONE.
     */
    private val FULL_COMPAT_VERSIONS = listOf(1)
    private val PARTIAL_COMPAT_VERSIONS = listOf(1024)

    fun setLoading(activity: FragmentActivity?, loading: Boolean) {
        (activity as? LoginGuardActivity)?.setProgressVisible(loading)
    }

    fun dismissLoading(activity: FragmentActivity?) {
        (activity as? LoginGuardActivity)?.hideProgress()
    }

    /**
     * With no packageName this app's own label is read, otherwise the named package's; an empty
     * string comes back if the package is not installed or its label cannot be loaded.
     */
    fun getAppName(context: Context, packageName: String? = null): String {
        val appInfo =
            if (packageName == null) context.applicationInfo
            else try {
                context.packageManager.getApplicationInfo(packageName, 0)
            } catch (e: Exception) {
                return ""
            }
        appInfo?.apply {
            try {
                val labelRes = appInfo.labelRes
                // A labelRes of 0 means there is no resource id, so the literal nonLocalizedLabel
                // is used; another package's resource id only resolves through that package's own
                // context.
                return if (labelRes == 0) nonLocalizedLabel.toString()
                else if (packageName == null) context.getString(labelRes)
                else context.createPackageContext(packageName, 0).getString(labelRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    fun getAppIcon(context: Context, packageName: String): Drawable? {
        return context.packageManager.getApplicationIcon(packageName)
    }

    fun parseAppAuth(intent: Intent): AppAuth? {
        val appVersion = intent.getIntExtra(APP_VERSION_EXTRA, -1)
        val path = intent.data?.path
        val appId = intent.getStringExtra(APP_ID_EXTRA)
        val appKey = intent.getStringExtra(APP_KEY_EXTRA)
        // The version defaults to -1 when the extra is absent, so -1 stands for missing; the path
        // is taken from the intent's data URI.
        if (appVersion == -1 || appId.isNullOrEmpty() || appKey.isNullOrEmpty() || path.isNullOrEmpty()) {
            return null
        }
        return AppAuth(appVersion, path, appId, appKey)
    }

    fun isSupported(appAuth: AppAuth): Boolean {
        return listOf(LOGIN_PATH, MINE_PATH).contains(appAuth.path)
    }

    fun getCompatLevel(appAuth: AppAuth): Int {
        return when {
            FULL_COMPAT_VERSIONS.contains(appAuth.version) -> COMPAT_FULL
            PARTIAL_COMPAT_VERSIONS.contains(appAuth.version) -> COMPAT_PARTIAL
            else -> COMPAT_NONE
        }
    }

    private const val AUTHCODE_EXTRA = "authcode"

    fun toIntent(user: AppUser): Intent {
        return Intent().apply { user.authcode?.let { putExtra(AUTHCODE_EXTRA, it) } }
    }
}
