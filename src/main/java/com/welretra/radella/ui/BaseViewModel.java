/*
 * Base for the app's view models. It reaches app services through the Application, cast to
 * AppComponent. resultTransformer turns MResponse streams into Resource values: loading first,
 * then success or error. Subscriptions collected by addDisposable are disposed in onCleared.
 * Follow and block state is read from and written to local caches, with every cache failure
 * printed and treated as false or ignored.
 */
package com.welretra.radella.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;

import app.network.api.ApiService;
import app.core.common.service.FollowLocalService;
import app.locale.LocalizedContexts;
import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.cache.PostRepository;

import core.infra.app.AppComponent;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * ViewModel是用来关联View数据的类。
 */
@SuppressWarnings("unused")
public class BaseViewModel extends AndroidViewModel {
	/**
	 * Bit flags combined in getRelationFlags. A block gives 0x10, a follow in the local cache gives
	 * 0x01, and both together give 0x11.
	 */
	public static final long FOLLOWED_FLAG = 0x01;
	public static final long BLOCKED_FLAG = 0x10;
	/**
	 * Stays null until the first addDisposable, and is reset to null in onCleared, so it must be
	 * null-checked there.
	 */
	private CompositeDisposable disposables = null;
	/**
	 * Holds the localized context that getContext builds on first use.
	 */
	private Context appContext;

	public BaseViewModel(@NonNull Application application) {
		super(application);
	}

	/**
	 * The composite is created on the first add. onCleared() disposes everything collected here and drops
	 * the composite.
	 */
	protected void addDisposable(Disposable d) {
		if (disposables == null) {
			disposables = new CompositeDisposable(d);
		} else {
			disposables.add(d);
		}
	}

	/**
	 * Builds an error with null data. sysMessage picks the throwable's own text when true and the
	 * generic connection message when false.
	 */
	protected <T> Resource<T> toErrorResource(Throwable e,boolean sysMessage) {
		return errorResource(e,sysMessage, null);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		if (disposables != null) {
			disposables.dispose();
			disposables = null;
		}
		appContext = null;
	}

	protected String getTagName() {
		return getClass().getSimpleName();
	}

	protected ApiService getRemoteService() {
		return getAppComponent().apiService();
	}

	protected FollowLocalService getLocalService() {
		// The follow cache is the ContactsManager singleton. isCachedFollow reads it, and
		// saveFollowResult writes to it.
		return com.welretra.radella.im.ContactsManager.getInstance();
	}

	protected app.settings.UserSettings getSettings() {
		return getRepository().getUserSettings();
	}

	protected UserSessionManager getRepository() {
		return getAppComponent().userSessionManager();
	}

	/**
	 * The localized context is built once and kept until onCleared() clears it.
	 */
	protected Context getContext() {
		if (appContext == null) {
			appContext = LocalizedContexts.localizedContext(getApplication());
		}
		return appContext;
	}

	protected AppComponent getAppComponent() {
		// The application must be an AppComponent, or this cast throws ClassCastException.
		return (AppComponent) getApplication();
	}

	/**
	 * Code 0 becomes success with data and message. Any other code becomes an error that keeps its
	 * message and code. A thrown error becomes an error through failureResource, with the generic
	 * message. Example: a code 0 response gives loading(null) then success(data); code 5 gives
	 * loading then error(message, 5). Both subscribeOn and observeOn are IO, so consumers must
	 * switch threads before touching LiveData.setValue or views.
	 */
	public <T> ObservableTransformer<MResponse<T>, Resource<T>> resultTransformer() {
		return upstream -> upstream.flatMap(response -> {
			if (response.getCode() == 0) {
				return Observable.just(Resource.<T>success(response.getData(), response.getMessage()));
			}
			return Observable.just(Resource.<T>error(response.getMessage(), response.getCode()));
		}).onErrorReturn(this::failureResource)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.startWith(Resource.loading(null));
	}

	protected boolean isCachedFollow(long userid) {
		try {
			// Any nonzero value from queryFollow counts as followed. An exception is printed and
			// the method falls through to false.
			return getLocalService().queryFollow(userid) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * isBlocked already catches BlockManager errors. onErrorReturnItem also turns a failure of the
	 * callable itself into false, so the stream emits one Boolean.
	 */
	protected Observable<Boolean> blockedSingle(long userId) {
		return Observable.fromCallable((Callable<Boolean>) () -> isBlocked(userId))
				.onErrorReturnItem(Boolean.FALSE)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	protected Observable<Boolean> localFollowSingle(long userId) {
		return Observable.fromCallable((Callable<Boolean>) () -> isCachedFollow(userId))
				.onErrorReturnItem(Boolean.FALSE)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	@SuppressWarnings("SpellCheckingInspection")
	public Observable<MResponse<Long>> getRelationFlags(long userId) {
		// Example: blocked but not followed gives 0x10, followed only gives 0x01, neither
		// gives 0. The message is always empty.
		return Observable.zip(blockedSingle(userId), localFollowSingle(userId),
				(blocked, followed) -> MResponse.<Long>ofMessage("", (blocked ? BLOCKED_FLAG : 0L) | (followed ? FOLLOWED_FLAG : 0L)))
				.subscribeOn(Schedulers.io());
	}

	/**
	 * Always passes sysMessage false, so the throwable's own message never reaches the Resource.
	 */
	protected <T> Resource<T> failureResource(Throwable e) {
		return toErrorResource(e,false);
	}

	/**
	 * convert status responses of common format to Resource<code><T></code>.
	 *
	 * @param response raw response
	 * @param data     data to fill Resource
	 * @param <T>      target type
	 * @return resource
	 */
	protected <T> Resource<T> toResource(MResponse<?> response, T data) {
		// A success carries the caller's data, not the response's. An error keeps only the
		// message; the code and data are dropped.
		if (response.getCode() == 0) {
			return Resource.success(data);
		}
		return Resource.error(response.getMessage(), (T) null);
	}

	protected <T> Resource<T> errorResource(Throwable e,boolean sysMessage, T data) {
		return Resource.error(errorMessage(e,sysMessage), data);
	}

	/**
	 * With sysMessage true, a null or empty message falls back to toString(), which at least names
	 * the exception class. Otherwise the localized connection_error string is used. The English
	 * fallback applies only if the localized context comes back null.
	 */
	protected String errorMessage(Throwable throwable,boolean sysMessage) {
		if (sysMessage){
			String message = throwable.getMessage();
			return TextUtils.isEmpty(message) ? throwable.toString() : message;
		}else {
			if (getContext()!=null){
				return getContext().getString(R.string.connection_error);
			}else{
				return "Server connection exception, please try again";
			}
		}
	}

	/**
	 * LOADING items return early and never reach the callback. Every other item first hides the
	 * guard activity's progress when showProgress is set. An ERROR item then shows an optional
	 * toast and calls onError. Any remaining status counts as success. A null callback is skipped.
	 */
	public <T> Observer<Resource<T>> resourceObserver(Activity activity, boolean showProgress,
																   boolean showErrorToast, ResultCallback<T> callback) {
		return resource -> {
			if (resource.status == Status.LOADING) {
				if (showProgress && activity instanceof LoginGuardActivity) {
					((LoginGuardActivity) activity).setProgressVisible(false);
				}
				return;
			}

			if (showProgress && activity instanceof LoginGuardActivity) {
				((LoginGuardActivity) activity).hideProgress();
			}

			if (resource.status == Status.ERROR) {
				if (showErrorToast) {
					ToastUtil.showToast(activity, resource.message);
				}
				if (callback != null) {
					callback.onError(resource);
				}
				return;
			}

			if (callback != null) {
				callback.onSuccess(resource);
			}
		};
	}

	public void openUserProfile(Context context, long userId) {
		com.welretra.radella.ui.user.UserMainActivity.launch(userId);
	}

	protected boolean isBlocked(long userId) {
		boolean blocked = false;
		try {
			blocked = BlockManager.getInstance().isBlocked(userId);
		} catch (Exception e) {
			e.printStackTrace();
			// return default 'false'
		}
		return blocked;
	}

	/**
	 * Only SUCCESS updates the local follow cache; loading and error items leave it as it is.
	 */
	protected void onFollowResult(Resource<FollowResult> resource) {
		if (resource.status != Status.SUCCESS) {
			return;
		}
		FollowResult result = resource.data;
		saveFollowResult(result);
	}

	/**
	 * cancelFollowResult true removes the cached follow by userid; otherwise the whole result is
	 * stored. A null result throws inside the try, so it is printed and ignored like any cache
	 * failure.
	 */
	protected void saveFollowResult(FollowResult result) {
		try {
			if (!result.cancelFollowResult) {
				getLocalService().saveFollow(result);
			} else {
				getLocalService().removeFollow(result.userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// unfollow responses get a result built from the request parameters
	protected final Observable<MResponse<FollowResult>> requestFollow(FollowParam followParam) {
		// No scheduler is applied here. FollowResultMapper fills in the data for successful
		// unfollows, so onFollowResult can later remove them from the cache.
		return getRemoteService().followUser(followParam)
				.map(new FollowResultMapper(followParam));
	}

	/**
	 * pass posts through {@link PostRepository}
	 *
	 * @return processed posts, or null for null input
	 */
	protected static List<Post> processPosts(List<Post> posts) {
		// A null input stays null instead of reaching PostRepository.
		if (posts == null) {
			return null;
		}
		return PostRepository.mergePostsWithCache(posts, false);
	}

	/**
	 * resourceObserver calls onError for ERROR items and onSuccess for every other item except
	 * LOADING.
	 */
	public interface ResultCallback<T> {
		void onSuccess(Resource<T> resource);

		void onError(Resource<T> resource);
	}

	@SuppressWarnings("WeakerAccess")
	public static class EmptyResultCallback<T> implements ResultCallback<T> {
		@Override
		public void onSuccess(Resource<T> resource) {
		}

		@Override
		public void onError(Resource<T> resource) {
		}
	}

}
