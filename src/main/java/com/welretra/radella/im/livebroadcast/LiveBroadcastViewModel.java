/*
 * Drives a voice live room's server calls and publishes each outcome to the UI through LiveData.
 * Most request methods follow one pattern. They build a param object, call getApi(), turn the
 * response into a Resource with getTransformer(), and run on an io thread. Then they postValue the
 * result, or Resource.error(null, null) on any throwable, into that action's own MutableLiveData,
 * which screens reach through the getters. Two periodic timers, started by startHeartbeat and
 * startRefresh and stopped by stopHeartbeat and stopRefresh, both call sendHeartbeat, whose
 * outcome is discarded. Each subscription goes to addDisposable; leaveRoomForUser instead returns
 * an unsubscribed Observable.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.im.live.gift.model.RewardGiftInfo;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.AnchorActionParam;
import com.sytavik.welretra.protocol.model.BaseVoiceLive;
import com.sytavik.welretra.protocol.model.CheckUserInLiveRoomParam;
import com.sytavik.welretra.protocol.model.ExitLiveRoomParam;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.IMCloseLiveRoomParam;
import com.sytavik.welretra.protocol.model.LiveRoomPageParam;
import com.sytavik.welretra.protocol.model.LiveRoomUserStatus;
import com.sytavik.welretra.protocol.model.MicphoneActionParam;
import com.sytavik.welretra.protocol.model.StartLiveParam;
import com.sytavik.welretra.protocol.model.UpdateLiveRoomNameParam;
import com.sytavik.welretra.protocol.model.VoiceLivePageInfo;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.agora.AgoraViewModel;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LiveBroadcastViewModel extends AgoraViewModel {
    /**
     * Handle of the timer built by startRefresh. It is kept so that startRefresh does nothing
     * while a timer is live, and so that stopRefresh can cancel it.
     */
    private Disposable refreshDisposable;
    /**
     * Handle of the timer built by startHeartbeat, with the same guard and cancel role as
     * refreshDisposable.
     */
    private Disposable heartbeatDisposable;
    /**
     * retryLoadLive retries only while retryCount equals this value, which allows one extra call
     * at most; see the trace on retryLoadLive.
     */
    private final int retryLimit = 1;
    /**
     * Counts every retryLoadLive call over the life of the view model; nothing in this class
     * resets it.
     */
    private int retryCount = 0;
    /**
     * Each MutableLiveData below carries results for one action. Values are set with postValue
     * because the subscribers run on io threads. If several posts land before the main thread
     * runs, observers see only the last one.
     */
    private MutableLiveData<Resource<VoiceLivePageInfo>> liveRoomPageData = new MutableLiveData<>();
    private MutableLiveData<Resource<ApiSchedulers>> startLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<UpdateLiveRoomNameParam>> roomNameData = new MutableLiveData<>();
    private MutableLiveData<Resource<ApiSchedulers>> exitData = new MutableLiveData<>();
    private MutableLiveData<Resource<MicphoneActionParam>> micActionData = new MutableLiveData<>();
    private MutableLiveData<Resource<AnchorActionParam>> anchorActionData = new MutableLiveData<>();
    private MutableLiveData<Resource<LiveRoomUserStatus>> userStatusData = new MutableLiveData<>();
    private MutableLiveData<Pair<RewardGiftInfo, Drawable>> avatarData = new MutableLiveData<>();
    private MutableLiveData<Resource<FollowResult>> followData = new MutableLiveData<>();
    /**
     * joinedData and guessData receive no values inside this class; they are only exposed through
     * their getters.
     */
    private MutableLiveData<Boolean> joinedData = new MutableLiveData<>();
    private MutableLiveData<Pair<Integer, Integer>> guessData = new MutableLiveData<>();
    private MutableLiveData<Resource<ApiSchedulers>> closeData = new MutableLiveData<>();

    /**
     * Both the period and the initial delay of the startRefresh timer, so the first call comes 60
     * seconds after starting.
     */
    private final long refreshIntervalSec = 60;

    public LiveBroadcastViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getJoinedData() {
        return joinedData;
    }

    public MutableLiveData<Pair<RewardGiftInfo, Drawable>> getAvatarData() {
        return avatarData;
    }

    public MutableLiveData<Resource<ApiSchedulers>> getStartLiveData() {
        return startLiveData;
    }

    public MutableLiveData<Resource<UpdateLiveRoomNameParam>> getRoomNameData() {
        return roomNameData;
    }

    public MutableLiveData<Resource<VoiceLivePageInfo>> getLiveRoomPageData() {
        return liveRoomPageData;
    }

    /**
     * Sends the start request with type 1. For that type startLiveRequest posts nothing to
     * startLiveData, on success or failure.
     */
    public void startLive(long liveid) {
        startLiveRequest(liveid, 1);
    }

    public void sendMicAction(ConnectMicrophoneInfo info, int type) {
        // A null info returns before any request, so micActionData receives no value in that case.
        if (info == null) {
            return;
        }
        MicphoneActionParam param = new MicphoneActionParam();
        param.liveid = info.liveId;
        param.userid = info.audienceId;
        param.positionid = info.position;
        param.type = type;
        addDisposable(getApi().sendMicphoneAction(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    // Resource.copyWith combines the server result with the param that was sent,
                    // so observers get a Resource typed by the request rather than by the API
                    // response.
                    Resource<MicphoneActionParam> res = Resource.copyWith(apiResult, param);
                    micActionData.postValue(res);
                }, (tx) -> {
                    micActionData.postValue(Resource.error(null, null));
                }));
    }

    public void exitLiveRoom(long liveid) {
        // The user id always comes from the current session, so this exits the signed-in user;
        // leaveRoomForUser takes any user id instead.
        ExitLiveRoomParam param = new ExitLiveRoomParam();
        param.liveid = liveid;
        param.userid = ContactsManager.getInstance().getCurrentUserIdFromSession();
        addDisposable(getApi().exitLiveRoom(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    exitData.postValue(apiResult);
                }, (tx) -> {
                    exitData.postValue(Resource.error(null, null));
                }));
    }

    public void loadLiveRoomPage(long liveId) {
        LiveRoomPageParam param = new LiveRoomPageParam(liveId);
        // Each call adds its own subscription, so overlapping calls can post several page results
        // in whatever order the responses finish.
        addDisposable(getApi().fetchVoiceLivePageInfo(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<VoiceLivePageInfo> apiResult) -> {
                    liveRoomPageData.postValue(apiResult);
                }, (tx) -> {
                    liveRoomPageData.postValue(Resource.error(null, null));
                }));
    }

    /**
     * Fire-and-forget ping used by both timers. Success and error are both ignored, so a failing
     * heartbeat neither stops its timer nor reaches any LiveData.
     */
    public void sendHeartbeat(long liveId) {
        BaseVoiceLive baseVoiceLive = new BaseVoiceLive();
        baseVoiceLive.liveid = liveId;
        addDisposable(getApi().sendVoiceLiveAction(baseVoiceLive)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                }, (tx) -> {
                }));
    }

    public void preloadLive(long liveId) {
        // Type 0 is the only type whose outcome startLiveRequest posts to startLiveData.
        startLiveRequest(liveId, 0);

    }

    public void stopHeartbeat() {
        // Disposing stops further ticks. A later startHeartbeat sees isDisposed() and builds a
        // fresh timer.
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
        }
    }

    public void stopRefresh() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
    }

    public MutableLiveData<Resource<AnchorActionParam>> getAnchorActionData() {
        return anchorActionData;
    }

    public MutableLiveData<Pair<Integer, Integer>> getGuessData() {
        return guessData;
    }

    public MutableLiveData<Resource<LiveRoomUserStatus>> getUserStatusData() {
        return userStatusData;
    }

    public MutableLiveData<Resource<ApiSchedulers>> getCloseData() {
        return closeData;
    }

    public MutableLiveData<Resource<ApiSchedulers>> getExitData() {
        return exitData;
    }

    public MutableLiveData<Resource<FollowResult>> getFollowData() {
        return followData;
    }

    public MutableLiveData<Resource<MicphoneActionParam>> getMicActionData() {
        return micActionData;
    }

    /**
     * Both lambdas capture type. With 0 the result or an error goes to startLiveData; with any
     * other value the outcome is dropped. Example: preloadLive(5) posts its result, while
     * startLive(5) sends the same request with type 1 and posts nothing.
     */
    private void startLiveRequest(long liveid, int type) {
        StartLiveParam param = new StartLiveParam();
        param.liveid = liveid;
        param.type = type;
        addDisposable(getApi().startLive(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    if (type == 0) {
                        startLiveData.postValue(apiResult);
                    }
                }, (tx) -> {
                    if (type == 0) {
                        startLiveData.postValue(Resource.error(null, null));
                    }
                }));
    }

    public void followUser(long userid) {
        FollowParam param = new FollowParam(userid, 1);
        Observable<MResponse<FollowResult>> liveData = ContactsManager.getInstance().followUser(param);
        // If followUser returns null, no request is made and followData receives nothing.
        if (liveData != null) {
            // This pipeline has no toFlowable step, but after getTransformer() it still delivers
            // Resource<FollowResult> like the others.
            addDisposable(liveData.compose(getTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((Resource<FollowResult> apires) -> {
                        followData.postValue(apires);
                    }, (tx) -> {
                        followData.postValue(Resource.error(null, null));
                    }));
        }
    }

    public void startRefresh(long liveId) {
        // While a refresh timer is live, further calls are ignored even with a different liveId,
        // so heartbeats keep using the liveId of the first call.
        if (refreshDisposable == null || refreshDisposable.isDisposed()) {
            refreshDisposable = Observable.interval(refreshIntervalSec, refreshIntervalSec, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((aLong -> {
                        sendHeartbeat(liveId);
                    }), (throwable -> {
                    }));
            addDisposable(refreshDisposable);
        }
    }

    /**
     * Trace with retryLimit 1. The first call raises retryCount to 1. If it fails (a null result,
     * a status other than LOADING or SUCCESS, or a throwable), the count equals 1, so the method
     * calls itself and the count becomes 2. If that call also fails, 2 no longer equals 1 and it
     * stops. Because the count only grows, any later outside call starts at 2 or more and gets no
     * retry at all.
     */
    public void retryLoadLive(long liveid) {
        retryCount++;
        BaseVoiceLive vl = new BaseVoiceLive();
        vl.liveid = liveid;
        addDisposable(getApi().updateVoiceLive(vl)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    // LOADING counts as acceptable here, so a loading emission never causes a
                    // retry.
                    boolean status = apiResult != null && (apiResult.status == Status.LOADING || apiResult.status == Status.SUCCESS);
                    if (!status && retryCount == retryLimit) {
                        retryLoadLive(liveid);
                    }
                }, (tx) -> {
                    if (retryCount == retryLimit) {
                        retryLoadLive(liveid);
                    }
                }));

    }

    public void checkUserInLiveRoom(long liveid, long userid) {
        CheckUserInLiveRoomParam param = new CheckUserInLiveRoomParam();
        param.liveid = liveid;
        param.userid = userid;
        // The Resource posted here, including the error value on a throwable, is what the chat
        // fragment's userStatusData observer acts on.
        addDisposable(getApi().checkUserInLiveRoom(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<LiveRoomUserStatus> apiResult) -> {
                    userStatusData.postValue(apiResult);
                }, (tx) -> {
                    userStatusData.postValue(Resource.error(null, null));
                }));
    }


    /**
     * Nothing is sent until the caller subscribes. No scheduler is set and nothing is passed to
     * addDisposable, so threading and disposal are up to the caller.
     */
    public Observable<ApiSchedulers> leaveRoomForUser(long liveid, long userid) {
        ExitLiveRoomParam param = new ExitLiveRoomParam();
        param.liveid = liveid;
        param.userid = userid;
        return getApi().exitLiveRoom(param).flatMap((api) -> {
            // notifyUserExit is reached only when the response code is 0; any other code is
            // reported as an error that carries the response.
            if (api.getCode() == 0) {
                return IMManager.getInstance().getUiProvider().notifyUserExit(userid);
            }
            return Observable.error(new RxCompose.MResponseThrowable(api));
        });
    }

    public void startHeartbeat(long liveId, long repeatTimeSec) {
        // A period of zero means no heartbeat at all. Otherwise the first heartbeat comes after
        // one full period, then repeats; for example, 30 gives calls at 30, 60 and 90 seconds.
        boolean invalid = repeatTimeSec == 0;
        if (invalid) {
            return;
        }
        // If a heartbeat timer is already live, the call is ignored, including any new liveId or
        // period.
        if (heartbeatDisposable == null || heartbeatDisposable.isDisposed()) {
            heartbeatDisposable = Observable.interval(repeatTimeSec, repeatTimeSec, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((aLong -> {
                        sendHeartbeat(liveId);
                    }), (throwable -> {
                    }));
            addDisposable(heartbeatDisposable);
        }
    }

    public void closeLiveRoom(long liveId) {
        IMCloseLiveRoomParam param = new IMCloseLiveRoomParam(liveId);
        // The result goes to closeData, which is kept apart from exitData, the target of
        // exitLiveRoom.
        addDisposable(getApi().closeLiveRoom(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    closeData.postValue(apiResult);
                }, (tx) -> {
                    closeData.postValue(Resource.error(null, null));
                }));
    }

    public void sendAnchorAction(ConnectMicrophoneInfo info, int type) {
        // Requires a non-null info; its liveId, audienceId and position are copied straight into
        // the param.
        AnchorActionParam param = new AnchorActionParam();
        param.liveid = info.liveId;
        param.userid = info.audienceId;
        param.positionid = info.position;
        param.type = type;
        addDisposable(getApi().sendAnchorAction(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    Resource<AnchorActionParam> res = Resource.copyWith(apiResult, param);
                    anchorActionData.postValue(res);
                }, (tx) -> {
                    anchorActionData.postValue(Resource.error(null, null));
                }));
    }

    public void updateRoomName(UpdateLiveRoomNameParam param) {
        // A null param returns before any request, and roomNameData gets no value.
        if (param == null) {
            return;
        }
        addDisposable(getApi().updateLiveRoomName(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Resource<ApiSchedulers> apiResult) -> {
                    if (apiResult != null) {
                        // Each status posts a differently shaped Resource. LOADING posts a bare
                        // loading value, SUCCESS carries the submitted param as data, and ERROR
                        // keeps apiResult's error with null data.
                        switch (apiResult.status) {
                            case LOADING: {
                                roomNameData.postValue(Resource.loading(null));
                            }
                            break;
                            case SUCCESS: {
                                roomNameData.postValue(Resource.copyWith(apiResult, param));
                            }
                            break;
                            case ERROR: {
                                roomNameData.postValue(Resource.copyWith(apiResult, (UpdateLiveRoomNameParam) null));
                            }
                            break;
                        }
                    } else {
                        // A null result is reported the same way as a thrown error.
                        roomNameData.postValue(Resource.error(null, null));
                    }

                }, (tx) -> {
                    roomNameData.postValue(Resource.error(null, null));
                }));
    }
}
