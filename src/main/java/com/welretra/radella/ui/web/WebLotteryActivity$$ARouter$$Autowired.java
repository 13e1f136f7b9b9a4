/*
 * Copies the url and title extras from the launching intent into the public fields of a
 * WebLotteryActivity, which calls ARouter's inject in onCreate before reading them. A missing
 * extra leaves its field null.
 */
package com.welretra.radella.ui.web;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebLotteryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebLotteryActivity substitute = (WebLotteryActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.title = substitute.getIntent().getStringExtra("title");
  }
}
