/*
 * Fills ChatRoomSettingActivity.chatRoomId from the launching intent's long extra "chatRoomId".
 * ARouter's inject runs it on the activity.
 */
package com.welretra.radella.im.chatroom;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatRoomSettingActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ChatRoomSettingActivity substitute = (ChatRoomSettingActivity) target;
        // The current field value is the default, so a missing extra leaves chatRoomId unchanged
        // (0 on a fresh activity).
        substitute.chatRoomId = substitute.getIntent().getLongExtra("chatRoomId", substitute.chatRoomId);
    }
}
