/*
 * Holds four integer padding values, left, top, right and bottom, as an immutable data class.
 */
package com.sytavik.welretra.lib.ui

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
