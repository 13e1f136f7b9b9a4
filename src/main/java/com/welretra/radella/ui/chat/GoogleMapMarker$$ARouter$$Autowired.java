/*
 * Fills a GoogleMapMarker's title, latitude and longitude from its launching intent's extras when
 * GoogleMapMarker calls ARouter inject. A missing coordinate extra keeps the field's current
 * value, while a missing title becomes null.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GoogleMapMarker$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        GoogleMapMarker substitute = (GoogleMapMarker) target;
        substitute.title = substitute.getIntent().getStringExtra("title");
        substitute.latitude = substitute.getIntent().getDoubleExtra("latitude", substitute.latitude);
        substitute.longitude = substitute.getIntent().getDoubleExtra("longitude", substitute.longitude);
    }

}
