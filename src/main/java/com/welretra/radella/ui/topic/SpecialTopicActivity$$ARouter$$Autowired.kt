/*
 * Implements ARouter's ISyringe for SpecialTopicActivity: inject casts the target and copies the
 * intent's long extra "specialTopicId" into its field.
 */
package com.welretra.radella.ui.topic

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of SpecialTopicActivity from its intent extras.
class `SpecialTopicActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as SpecialTopicActivity
    // The field's current value, 0 unless changed, is the fallback when the intent lacks this
    // extra.
    substitute.specialTopicId = substitute.intent.getLongExtra("specialTopicId", substitute.specialTopicId!!)
  }
}
