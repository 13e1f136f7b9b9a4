/*
 * Shows a setting bean's notification flags on four switches: chat, post, sound and vibration. The
 * switches are set once per setSetting call; later changes to the bean are not shown, and toggling
 * a switch writes nothing back here. The switches are public so the screen can attach its own
 * handling.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.SettingBean;

/** Binding of layout/activity_setting_notification.xml (written by hand: the views and variables its screen uses). */
public class ActivitySettingNotificationBinding extends ViewDataBinding {
    public final SwitchCompat switch1;
    public final SwitchCompat switch2;
    public final SwitchCompat switch3;
    public final SwitchCompat switch4;
    private SettingBean setting;

    public ActivitySettingNotificationBinding(View root) {
        super(root);
        switch1 = root.findViewById(R.id.switch_1);
        switch2 = root.findViewById(R.id.switch_2);
        switch3 = root.findViewById(R.id.switch_3);
        switch4 = root.findViewById(R.id.switch_4);
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
        // setting must not be null, since its flags are read at once. Mute and vibrate go through
        // Boolean.TRUE.equals, so a null mute counts as false and shows switch 3 checked.
        switch1.setChecked(setting.isChatNotified());
        switch2.setChecked(setting.isPostNotified());
        // switch 3 shows sound on, the setting stores mute
        switch3.setChecked(!Boolean.TRUE.equals(setting.isMute()));
        // A null vibrate flag leaves switch 4 unchecked.
        switch4.setChecked(Boolean.TRUE.equals(setting.isVibrate()));
    }

    public SettingBean getSetting() {
        return setting;
    }

    public static ActivitySettingNotificationBinding bind(View root) {
        return new ActivitySettingNotificationBinding(root);
    }
}
