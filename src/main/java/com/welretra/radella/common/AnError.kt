package com.welretra.radella.common

/**
 * An error told by its domain (where it came from: billing, network, ...), a code within that
 * domain and a message. extraInfo carries what the reporter adds, such as an order id.
 */
class AnError(name: String, code: Int, message: String) {
    val errorDomain: String = name
    val errorCode: Int = code
    val errorMessage: String = message
    var extraInfo: String? = null

    override fun toString(): String = "$errorDomain($errorCode): $errorMessage"
}
