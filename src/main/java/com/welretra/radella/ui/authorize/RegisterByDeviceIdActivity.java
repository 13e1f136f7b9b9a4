/*
 * Collects a phone number and country code, confirms with the server that the joined number is not
 * yet registered, then opens RegisterCompleteActivity with that number and whatever the SMS-code
 * field holds. The toolbar's next item is the control that starts the check. The phone field's
 * watcher turns that item on and off, but only after onCreateOptionsMenu has created it.
 * ChooseCountryView fills in the country name and code through this class's listener methods. An
 * optional SMS code comes from the account kit's OTP call. The screen stays subscribed to EventBus
 * from initViews until onDestroy, so a completed registration elsewhere closes it.
 */
package com.welretra.radella.ui.authorize;

import android.databinding.DataBindingUtil;
import android.content.Context;
import android.content.Intent;
import androidx.core.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sytavik.accountkit.api.AccountKitClient;
import com.welretra.radella.R;
import com.welretra.radella.WelcomeActivity;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.RegisterByDeviceIdBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.DeviceIdRegisteredBean;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.ui.webview.WebViewActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.widget.ChooseCountryView;

import app.locale.AppLocales;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registration screen that uses the device id together with a phone number.
 */
public class RegisterByDeviceIdActivity extends BaseActivity2 implements ChooseCountryView.OnCountrySelectListener {

    /**
     * Stays null until onCreateOptionsMenu runs, so the phone watcher must check for null before
     * toggling it.
     */
    protected MenuItem nextMenuItem = null;

    protected RegisterByDeviceIdBinding binding;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_register_by_device_id, container, true);
    }

    @Override
    public void initViews() {
        super.initViews();

        ViewCompat.setElevation(appBar, 0.0f);


        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        setTitle(getString(R.string.sign_in));
        if (binding != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


        if (binding != null) {
            // Keeps the layout's button off; the registered-number check is started from the
            // menu's next item instead.
            binding.btnNext.setEnabled(false);
        }

        final ChooseCountryView chooseCountryView = findViewById(R.id.choose_country_view);
        chooseCountryView.setOnCountrySelectListener(this);

        // Registered here and unregistered in onDestroy, so the AuthorizeEvent posted when
        // registration finishes reaches onEvent and closes this screen.
        EventBus.getDefault().register(this);


        // Arabic users see the tips overlay until they dismiss it
        if ("ar".equals(AppLocales.getAppLocale(this).getLanguage()) && !PrefUtils.isIKnowDismissed()) {
            // The toolbar is hidden while the overlay shows. clickIKnow brings it back and records
            // the dismissal, so the overlay is not shown on later visits.
            binding.setShowTips(true);
            toolbar.setVisibility(View.GONE);
        } else {
            binding.setShowTips(false);
        }


        addPhoneTextWatcher();
    }

    protected void addPhoneTextWatcher() {
        binding.etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The item follows whether the field is empty: typing "5" enables it and deleting
                // back to "" disables it. Before the menu exists nothing is toggled, and
                // onCreateOptionsMenu starts the item disabled anyway.
                if (TextUtils.isEmpty(AppUtils.getText(binding.etPhoneNumber))) {
                    if (nextMenuItem != null) {
                        nextMenuItem.setEnabled(false);
                    }
                } else {
                    if (nextMenuItem != null) {
                        nextMenuItem.setEnabled(true);
                    }
                }
            }
        });
    }

    protected String getPhoneNumber() {
        return AppUtils.getText(binding.etPhoneNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_next, menu);
        nextMenuItem = menu.findItem(R.id.next);
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case R.id.next:
                // The agreement box must be checked before any network call; otherwise only the
                // must_read message is shown.
                if (binding.cbAgreement.isChecked()) {
                    final String countryCode = AppUtils.getText(binding.tvCountryCode);
                    // The server key is the country code text joined directly to the number. For
                    // example, a code of 20 and a number of 1001234567 give 201001234567.
                    // goToRegisterComplete passes the same joined string on as phoneNumber.
                    if (countryCode != null) {
                        showProgressDialog();
                        // check if the mobile number exists
                        ApiService2.getInstance().checkDeviceIdRegistered(countryCode + getPhoneNumber()).enqueue(new ApiCallback<DeviceIdRegisteredBean>() {
                            @Override
                            public void onSuccess(DeviceIdRegisteredBean result) {
                                hideProgressDialog();
                                final int exists = result.getExists();
                                // An exists value of 1 means the number is taken, so the server's
                                // message is shown and the user stays here. Any other value moves
                                // on to the next step.
                                if (exists == 1) {
                                    showMessage(result.getMsg());
                                } else {
                                    goToRegisterComplete();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                hideProgressDialog();
                                showMessage(msg);
                            }
                        });
                    }
                } else {
                    showMessage(getString(R.string.must_read));
                }

                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Sends the joined number and the raw code-field text, which may be empty.
     * RegisterCompleteActivity registers with the deviceId type when smsCode is empty and with the
     * mobilePhone type otherwise. Nothing starts if the country code text is null.
     */
    protected void goToRegisterComplete() {
        Intent intent = new Intent();
        final String countryCode = AppUtils.getText(binding.tvCountryCode);
        if (countryCode != null) {
            intent.putExtra("phoneNumber", countryCode + getPhoneNumber());
            intent.putExtra("smsCode", binding.etSmsCode.getText().toString());
            intent.setClass(RegisterByDeviceIdActivity.this, RegisterCompleteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends a code by SMS to the number for the code field, with the account kit's send-code
     * request. The kit's call takes the country code first.
     */
    public void clickSendSmsCode(View view) {
        final String countryCode = AppUtils.getText(binding.tvCountryCode);
        if (countryCode != null && !TextUtils.isEmpty(getPhoneNumber())) {
            showProgressDialog();
            // The kit takes the code and the number separately, unlike the joined key used
            // elsewhere here. The progress dialog stays up until the callback runs. A code of 0
            // shows the sent tip; any other code shows the kit's message.
            AccountKitClient.loginWithOtp(countryCode, getPhoneNumber(), (code, message, nothing) -> {
                hideProgressDialog();
                showMessage(code == 0 ? getString(R.string.mena_accountkit_account_sms_send_tip) : message);
            });
        }
    }

    public void clickDeleteMobileNumber(View view) {
        binding.etPhoneNumber.setText("");
    }

    /**
     * Any AuthorizeEvent closes this screen, whichever registration path posted it.
     */
    @Subscribe
    public void onEvent(AuthorizeEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void start(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, RegisterByDeviceIdActivity.class);
        context.startActivity(intent);
    }

    public void onClickUserAgreement(View view) {
        WebViewActivity.startWithUrl(this,
                String.format("http://share.app.example/agreement/?lang=%s", AppLocales.getAppLocale(this).getLanguage()),
                getString(R.string.welretra_agreement));
    }

    @Override
    public void setCountryName(String name) {
        // The name is written straight to its text view, but the code goes through the binding,
        // which the code field and the next step read.
        final TextView tvCountryName = findViewById(R.id.tv_country_name);
        tvCountryName.setText(name);
    }

    @Override
    public void setCountryCode(String countryCode) {
        binding.setCountryCode(countryCode);
    }

    /**
     * Back always opens WelcomeActivity and closes this screen, rather than returning through the
     * task stack. The toolbar's navigation button takes the same route.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    public void clickIKnow(View view) {
        PrefUtils.setIKnowDismissed();
        binding.setShowTips(false);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
