/*
 * Three strings: a type, its typename and an extend field.
 */
package com.sytavik.welretra.protocol.model;

public class LogEvent {
    public String type;
    public String typename;
    public String extend;
}
