package com.welretra.radella.im;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.network.api.ApiService;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import core.infra.app.AppComponent;

import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the chat view models: the app's API, its responses turned into Resources, and
 * subscriptions disposed when the view model is cleared.
 */
public class BaseChatViewModel extends AndroidViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BaseChatViewModel(@NonNull Application application) {
        super(application);
    }

    protected ApiService getApi() {
        return ((AppComponent) getApplication()).apiService();
    }

    /** The same as applyRequestTransformer. */
    protected <T> ObservableTransformer<MResponse<T>, Resource<T>> getTransformer() {
        return applyRequestTransformer();
    }

    protected AppComponent getApp() {
        return (AppComponent) getApplication();
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** The same as addDisposable. */
    protected void subscribe(Disposable disposable) {
        addDisposable(disposable);
    }

    /** The same as getApi. */
    protected ApiService getApiService() {
        return getApi();
    }

    protected Context getContext() {
        return getApplication();
    }

    protected Context getAppContext() {
        return getApplication();
    }

    /**
     * Turns each response into a Resource: success with its data and message for code 0, else an
     * error with its data, message and code (the join screen reads the code).
     */
    protected <T> ObservableTransformer<MResponse<T>, Resource<T>> applyRequestTransformer() {
        return upstream -> upstream.map(response -> response.getCode() == 0
                ? Resource.success(response.getData(), response.getMessage())
                : new Resource<T>(Status.ERROR, response.getData(), response.getMessage(), response.getCode()));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }
}
