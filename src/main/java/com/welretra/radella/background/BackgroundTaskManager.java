package com.welretra.radella.background;

/**
 * Starts the background work of the main screen: the queued post publishing resumes its pending
 * and failed operations once per process.
 */
public class BackgroundTaskManager {
    private static BackgroundTaskManager instance;
    private boolean started;

    public static synchronized BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        PostPublishManager.getInstance().resume();
    }
}
