/*
 * Copies the launch extras of a NoticeActivity into its fields when inject is called with that
 * activity, looking up the serialization service through the ARouter singleton on each call.
 */
package com.welretra.radella.ui.notice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NoticeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NoticeActivity substitute = (NoticeActivity)target;
    // Each count uses its current field value as the default, so a missing extra leaves it
    // unchanged; tab has no fallback and becomes null when its extra is absent.
    substitute.likeCount = substitute.getIntent().getIntExtra("like", substitute.likeCount);
    substitute.commentCount = substitute.getIntent().getIntExtra("comment", substitute.commentCount);
    substitute.atCount = substitute.getIntent().getIntExtra("at", substitute.atCount);
    substitute.tab = substitute.getIntent().getStringExtra("tab");
  }
}
