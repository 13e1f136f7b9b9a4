/*
 * Mirrors five push-notification flags of a setting bean on five switches and keeps them in step
 * with the bean. setSetting shows the flags at once, then registers a callback that runs
 * applySetting again on each property change, so code that changes the bean updates the switches
 * without touching the views. setting must not be null.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.SettingBean;

/** Binding of layout/activity_setting_push.xml (written by hand: the views and variables its screen uses). */
public class ActivitySettingPushBinding extends ViewDataBinding {
    public final SwitchCompat switch1;
    public final SwitchCompat switch2;
    public final SwitchCompat switch3;
    public final SwitchCompat switch4;
    public final SwitchCompat switch5;
    private SettingBean setting;

    public ActivitySettingPushBinding(View root) {
        super(root);
        switch1 = root.findViewById(R.id.switch_1);
        switch2 = root.findViewById(R.id.switch_2);
        switch3 = root.findViewById(R.id.switch_3);
        switch4 = root.findViewById(R.id.switch_4);
        switch5 = root.findViewById(R.id.switch_5);
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
        applySetting();
        // The switches follow the bean's flags as they change (each setter notifies).
        setting.addOnPropertyChangedCallback((sender, propertyId) -> {
            // The callback stays registered on its bean; once setSetting has been given another
            // bean, changes to the old one fail this check and leave the switches alone.
            if (sender == this.setting) {
                applySetting();
            }
        });
    }

    private void applySetting() {
        // Each flag is a Boolean that may be null; Boolean.TRUE.equals shows null as unchecked
        // instead of throwing on unboxing.
        switch1.setChecked(Boolean.TRUE.equals(setting.getOpsMSGNotified()));
        switch2.setChecked(Boolean.TRUE.equals(setting.getRandomPeopleNotified()));
        switch3.setChecked(Boolean.TRUE.equals(setting.getNewChatNotified()));
        switch4.setChecked(Boolean.TRUE.equals(setting.getContactNotified()));
        switch5.setChecked(Boolean.TRUE.equals(setting.getNewPostNotified()));
    }

    public SettingBean getSetting() {
        return setting;
    }

    public static ActivitySettingPushBinding bind(View root) {
        return new ActivitySettingPushBinding(root);
    }
}
