/*
 * Only the calls are stored and answered. This engine's own handler never gets a join, leave or
 * error callback, unlike the SDK, which reports onJoinChannelSuccess and onLeaveChannel to the
 * handler of the engine that joined or left.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Agora RTC engine (the real one is native code driving the microphone, camera
 * and the vendor's network). Engines of this process that join the same channel name meet in
 * memory: they see each other join, publish audio and video, mute and leave, and get the event
 * callbacks the real SDK sends, on the main thread. Audio mixing keeps its state and position;
 * volume reports carry the mixing level, the only sound an engine here has. No sound or picture
 * is captured or played.
 */
public class RtcEngine {
  private static final int ERR_INVALID_ARGUMENT = 2;
  private static final int ERR_NOT_READY = 3;
  private static final int ERR_JOIN_CHANNEL_REJECTED = 17;
  private static final int MIXING_PLAYING = 710;
  private static final int MIXING_PAUSED = 711;
  private static final int MIXING_STOPPED = 713;
  private static final int MIXING_FAILED = 714;
  private static final int MIXING_CAN_NOT_OPEN = 701;
  private static final int OFFLINE_QUIT = 0;
  private static final int OFFLINE_BECOME_AUDIENCE = 2;

  private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
  private static RtcEngine current;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final IRtcEngineEventHandler handler;
  private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
  private int role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
  private boolean audioEnabled = true;
  private boolean localAudioEnabled = true;
  private boolean audioMuted;
  private boolean videoEnabled;
  private boolean videoMuted;
  private boolean speakerphone;
  private boolean previewing;
  private int recordingVolume = 100;
  private VideoEncoderConfiguration videoConfiguration;
  private String channel;
  private String token;
  private int uid;
  private long joinedAt;
  private int mixingState = MIXING_STOPPED;
  private long mixingPosition;
  private long mixingResumedAt;
  private int mixingVolume = 100;
  private int volumeInterval;
  private final Runnable volumeReport = new Runnable() {
    @Override
    public void run() {
      reportVolumes();
    }
  };

  private RtcEngine(IRtcEngineEventHandler handler) {
    this.handler = handler;
  }

  public static synchronized RtcEngine create(Context context, String appId,
      IRtcEngineEventHandler handler) throws Exception {
    if (context == null || TextUtils.isEmpty(appId)) {
      throw new Exception("invalid app id");
    }
    current = new RtcEngine(handler);
    return current;
  }

  /** Releases the engine made last: it leaves its channel and sends nothing more. */
  public static synchronized void destroy() {
    if (current != null) {
      current.leaveChannel();
      current.stopAudioMixing();
      current = null;
    }
  }

  public static SurfaceView CreateRendererView(Context context) {
    return new SurfaceView(context);
  }

  /** Whether the engine made last sends its microphone's audio (on, enabled, not muted): for a test to read. */
  public static synchronized boolean lastSendsAudio() {
    return current != null && current.sendsAudio();
  }

  /**
   * Only the path is checked and no log is written, unlike the SDK, which writes its log to this
   * file.
   */
  public int setLogFile(String filePath) {
    return TextUtils.isEmpty(filePath) ? -ERR_INVALID_ARGUMENT : 0;
  }

  public int setChannelProfile(int profile) {
    channelProfile = profile;
    return 0;
  }

  /**
   * Both arguments are ignored and nothing changes, where the SDK applies the given audio profile
   * and scenario.
   */
  public int setAudioProfile(int profile, int scenario) {
    return 0;
  }

  public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
    videoConfiguration = configuration;
    return 0;
  }

  public synchronized int setClientRole(int newRole) {
    if (newRole != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
        && newRole != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
      return -ERR_INVALID_ARGUMENT;
    }
    boolean wasPublishing = publishing();
    role = newRole;
    if (channel != null && wasPublishing != publishing()) {
      for (RtcEngine other : others()) {
        if (publishing()) {
          announce(this, other);
        } else {
          other.post(() -> other.handler.onUserOffline(uid, OFFLINE_BECOME_AUDIENCE));
        }
      }
    }
    return 0;
  }

  public int enableAudio() {
    audioEnabled = true;
    return 0;
  }

  public int disableAudio() {
    audioEnabled = false;
    return 0;
  }

  public int enableLocalAudio(boolean enabled) {
    localAudioEnabled = enabled;
    return 0;
  }

  /**
   * Only the flag changes and other engines get no event, unlike the SDK, which tells remote users
   * through onUserMuteAudio.
   */
  public int muteLocalAudioStream(boolean muted) {
    audioMuted = muted;
    return 0;
  }

  public int adjustRecordingSignalVolume(int volume) {
    if (volume < 0 || volume > 400) {
      return -ERR_INVALID_ARGUMENT;
    }
    recordingVolume = volume;
    return 0;
  }

  public int enableVideo() {
    videoEnabled = true;
    return 0;
  }

  public int disableVideo() {
    videoEnabled = false;
    return 0;
  }

  public synchronized int muteLocalVideoStream(boolean muted) {
    if (videoMuted != muted && channel != null && publishing()) {
      for (RtcEngine other : others()) {
        other.post(() -> other.handler.onUserMuteVideo(uid, muted));
      }
    }
    videoMuted = muted;
    return 0;
  }

  /**
   * Only the canvas is checked and nothing is bound or drawn, unlike the SDK, which renders the
   * local video into canvas.view.
   */
  public int setupLocalVideo(VideoCanvas canvas) {
    return canvas == null || canvas.view == null ? -ERR_INVALID_ARGUMENT : 0;
  }

  /**
   * Only the canvas is checked and no remote video is drawn, unlike the SDK, which renders that
   * uid's video into the canvas view.
   */
  public int setupRemoteVideo(VideoCanvas canvas) {
    return canvas == null ? -ERR_INVALID_ARGUMENT : 0;
  }

  public int startPreview() {
    if (!videoEnabled) {
      return -ERR_NOT_READY;
    }
    if (!previewing) {
      previewing = true;
      int[] size = videoSize();
      post(() -> handler.onFirstLocalVideoFrame(size[0], size[1], 0));
    }
    return 0;
  }

  public int stopPreview() {
    previewing = false;
    return 0;
  }

  /**
   * No camera is switched, where the SDK flips between the front and rear cameras.
   */
  public int switchCamera() {
    return videoEnabled ? 0 : -ERR_NOT_READY;
  }

  /**
   * Only the flag is kept and audio output is not rerouted, unlike the SDK, which moves playback
   * between speaker and earpiece.
   */
  public int setEnableSpeakerphone(boolean enabled) {
    speakerphone = enabled;
    return 0;
  }

  public boolean isSpeakerphoneEnabled() {
    return speakerphone;
  }

  /** Joins channelName as optionalUid (or a uid of its own when 0); -17 while in a channel. */
  public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
    if (TextUtils.isEmpty(channelName)) {
      return -ERR_INVALID_ARGUMENT;
    }
    synchronized (RtcEngine.class) {
      if (channel != null) {
        return -ERR_JOIN_CHANNEL_REJECTED;
      }
      List<RtcEngine> members = channels.get(channelName);
      if (members == null) {
        members = new ArrayList<>();
        channels.put(channelName, members);
      }
      this.token = token;
      this.uid = optionalUid != 0 ? optionalUid : (int) (SystemClock.uptimeMillis() & 0x7fffffff) | 1;
      this.channel = channelName;
      this.joinedAt = SystemClock.elapsedRealtime();
      members.add(this);
      for (RtcEngine other : others()) {
        if (publishing()) {
          announce(this, other);
        }
        if (other.publishing()) {
          announce(other, this);
        }
      }
    }
    return 0;
  }

  /**
   * The token is stored but never checked, here or in joinChannel, so no token callback is ever
   * sent.
   */
  public int renewToken(String token) {
    if (TextUtils.isEmpty(token)) {
      return -ERR_INVALID_ARGUMENT;
    }
    this.token = token;
    return 0;
  }

  public int leaveChannel() {
    synchronized (RtcEngine.class) {
      if (channel == null) {
        return 0;
      }
      List<RtcEngine> others = others();
      List<RtcEngine> members = channels.get(channel);
      members.remove(this);
      if (members.isEmpty()) {
        channels.remove(channel);
      }
      if (publishing()) {
        for (RtcEngine other : others) {
          int leaving = uid;
          other.post(() -> other.handler.onUserOffline(leaving, OFFLINE_QUIT));
        }
      }
      channel = null;
      main.removeCallbacks(volumeReport);
    }
    return 0;
  }

  /**
   * smooth is ignored here, where the SDK uses it to smooth the reported levels.
   */
  public int enableAudioVolumeIndication(int interval, int smooth) {
    volumeInterval = interval;
    main.removeCallbacks(volumeReport);
    if (interval > 0) {
      main.postDelayed(volumeReport, interval);
    }
    return 0;
  }

  /**
   * No file is played. loopback and replace are ignored, and cycle is only checked, so mixing runs
   * until it is stopped and its position grows past the file's length, where the SDK plays the
   * file cycle times (without end for -1) and then reports it stopped.
   */
  public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
    if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) {
      return -ERR_INVALID_ARGUMENT;
    }
    if (!filePath.contains("://") && !new File(filePath).isFile()) {
      mixingState = MIXING_FAILED;
      post(() -> handler.onAudioMixingStateChanged(MIXING_FAILED, MIXING_CAN_NOT_OPEN));
      return 0;
    }
    mixingPosition = 0;
    mixingResumedAt = SystemClock.elapsedRealtime();
    setMixingState(MIXING_PLAYING);
    return 0;
  }

  public int pauseAudioMixing() {
    if (mixingState != MIXING_PLAYING) {
      return -ERR_NOT_READY;
    }
    mixingPosition = getAudioMixingCurrentPosition();
    setMixingState(MIXING_PAUSED);
    return 0;
  }

  public int resumeAudioMixing() {
    if (mixingState != MIXING_PAUSED) {
      return -ERR_NOT_READY;
    }
    mixingResumedAt = SystemClock.elapsedRealtime();
    setMixingState(MIXING_PLAYING);
    return 0;
  }

  public int stopAudioMixing() {
    if (mixingState == MIXING_PLAYING || mixingState == MIXING_PAUSED) {
      mixingPosition = 0;
      setMixingState(MIXING_STOPPED);
    }
    return 0;
  }

  public int getAudioMixingCurrentPosition() {
    if (mixingState == MIXING_PLAYING) {
      return (int) (mixingPosition + SystemClock.elapsedRealtime() - mixingResumedAt);
    }
    return mixingState == MIXING_PAUSED ? (int) mixingPosition : 0;
  }

  public int setAudioMixingPosition(int pos) {
    if (pos < 0) {
      return -ERR_INVALID_ARGUMENT;
    }
    if (mixingState != MIXING_PLAYING && mixingState != MIXING_PAUSED) {
      return -ERR_NOT_READY;
    }
    mixingPosition = pos;
    mixingResumedAt = SystemClock.elapsedRealtime();
    return 0;
  }

  public int adjustAudioMixingVolume(int volume) {
    if (volume < 0 || volume > 100) {
      return -ERR_INVALID_ARGUMENT;
    }
    mixingVolume = volume;
    return 0;
  }

  public int getAudioMixingPlayoutVolume() {
    return mixingVolume;
  }

  private void setMixingState(int state) {
    mixingState = state;
    post(() -> handler.onAudioMixingStateChanged(state, 0));
  }

  private boolean publishing() {
    return channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION
        || role == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
  }

  private boolean sendsAudio() {
    return audioEnabled && localAudioEnabled && !audioMuted;
  }

  /** Level 0..255 of what this engine sends: its mixing, scaled by the recording volume. */
  private int level() {
    if (!sendsAudio() || mixingState != MIXING_PLAYING) {
      return 0;
    }
    return Math.min(255, mixingVolume * 255 / 100 * recordingVolume / 100);
  }

  private int[] videoSize() {
    return videoConfiguration == null ? new int[] {640, 360}
        : new int[] {videoConfiguration.dimensions.width, videoConfiguration.dimensions.height};
  }

  /** Tells to that the publisher from has joined, with its first audio and video frames. */
  private static void announce(RtcEngine from, RtcEngine to) {
    int fromUid = from.uid;
    int elapsed = (int) (SystemClock.elapsedRealtime() - to.joinedAt);
    boolean audio = from.sendsAudio();
    boolean video = from.videoEnabled && !from.videoMuted;
    int[] size = from.videoSize();
    to.post(() -> {
      to.handler.onUserJoined(fromUid, elapsed);
      if (audio) {
        to.handler.onFirstRemoteAudioFrame(fromUid, elapsed);
      }
      if (video) {
        to.handler.onFirstRemoteVideoDecoded(fromUid, size[0], size[1], elapsed);
      }
    });
  }

  private List<RtcEngine> others() {
    List<RtcEngine> result = new ArrayList<>();
    List<RtcEngine> members = channel == null ? null : channels.get(channel);
    if (members != null) {
      for (RtcEngine member : members) {
        if (member != this) {
          result.add(member);
        }
      }
    }
    return result;
  }

  private void reportVolumes() {
    List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
    int total = 0;
    synchronized (RtcEngine.class) {
      if (channel != null) {
        speakers.add(new IRtcEngineEventHandler.AudioVolumeInfo(0, level()));
        total = level();
        for (RtcEngine other : others()) {
          if (other.publishing()) {
            speakers.add(new IRtcEngineEventHandler.AudioVolumeInfo(other.uid, other.level()));
            total = Math.max(total, other.level());
          }
        }
      }
    }
    if (!speakers.isEmpty() && handler != null) {
      handler.onAudioVolumeIndication(
          speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
    }
    if (volumeInterval > 0) {
      main.postDelayed(volumeReport, volumeInterval);
    }
  }

  private void post(Runnable event) {
    if (handler != null) {
      main.post(event);
    }
  }
}
