/*
 * Holds the two one-shot events PassportActivity observes to finish, with or without a signed-in
 * user.
 */
package com.welretra.radella.passport

import android.app.Application
import app.locale.SingleLiveEvent
import com.sytavik.welretra.protocol.model.AppUser
import com.welretra.radella.ui.BaseAppViewModel

class PassportViewModel(app: Application) : BaseAppViewModel(app) {
    val finishEvent = SingleLiveEvent<Unit>()
    val userEvent = SingleLiveEvent<AppUser>()
}
