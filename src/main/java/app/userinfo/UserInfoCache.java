/*
 * A process-wide singleton that hands listener registration, lookups and updates to one
 * BriefUserInfoCache, which init wires to a DAO and an API. Its static helpers convert between
 * BriefUserInfo and its database entity. They also merge incoming data into a cached record and
 * return a bitmask of BriefUserInfoListener flags that names each field that changed.
 */
package app.userinfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.api.ApiService;

import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.User;

public class UserInfoCache {
    private BriefUserInfoCache cache;
    private static UserInfoCache INSTANCE = new UserInfoCache();

    private UserInfoCache() {
        cache = new BriefUserInfoCache();
    }

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

    public void removeListener(@NonNull BriefUserInfoListener listener, @Nullable Long uid) {
        cache.removeListener(listener, uid);
    }

    public void removeUserInfo(Long userId) {
        cache.prefetch(userId);
    }

    public void init(BriefUserInfoDao dao, ApiService api) {
        cache.setDao(dao);
        cache.setApi(api);
    }

    /**
     * Gives "" rather than null when the user is not cached.
     */
    public String getNickname(Long userId) {
        BriefUserInfo userInfo = cache.getCachedUserInfo(userId);
        return (userInfo != null ? userInfo.nickname : "");
    }

    public void addListener(@NonNull BriefUserInfoListener listener, @Nullable Long userId) {
        cache.addListener(listener, userId);
    }

    public void applyModifyParam(ModifyUserParam param) {
        cache.onUserModified(param);
    }

    public void updateFromUser(User user) {
        cache.onUserUpdated(user);
    }

    public BriefUserInfo getUserInfo(Long userId) {
        return cache.getCachedUserInfo(userId);
    }

    @NonNull
    static BriefUserInfo entityToInfo(@NonNull BriefUserInfoEntity entity) {
        BriefUserInfo info = new BriefUserInfo();
        info.userid = entity.userid;
        info.viplevel = entity.viplevel;
        info.livestatus = entity.livestatus;
        info.nickname = entity.nickname;
        info.avatarurl = entity.avatarurl;
        info.thumbavatarurl = entity.thumbavatarurl;
        info.lastUpdateTimeMillis = entity.timestamp;
        info.ornamenturl = entity.ornamenturl;
        return info;
    }

    /**
     * The timestamp is copied only when it is positive, so zero or a negative value leaves the
     * entity's own default.
     */
    @NonNull
    static BriefUserInfoEntity infoToEntity(@NonNull BriefUserInfo info) {
        BriefUserInfoEntity entity = new BriefUserInfoEntity();
        entity.userid = info.userid;
        entity.viplevel = info.viplevel;
        entity.livestatus = info.livestatus;
        entity.nickname = info.nickname;
        entity.avatarurl = info.avatarurl;
        entity.thumbavatarurl = info.thumbavatarurl;
        entity.ornamenturl = info.ornamenturl;
        if (info.lastUpdateTimeMillis > 0) {
            entity.timestamp = info.lastUpdateTimeMillis;
        }
        return entity;
    }

    /**
     * Treats null and "" as equal. Example: (null, "") gives true, ("a", null) gives false, and
     * ("a", "a") gives true.
     */
    static boolean isSameText(String a, String b) {
        boolean aIsEmpty = (a == null || a.isEmpty());
        boolean bIsEmpty = (b == null || b.isEmpty());
        if (aIsEmpty) {
            return bIsEmpty;
        }

        return !bIsEmpty && a.equals(b);
    }

    /**
     * Only fields that differ are copied, and each one adds its flag; avatarurl and thumbavatarurl
     * are replaced together when either differs. lastUpdateTimeMillis is always copied, even when
     * the result is 0. Example: if only the nickname changed, the result is FLAG_NICKNAME.
     */
    static int mergeInfo(@NonNull BriefUserInfo dst, @NonNull BriefUserInfo src) {
        int modifyFlags = 0;
        if (!isSameText(dst.nickname, src.nickname)) {
            dst.nickname = src.nickname;
            modifyFlags |= BriefUserInfoListener.FLAG_NICKNAME;
        }

        if (!isSameText(dst.avatarurl, src.avatarurl) || !isSameText(dst.thumbavatarurl, src.thumbavatarurl)) {
            dst.avatarurl = src.avatarurl;
            dst.thumbavatarurl = src.thumbavatarurl;
            modifyFlags |= BriefUserInfoListener.FLAG_AVATAR;
        }

        if (dst.viplevel != src.viplevel) {
            dst.viplevel = src.viplevel;
            modifyFlags |= BriefUserInfoListener.FLAG_VIP_LEVEL;
        }

        if (dst.livestatus != src.livestatus) {
            dst.livestatus = src.livestatus;
            modifyFlags |= BriefUserInfoListener.FLAG_LIVE_STATUS;
        }

        if (!isSameText(dst.ornamenturl, src.ornamenturl)) {
            dst.ornamenturl = src.ornamenturl;
            modifyFlags |= BriefUserInfoListener.FLAG_ORNAMENT;
        }

        dst.lastUpdateTimeMillis = src.lastUpdateTimeMillis;
        return modifyFlags;
    }

    /**
     * An empty value in param means no change. When either avatar field is set, both are copied,
     * so the other one may become empty.
     */
    static int applyParam(@NonNull BriefUserInfo dst, @NonNull ModifyUserParam param) {
        int modifyFlags = 0;
        if (!TextUtils.isEmpty(param.nickname)) {
            dst.nickname = param.nickname;
            modifyFlags |= BriefUserInfoListener.FLAG_NICKNAME;
        }

        if (!TextUtils.isEmpty(param.avatarurl) || !TextUtils.isEmpty(param.thumbavatarurl)) {
            dst.avatarurl = param.avatarurl;
            dst.thumbavatarurl = param.thumbavatarurl;
            modifyFlags |= BriefUserInfoListener.FLAG_AVATAR;
        }

        return modifyFlags;
    }

    /**
     * The temporary info leaves lastUpdateTimeMillis and ornamenturl as a new BriefUserInfo has
     * them, and mergeInfo then compares and copies them against that.
     */
    static int mergeUser(@NonNull BriefUserInfo dst, @NonNull User src) {
        BriefUserInfo info = new BriefUserInfo();
        info.userid = src.userid;
        info.nickname = src.nickname;
        info.avatarurl = src.icon;
        info.thumbavatarurl = src.thumbIcon;
        info.viplevel = src.viplevel;
        info.livestatus = src.livestatus;
        return mergeInfo(dst, info);
    }
}
