/*
 * Copies the launch intent's extras into VideoPreViewActivity's @Autowired fields when ARouter's
 * inject is called on it. The extra keys must match the ones used by VideoPreViewActivity.start.
 */
package com.welretra.radella.face;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPreViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPreViewActivity substitute = (VideoPreViewActivity)target;
    substitute.videoPath = substitute.getIntent().getStringExtra("video_path");
    substitute.outputVideoPath = substitute.getIntent().getStringExtra("outputVideoPath");
    substitute.musicInfo = (com.sytavik.welretra.protocol.model.MusicInfo) substitute.getIntent().getParcelableExtra("musicInfo");
    // When the extra is absent, cutStartTime keeps its current value, 0 by default.
    substitute.cutStartTime = substitute.getIntent().getIntExtra("startCutPositionTime", substitute.cutStartTime);
  }
}
