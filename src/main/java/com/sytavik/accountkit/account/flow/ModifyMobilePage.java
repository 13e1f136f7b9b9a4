/*
 * Collects a new mobile number with an SMS code and submits it, either to bind a first number or
 * to replace currentMobile. On the first show the page binds the layout for the current
 * orientation, fetches the country list and preselects the device's country. The user can pick
 * another country through MoreCountryActivity. Get-code validates the inputs, sends loginWithOtp
 * and, on success, starts a 60-second countdown on the button driven by mainHandler. OK validates
 * again and calls createAccount. Success or cancel removes the countdown, pops the page and
 * reports through resultListener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DensityUtil;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ModifyMobilePage extends FlowPage implements View.OnClickListener {

    /**
     * Empty means bind mode: the title shows bind-mobile and back cancels the whole flow. A
     * non-empty value is sent to createAccount as the number being replaced.
     */
    public String currentMobile = "";
    /**
     * Null until the country list arrives; openCountryPicker does nothing while it is null or
     * empty.
     */
    public List<CountryList.Country2> countries;
    public boolean countryListReady = false;
    private View countryPortLayout;
    private View countryLandLayout;
    private TextView countryNameText;
    private View passwordLayout;
    private TextView prefixText;
    private EditText mobileInput;
    private EditText codeInput;
    private Button getCodeButton;
    private EditText passwordInput;
    private Button okButton;
    private CountryList.Country2 selectedCountry;
    private AsyncCall<CountryList> pendingCountryRequest;
    private AsyncCall<Nothing> pendingSendCodeRequest;
    /**
     * Posts to the main looper so countdown ticks can update the button. The single countdownTask
     * instance lets removeCallbacks find it on every exit.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CountdownTimer countdownTask = new CountdownTimer();

    public ModifyMobilePage(ViewControllerManager vc) {
        super(vc);
    }

    private void disableGetCode() {
        getCodeButton.setEnabled(false);
    }

    /**
     * The first tick runs after one second, and each tick reposts itself; CountdownTimer does the
     * counting.
     */
    private void startCountdown() {
        disableGetCode();
        mainHandler.postDelayed(countdownTask, 1000);
    }

    private void enableGetCode() {
        getCodeButton.setEnabled(true);
    }

    private void restoreGetCode() {
        getCodeButton.setEnabled(true);
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra takes one. The
     * chosen country comes back in onActivityResult under the same request code, 1024.
     */
    private void openCountryPicker() {
        if (null != countries && countries.size() > 0) {
            Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
            intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
            launchForResult(1024, intent);

        }
    }

    /**
     * Selects the first country whose code equals the device country code. With no device code or
     * no match, selectedCountry stays unset and the user must pick one. Needs countries to be
     * loaded.
     */
    private void selectDefaultCountry() {
        String defaultCountry = DeviceInfo.getCountryCode(getActivity());
        if (TextUtils.isEmpty(defaultCountry)) {
            return;
        }

        for (CountryList.Country2 item : countries) {
            if (defaultCountry.equals(item.getCode())) {
                selectCountry(item);
                break;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: a country is chosen, the
     * country allows SMS, a mobile is entered, a code is entered, then a password, checked only
     * while its layout is visible.
     */
    private void submitModify() {
        if (null == selectedCountry) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }

        if (!selectedCountry.allowSms) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_not_support_hint);
            return;
        }

        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getActivity(),
                    R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }

        String pass = "";
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            pass = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(pass)) {
                ToastHelper.showToast(getActivity(),
                        R.string.mena_accountkit_account_login_hint_pass);
                return;
            }
        }

        Callback<Nothing> callback = new Callback<Nothing>() {
            @Override
            public void onResult(int err, String msg, Nothing nothing) {
                if (err != 0) {
                    ToastHelper.showToast(getActivity(), msg);
                    return;
                }

                completeFlow();
            }
        };

        // On success the flow completes; on error the server message is shown and the page stays
        // for another try.
        AccountKitClient.createAccount(selectedCountry.code,
                mobile, code, currentMobile, pass, callback);
    }

    /**
     * Returns false without touching the button when a check fails, and true once the request is
     * sent. The callback re-enables the button. On success startCountdown disables it again for
     * the countdown; on error it stays enabled so the user can retry.
     */
    private boolean requestSmsCode() {
        if (null == selectedCountry) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return false;
        }

        if (!selectedCountry.allowSms) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_not_support_hint);
            return false;
        }

        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return false;
        }

        disableGetCode();

        // Only one code request is kept; an earlier one is cancelled before the new one replaces
        // it.
        if (pendingSendCodeRequest != null) {
            pendingSendCodeRequest.cancel();
        }
        setLoading(true);

        pendingSendCodeRequest = AccountKitClient.loginWithOtp(
                selectedCountry.code,
                mobile,
                new Callback<Nothing>() {
                    @Override
                    public void onResult(int err, String msg, Nothing nothing) {
                        setLoading(false);
                        enableGetCode();
                        if (err == 0) {
                            ToastHelper.showToast(getActivity(),
                                    R.string.mena_accountkit_account_sms_send_tip);
                            startCountdown();
                        } else {
                            ToastHelper.showToast(getActivity(), msg);
                        }
                    }
                });

        return true;
    }

    /**
     * The countdown is removed before popping so no tick reaches the button after the page has
     * gone. The error goes to resultListener with -2000 and an empty message.
     */
    private void cancelFlow() {
        mainHandler.removeCallbacks(countdownTask);
        popWithState(null);
        resultListener.onError(this, -2000, "");
    }

    /**
     * Same teardown as cancelFlow, but reports success.
     */
    private void completeFlow() {

        mainHandler.removeCallbacks(countdownTask);
        popWithState(null);
        resultListener.onSuccess(this);
    }

    private void cancelCountryRequest() {
        if (pendingCountryRequest != null) {
            pendingCountryRequest.cancel();
            pendingCountryRequest = null;
        }
    }

    /**
     * Routes both buttons by view id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            submitModify();
        } else if (v.getId() == R.id.getMobileCode) {
            if (requestSmsCode()) {
                disableGetCode();
            }
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();

        // The countdown is removed and the country and code requests are cancelled when the page
        // leaves.
        mainHandler.removeCallbacks(countdownTask);
        cancelCountryRequest();
        if (pendingSendCodeRequest != null) {
            pendingSendCodeRequest.cancel();
            pendingSendCodeRequest = null;
        }
    }

    @Override
    protected View createContent(Activity act) {
        return act.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_mobile_new_mobile, null);
    }

    private void bindViews(View root) {
        countryLandLayout = root.findViewById(R.id.country_land);
        countryPortLayout = root.findViewById(R.id.country_port);
        // Orientation picks which country text view is used, so countryNameText follows the
        // current layout.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            countryNameText = root.findViewById(R.id.country);
            countryLandLayout.setVisibility(View.GONE);
            countryPortLayout.setVisibility(View.VISIBLE);
        } else {
            countryNameText = root.findViewById(R.id.country_land_tv);
            countryLandLayout.setVisibility(View.VISIBLE);
            countryPortLayout.setVisibility(View.GONE);
        }

        // Needs passwordLayout from onContentBound. Hiding it means submitModify
        // skips the password check and sends an empty one.
        passwordLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
        // Tapping the prefix opens the picker directly, so it does nothing until countries has
        // loaded.
        prefixText = content.findViewById(R.id.mobile_prefix);
        prefixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        mobileInput = content.findViewById(R.id.mobile);
        codeInput = content.findViewById(R.id.mobile_code);
        getCodeButton = content.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);

        okButton = content.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        passwordInput = content.findViewById(R.id.password);
        passwordLayout = content.findViewById(R.id.password_layout);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle returnAttrs) {
        super.onShown(newlyAdded, returnAttrs);
        if (newlyAdded) {
            // Binding comes before loadCountries, which sets a listener on countryNameText. Both
            // run only when the page is newly added.
            bindViews(getContentView());
            loadCountries(null);
        }
    }

    /**
     * Until the list loads, tapping the country name reloads it and opens the picker once it
     * arrives, which also retries after a failed fetch. A null list counts as failure whatever err
     * is and shows msg. In that case countries and the listener are left as they were.
     */
    private void loadCountries(final Callable<Nothing> onLoadSuccess) {
        if (pendingCountryRequest != null) {
            pendingCountryRequest.cancel();
        }
        setLoading(true);
        countryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCountries(new Callable<Nothing>() {
                    @Override
                    public Nothing call() {
                        openCountryPicker();
                        return Nothing.VALUE;
                    }
                });
            }
        });
        pendingCountryRequest = AccountKitClient.fetchCountryList(new Callback<CountryList>() {
            @Override
            public void onResult(int err, String msg, CountryList countryList) {
                setLoading(false);
                if (countryList != null) {
                    onCountriesLoaded(countryList);
                    if (onLoadSuccess != null) {
                        // An exception from the follow-up action is printed and dropped, so it
                        // cannot stop the page once the list is loaded.
                        try {
                            onLoadSuccess.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastHelper.showToast(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Replaces the reload listener with a direct picker opener now that countries is set, then
     * preselects the device country.
     */
    private void onCountriesLoaded(CountryList countryList) {
        countries = countryList.countries;
        countryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        selectDefaultCountry();
    }

    private void selectCountry(CountryList.Country2 country) {
        // Captured before selectedCountry is overwritten, for the margin step below.
        final boolean first = selectedCountry == null;

        selectedCountry = country;
        countryNameText.setText(country.getName());

        // The prefix label is rebuilt from the country's getPrefix() value through the SMS prefix
        // format string.
        prefixText.setText(
                getActivity().getString(
                        R.string.mena_accountkit_account_sms_prefix_format, selectedCountry.getPrefix()));

        // the first selected country adds a start margin to the prefix
        if (first) {
            LinearLayout.LayoutParams layoutParams
                    = (LinearLayout.LayoutParams) prefixText.getLayoutParams();
            // 8 dp is converted to pixels for the device density; setMarginStart follows the
            // layout direction.
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(layoutParams, DensityUtil.dpToPx(prefixText.getContext(), 8.0F));
            prefixText.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1024, the country picker, is handled; a cancelled pick keeps the current
        // country.
        switch (requestCode) {
            case 1024:
                if (resultCode == Activity.RESULT_OK) {
                    CountryList.Country2 country2
                            = data.getParcelableExtra("country");
                    selectCountry(country2);
                }
                break;
        }
    }

    @Override
    protected void onViewAttached(Activity act, View content) {
        super.onViewAttached(act, content);
        if (!TextUtils.isEmpty(currentMobile))
            titleView.setText(getActivity().getString(R.string.mena_accountkit_account_modify_mobile_title));
        else
            titleView.setText(getActivity().getString(R.string.mena_accountkit_account_bind_mobile_title));

        // In modify mode, back stops the countdown and pops to the previous page without reporting
        // a result. In bind mode it cancels the flow with an error. Close always cancels.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentMobile)) {
                    mainHandler.removeCallbacks(countdownTask);
                    popAndShow(null);
                } else {
                    cancelFlow();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFlow();
            }
        });
    }

    /**
     * Counts one-second ticks on the get-code button. Ticks 1 to 60 show 59 down to 0 seconds and
     * repost. Tick 61 restores the button and its label and resets elapsed to 0, so the button
     * comes back about 61 seconds after the code was sent.
     */
    private class CountdownTimer implements Runnable {

        private static final int maxSeconds = 60;
        private int elapsed = 0;

        @Override
        public void run() {
            elapsed++;
            if (elapsed <= maxSeconds) {
                getCodeButton.setText(
                        getActivity().getString(R.string.mena_accountkit_account_current_seconds,
                                String.valueOf(maxSeconds - elapsed)));
                mainHandler.postDelayed(countdownTask, 1000L);
            } else {
                restoreGetCode();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                elapsed = 0;
            }
        }
    }
}
