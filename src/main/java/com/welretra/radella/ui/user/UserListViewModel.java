/*
 * Loads a list of strings from the remote searchStrings call and publishes it on listData. Any
 * value set on refreshTrigger reloads it, because the view model observes that LiveData from
 * construction until onCleared removes the observer. refreshIfNeeded reloads unless the last
 * result was a success.
 */
package com.welretra.radella.ui.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;

import java.util.List;

public class UserListViewModel extends BaseViewModel implements Observer<Object> {
    private MutableLiveData<Resource<List<String>>> listData;
    private MutableLiveData<Object> refreshTrigger;

    public UserListViewModel(@NonNull Application app) {
        super(app);
        this.listData = new MutableLiveData<>();
        this.refreshTrigger = new MutableLiveData<>();
        // observeForever has no lifecycle owner, so onCleared must remove this observer.
        refreshTrigger.observeForever(this);
    }

    private void loadUsers() {
        addDisposable(buildUsersRequest().subscribe((Consumer<? super Resource<List<String>>>) res -> {
            // postValue is used because the result may arrive off the main thread.
            listData.postValue(res);
        }));
    }

    private io.reactivex.Flowable<Resource<List<String>>> buildUsersRequest() {
        return getRemoteService().searchStrings(ApiSchedulers.EMPTY)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void onChanged(@Nullable Object o) {
        loadUsers();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        refreshTrigger.removeObserver(this);
    }

    public MutableLiveData<Object> getRefreshTrigger() {
        return refreshTrigger;
    }

    public LiveData<Resource<List<String>>> getListData() {
        return listData;
    }

    public void refreshIfNeeded() {
        Resource<List<String>> res = listData.getValue();
        // A missing, loading or failed result leads to a new load.
        if (res != null && res.status == Status.SUCCESS) {
            return;
        }
        loadUsers();
    }
}
