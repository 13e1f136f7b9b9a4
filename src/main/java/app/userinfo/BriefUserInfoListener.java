package app.userinfo;

import com.sytavik.welretra.protocol.model.BriefUserInfo;

public interface BriefUserInfoListener {
    // bit flags of the changed fields, passed as dataChanged
    int FLAG_FIELD_1 = 1;
    int FLAG_FIELD_2 = 1 << 1;
    int FLAG_FIELD_3 = 1 << 2;
    int FLAG_FIELD_4 = 1 << 3;
    int FLAG_FIELD_5 = 1 << 4;
    /**
     * all fields
     */
    int FLAG_ALL = 0xffff;

    void receiveBriefUserInfo(BriefUserInfo info, int dataChanged);
}
