package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's event handler (the real SDK is native and needs a device).
 * The in-memory {@link RtcEngine} calls these on the main thread; each does nothing by default.
 */
public abstract class IRtcEngineEventHandler {

  public static class ClientRole {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
  }

  /** One speaker of a volume report; uid 0 is the local user. */
  public static class AudioVolumeInfo {
    public int uid;
    public int volume;

    public AudioVolumeInfo(int uid, int volume) {
      this.uid = uid;
      this.volume = volume;
    }
  }

  public void onConnectionInterrupted() {
  }

  public void onConnectionLost() {
  }

  public void onError(int err) {
  }

  public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
  }

  public void onFirstRemoteAudioFrame(int uid, int elapsed) {
  }

  public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
  }

  public void onRequestToken() {
  }

  public void onTokenPrivilegeWillExpire(String token) {
  }

  public void onUserJoined(int uid, int elapsed) {
  }

  public void onUserMuteVideo(int uid, boolean muted) {
  }

  public void onUserOffline(int uid, int reason) {
  }

  public void onAudioMixingStateChanged(int state, int errorCode) {
  }

  public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
  }
}
