/*
 * Adds a single validmessage string to whatever fields QunID carries.
 */
package com.sytavik.welretra.protocol.model.Qun;

public class QunAdmission extends QunID {
    public String validmessage;
}
