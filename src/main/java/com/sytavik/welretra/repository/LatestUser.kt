/*
 * Holds the most recently stored role, or null when there is none.
 */
package com.sytavik.welretra.repository

import com.sytavik.welretra.protocol.model.Role

data class LatestUser(val role: Role?)
