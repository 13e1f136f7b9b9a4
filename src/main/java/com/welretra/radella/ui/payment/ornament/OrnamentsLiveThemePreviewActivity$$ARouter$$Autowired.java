/*
 * Fills OrnamentsLiveThemePreviewActivity's urlImage from the "urlImage" string extra of its
 * launching intent. ARouter calls inject with the activity as target.
 */
package com.welretra.radella.ui.payment.ornament;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OrnamentsLiveThemePreviewActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    /** Copies the "urlImage" extra onto the screen; null when it is absent. */
    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // A target of any other class throws ClassCastException here; unlike an int extra, the
        // field is overwritten even when the extra is missing.
        OrnamentsLiveThemePreviewActivity substitute = (OrnamentsLiveThemePreviewActivity)target;
        substitute.urlImage = substitute.getIntent().getStringExtra("urlImage");
    }
}
