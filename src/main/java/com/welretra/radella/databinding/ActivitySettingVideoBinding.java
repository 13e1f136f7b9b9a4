/*
 * Shows the setting bean's autoplay-without-Wi-Fi flag on one switch and keeps the bean for
 * getSetting. The switch is set once per setSetting call and does not follow later changes to the
 * bean.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.SettingBean;

/** Binding of layout/activity_setting_video.xml (written by hand: the views and variables its screen uses). */
public class ActivitySettingVideoBinding extends ViewDataBinding {
    public final SwitchCompat switchAutoMobile;
    private SettingBean setting;

    public ActivitySettingVideoBinding(View root) {
        super(root);
        switchAutoMobile = root.findViewById(R.id.switch_auto_mobile);
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
        // setting must not be null; a null flag shows the switch off.
        switchAutoMobile.setChecked(Boolean.TRUE.equals(setting.getAutoPlayWhenNotUsingWifi()));
    }

    public SettingBean getSetting() {
        return setting;
    }

    public static ActivitySettingVideoBinding bind(View root) {
        return new ActivitySettingVideoBinding(root);
    }
}
