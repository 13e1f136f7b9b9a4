/*
 * Lets the signed-in user add or change the account's mobile number on
 * RegisterByDeviceIdActivity's form, with the mode taken from the "type" extra. For "add", the
 * next item checks the SMS code and continues to AddPasswordActivity with request code 100, then
 * passes its phone_number back to this screen's caller. In any other mode, the complete item binds
 * the number directly with bindCredential. On success both paths return the number with result
 * code 5000, and a ChangeMobileNumberEvent is posted either here or by AddPasswordActivity.
 */
package com.welretra.radella.ui.mine;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.event.ChangeMobileNumberEvent;
import com.welretra.radella.model.request.AccountBean;
import com.welretra.radella.ui.authorize.RegisterByDeviceIdActivity;
import com.welretra.radella.utils.ThemeUtils;

import org.greenrobot.eventbus.EventBus;

public class ModifyMobileNumberActivity extends RegisterByDeviceIdActivity {
    private String type;

    @Override
    public void initViews() {
        super.initViews();
        // Any value other than "add", null included, is treated as changing the existing number.
        type = getIntent().getStringExtra("type");
        if ("add".equals(type)) {
            setTitle(getString(R.string.add_mobile_number));
        } else {
            setTitle(getString(R.string.set_mobile_number));
        }
        toolbar.setBackgroundColor(ThemeUtils.getThemeColor(this));
        appBar.setBackgroundColor(ThemeUtils.getThemeColor(this));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.formLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
        binding.headerView.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each mode inflates a menu with a different item id, and onOptionsItemSelected branches
        // on that id, so the id decides which flow runs.
        if ("add".equals(type)) {
            getMenuInflater().inflate(R.menu.menu_next, menu);
            nextMenuItem = menu.findItem(R.id.next);
        } else {
            getMenuInflater().inflate(R.menu.menu_complete, menu);
            nextMenuItem = menu.findItem(R.id.menu_complete);
        }
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so both flows below report the item as handled; only the default branch
        // replaces it.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_complete:
                final AccountBean.Credential credential = new AccountBean.Credential();
                // Country code and number are joined with no separator, the same string that
                // verifySmsCode and the result extra use.
                credential.setCredentialId(binding.getCountryCode() + getPhoneNumber());
                credential.setCredentialType("mobilePhone");
                credential.setSmsCode(binding.etSmsCode.getText().toString());
                // This path sends no password, unlike AddPasswordActivity, so the SMS code alone
                // backs the binding.
                ApiService2.getInstance()
                        .bindCredential(String.valueOf(UserSessionManager.getInstance(ModifyMobileNumberActivity.this).getUserId()), credential)
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The server keeps the account's number; the event tells
                                // subscribers the new one.
                                ChangeMobileNumberEvent event = new ChangeMobileNumberEvent(credential.getCredentialId());
                                EventBus.getDefault().post(event);
                                Intent intent = new Intent();
                                intent.putExtra("phone_number", binding.getCountryCode() + getPhoneNumber());
                                ModifyMobileNumberActivity.this.setResult(5000, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                showToast(errorMessage);
                            }
                        });
                break;
            case R.id.next:
                // Checking the code here first means AddPasswordActivity can later submit the same
                // code together with the password.
                ApiService2.getInstance()
                        .verifySmsCode(binding.getCountryCode() + getPhoneNumber(), binding.etSmsCode.getText().toString())
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The SMS code is read from the field again when the response
                                // arrives, so it is whatever the field holds at that moment.
                                AddPasswordActivity.start(100, ModifyMobileNumberActivity.this, binding.getCountryCode() + getPhoneNumber(), binding.etSmsCode.getText().toString());
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                showToast(errorMessage);
                            }
                        });
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode;
        // AddPasswordActivity finishes without data when the user backs out, and in that case this
        // screen stays open.
        if (requestCode == 100 && data != null) {
            Intent intent = new Intent();
            intent.putExtra("phone_number", data.getStringExtra("phone_number"));
            ModifyMobileNumberActivity.this.setResult(5000, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the parent's back handling, so back closes this screen without setting a
        // result.
        finish();
    }
}
