/*
 * Static access point to the application component for database, user id and executor lookups. It
 * also holds hooks that tell BlockManager and LikeManager when a user's database is about to close
 * or has just opened. setComponent must run before any getter, because every getter dereferences
 * the stored component.
 */
package com.welretra.radella.cache;

import android.os.SystemClock;
import android.util.Log;

import com.welretra.radella.WelretraApplication;

import common.concurrent.executor.AppExecutors;

import com.sytavik.welretra.db.CommonDb;
import com.sytavik.welretra.db.UserDb;

public class DbManager {

    private static WelretraApplication component;

    public static void setComponent(WelretraApplication component) {
        DbManager.component = component;
    }

    public static WelretraApplication getComponent(){
        return component;
    }

    public static CommonDb getCommonDb(){
        return getComponent().database().getCommonDb();
    }

    public static long getUserId(){
       return getComponent().userSessionManager().getUserId();
    }

    public static UserDb getUserDb(){
        return getComponent().database().getUserDb();
    }

    public static AppExecutors getExecutors(){
        return component.dbContext();
    }

    public static void notifyBeforeClose(long userId){
        // BlockManager is notified before LikeManager; notifyAfterOpen keeps the same order.
        BlockManager.getInstance().onBeforeClose(userId);
        LikeManager.getInstance().onBeforeClose(userId);
    }

    public static void notifyAfterOpen(long userId){
        BlockManager.getInstance().onAfterOpen(userId);
        LikeManager.getInstance().onAfterOpen(userId);
    }


    /**
     * With sync set, the task runs on the calling thread and its exceptions are caught and printed
     * here. Otherwise it goes to the disk IO executor, where only exceptions raised while
     * submitting are caught, because the task itself runs on another thread.
     */
    public static void runTask(Runnable task, boolean sync){
        try {
            if(sync){
                task.run();
            } else {
                getExecutors().diskIO().execute(task);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Logs how long the wrapped task took, in seconds.
    static class TimedRunnable implements Runnable {
        private Runnable task;
        private String where;

        TimedRunnable(Runnable task, String where){
            this.task = task;
            this.where = where;
        }

        @Override
        public void run() {
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the difference.
            // Example: a start of 1000 and an end of 2500 log a duration of 1.5.
            long now = SystemClock.elapsedRealtime();
            Log.d("Timeline", "db: now=" + now);
            if(task != null){
                task.run();
            }
            long end = SystemClock.elapsedRealtime();
            Log.d("Timeline", "db: now=" + end + ", duration=" + (end - now) * 1.0f /1000 + ", where=" + where);
        }
    }
}
