package com.welretra.radella.im.chat.chatui;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Extra keys must match those written in ChatActivity.start().
 */
public class ChatActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ChatActivity substitute = (ChatActivity) target;
        // A missing extra keeps the field's current value, which is 0 on a fresh instance.
        substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
        substitute.chatType = substitute.getIntent().getIntExtra("chatType", substitute.chatType);
    }
}
