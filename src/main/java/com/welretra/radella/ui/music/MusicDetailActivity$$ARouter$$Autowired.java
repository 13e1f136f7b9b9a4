/*
 * Copies the musicId and showFloatingButton intent extras into a MusicDetailActivity when
 * ARouter's inject is called on it. A missing extra leaves the field unchanged, because the
 * field's current value is passed as the default.
 */
package com.welretra.radella.ui.music;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MusicDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MusicDetailActivity substitute = (MusicDetailActivity)target;
        substitute.musicId = substitute.getIntent().getLongExtra("musicId", substitute.musicId);
        substitute.showFloatingButton = substitute.getIntent().getBooleanExtra("showFloatingButton", substitute.showFloatingButton);
    }
}
