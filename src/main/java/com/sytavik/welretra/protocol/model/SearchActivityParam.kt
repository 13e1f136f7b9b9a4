package com.sytavik.welretra.protocol.model

/**
 * islottery is true when the class is built without arguments.
 */
data class SearchActivityParam(val islottery: Boolean = true)

/** The banner request of the search and hot chat room screens (lottery activities). */
val searchActivityConfig = SearchActivityParam()
