/*
 * Copies the long "userId" extra from the launching intent into the FansGroupListActivity passed
 * to inject. When the intent has no such extra, the field keeps its current value. It also looks
 * up a SerializationService through ARouter.
 */
package com.welretra.radella.ui.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FansGroupListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FansGroupListActivity?
        substitute!!.userId = substitute.intent.getLongExtra("userId", substitute.userId!!)
    }
}
