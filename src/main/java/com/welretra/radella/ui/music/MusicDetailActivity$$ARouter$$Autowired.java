package com.welretra.radella.ui.music;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

/**
 * Copies intent extras into MusicDetailActivity's autowired fields.
 */
public class MusicDetailActivity$$ARouter$$Autowired implements h {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.f().a(SerializationService.class);
        MusicDetailActivity substitute = (MusicDetailActivity)target;
        // Each field keeps its current value when its extra is missing. The keys must match the
        // ones passed by openDetail.
        substitute.musicId = substitute.getIntent().getLongExtra("musicId", substitute.musicId);
        substitute.showFloatingButton = substitute.getIntent().getBooleanExtra("showFloatingButton", substitute.showFloatingButton);
    }
}
