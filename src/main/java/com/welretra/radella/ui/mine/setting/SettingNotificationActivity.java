/*
 * Shows four switches for chat notifications, post notifications, sound and vibration, and saves
 * the user's whole settings bean on each change. initData binds a default bean (sound on, vibrate
 * on) and fetches the server's settings. This activity becomes the listener for all four switches
 * only after the reply or the error arrives. Each save the server accepts is also stored locally
 * through PrefUtils, the same store the video settings screen reads at start.
 */
package com.welretra.radella.ui.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.widget.CompoundButton;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivitySettingNotificationBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.utils.PrefUtils;

public class SettingNotificationActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener {
    ActivitySettingNotificationBinding binding;
    /**
     * Replaced by the server's bean when the fetch succeeds. Every save sends this object as it
     * stands, including fields this screen does not show.
     */
    private SettingBean setting;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_setting_notification, container, true);
    }

    @Override
    public void initData() {
        setTitle(R.string.notification);
        setting = new SettingBean();
        setting.setMute(false);
        setting.setVibrate(true);
        binding.setSetting(setting);
        ApiService2.getInstance().getSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<SettingBean>() {
            @Override
            public void onSuccess(SettingBean result) {
                setting = result;
                binding.setSetting(setting);
                binding.switch1.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch2.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch3.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch4.setOnCheckedChangeListener(SettingNotificationActivity.this);
            }

            @Override
            public void onFailure(String message) {
                showError(message);
                binding.switch1.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch2.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch3.setOnCheckedChangeListener(SettingNotificationActivity.this);
                binding.switch4.setOnCheckedChangeListener(SettingNotificationActivity.this);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (setting != null) {
            switch (buttonView.getId()) {
                case R.id.switch_1:
                    // Switches 1 and 2 update the bean and save it right away.
                    setting.setChatNotified(isChecked);
                    saveSetting();
                    break;
                case R.id.switch_2:
                    setting.setPostNotified(isChecked);
                    saveSetting();
                    break;
                case R.id.switch_3:
                    // the switch shows sound on, the setting stores mute
                    if (setting.isMute() == isChecked) {
                        setting.setMute(!isChecked);
                        saveSetting();
                    }
                    break;
                case R.id.switch_4:
                    // Vibrate is stored as shown; as with sound, an unchanged value sends no save.
                    if (setting.isVibrate() != isChecked) {
                        setting.setVibrate(isChecked);
                        saveSetting();
                    }
                    break;
            }
        }
    }

    /**
     * Sends the whole bean asynchronously, and the local copy is updated only on success. After a
     * failure the local copy still holds the last accepted settings, while the bean keeps the
     * unsaved value.
     */
    public void saveSetting() {
        ApiService2.getInstance().saveSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId()), setting).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                PrefUtils.saveSetting(setting);
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingNotificationActivity.class);
        context.startActivity(intent);
    }
}
