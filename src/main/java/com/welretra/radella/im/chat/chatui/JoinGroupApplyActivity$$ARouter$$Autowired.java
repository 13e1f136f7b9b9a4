package com.welretra.radella.im.chat.chatui;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Extra keys must match JoinGroupApplyActivity.start().
 */
public class JoinGroupApplyActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        JoinGroupApplyActivity substitute = (JoinGroupApplyActivity) target;
        // groupName becomes null when "name" is absent. groupId keeps its current value when "id"
        // is absent.
        substitute.groupName = substitute.getIntent().getStringExtra("name");
        substitute.groupId = substitute.getIntent().getLongExtra("id", substitute.groupId);
    }
}
