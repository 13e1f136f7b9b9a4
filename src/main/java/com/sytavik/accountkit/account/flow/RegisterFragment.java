/*
 * Phone registration page: the user picks a country, enters a number and a password of at least
 * six characters, and submits. Countries whose allowSms flag is false go straight to
 * registerWithPhone; for the others the number is first looked up with fetchAccountInfo. Either
 * path can hand off to MobileCodePage, shown as a dialog, and its outcome becomes this page's
 * success or cancel result through the inherited callback. Country views are bound and a country
 * preselected when the page is newly added, and both pending requests are cancelled on detach.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.AccountInfo;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DensityUtil;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.accountkit.util.KeyboardUtils;
import com.sytavik.accountkit.ui2.ViewController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class RegisterFragment extends AccountBaseFragment {

    /**
     * Caller-supplied list used by the picker and by auto-selection. Auto-selection iterates it
     * without a null check, so it must be set before the page is first shown.
     */
    public List<CountryList.Country2> countries;

    /**
     * Substituted into the register tip text and passed to the help page.
     */
    public String helpUrl;

    private View countryLandLayout;
    private View countryPortLayout;
    private TextView countryNameText;
    private TextView prefixText;
    private EditText mobileInput;
    private EditText passwordInput;
    private TextView registerTip;
    private Button registerButton;

    /**
     * Null until auto-selection or the picker chooses a country, and onRegister refuses to submit
     * while it is null.
     */
    private CountryList.Country2 selectedCountry;

    /**
     * Handle of the pending registerWithPhone call, set to null after it is cancelled.
     */
    private AsyncCall<Nothing> cancelRequest;

    /**
     * Handle of the pending lookup, replaced on each new lookup and cancelled on detach.
     */
    private AsyncCall<AccountInfo> loginRequest;

    public RegisterFragment(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    private void openCountryPicker() {
        if (countries == null || countries.size() <= 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
        intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
        launchForResult(REQ_CODE_COUNTRY, intent);
    }

    /**
     * Picks the first country whose code equals the device's; an empty device code or no match
     * leaves the selection unset.
     */
    private void autoSelectCountry() {
        String countryCode = DeviceInfo.getCountryCode(getActivity());
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        for (CountryList.Country2 country : countries) {
            if (countryCode.equals(country.getCode())) {
                selectCountry(country);
                break;
            }
        }
    }

    private static final int REQ_CODE_COUNTRY = 1024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_COUNTRY && resultCode == Activity.RESULT_OK) {
            CountryList.Country2 country = data.getParcelableExtra("country");
            selectCountry(country);
        }
    }

    /**
     * On the first selection the prefix view also gets an 8dp start margin, and its parent must be
     * a LinearLayout for the cast to hold.
     */
    private void selectCountry(CountryList.Country2 country) {
        boolean firstSelected = selectedCountry == null;
        selectedCountry = country;
        countryNameText.setText(country.getName());
        prefixText.setText(getActivity().getString(R.string.mena_accountkit_account_sms_prefix_format,
                selectedCountry.getPrefix()));
        if (firstSelected) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prefixText.getLayoutParams();
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(params, DensityUtil.dpToPx(prefixText.getContext(), 8f));
            prefixText.setLayoutParams(params);
        }
    }

    /**
     * Checks run in the order phone, password, length, country, and the first failure shows its
     * toast and stops. Example: a password input of "  abc12 " trims to five characters and is
     * rejected by the length check even though it is not empty.
     */
    private void onRegister() {
        String phone = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        String pass = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        if (pass.length() < 6) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_min_pass);
            return;
        }

        if (selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }

        // When allowSms is false, the account is registered directly; when it is true, the number
        // is looked up first, and the lookup result decides whether the code page opens.
        if (!selectedCountry.allowSms) {
            registerAccount(selectedCountry.getCode(), phone, pass);
        } else {
            loginWithPassword(selectedCountry.getCode(), phone, pass);
        }
    }

    /**
     * Does nothing when no registration call is pending.
     */
    private void cancelRegisterRequest() {
        if (cancelRequest != null) {
            cancelRequest.cancel();
            cancelRequest = null;
        }
    }

    private void openRegisterHelp() {
        HelpPage helpPage = new HelpPage(getManager());
        helpPage.titleResId = R.string.mena_accountkit_account_register_help;
        helpPage.url = helpUrl;
        // The help page gets this page's callback as its listener and replaces this page.
        helpPage.setListener(getCallback());
        replaceCurrent(helpPage, null);
    }

    @Override
    protected View createContent(Activity context) {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_register, null);
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);

        passwordInput = contentView.findViewById(R.id.password);
        mobileInput = contentView.findViewById(R.id.mobile);
        registerButton = contentView.findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });
        prefixText = contentView.findViewById(R.id.mobile_prefix);
        prefixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        bindRegisterTip(contentView);

    }

    @Override
    protected void onDetach() {
        super.onDetach();

        // Both pending calls are cancelled here, since their callbacks update the loading state,
        // show toasts or navigate through this page.
        cancelRegisterRequest();

        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    private void bindRegisterTip(View contentView) {
        registerTip = contentView.findViewById(R.id.register_tip);
        // Every "place_holder" in the localized tip is replaced with helpUrl before the HTML is
        // parsed, so the URL appears in the tip markup.
        String registerTipText = getActivity().getString(R.string.mena_accountkit_account_register_tip).replace("place_holder", helpUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerTip.setText(Html.fromHtml(registerTipText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            registerTip.setText(Html.fromHtml(registerTipText));
        }
        registerTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterHelp();
            }
        });
    }

    private void bindViews(View contentView) {
        countryLandLayout = contentView.findViewById(R.id.country_land_layout);
        countryPortLayout = contentView.findViewById(R.id.country_port);
        // Orientation decides which country row is shown and which TextView selectCountry writes
        // the country name into.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            countryNameText = contentView.findViewById(R.id.country);
            countryLandLayout.setVisibility(View.GONE);
            countryPortLayout.setVisibility(View.VISIBLE);
        } else {
            countryNameText = contentView.findViewById(R.id.country_land);
            countryLandLayout.setVisibility(View.VISIBLE);
            countryPortLayout.setVisibility(View.GONE);
        }
        countryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
    }

    private void showError(int code, String desc) {
        ToastHelper.showToast(getActivity(), desc);
    }

    private void registerAccount(final String countryCode, final String phoneNumber, final String pass) {

        cancelRegisterRequest();

        setLoading(true);

        cancelRequest = AccountKitClient.registerWithPhone(countryCode, phoneNumber, pass, "", new Callback<Nothing>() {
            @Override
            public void onResult(int resultCode, String desc, Nothing result) {
                setLoading(false);
                // Code 0 reports success through the inherited callback. Code 3007 hands off to
                // the code page with the same details, and any other code toasts the server's
                // description.
                if (resultCode == 0) {
                    notifySuccess();
                } else if (resultCode == 3007) {
                    startLoginFlow(countryCode, phoneNumber, pass);
                } else {
                    showError(resultCode, desc);
                }
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        // Views are bound before auto-selection, which needs countryNameText. Focus and the
        // keyboard are requested when the page is newly added.
        if (newlyAdded) {
            bindViews(getContentView());
            autoSelectCountry();
            mobileInput.requestFocus();
            KeyboardUtils.showKeyboard(mobileInput);
        }
    }

    /**
     * The code page reports to this page instead of the shared callback. Its success becomes this
     * page's success, and any of its errors becomes the cancel result with -2000, whatever the
     * original code was.
     */
    private void startLoginFlow(String countryCode, String phoneNumber, String pwd) {
        MobileCodePage page = new MobileCodePage(getManager());
        page.setListener(new ResultListener() {
            @Override
            public void onSuccess(ViewController controller) {
                notifySuccess();
            }

            @Override
            public void onError(ViewController controller, int code, String desc) {
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
        // The country code is passed as accountKey and the password as verifyTicket.
        page.mode = 1;
        page.accountKey = countryCode;
        page.phoneNumber = phoneNumber;
        page.verifyTicket = pwd;
        showAsDialog(page, null);
    }

    private void loginWithPassword(String countryCode, String phoneNumber, String pwd) {
        if (loginRequest != null) {
            loginRequest.cancel();
        }

        setLoading(true);
        // Code 15002 hands off to the code page, and -1 toasts the server's description. Every
        // other code, including 0, shows the phonereg_hint_exist message and does not continue.
        loginRequest = AccountKitClient.fetchAccountInfo(countryCode, phoneNumber, new Callback<AccountInfo>() {
            @Override
            public void onResult(int code, String desc, AccountInfo accountInfo) {
                setLoading(false);
                if (code == 15002) {
                    startLoginFlow(countryCode, phoneNumber, pwd);
                } else if (code == -1) {
                    ToastHelper.showToast(getActivity(), desc);
                } else {
                    ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_exist);
                }
            }
        });
    }
}
