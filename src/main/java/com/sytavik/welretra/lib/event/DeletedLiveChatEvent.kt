/*
 * Mutable data-class event holding a masterId and liveId, compared by both values.
 */
package com.sytavik.welretra.lib.event

data class DeletedLiveChatEvent(var masterId: Long, var liveId: Long)
