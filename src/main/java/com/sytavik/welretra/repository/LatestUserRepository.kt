/*
 * Reads the current session user's role, stored as JSON in the preference store, and wraps it in a
 * LatestUser, either synchronously or through an RxJava Observable. loadSync resolves the user id,
 * reads the stored string and parses it with Gson, and every miss or failure yields the shared
 * EMPTY instance. load runs loadSync inside Observable.create and turns EMPTY into an error
 * instead of an item.
 */
package com.sytavik.welretra.repository

import android.content.Context
import android.text.TextUtils
import app.network.GsonFactory
import com.sytavik.welretra.protocol.model.Role
import io.reactivex.Observable

class LatestUserRepository private constructor(context: Context) {
    private val mAppContext = context.applicationContext
    private val gson by lazy { GsonFactory.createGsonBuilder().create() }

    fun load(): Observable<LatestUser> {
        return Observable.create { emitter ->
            val user = loadSync()
            if (!emitter.isDisposed) {
                // The identity check works because every miss path returns the same EMPTY object;
                // a separately built LatestUser(null) would be emitted as a user.
                if (user === EMPTY) {
                    emitter.onError(IllegalStateException("NO LATEST USER"))
                } else {
                    emitter.onNext(user)
                    emitter.onComplete()
                }
            }
        }
    }

    fun loadSync(): LatestUser {
        val manager = UserSessionManager.getInstance(mAppContext)
        val userId = manager.userId
        // Long.MAX_VALUE is treated as no logged-in user.
        if (userId == java.lang.Long.MAX_VALUE) return EMPTY

        return getRoleFromCache(userId)
            ?.run { LatestUser(this) } ?: EMPTY
    }

    private fun getRoleFromCache(userId: Long): Role? {
        return try {
            val json = PreferenceStore.getString(mAppContext, userId, ROLE_KEY, JSON_KEY)
            if (TextUtils.isEmpty(json)) null else gson.fromJson(json, Role::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    companion object {
        @JvmStatic
        fun load(ctx: Context): Observable<LatestUser> {
            return LatestUserRepository(ctx).load()
        }

        @JvmStatic
        fun loadSync(ctx: Context): LatestUser {
            return LatestUserRepository(ctx).loadSync()
        }

        private const val ROLE_KEY = "role"
        private const val JSON_KEY = "json"
    }
}
