/*
 * Backs the publish-post screen with two LiveData streams. The first holds post categories from
 * the common app config, loaded once at construction. The second holds the result of a
 * sensitive-words check run on demand. Both requests pass through resultTransformer and are
 * registered with addDisposable from BaseViewModel. addToUploadQueue hands a finished
 * PostOperation to the PostPublishManager singleton.
 */
package com.welretra.radella.ui.post.publishpost;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.CheckSensitiveWordsParam;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PublishPostViewModel extends BaseViewModel {

    private MutableLiveData<Resource<List<AppConfig.PostCategory>>> postCategories = new MutableLiveData<>();
    private MutableLiveData<Resource<ApiSchedulers>> sensitiveCheckResult = new MutableLiveData<>();

    public PublishPostViewModel(@NonNull Application application) {
        super(application);
        loadAppConfig();
    }

    private void loadAppConfig() {
        addDisposable(getAppComponent().configRepository().getCommonConfig()
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<AppConfig.Config>>() {
                    @Override
                    public void accept(Resource<AppConfig.Config> config) {
                        // A non-success result or a missing category list is posted as a copy of
                        // config with null data. A success with categories posts the list as a new
                        // success.
                        if (config == null || config.status != Status.SUCCESS || config.data.postcategory == null) {
                            // postValue can be called from any thread, so the subscriber's thread
                            // does not matter here.
                            postCategories.postValue(Resource.copyWith(config, (List<AppConfig.PostCategory>) null));
                        } else {
                            postCategories.postValue(Resource.success(config.data.postcategory));
                        }
                    }
                }));
    }

    public void checkSensitiveWords(String body) {
        // A blank or whitespace-only body skips the network and reports success with null data.
        // The body itself must be non-null because trim is called on it.
        if (TextUtils.isEmpty(body.trim())) {
            sensitiveCheckResult.postValue(Resource.success(null));
            return;
        }

        CheckSensitiveWordsParam param = new CheckSensitiveWordsParam();
        // The untrimmed body is what gets sent.
        param.content = body;
        addDisposable(getRemoteService().checkSensitiveWords(param)
                .compose(this.resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<ApiSchedulers>>() {
                    @Override
                    public void accept(Resource<ApiSchedulers> result) {
                        sensitiveCheckResult.postValue(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        sensitiveCheckResult.postValue(Resource.success(null));
                    }
                }));
    }

    public MutableLiveData<Resource<ApiSchedulers>> getSensitiveCheckResult() {
        return sensitiveCheckResult;
    }

    public MutableLiveData<Resource<List<AppConfig.PostCategory>>> getPostCategories() {
        return postCategories;
    }

    public void addToUploadQueue(PostOperation operation) {
        PostPublishManager.getInstance().append(operation);
    }
}
