package common.concurrent.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: one thread for disk work, a small pool for other background work,
 * and the main thread.
 */
public class AppExecutors {
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    private final ExecutorService background = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new MainThreadExecutor();

    public Executor diskIO() {
        return diskIO;
    }

    public Executor backgroundExecutor() {
        return background;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
