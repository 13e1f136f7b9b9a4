/*
 * Stores analytics events in a local database and uploads them in batches while the app process is
 * in the foreground. Events go through add into the DAO. The process lifecycle calls
 * onStateChanged, which starts a periodic ticker on start and cancels it on stop. Each tick calls
 * upload, which runs inside withToken so only one batch is in flight at a time, and deletes the
 * batch only after the server reports success. init must run first, because the DAO getter and
 * commonInfo both read ctx.
 */
package com.sytavik.welretra.analytics

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import core.infra.app.AppComponent
import app.network.api.ApiClient
import app.link.RxDispatchers
import com.sytavik.welretra.db.AnalyticsDao
import com.sytavik.welretra.db.AnalyticsEntity
import com.sytavik.welretra.db.toDomain
import com.sytavik.welretra.model.Status
import app.network.awaitResource
import com.sytavik.welretra.repository.UserSessionManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class AppAnalytics : CoroutineScope, GenericLifecycleObserver {
    lateinit var ctx: Context
    internal val gson: Gson by lazy { GsonBuilder().create() }
    private val job: CompletableJob by lazy { SupervisorJob() }
    private val token: Channel<Unit> by lazy { Channel<Unit>(1) }
    private var channel: ReceiveChannel<Unit>? = null

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. The custom handler is
     * registered under the standard handler key, so it takes that slot.
     */
    override val coroutineContext: CoroutineContext by lazy {
        job + RxDispatchers.ioDispatcher + AppAnalyticsExceptionHandler(CoroutineExceptionHandler)
    }

    /**
     * This is looked up again on every access from ctx, so it fails if init has not run.
     */
    private val dao: AnalyticsDao
        get() = (ctx as AppComponent).database().commonDb.analyticsDao()


    fun add(data: AnalyticsEntity) {
        // On the main thread the insert is moved to the IO dispatcher. On any other thread it runs
        // on the caller's thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launch { addImpl(data) }
        } else {
            addImpl(data)
        }
    }

    private fun addImpl(data: AnalyticsEntity) {
        try {
            dao.addEntity(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /** The signed-in user's id, which each event is recorded under. */
    internal fun commonInfo(): Long = UserSessionManager.getInstance(ctx).userId

    // The single-slot token channel keeps uploads from running concurrently.
    private fun withToken(block: suspend () -> Unit) {
        launch {
            // The channel has a capacity of 1, so a second caller suspends here until the first
            // one takes the token back below.
            token.send(Unit)
            try {
                block.invoke()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            token.receive()
        }
    }

    private fun upload() {
        withToken {
            val items = dao.getEntityList(50)
            if (items.isEmpty()) return@withToken
            val service = ApiClient.getService()
            val analyticsData = items.map { it.toDomain() }
            val resource = service.uploadAnalytics(analyticsData).awaitResource()
            // On any non-success status the rows are kept, so the next tick retries them.
            if (resource.status == Status.SUCCESS) {
                dao.deleteEntityList(items)
            }
        }
    }

    private fun onForeground() {
        val channel = channel
        // Repeated ON_START events reuse the live ticker instead of starting a second upload loop.
        if (channel == null || channel.isClosedForReceive) {
            // The first tick comes after 10 seconds, then one every 60 seconds.
            val ticker = ticker(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(10))
            this.channel = ticker
            launch {
                for (tick in ticker) {
                    upload()
                }
            }
        }
    }

    private fun onBackground() {
        // Cancelling closes the ticker, which ends the loop in onForeground and lets the next
        // ON_START create a new one.
        channel?.cancel()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onForeground()
            Lifecycle.Event.ON_STOP -> onBackground()
            else -> Unit
        }
    }

    fun init(ctx: Application) {
        this@AppAnalytics.ctx = ctx.applicationContext
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    companion object {
        @JvmStatic
        fun getInstance(ctx: Context): AppAnalytics {
            return (ctx.applicationContext as AppComponent).analytics()
        }
    }
}
