/*
 * Adds a Context extension that returns the pay client's PayApi.
 */
@file:JvmName("PayApiKt")

package app.network.api

import android.content.Context

fun Context.payApi(): PayApi =
    ApiClient.getPayClient().getApi()
