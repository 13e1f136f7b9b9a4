package com.welretra.radella.im.chat.chatui;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

/**
 * Extra keys must match those written in ChatActivity.start().
 */
public class ChatActivity$$ARouter$$Autowired implements h {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.f().a(SerializationService.class);
        ChatActivity substitute = (ChatActivity) target;
        // A missing extra keeps the field's current value, which is 0 on a fresh instance.
        substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
        substitute.chatType = substitute.getIntent().getIntExtra("chatType", substitute.chatType);
    }
}
