/*
 * Enumerates the business types that select an engine profile, and the client roles.
 */
package com.welretra.radella.im.agora;

public class AgoraType {

  /**
   * 业务类型
   */
  public enum BusinessType {
    //互动面聊房间
    VOICE_FACECHAT,
    VIDEO_FACECHAT,
    //一对多广播房间
    VOICE_BROADCAST,
    VIDEO_BROADCAST
  }

  /**
   * 直播角色：主播 / 观众
   */
  public enum RoleType {
    Broadcaster,
    Audience
  }
}
