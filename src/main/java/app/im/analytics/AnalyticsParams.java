package app.im.analytics;

/** The live room that an analytics report of the voice live screen is about: its anchor and name. */
public class AnalyticsParams {
    public long anchorUserId;
    public String liveRoomName;
    public String anchorAvatarUrl;
    public long liveId;
}
