package app.link

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.SchedulerCoroutineDispatcher
import kotlinx.coroutines.rx2.asCoroutineDispatcher

/**
 * Coroutines run here share RxJava's thread pools, so coroutine and Rx work compete for threads.
 */
object RxDispatchers {

    val ioDispatcher: SchedulerCoroutineDispatcher = Schedulers.io().asCoroutineDispatcher()
    val computationDispatcher: SchedulerCoroutineDispatcher = Schedulers.computation().asCoroutineDispatcher()
    val mainDispatcher: SchedulerCoroutineDispatcher = AndroidSchedulers.mainThread().asCoroutineDispatcher()

}
