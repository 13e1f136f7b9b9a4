/*
 * Declares MediaPost as an empty interface with no members of its own.
 */
package com.sytavik.welretra.protocol.model

interface MediaPost
