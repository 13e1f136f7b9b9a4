package com.welretra.radella.ui.base;

/**
 * A list screen that its host can ask to load its first page again.
 */
public interface Refresher {
    void refresh();

    void refresh(boolean force);
}
