/*
 * Retrofit callback that posts every outcome, a response or a failure, into the owning
 * CallLiveData as a Resource.
 */
package app.net.converter;

import app.net.api.Resource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CallbackAdapter<R> implements Callback<R> {
    final CallLiveData<R> callLiveData;

    CallbackAdapter(CallLiveData<R> callLiveData) {
        this.callLiveData = callLiveData;
    }

    @Override
    public void onResponse(Call<R> call, Response<R> response) {
        // postValue may be called from any thread, and observers get the value on the main thread.
        // Retrofit also delivers non-2xx HTTP responses here, not to onFailure.
        callLiveData.postValue(new Resource<>(response));
    }

    @Override
    public void onFailure(Call<R> call, Throwable t) {
        callLiveData.postValue(new Resource<R>(t));
    }
}
