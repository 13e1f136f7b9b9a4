package com.welretra.radella.passport

/**
 * Another app's request to sign in through this app: its protocol version, the page asked for
 * (/login or /mine), its id and key, and the calling package that PassportActivity fills in.
 */
data class AppAuth(val version: Int, val path: String, val appId: String, val appKey: String) {
    var packageName: String? = null
}
