/*
 * Lets the user choose to recover an account through either its mobile number or its email, both
 * taken from an AccountInfo supplied by the caller. onContentBound hides both option rows and
 * fills them with placeholder text. When the page is first shown, showAccountInfo reveals a row
 * for each contact that is present and preselects one. The two checkboxes act as an exclusive pair
 * driven by row taps. The confirm button replaces this page with the reset step that matches the
 * checked box, passing accountInfo.uid and the shared listener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.AccountInfo;
import com.sytavik.accountkit.util.TextDirUtils;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;

public class ForgetChooseTypeFragment extends AccountStep2 {

    /**
     * Must be set before the page is first shown, because showAccountInfo and both reset openers
     * read it without a null check.
     */
    public AccountInfo accountInfo;

    public String account;

    public String countryCode;

    public String helpUrl;

    private TextView tipView;
    private TextView accountText;
    private CheckBox mobileCheck;
    private CheckBox emailCheck;
    private View mobileLayout;
    private View emailLayout;
    private TextView mobileTypeText;
    private TextView emailTypeText;
    private Button confirmButton;

    public ForgetChooseTypeFragment(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    /**
     * The account string is passed through TextDirUtils.wrapRtl before it is formatted into the
     * localized hint.
     */
    private void setAccountText(String account) {
        String hint = getActivity().getString(R.string.mena_accountkit_account_forget_choose_account, TextDirUtils.wrapRtl(account));
        this.accountText.setText(hint);
    }

    private void setMobileText(String mobile) {
        String hint = getActivity().getString(R.string.mena_accountkit_account_forget_choose_mobile, TextDirUtils.wrapRtl(mobile));
        mobileTypeText.setText(hint);
    }

    private void setEmailText(String email) {
        String hint = getActivity().getString(R.string.mena_accountkit_account_forget_choose_email, TextDirUtils.wrapRtl(email));
        emailTypeText.setText(hint);
    }

    private void selectEmail() {
        this.mobileCheck.setChecked(false);
        this.emailCheck.setChecked(true);
    }

    private void selectMobile() {
        this.emailCheck.setChecked(false);
        this.mobileCheck.setChecked(true);
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);

        this.accountText = contentView.findViewById(R.id.account);
        setAccountText(account);

        mobileLayout = contentView.findViewById(R.id.mobile_layout);
        mobileLayout.setVisibility(View.GONE);
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMobile();
            }
        });

        emailLayout = contentView.findViewById(R.id.email_layout);
        emailLayout.setVisibility(View.GONE);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmail();
            }
        });
        // Formatting an empty value gives each row its template text until showAccountInfo
        // supplies the real contact.
        mobileTypeText = contentView.findViewById(R.id.mobile_type);
        setMobileText("");
        emailTypeText = contentView.findViewById(R.id.email_type);
        setEmailText("");

        mobileCheck = contentView.findViewById(R.id.mobile_choose);
        mobileCheck.setButtonDrawable(R.drawable.mena_accountkit_rb_bg);
        mobileCheck.setChecked(false);
        // Direct taps on the boxes are disabled, so a tap on a row drives the choice through
        // selectMobile or selectEmail, each of which unchecks the other box.
        mobileCheck.setClickable(false);

        emailCheck = contentView.findViewById(R.id.email_choose);
        emailCheck.setButtonDrawable(R.drawable.mena_accountkit_rb_bg);
        emailCheck.setChecked(false);
        emailCheck.setClickable(false);

        confirmButton = contentView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        tipView = contentView.findViewById(R.id.tip);
        // The help tip appears only when a help URL was provided; with a null or empty helpUrl it
        // stays hidden and gets no click listener.
        if (TextUtils.isEmpty(helpUrl)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelp();
                }
            });
        }
    }

    private void openHelp() {
        HelpPage helpPage = new HelpPage(getManager());
        helpPage.url = helpUrl;
        helpPage.setListener(getListener());
        // The help page takes this page's place and reports to the same listener.
        replaceCurrent(helpPage, null);
    }

    /**
     * The mobile box is tested first, so if both boxes were checked the ForgetPasswordPage branch
     * would run. With neither checked, a toast asks the user to choose and nothing opens.
     */
    private void onConfirm() {
        if (this.mobileCheck.isChecked()) {
            openEmailReset();
        } else if (this.emailCheck.isChecked()) {
            openMobileReset();
        } else {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_forget_choose_type);
        }
    }

    private void openEmailReset() {
        ForgetPasswordPage emailStep = new ForgetPasswordPage(getManager());
        emailStep.phoneNumber = accountInfo.uid;
        emailStep.setListener(getListener());
        replaceCurrent(emailStep, null);
    }

    private void openMobileReset() {
        ForgetEmailStep mobileStep = new ForgetEmailStep(getManager());
        mobileStep.email = accountInfo.uid;
        mobileStep.setListener(getListener());
        replaceCurrent(mobileStep, null);
    }

    @Override
    protected View createContent(Activity context) {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_type, null);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        // Only a newly added page shows the account info, so returning to it keeps the choice.
        if (newlyAdded) {
            showAccountInfo();
        }
    }

    /**
     * Runs after onContentBound has hidden both rows. Example: an empty mobile and an email with
     * blockEmail false shows only the email row, already checked. An empty mobile and an empty
     * email shows no row, so confirm only toasts.
     */
    private void showAccountInfo() {
        AccountInfo info = accountInfo;
        if (!TextUtils.isEmpty(info.mobile)) {
            mobileLayout.setVisibility(View.VISIBLE);
            // A present mobile number replaces the account text that onContentBound set from the
            // account field.
            setAccountText(info.mobile);
            setMobileText(info.mobile);
            selectMobile();
        }
        // BuildConfig.blockEmail hides the email option even when an email exists.
        if (!TextUtils.isEmpty(info.email) && !BuildConfig.blockEmail) {
            emailLayout.setVisibility(View.VISIBLE);
            setEmailText(info.email);
            // A visible mobile row here means selectMobile already ran, so email stays unchecked
            // and mobile is the default when both exist.
            if (mobileLayout.getVisibility() != View.VISIBLE) {
                emailCheck.setChecked(true);
            }
        }

    }
}
