package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.welretra.radella.R;

/** Binding of layout/activity_register_by_device_id.xml (written by hand: the views and variables its screen uses). */
public class RegisterByDeviceIdBinding extends ViewDataBinding {
    public final Button btnNext;
    public final CheckBox cbAgreement;
    /** The tips' dismiss button, shown while showTips is set. */
    public final Button btnIKnow;
    public final EditText etPhoneNumber;
    public final EditText etSmsCode;
    public final TextView tvCountryCode;
    /** The header above the form, and the form (number and code) under it. */
    public final View headerView;
    public final android.widget.LinearLayout formLayout;
    private String countryCode;
    private boolean showTips;

    public RegisterByDeviceIdBinding(View root) {
        super(root);
        btnNext = root.findViewById(R.id.btn_next);
        cbAgreement = root.findViewById(R.id.cb_agreement);
        btnIKnow = root.findViewById(R.id.btn_i_know);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etSmsCode = root.findViewById(R.id.et_sms_code);
        tvCountryCode = root.findViewById(R.id.tv_country_code);
        headerView = root.findViewById(R.id.header_view);
        formLayout = root.findViewById(R.id.form_layout);
    }

    /** The layout shows the code in tv_country_code. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        tvCountryCode.setText(countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        btnIKnow.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    public boolean getShowTips() {
        return showTips;
    }

    public static RegisterByDeviceIdBinding bind(View root) {
        return new RegisterByDeviceIdBinding(root);
    }
}
