/*
 * Marker class with no fields and an empty constructor.
 */
package com.welretra.radella.model.event;

public class GuideShowNdGroup {
    public GuideShowNdGroup() {
    }
}
