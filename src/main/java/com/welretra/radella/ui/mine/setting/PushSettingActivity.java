/*
 * Shows five push notification switches bound to a SettingBean and saves the whole bean to the
 * server each time one is toggled. initData binds a default bean with four flags on, then fetches
 * the user's settings. bindSwitchListeners runs only after that reply or error arrives, so switch
 * changes are ignored until then. Each toggle writes its flag into the shared bean and calls
 * saveSwitch with the switch's number, and a failed save flips that flag back.
 */
package com.welretra.radella.ui.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.widget.CompoundButton;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivitySettingPushBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.api.ApiService2;

public class PushSettingActivity extends BaseActivity2 {
    /**
     * The bean the switches are bound to. A successful fetch replaces it with the server's bean,
     * and every save sends this object.
     */
    private SettingBean setting;
    ActivitySettingPushBinding binding;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_setting_push, container, true);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.push_setting));
        // Placeholder shown until the fetch returns: the ops message, contact, random people and
        // new chat flags start on.
        setting = new SettingBean();
        setting.setOpsMSGNotified(true);
        setting.setContactNotified(true);
        setting.setRandomPeopleNotified(true);
        setting.setNewChatNotified(true);
        binding.setSetting(setting);
        ApiService2.getInstance().getSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<SettingBean>() {
            @Override
            public void onSuccess(SettingBean settingBean) {
                // The server's bean is kept, so a save sends every other setting as it stands. A
                // null value from the server counts as on, so after a successful reply all five
                // flags are non-null.
                setting = settingBean;
                binding.setSetting(setting);
                setting.setOpsMSGNotified(settingBean.getOpsMSGNotified() == null ? true : settingBean.getOpsMSGNotified());
                setting.setRandomPeopleNotified(settingBean.getRandomPeopleNotified() == null ? true : settingBean.getRandomPeopleNotified());
                setting.setContactNotified(settingBean.getContactNotified() == null ? true : settingBean.getContactNotified());
                setting.setNewChatNotified(settingBean.getNewChatNotified() == null ? true : settingBean.getNewChatNotified());
                setting.setNewPostNotified(settingBean.getNewPostNotified() == null ? true : settingBean.getNewPostNotified());
                bindSwitchListeners();
            }

            @Override
            public void onFailure(String message) {
                showError(message);
                bindSwitchListeners();
            }
        });
    }

    /**
     * One listener serves all five switches and tells them apart by view id. A branch runs only
     * when the new checked state differs from the bean. A change that already matches the bean,
     * such as one from the binding showing that bean, therefore sends no save.
     */
    public void bindSwitchListeners() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.switch_1 && isChecked != setting.getOpsMSGNotified()) {
                    setting.setOpsMSGNotified(isChecked);
                    // The number tells saveSwitch which flag to flip back if the save fails: 1 ops
                    // messages, 2 random people, 3 new chat, 4 contacts, 5 new posts.
                    saveSwitch(1);
                } else if (buttonView.getId() == R.id.switch_2 && isChecked != setting.getRandomPeopleNotified()) {
                    setting.setRandomPeopleNotified(isChecked);
                    saveSwitch(2);
                } else if (buttonView.getId() == R.id.switch_3 && isChecked != setting.getNewChatNotified()) {
                    setting.setNewChatNotified(isChecked);
                    saveSwitch(3);
                } else if (buttonView.getId() == R.id.switch_4 && isChecked != setting.getContactNotified()) {
                    setting.setContactNotified(isChecked);
                    saveSwitch(4);
                } else if (buttonView.getId() == R.id.switch_5 && isChecked != setting.getNewPostNotified()) {
                    setting.setNewPostNotified(isChecked);
                    saveSwitch(5);
                }
            }
        };
        binding.switch1.setOnCheckedChangeListener(listener);
        binding.switch2.setOnCheckedChangeListener(listener);
        binding.switch3.setOnCheckedChangeListener(listener);
        binding.switch4.setOnCheckedChangeListener(listener);
        binding.switch5.setOnCheckedChangeListener(listener);
    }

    /**
     * Sends the whole bean, so every other flag is saved with its current value. The save is
     * asynchronous, and switchIndex travels with the callback so the failure path knows which flag
     * was changed.
     */
    private void saveSwitch(final int switchIndex) {
        ApiService2.getInstance().saveSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId()), setting).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(String message) {
                // revert the toggled value when saving failed
                if (switchIndex == 1) {
                    setting.setOpsMSGNotified(!setting.getOpsMSGNotified());
                } else if (switchIndex == 2) {
                    setting.setRandomPeopleNotified(!setting.getRandomPeopleNotified());
                } else if (switchIndex == 3) {
                    setting.setNewChatNotified(!setting.getNewChatNotified());
                } else if (switchIndex == 4) {
                    setting.setContactNotified(!setting.getContactNotified());
                } else if (switchIndex == 5) {
                    setting.setNewPostNotified(!setting.getNewPostNotified());
                }
                showError(message);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PushSettingActivity.class);
        context.startActivity(intent);
    }
}
