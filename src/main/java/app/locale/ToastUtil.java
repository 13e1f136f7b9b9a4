/*
 * Shows short toasts for an activity from any thread. The resource and string entry points both
 * reach postToast, which moves to the main looper when needed. makeToast then builds the toast,
 * sets its direction and shows it.
 */
package app.locale;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

public class ToastUtil {
  private ToastUtil() {
    // Prevents instantiation
  }

  public static void showToastRes(final Activity activity, final int resId) {
    if (activity == null) {
      return;
    }

    String msg = activity.getResources().getString(resId);
    showToast(activity, msg);
  }

  public static void showToast(final Activity activity, final String msg) {
    // A null activity or empty text produces no toast and no error.
    if (activity == null || TextUtils.isEmpty(msg)) {
      return;
    }

    postToast(activity, msg);
  }

  private static void postToast(final Activity activity, final String msg) {
    // Off the main thread, the toast is built later on the main looper, and the activity reference
    // is held until then.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(() -> makeToast(activity, msg));
    } else {
      makeToast(activity, msg);
    }
  }

  private static void makeToast(final Activity activity, final String msg) {
    Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
    String curLang = LocaleManager.getLanguageCode(activity);
    // When LocaleManager reports the current language as Arabic, the toast's view, if any, is laid
    // out right-to-left.
    if (LocaleManager.isLanguage(new Locale("ar"), curLang) && toast.getView() != null) {
      toast.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    toast.show();
  }
}
