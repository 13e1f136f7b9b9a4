/*
 * Non-instantiable class: its only constructor is private and it declares nothing else.
 */
package com.sytavik.accountkit.ui;

public class UiConstants {

    private UiConstants() {

    }

}
