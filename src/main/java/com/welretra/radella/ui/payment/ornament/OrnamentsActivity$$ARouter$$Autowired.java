/*
 * Fills OrnamentsActivity's selectedIndex from the "selectedIndex" int extra of the intent that
 * started it. ARouter calls inject with the activity as target, so getIntent must already return
 * that intent.
 */
package com.welretra.radella.ui.payment.ornament;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OrnamentsActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    /** Copies the "selectedIndex" extra onto the screen; without it the field keeps its value. */
    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // A target of any other class throws ClassCastException here, before any field is touched.
        OrnamentsActivity substitute = (OrnamentsActivity)target;
        substitute.selectedIndex = substitute.getIntent().getIntExtra("selectedIndex", substitute.selectedIndex);
    }
}
