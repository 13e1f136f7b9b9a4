/*
 * Declares OrnamentThemeEntity as a sealed class with no members, so its set of subclasses is
 * closed at compile time.
 */
package com.sytavik.welretra.protocol.model

sealed class OrnamentThemeEntity
