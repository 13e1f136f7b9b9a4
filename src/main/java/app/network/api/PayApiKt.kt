@file:JvmName("PayApiKt")

package app.network.api

import android.content.Context

/**
 * Throws ClassCastException if the service's api() is not a PayApi.
 */
fun Context.payApi(): PayApi =
    ApiClient.getPayClient().getApi() as PayApi
