/*
 * Extends PageParam with one Long field, specialtopicid.
 */
package com.sytavik.welretra.protocol.model

class SpecialTopicPostListParam(val specialtopicid:Long) : PageParam()
