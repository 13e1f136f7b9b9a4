/*
 * Merges a local LiveData source and a network call into one LiveData of Resource values. The
 * constructor emits loading, waits for the first database value and asks shouldFetch whether to
 * call createCall; without a fetch, database values keep arriving as success. During a fetch,
 * database values arrive as loading. A successful response is saved on the disk-IO executor, and a
 * fresh loadFromDb is then observed on the main thread. A failed response calls onFetchFailed and
 * forwards database values as errors.
 */
package com.sytavik.welretra.repository;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import common.concurrent.executor.AppExecutors;
import app.core.common.api.ApiResponse;
import app.locale.ObjectUtil;

import com.sytavik.welretra.model.Resource;

public abstract class NetworkBoundResource<ResultType, RequestType>
{
    private final MediatorLiveData<Resource<ResultType>> resultLiveData = new MediatorLiveData<>();
    private final AppExecutors appExecutors;

    /**
     * loadFromDb is invoked from this constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    @MainThread
    NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        resultLiveData.b(Resource.loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        resultLiveData.addSource(dbSource, data -> {
            // Removing the source first makes this first-value handler run once. The same source
            // can then be added again with a new observer.
            resultLiveData.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                resultLiveData.addSource(dbSource, newData -> setResult(Resource.success(newData)));
            }
        });
    }

    /**
     * Skips a value that ObjectUtil.isEqual finds equal to what resultLiveData.a() returns, so
     * identical repeated database emissions do not notify observers again.
     */
    @MainThread
    private void setResult(Resource<ResultType> newValue) {
        if (!ObjectUtil.isEqual(resultLiveData.a(),newValue)) {
            resultLiveData.b(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        resultLiveData.addSource(dbSource, newData -> setResult(Resource.loading(newData)));
        resultLiveData.addSource(apiResponse, response -> {
            // Both sources are removed before branching, so the old database observer stops before
            // the saved result is reloaded or re-observed.
            resultLiveData.removeSource(apiResponse);
            resultLiveData.removeSource(dbSource);
            if (response.isSuccessful()) {
                appExecutors.diskIO().execute(() -> {
                    saveCallResult(extractResponseBody(response));
                    appExecutors.mainThread().execute(() ->
                            resultLiveData.addSource(loadFromDb(), newData -> setResult(Resource.success(newData)))
                    );
                });
            } else {
                onFetchFailed();
                resultLiveData.addSource(dbSource, newData -> setResult(Resource.error(response.errorMessage, newData)));
            }
        });
    }

    protected void onFetchFailed() {
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return resultLiveData;
    }

    /**
     * Runs on the disk-IO executor just before saveCallResult; override it to unwrap or transform
     * the body.
     */
    @WorkerThread
    protected RequestType extractResponseBody(ApiResponse<RequestType> response)
    {
        return response.body;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    @MainThread
    @NonNull
    protected abstract LiveData<ResultType> loadFromDb();

    @MainThread
    @NonNull
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
