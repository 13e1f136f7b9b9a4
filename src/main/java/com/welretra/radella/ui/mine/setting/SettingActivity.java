/*
 * Serves as the settings hub: its buttons open the push, notification, video, account, privacy,
 * about and help screens, and it handles the language choice and logout itself. Picking a language
 * that differs from the current one runs saveLanguage. That method fetches the user's settings,
 * sets the language and hands the bean to saveSetting through the setting field. The locale is
 * applied, a LanguageChangedEvent posted and the hub closed only after the server accepts the
 * save. A failed fetch or save shows the error and leaves the language as it was.
 */
package com.welretra.radella.ui.mine.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.ArrayAdapter;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.setting.AboutActivity;
import com.welretra.radella.ui.setting.AccountSettingActivity;
import com.welretra.radella.ui.setting.PrivacySettingActivity;
import com.welretra.radella.ui.webview.WebViewActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import app.event.LanguageChangedEvent;
import app.locale.LocaleManager;

public class SettingActivity extends BaseActivity2 {
    /**
     * Holds the bean between saveLanguage and saveSetting. It stays null until saveLanguage's
     * fetch succeeds, and saveSetting reads it.
     */
    private SettingBean setting;

    @Override
    public void inflateBinding() {
        // No binding reference is kept: the hub shows the layout's buttons (their clicks call the
        // click methods below) instead of the list and toolbar that the other settings screens use.
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_setting, container, true);
        container.findViewById(R.id.setting_buttons).setVisibility(View.VISIBLE);
        container.findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.the_setting));
    }

    /**
     * Saves the user's settings as they stand when the language is picked (the push, notification
     * and video screens may have changed them since the hub opened), with that language.
     */
    private void saveLanguage(final String language) {
        ApiService2.getInstance().getSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<SettingBean>() {
            @Override
            public void onSuccess(SettingBean settingBean) {
                settingBean.setLanguage(language);
                setting = settingBean;
                saveSetting();
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    /** The app's language by its English name (English, Arabic), as the language strings hold it. */
    private String getLanguage() {
        return LocaleManager.getLocale(this).getDisplayLanguage(Locale.ENGLISH);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public void clickLanguage(View view) {
        // The dialog maps row 0 to English and every other row to Arabic, so language_arr must
        // list English first for the rows to match.
        String[] languages = getResources().getStringArray(R.array.language_arr);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_center, languages);

        DialogBuilder.newBuilder(this)
                .setTitle(R.string.choose_language)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Comparing with the current locale's English name skips the save when
                            // the chosen language is already in use. For example, picking English
                            // while the locale is English sends nothing.
                            if (!getLanguage().equals(getString(R.string.english))) {
                                saveLanguage(getString(R.string.english));
                            }
                        } else {
                            if (!getLanguage().equals(getString(R.string.arabic))) {
                                saveLanguage(getString(R.string.arabic));
                            }
                        }
                    }
                }).show();
    }

    public void clickPushSetting(View view) {
        PushSettingActivity.start(this);
    }

    public void clickNotification(View view) {
        SettingNotificationActivity.start(this);
    }

    public void clickVideos(View view) {
        SettingVideoActivity.start(this);
    }

    public void clickAccountAndSeccurity(View view) {
        startActivity(new Intent(this, AccountSettingActivity.class));
    }

    public void clickPrivacy(View view) {
        startActivity(new Intent(this, PrivacySettingActivity.class));
    }

    public void clickAboutWelretra(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void clickHelp(View view) {
        // The help page is given the current language's English name as its lang parameter, for
        // example Arabic when the app runs in Arabic.
        WebViewActivity.startHelp(this, "http://help.example/faq/search.html?lang=" + getLanguage(), 1);
    }

    public void clickLogout(View view) {
        // Logout runs only after the user confirms; cancel just dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder dialog = DialogBuilder.newBuilder(this)
                .setTitle(R.string.log_out)
                .setMessage(R.string.confirm_log_out)
                .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout call is subscribed without waiting for its result, and the
                        // hub finishes at once.
                        UserSessionManager.getInstance(SettingActivity.this).logout(SettingActivity.this).subscribe();
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null);
        AppUtils.applyDialogStyle(dialog);
        dialog.show();
    }

    /**
     * 保存设置
     */
    public void saveSetting() {
        // Sends the bean fetched in saveLanguage with the new language. On success the stored
        // language string picks the locale: a value equal to the arabic string applies Arabic, and
        // anything else applies English.
        ApiService2.getInstance().saveSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId()), setting).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LocaleManager.applyLanguage(SettingActivity.this, setting.getLanguage().equals(getString(R.string.arabic)) ? LocaleManager.ARABIC : LocaleManager.ENGLISH);
                // LanguageChangedEvent tells subscribers the language has changed; this screen then
                // closes.
                EventBus.getDefault().post(LanguageChangedEvent.create());
                finish();
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }
}
