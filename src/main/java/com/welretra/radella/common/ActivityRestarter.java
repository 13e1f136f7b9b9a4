package com.welretra.radella.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens an activity afresh. With clearTask the task is emptied first, so the new screen is the
 * only one left (used to rebuild the main screen after a language or account change).
 */
public class ActivityRestarter {

    public static void restart(Activity from, Class<? extends Activity> target, Bundle extras,
                               boolean clearTask) {
        Intent intent = new Intent(from, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        from.startActivity(intent);
        if (clearTask) {
            from.overridePendingTransition(0, 0);
        }
    }
}
