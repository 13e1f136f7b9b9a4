/*
 * Runs the sign-in page. When first shown it loads saved accounts and fills the inputs from the
 * first one; with no saved accounts it fills the country from the device instead. The country list
 * is fetched lazily through requestConfig and cached in countryConfig, which the forget, country
 * picker and register paths wait for before opening. A login click compares the typed phone with
 * the saved entries to choose a saved-sign login, a password login for a known account, or a phone
 * login with the selected country. Results flow through ResultCallback to notifySuccess or a
 * toast, and in-flight requests are cancelled on detach.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.sytavik.accountkit.MoreAccountActivity;
import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.LoginFactoryProvider;
import com.sytavik.accountkit.internal.thirdparty.ThirdPartyLogin;
import com.sytavik.accountkit.ui2.ViewController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds its selection state in accounts, selectedAccount and selectedCountry; the inputs are
 * rewritten whenever the selected entry changes.
 */
public class LoginScreen extends CallbackPage {

    /**
     * Request code for the country picker launch, matched in onActivityResult to read the
     * "country" extra.
     */
    public static final int REQUEST_COUNTRY = 1024;
    /**
     * Request code for the account picker launch, matched in onActivityResult to read the "list"
     * and "record" extras.
     */
    private static final int REQUEST_ACCOUNTS = 1025;

    private ConstraintLayout rootLayout;

    private EditText accountNameInput;

    private TextView countryText;
    private EditText passwordInput;

    private Button forgetPasswordButton;

    private CheckBox showPasswordCheckBox;

    private Button loginButton;

    private Button guestButton;
    private Button registerButton;

    private Button facebookButton;
    private Button googleButton;
    private LoginFactory loginFactory;

    private ThirdPartyLogin facebookLogin;
    private ThirdPartyLogin googleLogin;
    private ImageButton expandButton;
    /**
     * Stays null until resetAccounts or replaceAccounts runs, so getAccounts, findAccountByPhone
     * and removeAccount must only run after loadAccounts.
     */
    private List<AccountEntry> accounts;

    /**
     * Entry whose phone and password currently fill the inputs; null means the inputs were cleared
     * or nothing was chosen.
     */
    private AccountEntry selectedAccount;
    /**
     * Only assigned through selectCountry with a non-null value; supplies the country code when an
     * account or typed phone has none.
     */
    private CountryList.Country2 selectedCountry;

    /**
     * Kept so the listing can be cancelled in releaseRequests.
     */
    private AsyncCall<List<Account>> accountsRequest;
    /**
     * Shared by guest, sign-up and saved-account logins; each new login cancels the one stored
     * here first.
     */
    private AsyncCall<Nothing> loginRequest;
    private AsyncCall<CountryList> configRequest;

    /**
     * Null until a requestConfig fetch returns a non-null list; once set, the page openers use it
     * without fetching again.
     */
    private CountryList countryConfig;

    private class CountryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            onCountryClick();
        }
    }

    private View countryPanel;

    private View.OnClickListener countryClickListener = new CountryClickListener();

    /**
     * Gets the login factory once and keeps both third-party login objects for the page's
     * lifetime; views are bound later in bindViews.
     */
    public LoginScreen(ViewControllerManager manager) {
        super(manager);
        loginFactory = LoginFactoryProvider.get();
        facebookLogin = loginFactory.facebook();
        googleLogin = loginFactory.google();
    }

    /**
     * Unwraps entries in list order into plain accounts for the account picker intent.
     */
    private List<Account> getAccounts() {

        List<Account> result = new ArrayList<>(accounts.size());

        for (int i = 0; i < accounts.size(); i++) {

            result.add(accounts.get(i).account);
        }

        return result;
    }

    /**
     * Opens the forget page at once when the country list is cached; otherwise fetches it first
     * and opens on success, or toasts a network error on failure.
     */
    private void onForgetClick() {

        if ( countryConfig != null) {

            openForgetPage();
            return;
        }

        requestConfig(new Callable<Nothing>() {
            @Override
            public Nothing call() {

                openForgetPage();
                return Nothing.VALUE;
            }

        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {

                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }


    /**
     * Same cache-or-fetch pattern as onForgetClick, ending in the country picker.
     */
    private void onCountryClick() {

        if (countryConfig != null) {

            openCountryPicker();
            return;
        }

        requestConfig(new Callable<Nothing>() {
            @Override
            public Nothing call() {

                openCountryPicker();
                return Nothing.VALUE;
            }

        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {

                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }

    /**
     * The success callback can read countryConfig because requestConfig stores the result before
     * it calls onSuccess.
     */
    private void onRegisterClick() {

        if (countryConfig != null) {

            openRegisterPage(countryConfig.registerUrl, countryConfig.countries);
            return;
        }

        requestConfig(new Callable<Nothing>() {

            @Override
            public Nothing call() {

                openRegisterPage(countryConfig.registerUrl, countryConfig.countries);
                return Nothing.VALUE;
            }

        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {

                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }

    /**
     * Hides the expand button and drops its listener so the account picker can't open on an empty
     * list.
     */
    private void resetAccounts() {

        accounts = new ArrayList<>();
        selectedAccount = null;

        expandButton.setVisibility(View.GONE);
        expandButton.setOnClickListener(null);
    }

    /**
     * Lays the page out for the current orientation: the country text width, the visibility of the
     * country panel and the position of the forget button all change, and the inputs take the
     * window's layout direction.
     */
    private void updateLayoutForOrientation() {

        // Started before any change so the size and constraint updates below animate; the call
        // needs API level 19.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            TransitionManager.beginDelayedTransition(rootLayout);
        }

        // resize countryCode
        ViewGroup.LayoutParams params = countryText.getLayoutParams();
        int portCountryWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_country_port_width);
        int landCountryWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_country_land_width);

        if ( getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {

            params.width = portCountryWidth;
            countryText.setLayoutParams(params);

            countryPanel.setVisibility(View.GONE);

        } else {

            params.width = landCountryWidth;
            countryText.setLayoutParams(params);

            ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams)countryPanel.getLayoutParams();

            // Pushes the panel's end margin past the country text so the two don't overlap in
            // landscape.
            panelParams.setMarginEnd(params.width);

            countryPanel.setLayoutParams(panelParams);


            countryPanel.setVisibility(View.VISIBLE);
        }


        // place the forget button for the orientation

        ConstraintSet constraint = new ConstraintSet();

        // Cloning the current layout keeps every other view's constraints and changes only the
        // forget button's.
        constraint.clone(rootLayout);

        if ( getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {

            // The landscape branch sets a bottom link; clearing it here stops the button from
            // being pinned both above and below after rotating back.
            constraint.clear(R.id.forget, ConstraintSet.BOTTOM);
            constraint.constrainWidth(R.id.forget, ViewGroup.LayoutParams.WRAP_CONTENT);
            constraint.connect(R.id.forget, ConstraintSet.TOP, R.id.mobile, ConstraintSet.BOTTOM);
            constraint.connect(R.id.forget, ConstraintSet.END, R.id.mobile, ConstraintSet.END);

        } else {

            constraint.constrainWidth(R.id.forget, landCountryWidth);

            // Clears the portrait top link for the same reason before anchoring the bottom.
            constraint.clear(R.id.forget, ConstraintSet.TOP);

            constraint.connect(R.id.forget, ConstraintSet.BOTTOM, R.id.mobile, ConstraintSet.BOTTOM);
            constraint.connect(R.id.forget, ConstraintSet.END, R.id.mobile, ConstraintSet.END);
        }

        constraint.applyTo(rootLayout);


        // follow the window's layout direction

        ViewCompat.setLayoutDirection(accountNameInput, getActivity().getWindow().getDecorView().getLayoutDirection());
        // All three inputs copy the decor view's direction so right-to-left windows mirror them
        // alike.
        ViewCompat.setLayoutDirection(countryText, getActivity().getWindow().getDecorView().getLayoutDirection());
        ViewCompat.setLayoutDirection(passwordInput, getActivity().getWindow().getDecorView().getLayoutDirection());
    }


    /**
     * Only registers the result callback: code 0 passes the returned data to loginWithFacebook,
     * -2000 is ignored silently, and any other code is toasted.
     */
    private void onFacebookClick() {

        facebookLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String message, Map<String, Object> data) {

                if ( code == 0 ) {

                    loginWithFacebook(data);

                } else if ( code != -2000 ) {

                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Same result handling as onFacebookClick, ending in loginWithGoogle.
     */
    private void onGoogleClick() {

        googleLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String message, Map<String, Object> data) {

                if ( code == 0 ) {

                    loginWithGoogle(data);
                } else if ( code != -2000 ) {

                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Cancels any running login, shows loading, and lets ResultCallback report the outcome after
     * hiding loading in onBeforeResult.
     */
    private void onGuestClick() {

        if ( loginRequest != null ) {

            loginRequest.cancel();
        }

        setLoading(true);

        loginRequest = AccountKitClient.activateAccount(new ResultCallback() {

            @Override
            protected void onBeforeResult() {

                super.onBeforeResult();

                setLoading(false);
            }
        });
    }

    /**
     * Picks the login path from the inputs. Example: the selected entry has phone "5551234" and a
     * saved sign, so the password shows the mask; clicking with both unchanged matches the mask
     * and calls loginSavedAccount. Typing a new password for that phone calls loginWithAccount
     * instead, and a phone with no saved entry calls loginWithPhone.
     */
    private void onLoginClick() {

        String name = accountNameInput.getText().toString().trim();

        if ( TextUtils.isEmpty(name) ) {

            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        String pass = passwordInput.getText().toString().trim();

        if ( TextUtils.isEmpty(pass) ) {

            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        AccountEntry matched;

        // The selected entry is checked first, so when two entries share a display name the one on
        // screen wins over the first in the list.
        if ( selectedAccount != null && selectedAccount.matchesPhone(name) ) {

            matched = selectedAccount;
        } else {

            matched = findAccountByPhone(name);
        }

        if ( matched == null ) {

            loginWithPhone(name, pass);
        } else {

            if ( matched.matchesPassword(pass) ) {

                loginSavedAccount(matched);
            } else {

                loginWithAccount(matched.account, pass);
            }
        }
    }

    /**
     * Passes no failure callback, so a failed fetch leaves the country empty without a toast.
     */
    final void loadCountryAndAutoFill() {

        requestConfig(new Callable<Nothing>() {
            @Override
            public Nothing call() {

                autoFillCountry();
                return Nothing.VALUE;
            }
        }, null);
    }

    /**
     * Runs when the page is newly added. The list is cleared first so that accounts from an
     * earlier load never linger.
     */
    private void loadAccounts() {


        resetAccounts();

        // An empty result falls back to the device country; otherwise the saved accounts are shown
        // and the first is selected.
        accountsRequest = AccountKitClient.listAccounts(new Callback<List<Account>>() {

            @Override
            public void onResult(int code, String message, List<Account> result) {

                if ( result.size() <= 0 ) {

                    loadCountryAndAutoFill();
                    return;
                }

                showAccounts(result);
            }
        });
    }

    /**
     * Fills the country from the device's country code only when the list is cached, the device
     * reports a code and the list contains it; any miss leaves the country unchanged.
     */
    private void autoFillCountry() {

        if ( countryConfig == null ) {

            return;
        }

        String code = DeviceInfo.getCountryCode(getActivity());

        if (TextUtils.isEmpty(code)) {

            return;
        }

        CountryList.Country2 country = countryConfig.findCountry(code);
        if ( country == null ) {

            return;
        }

        selectCountry(country, false);
    }

    /**
     * Needs countryConfig to be non-null, as it reads countries and helpUrl from it. Only a -2000
     * error from the forget page is forwarded as a cancel; other errors and success are ignored
     * here.
     */
    private void openForgetPage() {

        ForgetMobileFragment fragment = new ForgetMobileFragment(getManager());

        fragment.setListener(new ResultListener() {
            @Override
            public void onError(ViewController source, int code, String message) {

                if ( -2000 == code ) {

                    notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
                }
            }

            @Override
            public void onSuccess(ViewController source) {

            }
        });
        fragment.countries = countryConfig.countries;
        fragment.helpUrl = countryConfig.helpUrl;

        showAsDialog(fragment, null);
    }

    private void openCountryPicker() {

        Intent picker = new Intent(getActivity(), MoreCountryActivity.class);
        // The list is copied into an ArrayList because the intent extra requires that type.
        picker.putParcelableArrayListExtra("list", new ArrayList<>(countryConfig.countries));

        launchForResult(REQUEST_COUNTRY, picker);
    }

    /**
     * Cancels and nulls every request so no callback touches the page after detach.
     */
    private void releaseRequests() {

        if ( accountsRequest != null ) {

            accountsRequest.cancel();
            accountsRequest = null;
        }

        if ( loginRequest != null ) {

            loginRequest.cancel();
            loginRequest = null;
        }

        if ( configRequest != null ) {

            configRequest.cancel();
            configRequest = null;
        }
    }

    /**
     * Needs both a selected entry and a cached list; when findCountry finds nothing, selectCountry
     * ignores the null and the previous country stays.
     */
    private void syncCountryWithAccount() {

        if ( selectedAccount == null ) {

            return;
        }

        if ( countryConfig != null && selectedAccount.account != null ) {

            selectCountry(countryConfig.findCountry(selectedAccount.account.getCountryCode()), false);
        }
    }

    /**
     * Reports a -2000 error with an empty message whenever back is pressed, and always allows
     * going back.
     */
    @Override
    public boolean canGoBack() {

        notifyError(-2000, "");
        return true;
    }

    @Override
    protected void onDetach() {

        super.onDetach();

        releaseRequests();
    }

    /**
     * Expects a non-empty list, since it selects the first entry; loadAccounts only calls it when
     * the result has items.
     */
    private void showAccounts(List<Account> result) {

        replaceAccounts(result);

        expandButton.setVisibility(View.VISIBLE);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAccountPicker(getAccounts());
            }
        });

        selectAccountEntry(accounts.get(0));

        // The selection above could not set the country without a cached list, so the list is
        // fetched here and the country synced once it arrives.
        if ( countryConfig == null ) {

            requestConfig(new Callable<Nothing>() {
                @Override
                public Nothing call() {

                    syncCountryWithAccount();
                    return Nothing.VALUE;
                }
            }, null);
        }
    }

    @Override
    protected View createContent(Activity activity) {

        // Inflated with no parent; the caller attaches the view.
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_login, null);
    }

    /**
     * Rebuilds the entries from the records in order, wrapping each with its display phone and
     * masked or empty password.
     */
    private void replaceAccounts(List<Account> records) {

        accounts = new ArrayList<>();
        for ( int i = 0; i < records.size(); i++ ) {

            accounts.add(AccountEntry.create(records.get(i)));
        }
    }

    /**
     * Matches by equals; with no match the current selection is kept.
     */
    private void selectAccount(Account record) {

        for ( int i = 0; i < accounts.size(); i++ ) {

            if ( accounts.get(i).account.equals(record) ) {

                selectAccountEntry(accounts.get(i));
                break;
            }
        }
    }

    /**
     * A null entry clears both inputs. Otherwise the inputs get the entry's phone and its mask or
     * empty password, and the country follows the account.
     */
    private void selectAccountEntry(AccountEntry account) {

        this.selectedAccount = account;
        if ( account == null ) {

            accountNameInput.setText("");
            passwordInput.setText("");
            return;
        }

        accountNameInput.setText(account.getPhone());
        passwordInput.setText(account.getPassword());

        syncCountryWithAccount();
    }

    @Override
    protected void onContentBound(View content) {

        super.onContentBound(content);

        bindViews(content);
    }

    /**
     * Looks up every view and wires each click to its handler; the third-party login objects are
     * attached last, once the view exists.
     */
    private void bindViews(View view) {

        rootLayout = view.findViewById(R.id.mena_login);

        accountNameInput = view.findViewById(R.id.account_name);

        accountNameInput.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

        // drops every whitespace character from the typed account name
        InputFilter accountFilter = (source, start, end, dest, dstart, dend) -> {

            // Created lazily, so an empty range (as when text is deleted) never builds a string.
            StringBuilder builder = null;

            for ( int i = start; i < end; i++ ) {

                if ( builder == null ) {

                    builder = new StringBuilder();
                }

                // Example: pasting "555 123" appends every character but the space and returns
                // "555123".
                char c = source.charAt(i);

                if ( Character.isWhitespace(c) ||
                        Character.isSpaceChar(c) ) {

                    continue;
                }

                builder.append(c);
            }
            // A null return tells the framework to keep the source unchanged; this only happens
            // for an empty range.
            return builder != null ? builder.toString() : null;
        };

        accountNameInput.setFilters(new InputFilter[]{ accountFilter });

        expandButton = view.findViewById(R.id.expand);

        countryText = view.findViewById(R.id.country);
        countryText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        countryText.setOnClickListener(countryClickListener);

        countryPanel = view.findViewById(R.id.v2);

        forgetPasswordButton = view.findViewById(R.id.forget);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onForgetClick();

            }
        });

        passwordInput = view.findViewById(R.id.password);
        // Starts masked, in step with the checkbox being checked below.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        showPasswordCheckBox = view.findViewById(R.id.show);
        showPasswordCheckBox.setButtonDrawable(R.drawable.mena_accountkit_toggle_password);
        // Checked means masked, so the initial state matches the input type set above.
        showPasswordCheckBox.setChecked(true);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if ( isChecked ) {

                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {

                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });


        loginButton = view.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onLoginClick();
            }
        });

        guestButton = view.findViewById(R.id.guest);
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onGuestClick();
            }
        });

        registerButton = view.findViewById(R.id.regiter);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onRegisterClick();
            }
        });

        guestButton.setVisibility(View.GONE);
        guestButton.setOnClickListener(null);

        facebookButton = view.findViewById(R.id.facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFacebookClick();
            }
        });
        googleButton = view.findViewById(R.id.google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onGoogleClick();
            }
        });

        // The cast requires the hosting activity to be a FragmentActivity, or it throws
        // ClassCastException.
        facebookLogin.attachLoginButton((FragmentActivity) getActivity(), view);

        googleLogin.attachLoginButton((FragmentActivity) getActivity(), view);
    }


    /**
     * Sets up the header first, then applies the orientation layout to the attached view.
     */
    @Override
    protected void onViewAttached(Activity activity, View view) {

        super.onViewAttached(activity, view);

        setupHeader(view);

        updateLayoutForOrientation();
    }

    /**
     * Loads accounts only on the first add, so showing the page again keeps the current inputs and
     * selection.
     */
    @Override
    protected void onShown(boolean newlyAdded, Bundle savedState) {

        super.onShown(newlyAdded, savedState);

        if ( newlyAdded ) {

            loadAccounts();
        }
    }

    /**
     * Offers the result to googleLogin first, then facebookLogin; the first one that takes it ends
     * handling, and anything else goes to the parent.
     */
    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if ( googleLogin.onActivityResult(requestCode, resultCode, data) ) {

            return true;
        } else if ( facebookLogin.onActivityResult(requestCode, resultCode, data) ) {


            return true;
        }

        return super.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the country list; a newer call cancels the earlier request. Success is judged by a
     * non-null result, not by the code. The list is stored before onSuccess runs so callbacks can
     * read countryConfig, and an exception from either callback is printed and swallowed.
     */
    private void requestConfig( final Callable<Nothing> onSuccess, final Callable<Nothing> onFailure) {

        if ( configRequest != null ) {

            configRequest.cancel();
        }

        setLoading(true);

        configRequest = AccountKitClient.fetchCountryList(new Callback<CountryList>() {

            @Override
            public void onResult(int code, String message, CountryList result) {

                setLoading(false);

                if ( result != null ) {

                    setCountryConfig(result);

                    if ( onSuccess != null ) {

                        try {

                            onSuccess.call();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                } else {

                    if ( onFailure != null ) {

                        try {

                            onFailure.call();
                        } catch (Exception e ) {

                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first entry whose display phone equals the text exactly, or null.
     */
    private AccountEntry findAccountByPhone(String phone) {

        for ( int i = 0; i < accounts.size(); i++ ) {

            if (accounts.get(i).matchesPhone(phone)) {

                return accounts.get(i);
            }
        }

        return null;
    }

    private void setCountryConfig(CountryList countries) {

        this.countryConfig = countries;
    }

    /**
     * Hides back, sets the title, and makes close report a -2000 cancel with the cancel message.
     */
    private void setupHeader(View view) {

        backButton.setVisibility(View.GONE);
        titleView.setText(getActivity().getString(R.string.mena_accountkit_login_title));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
    }

    /**
     * Removes only the first equal entry; a duplicate record stays in the list.
     */
    private void removeAccount(Account account) {

        for ( int i = 0; i < accounts.size(); i++ ) {

            if (accounts.get(i).account.equals(account)) {

                accounts.remove(i);
                break;
            }
        }
    }

    /**
     * Ignores null. Portrait shows the dialing prefix through the format string and landscape
     * shows the country name. With clearSelection set, a chosen country drops the saved-account
     * selection and empties both inputs.
     */
    private void selectCountry(CountryList.Country2 country, boolean clearSelection) {

        if ( country == null ) {

            return;
        }

        selectedCountry = country;
        if ( getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {

            countryText.setText(getActivity().getString(R.string.mena_accountkit_account_sms_prefix_country_format, selectedCountry.getPrefix()));
        } else {

            countryText.setText(country.getName());
        }

        if ( clearSelection ) {

            if ( selectedAccount != null ) {

                selectAccountEntry(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A country picked by the user clears any account selection, because the saved account may
        // belong to another country.
        if ( requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK ) {

            selectCountry(data.getParcelableExtra("country"), true);

        } else if ( requestCode == REQUEST_ACCOUNTS && resultCode == Activity.RESULT_OK ) {

            // The "list" extra holds accounts to remove and the optional "record" extra holds the
            // account to select.
            onAccountsPicked(data.getParcelableArrayListExtra("list"), data.getParcelableExtra("record"));
        }
    }

    /**
     * Removes the returned accounts, then settles the selection. Example: entries A, B, C with B
     * selected; the picker returns [B] with no record, so B is removed and A becomes selected. The
     * parameter shadows the field, which is why the field is read through this.accounts.
     */
    private void onAccountsPicked(List<Account> accounts, Account selected) {

        if ( accounts != null && accounts.size() > 0 ) {

            AccountKitClient.syncAccounts(accounts);

            for ( int i = 0; i < accounts.size(); i++ ) {

                removeAccount(accounts.get(i));
            }
        }

        if ( selected != null ) {

            selectAccount(selected);
        } else {

            if ( selectedAccount != null ) {

                boolean removed = false;

                for ( int i = 0; accounts != null && i < accounts.size(); i++ ) {

                    if ( selectedAccount.account.equals(accounts.get(i)) ) {

                        removed = true;
                        break;
                    }
                }

                if ( removed ) {

                    if ( this.accounts.size() > 0 ) {

                        selectAccountEntry(this.accounts.get(0));
                    } else {

                        selectAccountEntry(null);
                    }
                }
            }
        }

        // Hides the expand button once no entries remain; its listener is left in place.
        if ( this.accounts.size() <= 0 ) {

            expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running login and signs up with the country code, phone and password, passing an
     * empty fourth argument. Loading is hidden before success or failure is handled.
     */
    private void loginWithCountry(final String countryCode, final String phone, final String pass) {

        if ( loginRequest != null ) {

            loginRequest.cancel();
        }

        setLoading(true);

        loginRequest = AccountKitClient.signUp(countryCode, phone, pass, "", new ResultCallback() {

            @Override
            protected void onBeforeResult() {

                super.onBeforeResult();

                setLoading(false);
            }

            @Override
            protected boolean handleFailure(int code, String message) {

                boolean result = false;

                // on 4004 continue with the mobile code page
                if ( code == 4004 ) {

                    result = true;
                    openVerifyFlow(countryCode, phone, pass);
                }

                return result;
            }
        });
    }

    /**
     * Always sends the accounts; the country list is added only when it has been cached.
     */
    private void openAccountPicker(List<Account> accounts) {

        Intent picker = new Intent(getActivity(), MoreAccountActivity.class);

        picker.putParcelableArrayListExtra("list", new ArrayList<>(accounts));

        if ( countryConfig != null ) {

            picker.putParcelableArrayListExtra("country_list", new ArrayList<>(countryConfig.countries));
        }

        launchForResult(REQUEST_ACCOUNTS, picker);
    }

    /**
     * Login result template: onBeforeResult always runs first, code 0 calls notifySuccess, and any
     * other code goes to handleFailure, which can claim it by returning true; otherwise the
     * message is toasted.
     */
    class ResultCallback implements Callback<Nothing> {

        @Override
        public void onResult(int code, String message, Nothing result) {

            onBeforeResult();
            if ( code == 0 ) {

                notifySuccess();
            } else {

                if ( !handleFailure(code, message) ) {

                    showError(code, message);
                }
            }
        }

        protected void onBeforeResult() {

        }

        protected boolean handleFailure(int code, String message) {

            return false;
        }
    }

    /**
     * Empties the account's sign and the entry's password; matchesPassword then fails for it. When
     * it is the selected entry, reselecting it refreshes the password input to empty.
     */
    private void clearAccount(AccountEntry account) {

        account.account.setSign("");
        account.setPassword("");
        if ( this.selectedAccount == account ) {

            selectAccountEntry(this.selectedAccount);
        }
    }

    /**
     * Toasts the message alone; the code is not shown.
     */
    private void showError(int code, String message) {

        ToastHelper.showToast(getActivity(), message);
    }

    /**
     * Sends the third-party data through updateCustomData with loading shown; code 0 completes the
     * page and any other code toasts the message.
     */
    private void loginWithGoogle(Map<String, Object> data) {

        setLoading(true);
        AccountKitClient.updateCustomData(data, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {

                setLoading(false);
                if ( code == 0 ) {

                    notifySuccess();
                } else {

                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Prefers the account's own country code and falls back to the selected country, toasting a
     * hint when neither exists. The account's name is sent, not the typed text.
     */
    private void loginWithAccount(Account account, String pass) {

        String countryCode = account.getCountryCode();

        if ( TextUtils.isEmpty(countryCode) ) {

            if ( selectedCountry == null || TextUtils.isEmpty(selectedCountry.getCode()) ) {

                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
                return;
            }

            countryCode = selectedCountry.getCode();
        }

        loginWithCountry(countryCode, account.getName(), pass);
    }

    /**
     * Needs a selected country with a code; without one it toasts a hint and sends nothing.
     */
    private void loginWithPhone(String phone, String password) {

        if ( selectedCountry == null || TextUtils.isEmpty(selectedCountry.getCode()) ) {

            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }

        loginWithCountry(selectedCountry.getCode(), phone, password);
    }

    /**
     * Opens the code page as a dialog with the values the sign-up used; any error from it is
     * reported as a -2000 cancel and success is forwarded.
     */
    private void openVerifyFlow(String countryCode, String phone, String password) {

        MobileCodePage fragment = new MobileCodePage(getManager());

        fragment.setListener(new ResultListener() {
            @Override
            public void onError(ViewController source, int code, String message) {

                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }

            @Override
            public void onSuccess(ViewController source) {

                notifySuccess();
            }
        });

        fragment.accountKey = countryCode;
        fragment.phoneNumber = phone;
        fragment.verifyTicket = password;

        showAsDialog(fragment, null);
    }

    /**
     * Logs in with the saved account alone, with no typed password. On 9002 the sign is cleared,
     * yet false is still returned, so the error is toasted too.
     */
    private void loginSavedAccount(final AccountEntry account) {

        if ( loginRequest != null ) {

            loginRequest.cancel();
        }

        setLoading(true);

        loginRequest = AccountKitClient.loginWithAccount(account.account, new ResultCallback() {

            @Override
            protected void onBeforeResult() {

                super.onBeforeResult();

                setLoading(false);
            }

            @Override
            protected boolean handleFailure(int code, String message) {

                // on 9002 forget the saved sign of this account
                if ( code == 9002 ) {

                   clearAccount(account);
                }

                return false;
            }
        });
    }

    /**
     * Copies the countries into a new list for the register page; its errors become a -2000 cancel
     * and success is forwarded.
     */
    private void openRegisterPage(String url, List<CountryList.Country2> countries) {

        RegisterFragment fragment = new RegisterFragment(getManager());

        fragment.setCallback(new ResultListener() {

            @Override
            public void onError(ViewController source, int code, String message) {

                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }

            @Override
            public void onSuccess(ViewController source) {

                notifySuccess();
            }
        });

        fragment.helpUrl = url;
        fragment.countries = new ArrayList<>(countries);
        showAsDialog(fragment, null);
    }

    /**
     * Same as loginWithGoogle, but the data goes through setCustomData.
     */
    private void loginWithFacebook(Map<String, Object> data) {

        setLoading(true);
        AccountKitClient.setCustomData(data, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {

                setLoading(false);
                if ( code == 0 ) {

                    notifySuccess();
                }else {

                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Pairs a saved account with the text the inputs show for it: the display name as the phone,
     * and the mask or an empty string as the password.
     */
    static class AccountEntry {

        Account account;

        private String phone;

        private String password;

        /**
         * Shown in place of the real password whenever the account has a saved sign.
         */
        private static final String PASSWORD_MASK = "********";

        private AccountEntry() {

        }

        /**
         * The password is the mask only when the account's sign is non-empty, and an empty string
         * otherwise.
         */
        static AccountEntry create(Account account) {

            AccountEntry result = new AccountEntry();
            result.account = account;
            result.phone = account.getDisplayName();

            // a saved sign is shown as a masked password
            if ( !TextUtils.isEmpty(account.getSign()) ) {

                result.password = PASSWORD_MASK;
            }else{

                result.password = "";
            }

            return result;
        }

        String getPhone() {

            return phone;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Exact, case-sensitive comparison against the display name; a null argument throws.
         */
        boolean matchesPhone(String phone) {

            return phone.equals(this.phone);
        }

        String getPassword() {

            return password;
        }

        /**
         * True only when the text equals the stored mask or password and the account still has a
         * sign, so after clearAccount this entry never matches.
         */
        boolean matchesPassword(String phone) {

            return phone.equals(this.password) && !TextUtils.isEmpty(account.getSign());
        }
    }
}
