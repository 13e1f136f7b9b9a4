/*
 * Extends PageParam with one Long field, blockid.
 */
package com.sytavik.welretra.protocol.model

class HomeBlockPostListParam(val blockid:Long) : PageParam()
