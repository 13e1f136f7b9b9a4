/*
 * Runs the voice live room's join and password-check requests and exposes each outcome as
 * LiveData. Each call builds a JoinLiveRoomParam and runs the API call through the shared request
 * transformer on the io scheduler. It then posts the resulting Resource to its own LiveData, or on
 * failure an error Resource built from two nulls.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.JoinLiveRoomParam;
import com.welretra.radella.im.BaseChatViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

public class VoiceLiveRoomViewModel extends BaseChatViewModel {
    /**
     * Within this class both LiveData fields are written only through postValue from io threads;
     * observers see the latest posted Resource.
     */
    private MutableLiveData<Resource<ApiSchedulers>> joinResult = new MutableLiveData<>();
    private MutableLiveData<Resource<ApiSchedulers>> passwordCheckResult = new MutableLiveData<>();

    public VoiceLiveRoomViewModel(@NonNull Application application) {
        super(application);
    }

    public void joinLiveRoom(long liveid,String password)
    {
        JoinLiveRoomParam lrp = new JoinLiveRoomParam();
        lrp.liveid = liveid;
        lrp.password = password;

        // subscribeOn and observeOn both use io, so the callbacks run off the main thread, which
        // is why postValue rather than setValue is used.
        subscribe(getApiService()
                .joinLiveRoom(lrp)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(resource -> joinResult.postValue(resource),
                        throwable -> joinResult.postValue(Resource.<ApiSchedulers>error(null, null)))
        );
    }

    public MutableLiveData<Resource<ApiSchedulers>> getJoinResult() {
        return joinResult;
    }

    public MutableLiveData<Resource<ApiSchedulers>> getPasswordCheckResult() {
        return passwordCheckResult;
    }

    /**
     * Only the password is filled in; liveid is never set on this param.
     */
    public void checkRoomPassword(String roompassword){
        JoinLiveRoomParam lrp = new JoinLiveRoomParam();
        lrp.password = roompassword;

        subscribe(getApiService()
                .sendJoinLiveConfig(lrp)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(resource -> passwordCheckResult.postValue(resource),
                        throwable -> passwordCheckResult.postValue(Resource.<ApiSchedulers>error(null, null)))
        );
    }
}
