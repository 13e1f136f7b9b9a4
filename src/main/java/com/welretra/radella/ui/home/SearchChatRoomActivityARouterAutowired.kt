/*
 * Copies the "title" string extra from the activity's intent into its title field, keeping the
 * field's current value when the extra is missing.
 */
package com.welretra.radella.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Injects the @Autowired fields of SearchChatRoomActivity; ARouter finds it by this class name.
 */
class `SearchChatRoomActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation<SerializationService>(SerializationService::class.java)
        // Throws ClassCastException when given any other target type.
        val substitute = target as SearchChatRoomActivity
        substitute.title = substitute.intent.getStringExtra("title") ?: substitute.title
    }
}
