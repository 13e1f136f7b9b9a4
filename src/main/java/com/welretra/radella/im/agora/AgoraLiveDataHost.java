package com.welretra.radella.im.agora;

import android.util.Pair;

import androidx.lifecycle.b0;

/**
 * 声网sdk的LiveData 回调接口
 */
public interface AgoraLiveDataHost {
  //uid, 是否关闭视频
  b0<Pair<Integer, Boolean>> getVideoMuteLiveData();

  /**
   * Remote uid whose first audio frame arrived.
   */
  b0<Integer> getFirstAudioLiveData();

  b0<Pair<Integer, String>> getErrorLiveData();

  b0<Boolean> getTokenExpireLiveData();

  /**
   * Remote uid and offline reason code.
   */
  b0<Pair<Integer, Integer>> getUserOfflineLiveData();

  b0<Boolean> getRtcReadyLiveData();
}
