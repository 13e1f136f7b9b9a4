/*
 * Copies the route extras into a TopicDetailActivity: the topic name as a string, and the topic id
 * as a long. When no id extra was sent, topicId keeps its current value of 0. The
 * SerializationService is looked up first.
 */
package com.welretra.radella.ui.topic;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class TopicDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        TopicDetailActivity substitute = (TopicDetailActivity)target;
        substitute.topic = substitute.getIntent().getStringExtra("topic");
        substitute.topicId = substitute.getIntent().getLongExtra("topicId", substitute.topicId);
    }
}
