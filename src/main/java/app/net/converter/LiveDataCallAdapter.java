/*
 * Retrofit call adapter that wraps each Call in a new CallLiveData, so the request is sent only
 * when that LiveData is observed.
 */
package app.net.converter;

import androidx.lifecycle.LiveData;

import app.net.api.Resource;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * A Retrofit adapter that converts the Call into a LiveData of Resource.
 */
public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<Resource<R>>> {
    private final Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        // This is the body type supplied by the factory, for example User for
        // LiveData<Resource<User>>; Retrofit uses it to choose the response converter.
        return responseType;
    }

    @Override
    public LiveData<Resource<R>> adapt(final Call<R> call) {
        return new CallLiveData<R>(this, call);
    }
}
