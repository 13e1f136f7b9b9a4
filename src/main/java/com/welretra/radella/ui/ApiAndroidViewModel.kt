package com.welretra.radella.ui

import android.app.Application
import core.infra.app.AppComponent

/** Base of view models that reach the app's API and session (BaseViewModel) from Kotlin. */
open class ApiAndroidViewModel(application: Application) : BaseViewModel(application) {
    fun appComponent(): AppComponent = getApplication()
}
