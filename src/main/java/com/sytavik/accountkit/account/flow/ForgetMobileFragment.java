/*
 * First step of account recovery: the user picks a country, enters a mobile number, and the page
 * looks up the matching account. When first shown, it binds the country row that fits the
 * orientation and preselects the country that matches the device; the picker activity can change
 * it later. A successful lookup replaces this page with ForgetChooseTypeFragment, carrying the
 * number, country code, help URL and account info. The forget-country link replaces it with
 * ForgetMobileStep instead. A new lookup cancels the previous one, and a pending lookup is
 * cancelled on detach.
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
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.AccountInfo;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DensityUtil;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ForgetMobileFragment extends AccountStep2 {

    /**
     * Supplied by the caller; a null or empty list disables both the picker and auto-selection.
     */
    public List<CountryList.Country2> countries;

    public String helpUrl;

    private TextView countryNameText;

    private View countryLandLayout;

    private View countryPortLayout;

    private TextView prefixText;

    private EditText mobileInput;

    private Button nextButton;

    /**
     * Stays null until auto-selection or the picker sets it, and onNext refuses to continue while
     * it is null.
     */
    private CountryList.Country2 selectedCountry;

    /**
     * Handle of the in-flight lookup, cancelled before a new one starts and again on detach.
     */
    private AsyncCall<AccountInfo> requestHandle;

    public ForgetMobileFragment(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    /**
     * Selects the first country whose code equals the device country code. With no list, an empty
     * device code or no match, nothing is selected and the user must pick a country.
     */
    private void autoSelectCountry() {
        if (countries == null) {
            return;
        }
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

    /**
     * Country is checked before number, so with neither set the user first sees the country hint.
     * The number is trimmed, so input that is only whitespace counts as empty.
     */
    private void onNext() {
        if (selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }

        String phone = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        requestSms(phone);

    }

    private void requestSms(final String phone) {
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        setLoading(true);
        // Looks up the account for the selected country code and the trimmed number, and clears
        // the loading state on every result before branching.
        requestHandle = AccountKitClient.fetchAccountInfo(selectedCountry.getCode(), phone, new Callback<AccountInfo>() {
            @Override
            public void onResult(int code, String desc, AccountInfo result) {
                setLoading(false);
                // Code 0 is success. Any other code shows the server's description as a toast, and
                // showError does not use the code itself.
                if (code != 0) {
                    showError(code, desc);
                } else {
                    openForgetStep(result, phone);
                }
            }
        });
    }

    private void showError(int code, String desc) {
        ToastHelper.showToast(getActivity(), desc);
    }

    /**
     * Reads selectedCountry, which onNext has already checked is set.
     */
    private void openForgetStep(AccountInfo info, String phone) {
        ForgetChooseTypeFragment forgetFragment = new ForgetChooseTypeFragment(getManager());
        forgetFragment.setListener(getListener());
        forgetFragment.account = phone;
        forgetFragment.helpUrl = helpUrl;
        forgetFragment.countryCode = selectedCountry.getCode();
        forgetFragment.accountInfo = info;
        replaceCurrent(forgetFragment, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // The pending lookup is cancelled here because its callback would toast or replace the
        // page through this controller.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    private void openCountryPicker() {
        if (countries == null || countries.size() <= 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied; the picker sends
        // its choice back under the "country" extra.
        intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
        launchForResult(REQ_CODE_COUNTRY, intent);
    }

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQ_CODE_COUNTRY = 1024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored, so the current selection stays.
        if (requestCode == REQ_CODE_COUNTRY && resultCode == Activity.RESULT_OK) {
            CountryList.Country2 country = data.getParcelableExtra("country");
            selectCountry(country);
        }
    }

    private void selectCountry(CountryList.Country2 country) {
        // The prefix gets its 8dp start margin only when a country is first chosen; later picks
        // only update the texts. The cast requires the prefix view to sit in a LinearLayout.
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
     * Opened from the forgetCountry link: ForgetMobileStep replaces this page, with the same
     * listener and help URL.
     */
    private void openForgetCountry() {
        ForgetMobileStep forgetCountryStep = new ForgetMobileStep(getManager());
        forgetCountryStep.setListener(getListener());
        forgetCountryStep.helpUrl = helpUrl;
        replaceCurrent(forgetCountryStep, null);
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);

        prefixText = contentView.findViewById(R.id.mobile_prefix);
        prefixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        mobileInput = contentView.findViewById(R.id.mobile);
        nextButton = contentView.findViewById(R.id.ok);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        String forgetCountryTip = getActivity().getString(R.string.mena_accountkit_forget_country_tip);
        TextView forgetCountry = contentView.findViewById(R.id.forgetCountry);
        // The Html.fromHtml overload that takes flags exists from Android N; older releases use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            forgetCountry.setText(Html.fromHtml(forgetCountryTip, Html.FROM_HTML_MODE_LEGACY));
        } else {
            forgetCountry.setText(Html.fromHtml(forgetCountryTip));
        }
        forgetCountry.setOnClickListener(v -> openForgetCountry());
    }

    private void bindCountryViews(View contentView) {
        countryLandLayout = contentView.findViewById(R.id.country_land_layout);
        countryPortLayout = contentView.findViewById(R.id.country_port);
        // Portrait uses the portrait country row, and any other orientation the landscape one.
        // countryNameText always points at the visible row.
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

    @Override
    protected View createContent(Activity context) {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_input_mobile, null);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        // Countries are bound and auto-selected only on first display, so returning to the page
        // keeps the user's pick. Binding must come first because selectCountry writes to
        // countryNameText.
        if (newlyAdded) {
            bindCountryViews(getContentView());
            autoSelectCountry();
        }
    }
}
