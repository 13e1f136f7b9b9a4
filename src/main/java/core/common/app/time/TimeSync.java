package core.common.app.time;

/**
 * The time the app stamps IM records with: the device clock, in milliseconds.
 */
public final class TimeSync {
    private TimeSync() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
