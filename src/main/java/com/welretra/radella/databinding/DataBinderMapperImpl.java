package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.welretra.radella.R;

/** The binding class of each binding layout, read by DataBindingUtil (the stand-in of stubs/android). */
public class DataBinderMapperImpl {
    public static ViewDataBinding getDataBinder(View root, int layoutId) throws ReflectiveOperationException {
        String name = null;
        if (layoutId == R.layout.activity_setting_push) {
            name = "ActivitySettingPushBinding";
        }
        if (layoutId == R.layout.activity_setting_notification) {
            name = "ActivitySettingNotificationBinding";
        }
        if (layoutId == R.layout.activity_setting_video) {
            name = "ActivitySettingVideoBinding";
        }
        if (layoutId == R.layout.activity_new_password) {
            name = "ActivityNewPasswordBinding";
        }
        if (layoutId == R.layout.activity_register_complete) {
            name = "RegisterCompleteBinding";
        }
        if (layoutId == R.layout.activity_add_friend) {
            name = "AddFriendBinding";
        }
        if (layoutId == R.layout.activity_pay_vip) {
            name = "PayVipBinding";
        }
        if (layoutId == R.layout.activity_modify_user_bg) {
            name = "ModifyUserBgBinding";
        }
        if (layoutId == R.layout.activity_add_account_next) {
            name = "ActivityAddAccountNextBinding";
        }
        if (layoutId == R.layout.activity_register_egypt) {
            name = "RegisterEgyptBinding";
        }
        if (layoutId == R.layout.activity_register_by_device_id) {
            name = "RegisterByDeviceIdBinding";
        }
        if (layoutId == R.layout.dialog_register_choose_country) {
            name = "ChooseCountryBinding";
        }
        if (name == null) {
            return null;
        }
        return (ViewDataBinding) Class.forName(DataBinderMapperImpl.class.getPackage().getName() + "." + name)
                .getMethod("bind", View.class).invoke(null, root);
    }
}
