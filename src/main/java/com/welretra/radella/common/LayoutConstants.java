/*
 * Two shared int layout values; no unit is fixed here.
 */
package com.welretra.radella.common;

public class LayoutConstants {
    public static final int SPACING = 4;
    public static final int PREVIEW_SIZE = 280;
}
