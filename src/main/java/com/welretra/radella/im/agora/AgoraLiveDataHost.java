/*
 * Declares the LiveData channels through which RTC events reach observers: per-uid video mute,
 * first remote audio, errors, token expiry, user offline and RTC readiness.
 */
package com.welretra.radella.im.agora;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

/**
 * 声网sdk的LiveData 回调接口
 */
public interface AgoraLiveDataHost {
  //uid, 是否关闭视频
  MutableLiveData<Pair<Integer, Boolean>> getVideoMuteLiveData();

  MutableLiveData<Integer> getFirstAudioLiveData();

  MutableLiveData<Pair<Integer, String>> getErrorLiveData();

  MutableLiveData<Boolean> getTokenExpireLiveData();

  MutableLiveData<Pair<Integer, Integer>> getUserOfflineLiveData();

  MutableLiveData<Boolean> getRtcReadyLiveData();
}
