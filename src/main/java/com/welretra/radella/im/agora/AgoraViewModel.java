/*
 * Holds one MutableLiveData per RTC event kind; AgoraEventHandler and AgoraEngine post into them
 * and the UI observes them. Each field is created at construction and returned directly by its
 * getter, so the getters shown never return null and the handler's null checks pass. Because
 * values arrive through postValue, observers receive them on the main thread and may see only the
 * latest of several quick posts.
 */
package com.welretra.radella.im.agora;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.welretra.radella.im.BaseChatViewModel;

import io.agora.rtc.IRtcEngineEventHandler;

public class AgoraViewModel extends BaseChatViewModel {
    //uid, 是否关闭视频
    protected MutableLiveData<Pair<Integer,Boolean>> videoMuteLiveData = new MutableLiveData<>();
    //远端首帧音频 uid
    protected MutableLiveData<Integer> firstAudioLiveData = new MutableLiveData<>();
    /**
     * Pairs of (uid, reason) as forwarded by onUserOffline.
     */
    protected MutableLiveData<Pair<Integer,Integer>> userOfflineLiveData = new MutableLiveData<>();
    //error code,msg
    protected MutableLiveData<Pair<Integer, String>> errorLiveData = new MutableLiveData<>();
    //token过期
    protected MutableLiveData<Boolean> tokenExpireLiveData = new MutableLiveData<>();
    //rtc 未初始化
    protected MutableLiveData<Boolean> rtcReadyLiveData = new MutableLiveData<>();
    //当前说话的人的音量
    protected MutableLiveData<Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer>> volumeLiveData = new MutableLiveData<>();

    public AgoraViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer>> getVolumeLiveData() {
        return volumeLiveData;
    }

    /**
     * Receives true from AgoraEngine.checkRtcEngine whenever an engine call finds no engine.
     */
    public MutableLiveData<Boolean> getRtcReadyLiveData() {
        return rtcReadyLiveData;
    }

    public MutableLiveData<Pair<Integer,Boolean>> getVideoMuteLiveData() {
        return videoMuteLiveData;
    }

    public MutableLiveData<Integer> getFirstAudioLiveData() {
        return firstAudioLiveData;
    }

    public MutableLiveData<Pair<Integer,String>> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Boolean> getTokenExpireLiveData() {
        return tokenExpireLiveData;
    }

    public MutableLiveData<Pair<Integer,Integer>> getUserOfflineLiveData() {
        return userOfflineLiveData;
    }

}
