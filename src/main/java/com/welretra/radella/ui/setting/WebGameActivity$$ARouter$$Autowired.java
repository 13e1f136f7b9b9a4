/*
 * Injector that fills a WebGameActivity's webGame and canShare fields from launch intent extras of
 * the same names. canShare keeps its current value when that extra is absent.
 */
package com.welretra.radella.ui.setting;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.protocol.model.WebGame;

public class WebGameActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WebGameActivity substitute = (WebGameActivity)target;
        // webGame becomes null if the intent carries no extra under this key.
        substitute.webGame = (WebGame) substitute.getIntent().getParcelableExtra("webGame");
        substitute.canShare = substitute.getIntent().getBooleanExtra("canShare", substitute.canShare);

    }
}
