/*
 * Decides which sign-guide banner image to show and whether a sign-guide badge should appear.
 * displaySignBanner fetches the common config and reports whether signing is open.
 * displaySignGuideBadge builds on that result with two local checks: the session state from
 * isPossibleSign and the last badge click stored in preferences. setClickedToday writes the click
 * time that isClickedToday later reads back, both under the key from getSignGuideUserTag.
 */
package com.welretra.radella.ui.home

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import core.infra.app.AppComponent
import com.sytavik.welretra.repository.UserSessionManager
import app.locale.ArabicCheck
import app.locale.PrefsUtil
import com.welretra.radella.R
import com.welretra.radella.common.RxCompose
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.util.Calendar
import java.util.Date

class SignedGuideLogic {
    /**
     * Carries a yes/no decision that arrives later from the config subscription instead of being
     * returned directly.
     */
    interface OnDisplayCallback {
        fun onResult(value: Boolean)
    }

    companion object {

        @JvmStatic
        fun getBannerImageId(context: Context): Int {
            // Logged-in users who have already signed get banner1 or banner3. Everyone else,
            // logged-out users included, gets banner0 or banner2, picked by Arabic locale.
            val manager = UserSessionManager.getInstance(context)
            if (manager.isLoggedIn() && !isPossibleSign(context)) {
                return if (ArabicCheck.isArabic(context))
                    R.mipmap.signed_banner1
                else R.mipmap.signed_banner3
            }
            return if (ArabicCheck.isArabic(context))
                R.mipmap.signed_banner0
            else R.mipmap.signed_banner2
        }

        @JvmStatic
        fun displaySignGuideBadge(
            context: Context,
            owner: LifecycleOwner,
            callback: OnDisplayCallback,
        ) {
            // True only when the config opens signing, the user is logged in without having
            // signed, and the last click is not in today's window. Any failing check gives false.
            displaySignBanner(context, owner, object : OnDisplayCallback {
                override fun onResult(value: Boolean) {
                    if (value && isPossibleSign(context) && !isClickedToday(context)) {
                        callback.onResult(true)
                    } else {
                        callback.onResult(false)
                    }
                }
            })
        }

        //Today is clicked within 24Hours;
        fun isClickedToday(context: Context): Boolean {
            var clickTag = false
            getSignGuideUserTag(context)?.let {
                val lastTime = PrefsUtil.getLong(context, it, 0)
                // If the click was at 10:00 today, about 14 hours remain, so the result is true.
                // With the default 0, or a click at or before the end of yesterday, 24 hours or
                // more remain, so it is false.
                val timeRemaining = getTadayLastTime() - lastTime
                clickTag = timeRemaining > 0 && (86400000 > timeRemaining)//24*3600*1000
            }
            return clickTag
        }

        // if you are login and not sign,It is the Possible that you need to sign;
        fun isPossibleSign(context: Context?): Boolean {
            if (context == null) {
                throw KotlinNullPointerException()
            }
            val manager = UserSessionManager.getInstance(context)
            val user = manager.getCurrentUser()
            var hassign = false
            // Without a user or role, hassign stays false, so a logged-in user with no role counts
            // as able to sign.
            val role = user?.role
            if (user != null && role != null) {
                hassign = role.hassign
            }
            if (manager.isLoggedIn() && !hassign) {
                return true
            }
            return false
        }

        @JvmStatic
        fun setClickedToday(context: Context) {
            getSignGuideUserTag(context)?.let {
                // Stores the current time so isClickedToday reports true until the end of today.
                PrefsUtil.putLong(context, it, System.currentTimeMillis())
            }
        }

        /**
         * The request is disposed when the owner reaches ON_DESTROY, so no callback arrives after
         * that.
         */
        @JvmStatic
        fun displaySignBanner(context: Context, owner: LifecycleOwner, callback: OnDisplayCallback) {
            (context.applicationContext as AppComponent).configRepository().getCommonConfig().compose(RxCompose.unwrapResponse(true))
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ config ->
                    val commonConfig = config.commonconfig
                    // If commonconfig is null, the callback receives no result at all.
                    commonConfig?.let { it ->
                        if (it.isopensign) {
                            callback.onResult(true)
                        }else{
                            callback.onResult(false)
                        }
                    }
                }, { t ->
                    t.printStackTrace()
                    //request error, but display banner default;
                    callback.onResult(true)
                })
        }

        /**
         * Returns one fixed key whatever the context, so a single click time is stored.
         */
        fun getSignGuideUserTag(context: Context): String {
            return   "SignGuideUserTime"
        }

        //Get the last millisecond of today;
        fun getTadayLastTime(): Long {
            // Uses the default time zone, so the boundary is local 23:59:59.999.
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
            return calendar.timeInMillis
        }
    }
}
