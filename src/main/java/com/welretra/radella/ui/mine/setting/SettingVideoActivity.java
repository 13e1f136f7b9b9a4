/*
 * Shows one switch for autoplaying video on mobile data and keeps that choice in three places: the
 * settings bean, a local autoplay preference and the server. initData first binds the locally
 * cached bean, then replaces it with the server's, filling a missing autoplay value with
 * PrefUtils' default. A toggle writes the preference and the bean, saves the whole bean and posts
 * RefreshHomeEvent. If the save fails, the bean, the preference and the switch are rolled back.
 */
package com.welretra.radella.ui.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.widget.CompoundButton;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivitySettingVideoBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.event.RefreshHomeEvent;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingVideoActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener {
    ActivitySettingVideoBinding binding;
    private SettingBean setting;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (setting != null) {
            switch (buttonView.getId()) {
                case R.id.switch_auto_mobile:
                    // The preference is written before the save returns, so the failure path must
                    // reset it. The home refresh event is likewise posted at once, not on success.
                    PrefUtils.saveAutoPlay(isChecked);
                    setting.setAutoPlayWhenNotUsingWifi(isChecked);
                    saveSetting();
                    EventBus.getDefault().post(new RefreshHomeEvent());
                    break;
            }
        }
    }

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_setting_video, container, true);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.videos));
        // Starting from the cached bean lets the switch show the last saved value before the fetch
        // returns; with no cache a blank bean is bound.
        setting = PrefUtils.loadSetting();
        if (setting == null) {
            setting = new SettingBean();
        }
        binding.setSetting(setting);
        ApiService2.getInstance().getSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<SettingBean>() {
            @Override
            public void onSuccess(SettingBean result) {
                setting = result;
                // A missing autoplay value from the server takes PrefUtils' default, so the switch
                // shows a definite state.
                setting.setAutoPlayWhenNotUsingWifi(result.getAutoPlayWhenNotUsingWifi() == null ? PrefUtils.getDefaultAutoPlay() : result.getAutoPlayWhenNotUsingWifi());
                binding.setSetting(setting);
                binding.switchAutoMobile.setOnCheckedChangeListener(SettingVideoActivity.this);
            }

            @Override
            public void onFailure(String message) {
                showError(message);
                binding.switchAutoMobile.setOnCheckedChangeListener(SettingVideoActivity.this);
            }
        });
    }

    public void saveSetting() {
        ApiService2.getInstance().saveSettings(String.valueOf(UserSessionManager.getInstance(this).getUserId()), setting).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                PrefUtils.saveSetting(setting);
            }

            @Override
            public void onFailure(String message) {
                showError(message);
                // fall back to the locally stored setting
                SettingBean stored = PrefUtils.loadSetting();
                // loadSetting can return null; in that case the toggled value is reverted in place.
                // Otherwise it is reset to the stored value. For example, toggling to
                // true when the stored value is false puts false back on failure.
                if (stored != null) {
                    setting = stored;
                } else {
                    setting.setAutoPlayWhenNotUsingWifi(!setting.getAutoPlayWhenNotUsingWifi());
                }
                PrefUtils.saveAutoPlay(setting.getAutoPlayWhenNotUsingWifi());
                // The listener is removed while the restored bean is applied, and
                // executePendingBindings applies it now rather than on the next frame. Otherwise
                // the switch moving back would fire onCheckedChanged and start another save.
                binding.switchAutoMobile.setOnCheckedChangeListener(null);
                binding.setSetting(setting);
                binding.executePendingBindings();
                binding.switchAutoMobile.setOnCheckedChangeListener(SettingVideoActivity.this);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingVideoActivity.class);
        context.startActivity(intent);
    }
}
