/*
 * Adapts a Kotlin lambda to an RxJava Consumer, forwarding every value unchanged.
 */
package com.welretra.radella.ui.home

import io.reactivex.functions.Consumer

class ActionConsumer(private val callback: (Any?) -> Unit) : Consumer<Any?> {
  override fun accept(t: Any?) {
    callback(t)
  }
}
