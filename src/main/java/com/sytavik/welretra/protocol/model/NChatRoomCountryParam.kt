/*
 * Wraps a single Int value, type, in a plain class with no other members.
 */
package com.sytavik.welretra.protocol.model

class NChatRoomCountryParam(val type: Int)
