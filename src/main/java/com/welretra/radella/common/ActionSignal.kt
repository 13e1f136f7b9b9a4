package com.welretra.radella.common

import app.locale.SingleLiveEvent

/**
 * A one-shot action (a row tapped, a month picked) handed to one observer: the app's
 * SingleLiveEvent under the name that the list screens use.
 */
typealias ActionSignal<T> = SingleLiveEvent<T>
