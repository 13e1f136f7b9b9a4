/*
 * Holds two process-wide boolean flags in one eagerly created instance; both start false, and
 * reset clears both.
 */
package com.sytavik.welretra.lib.flags;

public class AppFlags {
    private static AppFlags INSTANCE = new AppFlags();

    private boolean active;
    private boolean enabled;

    private AppFlags() {
        reset();
    }

    public static AppFlags getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void reset() {
        enabled = false;
        active = false;
    }

    public void setActive(boolean b) {
        this.active = b;
    }

    public boolean isActive() {
        return this.active;
    }
}
