/*
 * Asks for a mobile number and looks it up with AccountKitClient.getProfile. If the call succeeds
 * and returns at least one country, the step is replaced by a ChooseCountryPage. That page
 * receives this step's listener, the number, helpUrl and the returned CountryList. An empty list
 * or a failed call only shows a toast and leaves the user on this page. Only one lookup is tracked
 * at a time, and detaching cancels it.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;

public class ForgetMobileStep extends AccountStep2 {
    /**
     * Not read on this page; it is handed on to the next page in goToAccountStep.
     */
    public String helpUrl;

    private Button nextButton;
    private TextView prefixView;
    private EditText mobileInput;
    private AsyncCall<CountryList> pendingRequest;

    public ForgetMobileStep(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * The code is ignored, so the Integer.MIN_VALUE passed for an empty result changes nothing
     * beyond the toast.
     */
    private void showError(int code, String reason) {
        ToastHelper.showToast(getActivity(), reason);
    }

    private void requestAccount(final String phoneNumber) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        setLoading(true);
        pendingRequest = AccountKitClient.getProfile(phoneNumber, new Callback<CountryList>() {
            @Override
            public void onResult(int code, String reason, CountryList result) {
                setLoading(false);
                if (code == 0) {
                    // A success code is taken to come with a non-null result and list; a list of
                    // size 0 is reported with the number-not-exist message instead of moving on.
                    if (result.countries.size() > 0) {
                        goToAccountStep(result, phoneNumber);
                    } else {
                        showError(Integer.MIN_VALUE, getActivity()
                                .getString(R.string.mena_accountkit_phone_number_not_exist));
                    }

                } else {
                    showError(code, reason);
                }
            }
        });
    }

    private void submitPhone() {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty and just
        // shows the hint toast.
        String phone = mobileInput.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            requestAccount(phone);
        } else {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
        }
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_only_input_mobile, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        prefixView = contentView.findViewById(R.id.mobile_prefix);
        mobileInput = contentView.findViewById(R.id.mobile);
        nextButton = contentView.findViewById(R.id.ok);
        nextButton.setOnClickListener((v) -> submitPhone());
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle data) {
        super.onShown(newlyAdded, data);
    }

    private void goToAccountStep(CountryList countryList, String phone) {
        ChooseCountryPage step = new ChooseCountryPage(getManager());
        // Passing this step's listener on means the next page reports its result to the same
        // listener.
        step.setListener(getListener());
        step.phone = phone;
        step.helpUrl = helpUrl;
        step.countryData = countryList;
        replaceCurrent(step, null);
    }
}
