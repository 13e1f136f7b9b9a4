package com.welretra.radella.share;

import com.alibaba.android.arouter.facade.template.ISyringe;

// Fills the @Autowired field of FacebookShareActivity from the extra that its route is built with.
public class FacebookShareActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    FacebookShareActivity substitute = (FacebookShareActivity)target;
    substitute.data = substitute.getIntent().getParcelableExtra("data");
  }
}
