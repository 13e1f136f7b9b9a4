/*
 * Builds one shared Gson instance from the GsonFactory builder.
 */
package com.welretra.radella.ui.home

import app.network.GsonFactory
import com.google.gson.Gson

val gson: Gson = GsonFactory.createGsonBuilder().create()
