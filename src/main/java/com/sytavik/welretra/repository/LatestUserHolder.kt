/*
 * Shared null-role instance; the repository returns it and checks it by identity.
 */
@file:JvmName("LatestUserHolder")

package com.sytavik.welretra.repository

val EMPTY = LatestUser(null)
