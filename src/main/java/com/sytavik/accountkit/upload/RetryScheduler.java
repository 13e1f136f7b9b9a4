/*
 * Queues PendingTask items in a process-wide singleton and sends them in batches through
 * UploadRequest, retrying a failed batch after 0, 1, 3 and 9 seconds. Callers use the static init,
 * submit, start and stop. Scheduling posts a RetryRunnable on the main Handler, and its run hands
 * the send to a background executor. The pending list is shared across threads under lock, and
 * each send drains the whole list. While the client has no session token, a batch waits in the
 * queue for the next submit or start.
 */
package com.sytavik.accountkit.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sytavik.accountkit.account.AccountManager;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.util.ExecutorProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class RetryScheduler {
    /**
     * The index is the attempt number; the list size of 4 caps attempts, so attempt 4 is never
     * scheduled.
     */
    private static List<Long> RETRY_DELAYS_MS = new ArrayList<>(4);
    private AccountManager client;
    private List<PendingTask> pending;
    private Object lock;
    private ExecutorService executor;
    private final Handler mainHandler;
    /**
     * Volatile because it is written on the executor thread and read in scheduleRetry on the
     * submitting thread.
     */
    private volatile long lastSendTime;

    private static final long THROTTLE_WINDOW_MS = 25 * 1000;


    static {
        Collections.addAll(RETRY_DELAYS_MS, 0L, 1000L, 3000L, 9000L);
    }

    /**
     * client is set only by init, so init must run before any send attempt.
     */
    private boolean isClientReady() {
        return client.getSessionToken() != null;
    }

    /**
     * Swaps in a fresh list under lock, so tasks added during a send go to the new list and not
     * into the batch in flight.
     */
    private List<PendingTask> drainPending() {
        synchronized (lock) {
            List<PendingTask> tasks = this.pending;
            this.pending = new ArrayList<>();
            return tasks;
        }
    }

    /**
     * One scheduled attempt; attempt indexes RETRY_DELAYS_MS.
     */
    private class RetryRunnable implements Runnable {
        private int attempt;
        private Context context;

        RetryRunnable(Context context, int attempt) {
            this.context = context;
            this.attempt = attempt;
        }

        private boolean isThreadInterrupted() {
            if (Thread.currentThread().isInterrupted()) {
                return true;
            }
            return false;
        }

        private void attemptSend() {
            if (isThreadInterrupted()) {
                return;
            }

            List<PendingTask> pendingTasks = drainPending();
            if (pendingTasks.size() <= 0) {
                return;
            }
            if (!isClientReady()) {
                addAllPending(pendingTasks);
                // Backdating by the full window makes the throttle check in scheduleRetry treat
                // the last send as expired, so the next submit posts a new run.
                lastSendTime = SystemClock.elapsedRealtime() - THROTTLE_WINDOW_MS;
                return;
            }
            // Stamped before sending; scheduleRetry compares against this time to throttle new
            // runs.
            lastSendTime = SystemClock.elapsedRealtime();
            if (sendBatch(context, attempt, pendingTasks)) {
                return;
            }
            if (isThreadInterrupted()) {
                return;
            }
            this.attempt += 1;
            // A failed batch is re-queued with the next delay, e.g. attempt 1 waits 1000 ms; once
            // attempt reaches 4, scheduleRetry returns before queuing these tasks.
            scheduleRetry(context, attempt, pendingTasks);
        }

        @Override
        public void run() {
            // run executes on the main thread via postDelayed, and it does nothing once stop has
            // shut the executor down.
            if (executor.isShutdown()) {
                return;
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    attemptSend();
                }
            });

        }
    }

    private RetryScheduler() {
        this.lock = new Object();
        this.executor = ExecutorProvider.newExecutor();
        this.pending = new ArrayList<PendingTask>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Starting at now means a second submit within 25 s of creation, while the first task is
        // still queued, does not post another run.
        this.lastSendTime = SystemClock.elapsedRealtime();

    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and once, on the first getInstance call.
     */
    private static class Holder {
        static final RetryScheduler INSTANCE = new RetryScheduler();
    }

    private static RetryScheduler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Reached only on the main thread, the same thread that runs RetryRunnable.run, so the
     * shutdown check and the submit see the same executor.
     */
    private void recreateExecutorIfTerminated() {
        if (executor.isShutdown()) {
            executor = ExecutorProvider.newExecutor();
        }
    }

    private void drainAndShutdown() {
        // Queued tasks are discarded; shutdownNow interrupts a running send, which attemptSend
        // detects through isThreadInterrupted.
        drainPending();
        executor.shutdownNow();
    }

    private void shutdown() {
        // The executor is only replaced or shut down on the main thread, so both paths are
        // marshalled there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drainAndShutdown();
                }
            });
        } else {
            drainAndShutdown();
        }
    }


    private void setClient(AccountManager client) {
        this.client = client;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recreateExecutorIfTerminated();
                }
            });
        } else {
            recreateExecutorIfTerminated();
        }
    }


    private void enqueueTask(Context context, PendingTask task) {
        List<PendingTask> tasks = null;
        // A null task, from start, adds nothing but still schedules a run that sends whatever is
        // already queued.
        if (task != null) {
            tasks = new ArrayList<PendingTask>(1);
            tasks.add(task);
        }
        scheduleRetry(context, 0, tasks);
    }

    public static void init(Context context, AccountManager client) {
        RetryScheduler.getInstance().setClient(client);

    }


    private boolean sendBatch(Context context, int attempt, List<PendingTask> tasks) {
        try {
            UploadRequest request = new UploadRequest(client, tasks);
            Result result = request.call();
            // Success means a non-null result with code 0; a thrown exception counts as failure.
            if (result != null && result.code == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void submit(Context context, PendingTask task) {
        // The application context is kept, so queued runnables do not hold a shorter-lived
        // context.
        RetryScheduler.getInstance().enqueueTask(context.getApplicationContext(), task);
    }

    public static void start(Context context) {
        submit(context, null);
    }

    public static void stop() {
        RetryScheduler.getInstance().shutdown();
    }

    private boolean addAllPending(List<PendingTask> tasks) {
        synchronized (lock) {
            // Reports whether the queue was empty before the add; scheduleRetry uses this for its
            // throttle.
            boolean initial = (this.pending.size() == 0);
            this.pending.addAll(tasks);
            return initial;
        }
    }

    private boolean addPending(PendingTask task) {
        synchronized (lock) {
            boolean initial = (this.pending.size() == 0);
            this.pending.add(task);
            return initial;
        }
    }


    private void scheduleRetry(Context context, int attempt, List<PendingTask> tasks) {
        if (attempt >= RETRY_DELAYS_MS.size()) {
            return;
        }
        boolean schedule = true;
        if (tasks != null && tasks.size() > 0) {
            // Example: if one task is queued and the last send was 10 s ago, a new task only joins
            // the queue; with an empty queue, a run is posted with a 0 ms delay.
            if (attempt == 0) {
                boolean initial = addAllPending(tasks);
                // tasks were already queued and a send happened recently: the pending run picks them up
                if (!initial && (SystemClock.elapsedRealtime() - this.lastSendTime < THROTTLE_WINDOW_MS)) {
                    schedule = false;
                }

            } else {
                // Retries always schedule, whatever the throttle.
                addAllPending(tasks);
            }
        }

        if (!schedule) {
            return;
        }

        // e.g. attempt 2 waits 3000 ms.
        long delay = RETRY_DELAYS_MS.get(attempt);
        this.mainHandler.postDelayed(new RetryRunnable(context, attempt), delay);

    }

}
