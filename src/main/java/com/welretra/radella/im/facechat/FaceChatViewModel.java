/*
 * Runs the server calls of a face chat and reports their results through LiveData: token and
 * permission fetches, a repeated connected report, a periodic timer report, an end report, a
 * random-match cancel and a loading timeout. Every request runs on the io scheduler and its
 * Disposable is handed to subscribe from AgoraViewModel; the two periodic reports are also kept in
 * fields so disposeSubscriptions can stop them. Token and permission results carry a flag that is
 * false for the first request and its single retry and true for later ones. Connected-report
 * failures go to errorLiveData from the base class.
 */
package com.welretra.radella.im.facechat;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.protocol.model.IMAgoraTokenParam;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.ImFaceChatConnectedReportParam;
import com.sytavik.welretra.protocol.model.ImFaceChatTimerReportParam;
import com.welretra.radella.im.agora.AgoraViewModel;
import com.welretra.radella.im.utils.FastClickUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class FaceChatViewModel extends AgoraViewModel {
    public FaceChatViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Pairs each token result with the renewal flag described in requestAgoraToken.
     */
    private MutableLiveData<Pair<Boolean, Resource<IMAgoraToken>>> tokenLiveData = new MutableLiveData<>();

    public MutableLiveData<Pair<Boolean, Resource<IMFaceChatPermission>>> getPermissionLiveData() {
        return permissionLiveData;
    }


    private MutableLiveData<Pair<Boolean, Resource<IMFaceChatPermission>>> permissionLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getTimeoutLiveData() {
        return timeoutLiveData;
    }

    private MutableLiveData<Boolean> timeoutLiveData = new MutableLiveData<>();
    /**
     * tokenRequestCount and permissionRequestCount are only ever incremented or set to 999 and
     * never reset, so one view model keeps counting across calls.
     */
    private int tokenRequestCount;
    private Disposable connectedReportDisposable;

    public MutableLiveData<Boolean> getEndLiveData() {
        return endLiveData;
    }

    private MutableLiveData<Boolean> endLiveData = new MutableLiveData<>();

    /**
     * Logs an analytics event and asks the server to cancel random matching; the result and any
     * error are ignored.
     */
    public void exitFaceChat() {

        AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "退出", 1L);
        Disposable disposable = getApiService().cancelRandomMatch(ApiSchedulers.EMPTY)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                }, e -> {
                });
        subscribe(disposable);
    }

    /**
     * Posts true to timeoutLiveData once after loadingTimeoutSeconds, 10 by default; each call
     * starts another independent timer.
     */
    public void startTimeoutCountdown() {
        Disposable d = Observable.timer(loadingTimeoutSeconds, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long d_) {
                        timeoutLiveData.postValue(true);
                    }
                }, e -> {
                });
        subscribe(d);
    }

    /**
     * An empty channel name posts an error resource without counting a request.
     */
    public void requestAgoraToken(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            tokenLiveData.postValue(new Pair<>(false, Resource.error(null, null)));
            return;
        }
        tokenRequestCount++;
        IMAgoraTokenParam agoraTokenParam = new IMAgoraTokenParam();
        agoraTokenParam.channel = channelName;
        Disposable disposable = getApiService().fetchAgoraToken(agoraTokenParam)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                    // The first call makes the count 1, so its success posts false. If it fails,
                    // the count jumps to 999 and the retry makes it 1000, whose success also posts
                    // false; a failed retry is not retried, because 1000 is not 1. Later calls
                    // give 2, 3 and so on, or 1001 onward, and post true.
                    if (tokenRequestCount == 1 || tokenRequestCount == 1000) {
                        tokenLiveData.postValue(new Pair<>(false, d_));
                    } else {
                        tokenLiveData.postValue(new Pair<>(true, d_));
                    }
                }, e -> {
                    // Errors after the first request are dropped and post nothing.
                    if (tokenRequestCount == 1) {
                        tokenRequestCount = 999;
                        requestAgoraToken(channelName);
                    }
                });

        subscribe(disposable);
    }

    private Disposable timerReportDisposable;
    private int permissionRequestCount;
    private int connectedReportIntervalSeconds = 3;
    private int timerReportIntervalMinutes = 1;
    /**
     * Stays true once any connected report has succeeded, which silences later connected-report
     * errors.
     */
    private boolean isConnectedReported;

    /**
     * Counts requests and retries exactly as requestAgoraToken does, so the flag in
     * permissionLiveData is false only for the first check and its one retry.
     */
    public void requestPermission(int chattype, long conversationuserId) {
        permissionRequestCount++;
        FaceChatPermissionCheckParam param = new FaceChatPermissionCheckParam();
        param.chattype = chattype;
        param.conversationuserid = conversationuserId;
        Disposable disposable = getApiService().checkFaceChatPermission(param)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                    if (permissionRequestCount == 1 || permissionRequestCount == 1000) {
                        permissionLiveData.postValue(new Pair<>(false, d_));
                    } else {
                        permissionLiveData.postValue(new Pair<>(true, d_));
                    }
                }, e -> {
                    if (permissionRequestCount == 1) {
                        permissionRequestCount = 999;
                        requestPermission(chattype, conversationuserId);
                    }
                });
        subscribe(disposable);
    }

    /**
     * Fires at once and then every connectedReportIntervalSeconds, 3 by default, until a result
     * ends the polling; flatMap does not wait for one report to finish before the next one starts.
     */
    public void startConnectedReport(int chattype, long conversationid) {
        Log.i("im face chat flow", "start reportImFaceChatConnected");
        connectedReportDisposable = Observable.interval(0L, connectedReportIntervalSeconds, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<MResponse<ApiSchedulers>>>() {
                    @Override
                    public ObservableSource<MResponse<ApiSchedulers>> apply(Long runs) {
                        Log.i("im face chat flow", "reportImFaceChatConnected");
                        ImFaceChatConnectedReportParam param = new ImFaceChatConnectedReportParam();
                        param.chattype = chattype;
                        param.conversationid = conversationid;
                        return getApiService()
                                .reportFaceChatConnected(param);

                    }
                })
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                    // Loading results are skipped. Success marks the chat reported and stops
                    // polling. Code 89001 keeps polling; any other result stops it and posts an
                    // error only if no success was seen earlier.
                    if (d_ != null && d_.status == Status.LOADING) {
                        return;
                    }
                    Log.i("im face chat flow", "isReportConnected:" + isConnectedReported);
                    if (d_ != null && d_.status == Status.SUCCESS) {
                        isConnectedReported = true;
                        connectedReportDisposable.dispose();

                    } else if (d_ != null && d_.code != 89001) {
                        connectedReportDisposable.dispose();
                        // 失败的情况下，速聊成功，则不弹出错误弹框了
                        if (!isConnectedReported && errorLiveData != null) {
                            errorLiveData.postValue(new Pair<>(d_.code, "上报89接口错误：" + d_.message));
                        }
                    }
                }, e -> {
                });
        subscribe(connectedReportDisposable);
    }

    /**
     * The first report goes out after timerReportIntervalMinutes, 1 by default, and then at the
     * same interval with isend false until disposeSubscriptions; results are ignored.
     */
    public void startConnectedTimer(int chattype, long userid, long conversationid) {
        Log.i("im face chat flow", "start reportConnectedTimer");
        timerReportDisposable = Observable.interval(timerReportIntervalMinutes, TimeUnit.MINUTES)
                .flatMap(new Function<Long, ObservableSource<MResponse<ApiSchedulers>>>() {
                    @Override
                    public ObservableSource<MResponse<ApiSchedulers>> apply(Long runs) {
                        Log.i("im face chat flow", "reportConnectedTimer");
                        ImFaceChatTimerReportParam param = new ImFaceChatTimerReportParam();
                        param.chattype = chattype;
                        param.userid = userid;
                        param.conversationid = conversationid;
                        param.isend = false;
                        return getApiService()
                                .reportFaceChatTimer(param);

                    }
                })
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                }, e -> {
                });
        subscribe(timerReportDisposable);
    }

    // seconds until the timeout event is posted
    private int loadingTimeoutSeconds = 10;

    /**
     * Skipped when FastClickUtils reports a fast click; otherwise sends one timer report with
     * isend true and ignores the result.
     */
    public void reportFaceChatEnd(int chattype, long userid, long conversationid) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        Log.i("im face chat flow", "reportFaceChatEnd");
        ImFaceChatTimerReportParam param = new ImFaceChatTimerReportParam();
        param.chattype = chattype;
        param.userid = userid;
        param.conversationid = conversationid;
        param.isend = true;
        Disposable disposable = getApiService().reportFaceChatTimer(param)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(d_ -> {
                }, e -> {
                });
        subscribe(disposable);
    }

    /**
     * Stops only the two periodic reports; the other requests stay with subscribe.
     */
    public void disposeSubscriptions() {
        if (connectedReportDisposable != null && !connectedReportDisposable.isDisposed()) {
            connectedReportDisposable.dispose();
        }
        if (timerReportDisposable != null && !timerReportDisposable.isDisposed()) {
            timerReportDisposable.dispose();
        }
    }

    public MutableLiveData<Pair<Boolean, Resource<IMAgoraToken>>> getTokenLiveData() {
        return tokenLiveData;
    }
}
