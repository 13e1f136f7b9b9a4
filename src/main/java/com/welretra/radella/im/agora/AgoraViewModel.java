package com.welretra.radella.im.agora;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.g0;
import androidx.lifecycle.b0;

import com.welretra.radella.im.BaseChatViewModel;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * LiveData that AgoraEventHandler and AgoraEngine post SDK events to, for observers in the UI.
 */
public class AgoraViewModel extends BaseChatViewModel {
    //uid, 是否关闭视频
    protected b0<Pair<Integer,Boolean>> videoMuteLiveData = new b0<>();
    //远端首帧音频 uid
    protected b0<Integer> firstAudioLiveData = new b0<>();
    /**
     * Remote uid and the offline reason code from onUserOffline.
     */
    protected b0<Pair<Integer,Integer>> userOfflineLiveData = new b0<>();
    //error code,msg
    protected b0<Pair<Integer, String>> errorLiveData = new b0<>();
    //token过期
    protected b0<Boolean> tokenExpireLiveData = new b0<>();
    //rtc 未初始化
    protected b0<Boolean> rtcReadyLiveData = new b0<>();
    //当前说话的人的音量
    protected b0<Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer>> volumeLiveData = new b0<>();

    public AgoraViewModel(@g0 Application application) {
        super(application);
    }

    public b0<Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer>> getVolumeLiveData() {
        return volumeLiveData;
    }

    public b0<Boolean> getRtcReadyLiveData() {
        return rtcReadyLiveData;
    }

    public b0<Pair<Integer,Boolean>> getVideoMuteLiveData() {
        return videoMuteLiveData;
    }

    public b0<Integer> getFirstAudioLiveData() {
        return firstAudioLiveData;
    }

    public b0<Pair<Integer,String>> getErrorLiveData() {
        return errorLiveData;
    }

    public b0<Boolean> getTokenExpireLiveData() {
        return tokenExpireLiveData;
    }

    public b0<Pair<Integer,Integer>> getUserOfflineLiveData() {
        return userOfflineLiveData;
    }

}
