/*
 * Holds one integer dt; the three-part constructor packs it as YYYYMMDD decimal digits.
 */
package com.sytavik.welretra.protocol.model;

public class DateQueryParam {

    Integer dt;

    public DateQueryParam(int day) {

        dt = day;
    }

    public DateQueryParam(int year, int month, int day) {

        dt = year * 10000 + month * 100 + day;
    }
}
