/*
 * Holds one Boolean flag, islottery, which defaults to true.
 */
package com.sytavik.welretra.protocol.model

data class SearchActivityParam(val islottery: Boolean = true)
