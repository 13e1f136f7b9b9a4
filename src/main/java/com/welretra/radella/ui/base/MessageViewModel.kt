/*
 * Holds one observable string in a MutableLiveData that observers of this view model share.
 */
package com.welretra.radella.ui.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MessageViewModel(app: Application) : AndroidViewModel(app) {
	val message = MutableLiveData<String>()
}
