/*
 * Receives the number of selected members after each tap toggles one.
 */
package com.welretra.radella.ui.members;

public interface SelectionListener {
    void onSelectionCountChanged(int count);
}
