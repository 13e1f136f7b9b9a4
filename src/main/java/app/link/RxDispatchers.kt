/*
 * Adapts RxJava schedulers into coroutine dispatchers so coroutines and Rx streams share the same
 * thread pools.
 */
package app.link

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.SchedulerCoroutineDispatcher

object RxDispatchers {

    val ioDispatcher: SchedulerCoroutineDispatcher = SchedulerCoroutineDispatcher(Schedulers.io())
    val computationDispatcher: SchedulerCoroutineDispatcher = SchedulerCoroutineDispatcher(Schedulers.computation())
    /**
     * Runs coroutines on the Android main thread.
     */
    val mainDispatcher: SchedulerCoroutineDispatcher = SchedulerCoroutineDispatcher(AndroidSchedulers.mainThread())

}
