/*
 * Holds two private string constants, visible only inside this object.
 */
package com.welretra.radella.passport

object ExtraKeys {
    private const val FIRST_PARAM = "param1"
    private const val SECOND_PARAM = "param2"
}
