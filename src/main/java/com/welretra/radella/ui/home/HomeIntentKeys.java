package com.welretra.radella.ui.home;

/** Intent extras shared by the screens opened from home: where a contact was found, and by whom. */
public final class HomeIntentKeys {

    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_SOURCE_ID = "sourceId";

    private HomeIntentKeys() {
    }
}
