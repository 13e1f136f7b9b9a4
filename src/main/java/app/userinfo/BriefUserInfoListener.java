package app.userinfo;

import com.sytavik.welretra.protocol.model.BriefUserInfo;

public interface BriefUserInfoListener {
    // bit flags of the changed fields, passed as dataChanged
    int FLAG_AVATAR = 1;
    int FLAG_NICKNAME = 1 << 1;
    int FLAG_VIP_LEVEL = 1 << 2;
    int FLAG_LIVE_STATUS = 1 << 3;
    int FLAG_ORNAMENT = 1 << 4;
    /**
     * all fields
     */
    int FLAG_ALL = 0xffff;

    void receiveBriefUserInfo(BriefUserInfo info, int dataChanged);
}
