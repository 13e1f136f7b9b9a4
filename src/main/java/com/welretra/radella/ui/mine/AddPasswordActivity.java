/*
 * Last step of adding a mobile number to the signed-in account: the user types a password, which
 * is encoded and sent together with the phone number and SMS code already checked by
 * ModifyMobileNumberActivity. On success it posts ChangeMobileNumberEvent, returns the number with
 * result code 5000 and closes, and ModifyMobileNumberActivity then forwards that number to its own
 * caller. A failure only shows a toast and leaves the form open for another try.
 */
package com.welretra.radella.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityNewPasswordBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.event.ChangeMobileNumberEvent;
import com.welretra.radella.model.request.AccountBean;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.binding.BindingListener;

import org.greenrobot.eventbus.EventBus;

public class AddPasswordActivity extends BaseActivity2 {

    ActivityNewPasswordBinding binding;

    @Override
    public void inflateBinding() {
        binding = android.databinding.DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_password, container, true);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.new_password));
        // The toolbar is made transparent, so the primary-colored app bar behind it gives the
        // header its color.
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // The BindingListener holds the password typed into the layout, and onOptionsItemSelected
        // reads it with get().
        binding.setListener(new BindingListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_complete:
                final AccountBean.Credential credential = new AccountBean.Credential();
                // smsCode and phoneNumber are the values that ModifyMobileNumberActivity checked
                // with verifySmsCode before it started this screen.
                credential.setSmsCode(getIntent().getStringExtra("smsCode"));
                // Only the form returned by AppUtils.encodePassword goes into the credential, not
                // the typed text.
                credential.setCredential(AppUtils.encodePassword(binding.getListener().get()));
                final String phoneNumber = getIntent().getStringExtra("phoneNumber");
                credential.setCredentialId(phoneNumber);
                credential.setCredentialType("mobilePhone");

                showProgressDialog();
                ApiService2.getInstance()
                        .bindCredential(String.valueOf(UserSessionManager.getInstance(AddPasswordActivity.this).getUserId()), credential)
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                hideProgressDialog();
                                // The server keeps the account's number; the event tells listeners
                                // the new one.
                                ChangeMobileNumberEvent event = new ChangeMobileNumberEvent(credential.getCredentialId());
                                EventBus.getDefault().post(event);
                                Intent intent = new Intent();
                                intent.putExtra("phone_number", phoneNumber);
                                // The caller checks only the request code and that data is
                                // non-null, so the phone_number extra is what carries the result.
                                AddPasswordActivity.this.setResult(5000, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                hideProgressDialog();
                                showToast(errorMessage);
                            }
                        });
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * requestCode must match what the caller tests in onActivityResult; ModifyMobileNumberActivity
     * uses 100.
     */
    public static void start(int requestCode, Activity activity, String phoneNumber, String smsCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AddPasswordActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("smsCode", smsCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
