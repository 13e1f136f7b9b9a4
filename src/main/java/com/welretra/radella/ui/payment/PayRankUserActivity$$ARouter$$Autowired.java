package com.welretra.radella.ui.payment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayRankUserActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    /** Copies the "mode" extra onto the screen; without it the field keeps its value. */
    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        PayRankUserActivity substitute = (PayRankUserActivity)target;
        substitute.mode = substitute.getIntent().getIntExtra("mode", substitute.mode);
    }
}
