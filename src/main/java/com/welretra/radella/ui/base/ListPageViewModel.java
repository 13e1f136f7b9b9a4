/*
 * Fits an unpaged list request into PagedViewModel. requestPage ignores the page number and wraps
 * the list response in one PageData, keeping its code and message.
 */
package com.welretra.radella.ui.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;

import io.reactivex.Observable;

import java.util.List;

public abstract class ListPageViewModel<T> extends PagedViewModel<T> {
	public ListPageViewModel(@NonNull Application application) {
		super(application);
	}

	public abstract Observable<MResponse<List<T>>> requestList();

	/**
	 * Every page number asks for the same whole list. For example, a footer load for page 2 after
	 * page 1 succeeded fetches the full list again.
	 */
	@Override
	public Observable<MResponse<PageData<T>>> requestPage(int page) {
		// the whole list is wrapped as a single page
		return requestList()
				.map(response -> new MResponse<PageData<T>>(
						response.getCode(),response.getMessage(),new PageData<>(response.getData())));
	}
}
