/*
 * LiveData that starts its Retrofit call the first time it gains an active observer, and receives
 * the outcome as a Resource through CallbackAdapter.
 */
package app.net.converter;

import androidx.lifecycle.MutableLiveData;

import app.net.api.Resource;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

class CallLiveData<R> extends MutableLiveData<Resource<R>> {
    final LiveDataCallAdapter<R> adapter;
    final Call<R> call;

    /**
     * Guards onActive, which runs again each time the observer count goes from zero to one; a
     * Retrofit Call can be enqueued only once.
     */
    AtomicBoolean started = new AtomicBoolean(false);

    CallLiveData(LiveDataCallAdapter<R> adapter, Call<R> call) {
        this.adapter = adapter;
        this.call = call;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // the call is enqueued only once
        if (started.compareAndSet(false, true)) {
            call.enqueue(new CallbackAdapter<R>(this));
        }
    }
}
