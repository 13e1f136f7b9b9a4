/*
 * Runs one image compression at a time on an AsyncTask; calling compress again cancels and
 * replaces any running task. compress wraps the caller's callback so each event is either posted
 * to the main looper or run directly, depending on the callback's isMainThread answer. The wrapper
 * also clears the tracked task on every terminal event. CompressTask drives a CompressEngine and
 * turns its end state into a success, cancel or error event.
 */
package app.compress;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class ImageCompressor {

  /**
   * Holds the running task; compress replaces it, and clearTask resets it to null when that same
   * task ends.
   */
  private CompressTask task = null;
  private static ImageCompressor instance;
  private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

  public static ImageCompressor getInstance() {
    if (instance == null) {
      instance = new ImageCompressor();
    }
    return instance;
  }

  public void cancel() {
    if (task != null) {
      task.cancel();
    }
  }

  /**
   * Requires options.callback to be non-null. The caller's options object is changed in place to
   * hold the wrapping callback.
   */
  public void compress(final CompressOptions options) {
    if (task != null) {
      task.cancel();
      task.cancel(true);
      task = null;
    }

    final CompressTask newTask = new CompressTask();
    final CompressCallback callback = options.callback;
    options.callback = new CompressCallback() {
      @Override
      public void onStart() {
        dispatch(new Runnable() {
          @Override
          public void run() {
            callback.onStart();
          }
        }, callback);
      }

      @Override
      public void onSuccess(final CompressResult result) {
        dispatch(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(result);
          }
        }, callback);
        // clearTask runs right after posting, so with main-looper delivery the task slot can be
        // free before the caller's onSuccess runs.
        clearTask(newTask);
      }

      @Override
      public void onError(final Throwable e) {
        dispatch(new Runnable() {
          @Override
          public void run() {
            callback.onError(e);
          }
        }, callback);
        clearTask(newTask);
      }

      @Override
      public void onCancel() {
        dispatch(new Runnable() {
          @Override
          public void run() {
            callback.onCancel();
          }
        }, callback);
        clearTask(newTask);
      }

      @Override
      public boolean isMainThread() {
        return callback.isMainThread();
      }
    };

    // The task is recorded before execute, so a cancel() arriving while it runs reaches its
    // engine.
    synchronized (this) {
      task = newTask;
    }
    newTask.execute(options);
  }

  /**
   * The identity check keeps a newer task. If A is replaced by B and A later reports onCancel,
   * clearTask(A) leaves task pointing at B.
   */
  private synchronized void clearTask(CompressTask finished) {
    if (task == finished) {
      task = null;
    }
  }

  /**
   * Every event here comes from doInBackground, so the direct branch runs on the AsyncTask's
   * background thread. The posted branch runs later on the main looper.
   */
  private void dispatch(Runnable runnable, CompressCallback callback) {
    if (callback.isMainThread()) {
      handler.post(runnable);
    } else {
      runnable.run();
    }
  }

  private class CompressTask extends AsyncTask<CompressOptions, Void, Void> {

    CompressEngine engine = new CompressEngine();

    /**
     * Only tells the engine to stop; the task then reports onCancel if the engine ends canceled
     * rather than finished.
     */
    public void cancel() {
      engine.cancel();
    }

    @Override
    protected Void doInBackground(CompressOptions... optionsArray) {
      CompressOptions options = optionsArray[0];
      options.callback.onStart();
      engine.compress(options);
      if (engine.isFinished()) {
        // A finished run goes through onSuccess even when isSuccess is false, so receivers must
        // read result.success.
        CompressResult result = new CompressResult();
        result.success = engine.isSuccess();
        result.outHeight = engine.getOutHeight();
        result.fileSize = engine.getFileSize();
        result.elapsed = engine.getElapsed();
        result.outWidth = engine.getOutWidth();
        options.callback.onSuccess(result);
      } else if (engine.isCanceled()) {
        options.callback.onCancel();
      } else {
        options.callback.onError(new Throwable("compress fail"));
      }
      return null;
    }
  }

}
