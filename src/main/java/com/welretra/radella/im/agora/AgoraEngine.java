/*
 * Wraps one process-wide Agora RtcEngine behind a lazily created singleton. getInstance builds or
 * rebuilds the engine for a business type: broadcast types are set up on a pool thread and face
 * chat types on the caller's thread. Setup configures the profile and starts a one-minute wait
 * timeout. The engine handle is static, while token, join, preview and event handler state live on
 * the instance; most methods first pass through checkRtcEngine, which returns false and posts to
 * the view model when there is no engine. The expected order is getInstance, setToken, joinChannel
 * and the view or preview calls, then leaveChannel or release.
 */
package com.welretra.radella.im.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.welretra.radella.im.facechat.FaceChatRtcManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ThreadPoolManager;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.ManifestUtils;

import core.infra.app.AppComponent;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.ExecutorService;

/**
 * 通话 基于声网SDK
 */
public class AgoraEngine {
  /**
   * Static so isIdle and every caller share one SDK engine; assigned by initEngine and set to null
   * only in destroyEngine.
   */
  private static RtcEngine engine;
  private static AgoraEngine instance;
  private AgoraEventHandler eventHandler;
  /**
   * True only after joinChannel got 0 from the SDK; leaveChannel clears it whether or not the SDK
   * call succeeded.
   */
  private boolean joined;
  /**
   * Holds the result of the last startPreview; stopPreview calls the SDK only while it is true.
   */
  private boolean previewing;
  /**
   * Supplied by setToken, read by joinChannel and renewToken, and set to null by resetEngine on
   * each re-init or release.
   */
  private String token;
  private Context context;
  private String TAG = AgoraEngine.class.getSimpleName();


  /**
   * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
   * that first calls getInstance, even when scheduleTimeout runs on the pool thread.
   */
  private Handler handler;
  private static final int WHAT_TIMEOUT = 99;
  public final int defaultUid = 100;
  //超时等待
  private FaceChatRtcManager.TimeoutListener waitCallback;
  //线程池
  private ExecutorService executor = null;
  /**
   * 1 × 60 × 1000 = 60000 ms before WHAT_TIMEOUT is delivered.
   */
  private long timeoutMillis = 1 * 60 * 1000;//一分钟

  /**
   * Private, so getInstance is the only way to obtain an instance.
   */
  private AgoraEngine() {
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The callback is read when the message arrives, so a callback set after scheduleTimeout
        // still receives the timeout; with no callback set, the message is dropped.
        if (msg.what == WHAT_TIMEOUT && getWaitCallback() != null) {
          getWaitCallback().onTimeout();
        }
      }
    };
  }

  public interface WaitTimeoutListener {
    void onTimeout();
  }


  /**
   * 音频开关
   *
   * @param disable true--关闭 false--开启
   * @return true--成功
   */
  public boolean setAudioDisabled(boolean disable) {
    // Like the other SDK wrappers below, success means the SDK returned 0; without an engine the
    // call is skipped and false is returned.
    if (!checkRtcEngine()) {
      return false;
    }
    if (disable) {
      return engine.disableAudio() == 0;
    } else {
      return engine.enableAudio() == 0;
    }
  }

  /**
   * 暂停伴音
   *
   * @return true--成功
   */
  public boolean pauseAudioMixing() {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.pauseAudioMixing() == 0;
  }

  /**
   * 停止声音文件的回放
   *
   * @return true--成功
   */
  public boolean stopAudioMixing() {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.stopAudioMixing() == 0;
  }

  /**
   * 调节伴音播放音量
   *
   * @param volume 伴音音量
   */
  public void adjustMixingVolume(int volume) {
    if (!checkRtcEngine()) {
      return;
    }
    engine.adjustAudioMixingVolume(volume);
  }

  /**
   * 调节录音信号音量
   *
   * @param volume 录音信号音量
   */
  public void setRecordingVolume(int volume) {
    if (!checkRtcEngine()) {
      return;
    }
    engine.adjustRecordingSignalVolume(volume);
  }

  /**
   * 恢复伴音播放
   *
   * @return true--成功
   */
  public boolean resumeAudioMixing() {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.resumeAudioMixing() == 0;
  }

  /**
   * 启动伴音
   */
  public boolean startAudioMixing(String filePath, boolean loopback, boolean replace,
                               int cycle) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.startAudioMixing(filePath, loopback, replace, cycle) == 0;
  }


  /**
   * renew token
   *
   * @return true 成功
   */
  public boolean renewToken() {
    if (!checkRtcEngine()) {
      return false;
    }
    // Reuses the token last given to setToken, so a fresh token must be set first; after a reset
    // the token is null.
    boolean ret = engine.renewToken(token) == 0;
    Log.i("im face chat flow", "renew token:" + ret);
    return ret;
  }

  /**
   * 停止预览
   */
  public void stopPreview() {
    Log.i(TAG, "stopPreview");
    if (engine != null && previewing) {
      engine.stopPreview();
    }
  }

  /**
   * 切换前后摄像头
   *
   * @return true--成功
   */
  public boolean switchCamera() {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.switchCamera() == 0;
  }

  /**
   * 获取本地uid
   *
   * @return 本地uid
   */
  public long getLocalUid() {
    // context is only set by initEngine, and its application context must be the AppComponent.
    return ((AppComponent) context.getApplicationContext())
        .userSessionManager().getUserId();
  }


  /**
   * 接通等待超时监听
   *
   * @return listener
   */
  public FaceChatRtcManager.TimeoutListener getWaitCallback() {
    return waitCallback;
  }

  /**
   * channel通道已准备
   *
   * @return true--准备完毕
   */
  public boolean isChannelReady() {
    // Needs both a successful join and at least one remote audio or video frame since the handler
    // was last reset.
    return eventHandler.isRemoteFrameReceived() && joined;
  }

  /**
   * getter
   *
   * @return 通道joined标志位
   */
  public boolean isJoined() {
    return joined;
  }

  /**
   * getter
   *
   * @return 是否含有token
   */
  public boolean hasToken() {
    return !TextUtils.isEmpty(token);
  }

  /**
   * RtcEngine是否为空
   *
   * @return true--空
   */
  public boolean isEngineNull() {
    return engine == null;
  }


  public int joinChannel(String channelId) {
    // Returns -999 without calling the SDK when the engine is missing, the token is null or empty,
    // or a join already succeeded; otherwise it returns the SDK code, and joined becomes true only
    // for 0.
    if (checkRtcEngine() && hasToken() && !joined) {
      int ret = engine.joinChannel(token, channelId, null, toIntUid(getLocalUid()));
      joined = ret == 0;
      return ret;
    } else {
      return -999;
    }
  }

  /**
   * 是否开启扬声器
   *
   * @return true -- 开启
   */
  public boolean isSpeakerphoneEnabled() {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.isSpeakerphoneEnabled();
  }


  /**
   * Each call queues another message and leaves earlier ones in place, so two calls give two
   * onTimeout deliveries unless cancelTimeout runs in between.
   */
  public void scheduleTimeout() {
    //1分钟超时了
    handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, timeoutMillis);
  }

  public boolean enableLocalAudio(boolean enable) {
    if (!checkRtcEngine()) {
      return false;
    }
    int state = engine.enableLocalAudio(enable);
    return state == 0;
  }

  public boolean leaveChannel() {
    Log.i(TAG, "leaveChannel");
    // With no engine or no join, the SDK is not called and true is returned; joined is cleared in
    // every case, so joinChannel can be tried again afterwards.
    boolean state = engine == null || !isJoined() || engine.leaveChannel() == 0;
    joined = false;
    return state;
  }

  /**
   * 检查RtcEngine是否为空，为空时通知rtcReady LiveData
   *
   * @return true--不为空
   */
  private boolean checkRtcEngine() {
    // Runs before each SDK wrapper and at the end of initEngine; every call that finds no engine
    // posts true to the rtc-ready LiveData.
    if (engine == null) {
      Log.i("im face chat flow", "checkRtcEngine mRtcEngine is null");
      if (eventHandler != null && eventHandler.getViewModel().getRtcReadyLiveData() != null) {
        eventHandler.getViewModel().getRtcReadyLiveData().postValue(true);
      }
      return false;
    } else {
      return true;
    }
  }

  public SurfaceView createLocalView(Context context) {
    if (!checkRtcEngine()) {
      return null;
    }
    SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
    // Draws this surface above other SurfaceViews in the window, so the preview stays visible over
    // a view from createRemoteView.
    surfaceView.setZOrderMediaOverlay(true);
    // HIDDEN fills the view and crops the overflow; the uid is the session user id narrowed by
    // toIntUid.
    engine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN,
        toIntUid(getLocalUid())));
    return surfaceView;
  }


  public SurfaceView createRemoteView(Context context, int remoteUid) {
    if (!checkRtcEngine()) {
      return null;
    }
    SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
    // FIT scales the whole remote frame into the view, leaving borders when aspect ratios differ;
    // remoteUid is also stored as the view's tag.
    engine.setupRemoteVideo(new VideoCanvas(surfaceView,
        VideoCanvas.RENDER_MODE_FIT, remoteUid));
    surfaceView.setTag(remoteUid);
    return surfaceView;
  }

  private void configureProfile(AgoraType.BusinessType businessType) {
    // Called only from initEngine right after RtcEngine.create, so the engine is non-null here.
    switch (businessType) {
      case VIDEO_FACECHAT:
        //video
        engine.enableVideo();
        /**
         * 配置 VideoEncoderConfiguration 对象 （宽、高、帧率、码率、方向）*/
        VideoEncoderConfiguration configuration =
            new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_840x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        // Only video face chat sets an encoder configuration (840x480, 24 fps, fixed portrait);
        // VIDEO_BROADCAST keeps the SDK defaults.
        engine.setVideoEncoderConfiguration(configuration);
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        break;
      case VOICE_FACECHAT:
        //voice
        engine.enableAudio();
        engine.disableVideo();
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        break;
      case VOICE_BROADCAST:
        engine.enableAudio();
        engine.disableVideo();
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // The music-standard profile with the game-streaming scenario applies only to voice
        // broadcasts.
        engine.setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_STANDARD),
            Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING));
        break;
      case VIDEO_BROADCAST:
        engine.enableVideo();
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        break;
      default:
        break;
    }
  }

  public boolean setClientRole(AgoraType.RoleType roleType) {
    if (!checkRtcEngine()) {
      return false;
    }

    // Starts at -1, so a role not matched by the switch returns false.
    int result = -1;
    switch (roleType) {
      case Broadcaster:
        result = engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        break;
      case Audience:
        result = engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        break;
      default:
        break;
    }
    return result == 0;
  }


  public void setToken(String token) {
    this.token = token;
  }

  private ExecutorService getExecutor() {
    // Created on first use by initEngineAsync and reused for later broadcast inits.
    if (executor == null) {
      executor = ThreadPoolManager.getInstance().createExecutor();
    }
    return executor;
  }

  /**
   * 静音模式
   *
   * @param mute true--静音
   * @return true--成功
   */
  public boolean muteLocalAudio(boolean mute) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.muteLocalAudioStream(mute) == 0;
  }

  /**
   * 分贝大小
   *
   * @param interval interval 指定 SDK 反馈各音频音量的时间间隔，单位为毫秒。小于等于 0 表示禁用该功能。建议设置为大于 200 毫秒。拿到音量值后不要太频繁地更新 UI，否则可能导致 UI 界面卡顿
   * @param smooth   smooth 平滑系数（越大变化越平滑）
   * @return true--成功
   */
  public boolean enableVolumeIndication(int interval, int smooth) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.enableAudioVolumeIndication(interval, smooth) == 0;
  }

  /**
   * 初始化组件，广播类型异步执行，面聊类型同步执行
   *
   * @param context 上下文
   * @param type    音视频直播类型
   * @param handler 事件回调
   */
  public static AgoraEngine getInstance(Context context, AgoraType.BusinessType type,
                                        AgoraEventHandler handler) {
    // Every call reinitialises, even when an engine exists, first resetting the token, join state
    // and wait callback. For broadcast types that work runs later on the pool thread, so the
    // returned instance may still hold the old engine or none.
    if (instance == null) {
      instance = new AgoraEngine();
    }
    switch (type) {
      case VOICE_BROADCAST:
      case VIDEO_BROADCAST:
        instance.initEngineAsync(context, type, handler);
        break;
      case VOICE_FACECHAT:
      case VIDEO_FACECHAT:
        instance.initEngine(context, type, handler);
        break;
      default:
        break;
    }
    return instance;
  }

  /**
   * 初始化组件（异步执行）
   *
   * @param context 上下文
   * @param type    音视频直播类型
   * @param handler 事件回调
   */
  private void initEngineAsync(Context context, AgoraType.BusinessType type,
                               AgoraEventHandler handler) {
    getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        initEngine(context, type, handler);
      }
    });
  }

  /**
   * 初始化组件（同步执行）,最终调用{@link AgoraEngine#checkRtcEngine() }
   *
   * @param context 上下文
   * @param type    音视频直播类型
   * @param handler 事件回调
   */
  private void initEngine(Context context, AgoraType.BusinessType type, AgoraEventHandler handler) {
    //创建组件，记得release()
    try {
      // Stored before the reset, so resetEngine clears the remote-frame flag of the new handler;
      // getLocalUid reads from this context later.
      this.context = context;
      this.eventHandler = handler;
      //重置
      if (engine != null) {
        resetEngine();
      }
      // The app id comes from the im_config XML under the key "agora_app_id"; the SDK log goes to
      // AgoraLog under the storage directory from FastClickUtils.
      engine = RtcEngine.create(context, ManifestUtils.getConfigValue(context, ImResources.xml.im_config, "agora_app_id"), handler);
      engine.setLogFile(FastClickUtils.getStorageDir(context) + "/AgoraLog");
      configureProfile(type);
      // The 60 s wait starts at init, before any channel is joined, and runs until cancelTimeout.
      scheduleTimeout();
      engine.adjustRecordingSignalVolume(100);
    } catch (Exception e) {
      e.printStackTrace();
      //初始化失败直接取消超时流程
      cancelTimeout();
    }
    //engine为null也要取消超时
    if (engine == null) {
      cancelTimeout();
    }

    // Posts to rtc-ready when creation left the engine null.
    checkRtcEngine();
  }

  /**
   * 重置rtc
   */
  private void resetEngine() {
    // Preview stop and channel leave run while the old engine still exists; the engine itself is
    // not destroyed here, and a cleared token forces a new setToken.
    token = null;
    stopPreview();
    leaveChannel();
    Log.i(TAG, "RtcEngine destroy");
    setWaitCallback(null);
    eventHandler.resetRemoteFrame();
  }

  public boolean muteLocalVideo(boolean mute) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.muteLocalVideoStream(mute) == 0;
  }


  /**
   * call before stopping
   */
  public synchronized void release() {
    // Resetting first stops preview and channel on the live engine; afterwards checkRtcEngine
    // fails until getInstance runs again.
    resetEngine();
    //destroy
    destroyEngine();
  }

  private void destroyEngine() {
    Runnable destroy = new Runnable() {
      @Override
      public void run() {
        // Runs within release, so engine is null by the time release returns.
        RtcEngine.destroy();
        engine = null;
      }
    };
    // Run directly on the calling thread rather than posted.
    destroy.run();
  }

  public boolean startPreview() {
    if (!checkRtcEngine()) {
      return false;
    }
    previewing = engine.startPreview() == 0;
    return previewing;
  }

  /**
   * 设置扬声器开关
   *
   * @param enable true--开启
   * @return true --成功
   */
  public boolean setSpeakerphone(boolean enable) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.setEnableSpeakerphone(enable) == 0;
  }

  /**
   * 伴音配置界面获取播放进度
   *
   * @return 伴音进度
   */
  public int getAudioMixingPosition() {
    if (!checkRtcEngine()) {
      // Without an engine this returns 0, while getAudioMixingVolume returns -1 in the same case.
      return 0;
    }
    return engine.getAudioMixingCurrentPosition();
  }

  /**
   * 伴音配置界面获取播放音量
   *
   * @return 伴音播放音量
   */
  public int getAudioMixingVolume() {
    if (!checkRtcEngine()) {
      return -1;
    }
    return engine.getAudioMixingPlayoutVolume();
  }


  /**
   * 设置伴音播放位置的进度
   *
   * @param pos 设置的播放进度
   * @return true--成功
   */
  public boolean setAudioMixingPosition(int pos) {
    if (!checkRtcEngine()) {
      return false;
    }
    return engine.setAudioMixingPosition(pos) == 0;
  }

  public void cancelTimeout() {
    // Removes every pending WHAT_TIMEOUT, including those queued by repeated scheduleTimeout
    // calls.
    handler.removeMessages(WHAT_TIMEOUT);
  }

  public static boolean isIdle() {
    // Idle means there is no instance, no engine, or no join; a prepared but unjoined engine
    // counts as idle.
    if (instance != null) {
      if (instance.isEngineNull()) {
        return true;
      } else {
        return !instance.isJoined();
      }
    } else {
      return true;
    }
  }

  public boolean matchesUid(int holderUid, long viewUid) {
    // Non-positive holder uids never match. For example, holderUid 42 with viewUid 42L gives true,
    // while viewUid 0L narrows to 0 and gives false.
    if (holderUid <= 0) {
      return false;
    }
    return toIntUid(viewUid) == holderUid;
  }

  public void setWaitCallback(FaceChatRtcManager.TimeoutListener callback) {
    Log.i(TAG, "setWaitTime");
    this.waitCallback = callback;

  }

  public static int toIntUid(long viewUid) {
    // Non-positive ids map to 0; the int cast keeps the low 32 bits, so 42L becomes 42 and
    // 2147483648L becomes -2147483648.
    if (viewUid <= 0L) {
      return 0;
    }
    return (int) (viewUid & ~0L);
  }
}
