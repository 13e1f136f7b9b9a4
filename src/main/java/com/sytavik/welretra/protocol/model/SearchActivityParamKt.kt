/*
 * Exposes one shared default SearchActivityParam, with islottery true, to Java under the class
 * name SearchActivityParamKt.
 */
@file:JvmName("SearchActivityParamKt")

package com.sytavik.welretra.protocol.model

val SearchActivityConfig = SearchActivityParam()
