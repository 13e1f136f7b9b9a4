/*
 * Collects a country, mobile number and password to supplement an account, or lets the user finish
 * through Facebook or Google instead. When the page is newly shown, it binds the country label
 * that matches the orientation, loads the country list once and preselects a default country. The
 * label and the prefix open MoreCountryActivity so the user can change it. Submitting checks the
 * fields in turn, then moves to a SupplementVerifyStep when the country allows SMS, or else binds
 * the device directly with the password. Direct binding and both social logins call completeFlow
 * on success, while back and close call cancelFlow.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DensityUtil;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.LoginFactoryProvider;
import com.sytavik.accountkit.internal.thirdparty.ThirdPartyLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SupplementInputStep extends SupplementBasePage {
    public boolean recheckRequired = false;

    private Button facebookButton;
    private Button googleButton;
    private TextView countryView;
    private Button submitButton;
    private TextView prefixView;
    private EditText mobileInput;
    private EditText passwordInput;
    /**
     * Null until the first selectCountry call. submitCredentials will not go on while it is null,
     * and selectCountry uses the change from null to apply the prefix margin once.
     */
    private CountryList.Country2 selectedCountry;
    /**
     * The factory and both logins are created with the page, so they exist before any view is
     * bound or any activity result is routed to them.
     */
    private LoginFactory loginFactory = LoginFactoryProvider.get();
    private ThirdPartyLogin facebookLogin = loginFactory.facebook();
    private ThirdPartyLogin googleLogin = loginFactory.google();
    /**
     * Null until the first country list arrives; openCountryPicker does nothing while it is null
     * or empty.
     */
    private List<CountryList.Country2> countries;
    private AsyncCall<CountryList> countriesRequest;
    private AsyncCall<Nothing> loginRequest;

    private View landCountryContainer;
    private View portCountryContainer;

    public SupplementInputStep(ViewControllerManager manager) {
        super(manager);
    }

    private void openCountryPicker() {
        // With an empty or missing list a tap does nothing, so the prefix view opens nothing
        // before the first load finishes.
        if (countries != null && countries.size() > 0) {
            Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
            // The list is copied into a new ArrayList because putParcelableArrayListExtra takes an
            // ArrayList, while the field is only a List.
            intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
            // Request code 1024 is the one onActivityResult checks before it reads back the chosen
            // country.
            launchForResult(1024, intent);
        }
    }

    private void selectDefaultCountry() {
        // set default country code
        String defaultCountryCode = DeviceInfo.getCountryCode(getActivity());
        if (TextUtils.isEmpty(defaultCountryCode)) {
            // When the device reports no country code, a fixed fallback code is used.
            defaultCountryCode = "SA";
        }
        // The first entry whose code matches is selected. When none matches, selectedCountry stays
        // null and submitting shows the country hint.
        for (CountryList.Country2 country : countries) {
            if (defaultCountryCode.equals(country.getCode())) {
                selectCountry(country);
                break;
            }
        }
    }

    private void submitCredentials() {
        // Checks run in the order country, number, password; the first one that fails shows its
        // hint and nothing is sent.
        if (selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }

        final String phoneNumber = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        final String pass = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        // Countries that allow SMS go through code verification, with the password passed on as
        // the verify step's requestToken; other countries bind the device at once with an empty
        // code.
        if (selectedCountry.allowSms) {
            goToVerify(selectedCountry, phoneNumber, pass);
        } else {
            loginWithPassword(selectedCountry, phoneNumber, pass);
        }
    }

    private void loginWithFacebook() {
        // Tapping the button only registers this callback on facebookLogin. A zero code goes on to
        // completeFacebookLogin, -2000 is dropped without a toast, and any other code is toasted.
        facebookLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String reason, Map<String, Object> params) {
                if (code == 0) {
                    completeFacebookLogin(params);
                } else if (code == -2000) {
                    // ignore
                } else {
                    ToastHelper.showToast(getActivity(), reason);
                }
            }
        });
    }

    private void loginWithGoogle() {
        // Mirrors the Facebook handler, except that success goes to completeGoogleLogin and so to
        // updateUserInfo rather than saveUserData.
        googleLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String reason, Map<String, Object> params) {
                if (code == 0) {
                    completeGoogleLogin(params);
                } else if (code == -2000) {
                    // ignore
                } else {
                    ToastHelper.showToast(getActivity(), reason);
                }
            }
        });
    }

    private void cancelLoginRequest() {
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    @Override
    public boolean canGoBack() {
        cancelFlow();
        return true;
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Google gets the first chance at each result, then Facebook; only a result that neither
        // one handles reaches the superclass.
        if (googleLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        } else if (facebookLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_input, null);
    }

    private void bindViews(View contentView) {
        landCountryContainer = contentView.findViewById(R.id.country_land);
        portCountryContainer = contentView.findViewById(R.id.country_port);
        // Orientation decides which country label is bound and which container is hidden.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            countryView = contentView.findViewById(R.id.country);
            landCountryContainer.setVisibility(View.GONE);
            portCountryContainer.setVisibility(View.VISIBLE);
        } else {
            countryView = contentView.findViewById(R.id.country_land_tv);
            landCountryContainer.setVisibility(View.VISIBLE);
            portCountryContainer.setVisibility(View.GONE);
        }
        // This first listener loads the countries if needed before it opens the picker;
        // onCountriesLoaded later replaces it with one that opens the picker directly.
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCountriesThen(new Callable<Nothing>() {
                    @Override
                    public Nothing call() {
                        openCountryPicker();
                        return Nothing.VALUE;
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current selection unchanged; on
        // RESULT_OK the data intent is expected to hold a country.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            CountryList.Country2 country = data.getParcelableExtra("country");
            selectCountry(country);
        }
    }

    private void selectCountry(CountryList.Country2 country) {
        // initialize is true only the first time a country is chosen, so the 8 dp start margin on
        // the prefix is added once and not on every change.
        boolean initialize = (selectedCountry == null);
        selectedCountry = country;
        countryView.setText(country.getName());
        prefixView.setText(getActivity()
                .getString(R.string.mena_accountkit_account_sms_prefix_format, selectedCountry.getPrefix()));
        if (initialize) {
            // The cast requires the prefix view's layout params to be LinearLayout params, that
            // is, its parent must be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) prefixView.getLayoutParams();
            int padding = DensityUtil.dp2px(prefixView.getContext(), 8F);
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(lp, padding);
            prefixView.setLayoutParams(lp);
        }
    }

    private void completeGoogleLogin(Map<String, Object> params) {
        // Google data goes to updateUserInfo together with the account info; success completes the
        // flow, and failure toasts the reason and keeps the user on this page.
        setLoading(true);
        AccountKitClient.updateUserInfo(accountInfo, params, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String reason, Nothing result) {
                setLoading(false);
                if (code == 0) {
                    completeFlow();
                } else {
                    ToastHelper.showToast(getActivity(), reason);
                }
            }
        });
    }

    private void completeFacebookLogin(Map<String, Object> params) {
        // Facebook data goes to saveUserData, and its result is handled the same way as for
        // Google.
        setLoading(true);
        AccountKitClient.saveUserData(accountInfo, params, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String reason, Nothing result) {
                setLoading(false);
                if (code == 0) {
                    completeFlow();
                } else {
                    ToastHelper.showToast(getActivity(), reason);
                }
            }
        });
    }

    private void fetchCountriesThen(final Callable<Nothing> afterLoad) {
        // With a non-empty cached list, the callback runs at once on the caller's thread and no
        // request is made.
        if (countries != null && countries.size() > 0) {
            if (afterLoad != null) {
                try {
                    afterLoad.call();
                } catch (Exception e) {
                    // An exception from the callback is printed and swallowed, so it does not
                    // escape the click handler.
                    e.printStackTrace();
                }
            }
            return;
        }
        // Only one country request is tracked; a new one cancels the previous one.
        if (countriesRequest != null) {
            countriesRequest.cancel();
        }
        setLoading(true);
        countriesRequest = AccountKitClient.fetchCountryList(new Callback<CountryList>() {
            @Override
            public void onResult(int code, String reason, CountryList result) {
                setLoading(false);
                // Success is judged by a non-null result, not by the code. A null result shows the
                // reason, and afterLoad does not run.
                if (result != null) {
                    // Countries are stored before afterLoad runs, so an afterLoad that opens the
                    // picker finds the list.
                    onCountriesLoaded(result);
                    if (afterLoad != null) {
                        try {
                            afterLoad.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastHelper.showToast(getActivity(), reason);
                }
            }
        });
    }

    private void loginWithPassword(CountryList.Country2 country, String phone, String pass) {
        // Any earlier password login is cancelled first, so loginRequest tracks only the newest
        // one.
        cancelLoginRequest();
        setLoading(true);
        loginRequest = AccountKitClient.bindDevice(accountInfo,
                country.code, phone, pass, "", new Callback<Nothing>() {
                    @Override
                    public void onResult(int code, String reason, Nothing result) {
                        setLoading(false);
                        if (code == 0) {
                            completeFlow();
                        } else {
                            ToastHelper.showToast(getActivity(), reason);
                        }
                    }
                });
    }

    private void onCountriesLoaded(CountryList countryList) {
        // The list is kept by reference and becomes the cache that fetchCountriesThen checks.
        countries = countryList.countries;
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        selectDefaultCountry();
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        prefixView = contentView.findViewById(R.id.mobile_prefix);
        prefixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        mobileInput = contentView.findViewById(R.id.mobile);
        submitButton = contentView.findViewById(R.id.ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCredentials();
            }
        });
        passwordInput = contentView.findViewById(R.id.password);
        facebookButton = contentView.findViewById(R.id.facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
        googleButton = contentView.findViewById(R.id.google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGoogle();
            }
        });

        // The casts need the hosting Activity to be a FragmentActivity; both third-party logins
        // receive the whole content view.
        facebookLogin.attachLoginButton((FragmentActivity) getActivity(), contentView);
        googleLogin.attachLoginButton((FragmentActivity) getActivity(), contentView);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle data) {
        super.onShown(newlyAdded, data);
        // When the page is newly added, views are bound and the country list is loaded unless it is
        // already cached.
        if (newlyAdded) {
            // bindViews must run before the fetch, because onCountriesLoaded and selectCountry
            // write to the countryView that it sets.
            bindViews(getContentView());
            fetchCountriesThen(null);
        }
    }

    /**
     * The verify step receives everything it needs to call bindDevice itself, including this
     * page's listener and accountInfo.
     */
    private void goToVerify(CountryList.Country2 country, String phone, String token) {
        SupplementVerifyStep step = new SupplementVerifyStep(getManager());
        step.setListener(getListener());
        step.country = country;
        step.phoneNumber = phone;
        step.requestToken = token;
        step.accountInfo = accountInfo;
        replaceCurrent(step, null);
    }

    @Override
    protected void onViewAttached(Activity activity, View contentView) {
        super.onViewAttached(activity, contentView);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFlow();
            }
        });
    }
}
