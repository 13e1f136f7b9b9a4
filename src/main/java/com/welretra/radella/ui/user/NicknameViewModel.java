/*
 * Submits a nickname change for the current user and reports the outcome through a LiveData.
 * submitNickname subscribes to buildRequest, which sends the modify request. On a SUCCESS status
 * it patches the cached role, the matching local contact user and the user-info cache before the
 * resource is posted to result.
 */
package com.welretra.radella.ui.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;
import app.userinfo.UserInfoCache;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class NicknameViewModel extends BaseViewModel {
    private MutableLiveData<Resource<?>> result;

    private Flowable<Resource<ApiSchedulers>> buildRequest(String nickname) {
        // Requires a current user that has a role, because the id read here has no null check.
        ModifyUserParam param = ModifyUserParam.who(getRepository().getCurrentUser().role.id).modifyNickName(nickname);
        return getRemoteService().modifyUser(param).compose(resultTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(resourceApiSchedulersResource -> {
                    // Local state changes only on SUCCESS, so a failed request leaves the cached
                    // nickname as it was.
                    if (resourceApiSchedulersResource.status == Status.SUCCESS) {
                        updateLocalNickname(nickname);
                        UserInfoCache.getInstance().applyModifyParam(param);
                    }
                    return resourceApiSchedulersResource;
                })
                .toFlowable(BackpressureStrategy.LATEST);
    }

    private void updateLocalNickname(String nickname) {
        RoleResult data = getRepository().getCurrentUser();
        if (data != null && data.role != null) {
            data.role.nickname = nickname;
            // After a successful change the edit flag is cleared and the update time is set to the
            // current time in milliseconds.
            data.role.iseditnickname = false;
            data.role.nicknameupdatetime = System.currentTimeMillis();
        }
        // The contact entry is looked up by the current user id; if none exists, only the role is
        // updated.
        WelretraContactUser user = getLocalService().findContactUser(getRepository().getCurrentUserId());
        if (user != null) {
            user.setNickname(nickname);
        }
    }

    public NicknameViewModel(@NonNull Application application) {
        super(application);
        result = new MutableLiveData<>();
    }

    public LiveData<Resource<?>> getResult() {
        return result;
    }

    public void submitNickname(String nickname) {
        // postValue is used because the stream emits on an io thread; the subscription is handed
        // to addDisposable.
        addDisposable(buildRequest(nickname).subscribe(result::postValue));
    }
}
