/*
 * Confirm button of a single-choice dialog that applies the chosen item's Integer value as the
 * user's language mode. On click it offers the mode to the user settings. Only when the settings
 * accept it does it save them, apply the language to the application context, update the second
 * locale manager, refresh the activity and post a LanguageChangedEvent so other listeners can
 * react.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.content.DialogInterface;

import app.event.LanguageChangedEvent;
import app.locale.LocaleManager;
import app.locale.LocaleManager2;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.util.SingleChoiceDialog;

import org.greenrobot.eventbus.EventBus;

class ConfirmDeleteListener implements SingleChoiceDialog.ButtonListener {

  final SettingActivity activity;

  final Context context;

  ConfirmDeleteListener(SettingActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override public String getLabel(Context context) {
    return context.getResources().getString(R.string.confirm);
  }

  /**
   * Nothing is saved, applied or broadcast unless setMode returns true. The item value must be
   * an Integer, or the cast throws.
   */
  @Override public void onClick(DialogInterface dialog, SingleChoiceDialog.Item item, int which) {
    if (UserSessionManager.getInstance(context)
        .getUserSettings()
        .setMode(((Integer) item.getValue()).intValue())) {
      UserSessionManager.getInstance(context).getUserSettings().save();
      LocaleManager.applyLanguage(activity.getApplicationContext(), ((Integer) item.getValue()).intValue());
      // Reads the locale back from the application context after applyLanguage has changed it, so
      // this line must stay after that call.
      LocaleManager2.getInstance().setLocale(LocaleManager.getLocale(activity.getApplicationContext()));
      activity.updateLanguage((Integer) item.getValue());
      EventBus.getDefault().post(LanguageChangedEvent.create());
    }
  }
}
