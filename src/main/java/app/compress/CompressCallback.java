/*
 * Lifecycle listener for one compression; isMainThread picks main-looper posting or direct calls.
 */
package app.compress;

public interface CompressCallback {
  void onStart();
  void onSuccess(CompressResult result);
  void onError(Throwable e);
  void onCancel();
  boolean isMainThread();
}
