package com.welretra.radella.im.chat.chatui;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

/**
 * Extra keys must match JoinGroupApplyActivity.start().
 */
public class JoinGroupApplyActivity$$ARouter$$Autowired implements h {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.f().a(SerializationService.class);
        JoinGroupApplyActivity substitute = (JoinGroupApplyActivity) target;
        // groupName becomes null when "name" is absent. groupId keeps its current value when "id"
        // is absent.
        substitute.groupName = substitute.getIntent().getStringExtra("name");
        substitute.groupId = substitute.getIntent().getLongExtra("id", substitute.groupId);
    }
}
