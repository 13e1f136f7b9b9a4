/*
 * Reuses RegisterActivity's phone and SMS-code form for a password reset. The SMS purpose becomes
 * "changePassword", sendCodeView is hidden, and both the navigation arrow and back simply finish.
 * After verification, NewPasswordActivity opens with the phone number and code.
 */
package com.welretra.radella.ui.authorize;

import android.content.Intent;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.utils.AppUtils;

public class ForgotPassWordActivity extends RegisterActivity {

    @Override
    public void initViews() {
        super.initViews();
        if (binding != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        setTitle(getString(R.string.forgot_password));
        smsBean.setPurpose("changePassword");
        binding.sendCodeView.setVisibility(View.GONE);
    }

    @Override
    protected void goToRegisterComplete() {
        Intent intent = new Intent();
        String mPhone = AppUtils.getText(binding.phoneEdit);
        if (mPhone != null) {
            // phoneNumber is the edit text followed by the result of getPhoneNumber(). When
            // AppUtils.getText returns null, nothing opens.
            intent.putExtra("phoneNumber", mPhone + getPhoneNumber());
            intent.putExtra("smsCode", binding.smsCodeEdit.getText().toString());
            intent.setClass(this, NewPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
