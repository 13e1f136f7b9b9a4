/*
 * Cached summary of a user, with timing helpers that decide when it is stale. updateTime stamps
 * lastUpdateTimeMillis. needUpdate reports staleness after more than five minutes, and
 * canFetchAgain allows a new fetch after more than 500 ms.
 */
package com.sytavik.welretra.protocol.model;

public class BriefUserInfo {
    public static final int VipLevel1 = 1;
    public static final int VipLevel2 = 2;
    public static final int VipLevel3 = 3;

    public static final int LiveStatusNone = 0;
    public static final int LiveStatusOnline = 2;
    /**
     * Absent is 1 and online is 2; isLiveOnline tests only for 2.
     */
    public static final int LiveStatusAbsent = 1;

    private static final long MinUpdateTimeIntervalMillis = 5 * 60 * 1000L;
    private static final long MinFetchTimeIntervalMillis = 500L;

    public static final int VipLevelMax = 3;

    public long userid;
    public String nickname;
    public String avatarurl;
    public String thumbavatarurl; // 缩略图
    public String ornamenturl;
    public int viplevel = 0;
    public int livestatus = 0;
    /**
     * Marked transient, so Gson neither writes nor reads it; a freshly decoded object keeps 0,
     * which makes needUpdate true at once.
     */
    public transient long lastUpdateTimeMillis = 0L;

    public boolean needUpdate() {
        return needUpdate(CurrentTimeMillis());
    }

    public long updateWithCurrentTime() {
        return updateTime(CurrentTimeMillis());
    }

    public long updateTime(long timeInMillis) {
        lastUpdateTimeMillis = timeInMillis;
        return lastUpdateTimeMillis;
    }

    public boolean needUpdate(long value) {
        // The comparison is strictly greater, so at exactly 300000 ms elapsed it still returns
        // false.
        return value - lastUpdateTimeMillis > MinUpdateTimeIntervalMillis;
    }

    public boolean canFetchAgain() {
        return CurrentTimeMillis() - lastUpdateTimeMillis > MinFetchTimeIntervalMillis;
    }

    public boolean isLiveOnline() {
        return LiveStatusOnline == livestatus;
    }

    public static BriefUserInfo withUid(long uid) {
        BriefUserInfo info = new BriefUserInfo();
        info.userid = uid;
        return info;
    }

    static final public long CurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean isVip() { return isVip(viplevel); }

    static public boolean isVip(int viplevel) {
        // Any positive level counts, with no check against VipLevelMax.
        return viplevel > 0;
    }

    public String validThumbAvatarUrl() {
        // Falls back to avatarurl when the thumbnail is null or empty.
        if ( thumbavatarurl != null && !thumbavatarurl.isEmpty() ) {
            return thumbavatarurl;
        }

        return avatarurl;
    }
}
