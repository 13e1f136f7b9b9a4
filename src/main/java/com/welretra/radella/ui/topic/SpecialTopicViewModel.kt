/*
 * Loads one special topic by id from the API service and publishes its state to observers as a
 * Resource. A loading value is set before the request starts, and the awaited result is then set
 * once the request finishes. The request runs on the IO dispatcher. The backing SingleLiveEvent is
 * exposed under the same mutable LiveData type.
 */
package com.welretra.radella.ui.topic

import android.app.Application
import androidx.lifecycle.MutableLiveData
import core.infra.app.AppComponent
import app.link.RxDispatchers
import app.locale.SingleLiveEvent
import app.network.awaitResource
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.protocol.model.SpecialTopicParam
import com.welretra.radella.ui.AndroidCoroutineViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpecialTopicViewModel(app: Application) : AndroidCoroutineViewModel(app) {
    private val _specialTopic: MutableLiveData<Resource<SpecialTopic>> = SingleLiveEvent<Resource<SpecialTopic>>()
    val specialTopic: MutableLiveData<Resource<SpecialTopic>> = _specialTopic

    fun loadTopic(id: Long) {
        launch {
            _specialTopic.value = Resource.loading(null)
            _specialTopic.value = withContext(RxDispatchers.ioDispatcher) {
                val param = SpecialTopicParam(id)
                // The Application is cast to AppComponent to reach apiService, so this throws
                // ClassCastException if the application class does not implement it.
                val resp = getApplication<Application>().let { it as AppComponent }.apiService().fetchSpecialTopic(param)
                resp.awaitResource()
            }
        }
    }
}
