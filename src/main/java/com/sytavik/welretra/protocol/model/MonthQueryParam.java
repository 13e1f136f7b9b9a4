/*
 * Holds a month as text, either passed in directly or built from a zero-padded four-digit year
 * followed by a two-digit month.
 */
package com.sytavik.welretra.protocol.model;

public class MonthQueryParam {

    public String month;

    public MonthQueryParam(String monthStr) {
        month = monthStr;
    }

    public MonthQueryParam(int year, int month) {
        this.month = String.format("%04d%02d", year, month);
    }
}
