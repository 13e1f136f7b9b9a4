package com.welretra.radella.ui;

import android.app.Application;

import androidx.annotation.g0;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;

import app.core.common.CoreApplication;
import app.locale.SingleLiveEvent;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;

import io.reactivex.z;

public class AppConfigViewModel extends BaseViewModel {
	private b0<Boolean> loading = new SingleLiveEvent<>();

	public AppConfigViewModel(@g0 Application application) {
		super(application);
	}

	public void setLoading(boolean loading) {
		this.loading.b(loading);
	}

	/**
	 * This subscription is not added to the view model's disposables, so whoever subscribes must
	 * dispose it.
	 */
	public z<MResponse<AppConfig.Config>> fetchConfig() {
		return ((CoreApplication) d())
				.getConfigService()
				.getAppConfig()
				.c(io.reactivex.y0.b_2.b());
	}

	public LiveData<Boolean> getLoading() {
		return loading;
	}
}
