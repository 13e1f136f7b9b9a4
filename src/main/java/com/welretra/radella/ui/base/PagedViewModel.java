package com.welretra.radella.ui.base;

import android.app.Application;

import androidx.annotation.g0;
import androidx.lifecycle.b0;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.z;

public abstract class PagedViewModel<T> extends BaseViewModel {
	private b0<Resource<PageData<T>>> pageResult = new b0<>();
	/**
	 * Next page to request. Pages start at 1, and this moves to page + 1 only after a success:
	 * loading page 3 sets it to 4.
	 */
	private int currentPage = 1;

	public PagedViewModel(@g0 Application application) {
		super(application);
	}

	public abstract z<MResponse<PageData<T>>> requestPage(int page);

	public void loadPage(int page) {
		// Every resource, including loading and error ones, is posted to pageResult. The
		// subscription is kept until c() disposes it.
		io.reactivex.r0.c_2 d = requestPage(page).a(RxCompose.applyIoMainSchedulers())
				.a(resultTransformer())
				.a(BackpressureStrategy.LATEST)
				.a(io.reactivex.q0.d.a_2.a())
				.j((Resource<PageData<T>> resource) -> {
					if (resource.status == Status.SUCCESS) {
						currentPage = page + 1;
					}
					pageResult.b(resource);
				});

		addDisposable(d);
	}

	public b0<Resource<PageData<T>>> getPageResult() {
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
