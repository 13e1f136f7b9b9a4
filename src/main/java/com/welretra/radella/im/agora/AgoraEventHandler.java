/*
 * Bridges Agora SDK callbacks to an AgoraViewModel: most events are logged and forwarded with
 * LiveData postValue, which may be called from any thread. It also records whether any remote
 * audio or video frame has arrived; AgoraEngine reads this through isRemoteFrameReceived and
 * clears it in resetEngine. Subclasses supply onFirstRemoteFrame, isChannelActive and
 * onTokenRequired.
 */
package com.welretra.radella.im.agora;

import android.util.Log;
import android.util.Pair;

import io.agora.rtc.IRtcEngineEventHandlerEx;

/**
 * 声网sdkEvent回调 传递信息到LiveData上
 */
public abstract class AgoraEventHandler extends IRtcEngineEventHandlerEx {

  private AgoraViewModel viewModel;

  /**
   * Set by the first remote audio frame or decoded video frame; only resetRemoteFrame sets it back
   * to false.
   */
  private boolean remoteFrameReceived;

  public AgoraEventHandler(AgoraViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public AgoraViewModel getViewModel() {
    return viewModel;
  }

  public abstract void onFirstRemoteFrame();

  public boolean isRemoteFrameReceived() {
    return remoteFrameReceived;
  }

  public void resetRemoteFrame() {
    this.remoteFrameReceived = false;
  }

  @Override
  public void onConnectionInterrupted() {
    super.onConnectionInterrupted();
    Log.i("im face chat flow", "onConnectionInterrupted");
  }

  @Override
  public void onConnectionLost() {
    super.onConnectionLost();
    Log.i("im face chat flow", "onConnectionLost");
    // A lost connection is posted as code -1 only while the subclass reports the channel active,
    // so a loss after leaving stays silent.
    if (viewModel.getErrorLiveData() != null && isChannelActive()) {
      viewModel.getErrorLiveData()
          .postValue(new Pair<>(-1, "触发声网：onConnectionLost"));
    }
  }

  public abstract boolean isChannelActive();

  @Override
  public void onError(int err) {
    super.onError(err);
    Log.i("im face chat flow", "onError:" + err);
    // Code 0 is ignored and 109 is only logged; every other code reaches errorLiveData with a
    // message that embeds the code.
    if (err == 0) {
      return;
    }
    switch (err) {
      //109 Token 已过期，不上报
      case 109:
        break;
      default:
        if (viewModel.getErrorLiveData() != null) {
          viewModel.getErrorLiveData()
              .postValue(new Pair<>(err, "触发声网：onError(" + err + ")"));
        }
    }
  }

  public abstract void onTokenRequired();

  @Override
  public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    super.onFirstLocalVideoFrame(width, height, elapsed);
  }

  @Override
  public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    super.onFirstRemoteAudioFrame(uid, elapsed);
    Log.i("im face chat flow", "onFirstRemoteAudioFrame");
    // The flag is set before onFirstRemoteFrame, so the subclass already sees
    // isRemoteFrameReceived as true; the remote uid is then posted.
    this.remoteFrameReceived = true;
    onFirstRemoteFrame();
    if (viewModel.getFirstAudioLiveData() != null) {
      viewModel.getFirstAudioLiveData().postValue(uid);
    }
  }

  @Override
  public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    Log.i("im face chat flow", "onFirstRemoteVideoDecoded");
    this.remoteFrameReceived = true;
    onFirstRemoteFrame();
    // The first decoded video is posted as (uid, false), the same shape onUserMuteVideo uses for
    // unmuted video.
    if (viewModel.getVideoMuteLiveData() != null) {
      viewModel.getVideoMuteLiveData().postValue(new Pair<>(uid, false));
    }
  }

  @Override
  public void onRequestToken() {
    super.onRequestToken();
    Log.i("im face chat flow", "onRequestToken");
    // Token requests go straight to the subclass, while expiry warnings post true to
    // tokenExpireLiveData instead.
    onTokenRequired();
  }

  @Override
  public void onTokenPrivilegeWillExpire(String token) {
    super.onTokenPrivilegeWillExpire(token);
    Log.i("im face chat flow", "onTokenPrivilegeWillExpire");
    if (viewModel.getTokenExpireLiveData() != null) {
      viewModel.getTokenExpireLiveData().postValue(true);
    }
  }

  @Override
  public void onUserJoined(int uid, int elapsed) {
    super.onUserJoined(uid, elapsed);
    Log.i("im face chat flow", "onUserJoined" + uid);
  }

  @Override
  public void onUserMuteVideo(int uid, boolean muted) {
    viewModel.getVideoMuteLiveData().postValue(new Pair<>(uid, muted));
  }

  @Override
  public void onUserOffline(int uid, int reason) {
    Log.i("im face chat flow", "onUserOffline==uid:" + uid + " reason:" + reason);
    if (viewModel.getUserOfflineLiveData() != null) {
      // Posts (uid, reason) exactly as the SDK reports it.
      viewModel.getUserOfflineLiveData().postValue(new Pair<>(uid, reason));
    }
  }
}
