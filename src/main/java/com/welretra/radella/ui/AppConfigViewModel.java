/*
 * Gives a screen a loading flag it can set and observe, and a request for the shared app config.
 * The config comes from the repository reached through the Application, cast to AppComponent.
 */
package com.welretra.radella.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;

import core.infra.app.AppComponent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AppConfigViewModel extends BaseViewModel {
	/**
	 * Callers write this through setLoading and read it through getLoading, which returns it as a
	 * read-only LiveData.
	 */
	private MutableLiveData<Boolean> loading = new SingleLiveEvent<>();

	public AppConfigViewModel(@NonNull Application application) {
		super(application);
	}

	public void setLoading(boolean loading) {
		this.loading.setValue(loading);
	}

	/**
	 * Only subscribeOn(io) is set, so the request runs on an IO thread and the caller picks the
	 * observing thread. The cast throws if the Application is not an AppComponent.
	 */
	public Observable<MResponse<AppConfig.Config>> fetchConfig() {
		return ((AppComponent) getApplication())
				.configRepository()
				.getCommonConfig()
				.subscribeOn(Schedulers.io());
	}

	public LiveData<Boolean> getLoading() {
		return loading;
	}
}
