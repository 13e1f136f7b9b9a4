/*
 * Loads pages through requestPage and publishes each resulting Resource to pageResult for the list
 * fragment to observe. It tracks currentPage as the page after the last successful load.
 * loadFirstPage restarts at 1. reloadCurrentPage either fetches the next page or, after an error,
 * asks for the same page again.
 */
package com.welretra.radella.ui.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class PagedViewModel<T> extends BaseViewModel {
	private MutableLiveData<Resource<PageData<T>>> pageResult = new MutableLiveData<>();
	/**
	 * Example: after page 1 succeeds it becomes 2; an error on page 2 leaves it at 2.
	 */
	private int currentPage = 1;

	public PagedViewModel(@NonNull Application application) {
		super(application);
	}

	public abstract Observable<MResponse<PageData<T>>> requestPage(int page);

	public void loadPage(int page) {
		// Every resource, including loading and error ones, is posted to pageResult. The
		// subscription is kept until onCleared() disposes it.
		Disposable d = requestPage(page).compose(RxCompose.applyIoMainSchedulers())
				.compose(resultTransformer())
				.toFlowable(BackpressureStrategy.LATEST)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Resource<PageData<T>> resource) -> {
					// Only SUCCESS advances the page. Loading and error items are still posted
					// unchanged.
					if (resource.status == Status.SUCCESS) {
						currentPage = page + 1;
					}
					pageResult.setValue(resource);
				});

		addDisposable(d);
	}

	public MutableLiveData<Resource<PageData<T>>> getPageResult() {
		return pageResult;
	}

	/**
	 * loadPage(currentPage)
	 */
	public void reloadCurrentPage() {
		loadPage(currentPage);
	}

	/**
	 * reload first page; pages start at 1.
	 */
	public void loadFirstPage() {
		loadPage(1);
	}
}
