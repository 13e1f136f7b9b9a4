/*
 * Room database base that lets the age cleanup run at most once per instance; subclasses route it
 * to their DAOs.
 */
package com.sytavik.welretra.db;

import androidx.room.RoomDatabase;

public abstract class LimitTimestampDb extends RoomDatabase {

    private boolean limitOnce = false;

    // Runs the cleanup only once per database instance.
    public void limitLastDays() {
        if (limitOnce) {
            return;
        }
        // The flag is set before dispatch, so an exception in dispatch still blocks later
        // attempts.
        limitOnce = true;
        limitTimestampDispatchToDao();
    }

    abstract void limitTimestampDispatchToDao();
    
}
