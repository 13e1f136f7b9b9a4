/*
 * An account summary page that draws its rows from accountInfo and opens a child page for each
 * action. refreshView picks a layout from bits of the account type and wires each row's click to
 * an open method. Each open method rechecks the same state and, except for the password page,
 * shows its child as a dialog with this page as the result listener. When a bind, supplement,
 * bind-email or mobile-verify child reports success, the account is reloaded from AccountKitClient
 * and the page is redrawn. Back and close end the page through finishOrCancel, while a failed
 * re-login after logout ends it with -1000.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.util.TextDirUtils;

public class MinePage extends TitleBarController implements ResultListener {
    /**
     * Must be non-null before the content is bound, because refreshView dereferences it without a
     * check.
     */
    public UserInfo accountInfo;
    /**
     * Uid and type at entry; finishOrCancel compares the current account against these two fields
     * to choose between success and cancel.
     */
    public String initialAccount;
    public int initialFlags;
    private ImageView portraitView;
    private TextView uidView;
    private TextView accountView;
    /**
     * Visible only for accounts whose type has bit 8 set.
     */
    private View supplementaryView;
    private View passwordRow;
    private View mobileRow;
    private TextView mobileActionView;
    private TextView mobileTitleView;
    /**
     * Red badge, shown while the mobile is unverified and hidden as soon as its row is tapped.
     */
    private View mobileBadge;
    private View emailVerifyRow;
    private TextView emailVerifyTitleView;
    private TextView emailVerifyActionView;
    /**
     * Red badge, shown while the email is unverified and hidden as soon as the verify row is
     * tapped.
     */
    private View emailVerifyBadge;
    private View emailRow;
    private TextView emailModifyTitleView;
    private TextView emailModifyActionView;
    private Button logoutButton;

    public MinePage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    /**
     * With no email this does nothing; that case is handled by the row's own click, which calls
     * openDialog(false). An active email opens ModifyEmailTipPage, and an inactive one opens the
     * bind page with showOldEmail true.
     */
    private void openEmailEditor() {
        UserInfo info = accountInfo;
        if (info == null || info.getEmail() == null) {
            return;
        }
        if (info.getEmail().active) {
            ModifyEmailTipPage tipPage = new ModifyEmailTipPage(getManager());
            tipPage.setResultListener(this);
            tipPage.email = info.getEmail().address;
            showAsDialog(tipPage, null);
        } else {
            openDialog(true);
        }
    }

    /**
     * Runs only for an active mobile, the same state in which refreshView attaches this handler;
     * the uid is passed as mobileNumber.
     */
    private void openMobileEditor() {
        UserInfo info = accountInfo;
        if (info == null || !info.isMobileActive()) {
            return;
        }
        ModifyMobileVerifyPage mobilePage = new ModifyMobileVerifyPage(getManager());
        mobilePage.setResultListener(this);
        mobilePage.mobileNumber = info.getUid();
        showAsDialog(mobilePage, null);
    }

    /**
     * No listener is set on this page, so MinePage gets no onSuccess or onError from it; it
     * replaces the current page instead of showing as a dialog.
     */
    private void openPasswordPage() {
        replaceCurrent(new ModifyPasswordPage(getManager()), null);
    }

    /**
     * Opens whenever bit 8 is set in the account type, matching the row shown by refreshView.
     */
    private void openSupplementary() {
        UserInfo info = accountInfo;
        if (info == null || (info.getType() & 8) == 0) {
            return;
        }
        SupplementBasePage supplement = new SupplementInputStep(getManager());
        // The current account is handed over before the step is shown.
        supplement.accountInfo = info;
        supplement.setListener(this);
        showAsDialog(supplement, null);
    }

    /**
     * Acts only for an email that exists and is not active; in any other state the tap does
     * nothing.
     */
    private void openEmailVerify() {
        UserInfo info = accountInfo;
        if (info == null || info.getEmail() == null || info.getEmail().active) {
            return;
        }
        VerifyEmailTipPage tipPage = new VerifyEmailTipPage(getManager());
        tipPage.setListener(this);
        tipPage.email = info.getEmail().address;
        showAsDialog(tipPage, null);
    }

    /**
     * Mirror of openMobileEditor: it runs only while the mobile is not active and, like that
     * method, passes the uid as the number.
     */
    private void openMobileVerify() {
        UserInfo info = accountInfo;
        if (info == null || info.isMobileActive()) {
            return;
        }
        InputMobileCodePage codePage = new InputMobileCodePage(getManager());
        codePage.mobileNumber = info.getUid();
        codePage.setResultListener(this);
        showAsDialog(codePage, null);
    }

    /**
     * Type bits are checked in order: bit 8 wins over bits 2 and 4, and either of those wins over
     * the plain layout. For example, type 10 (8 plus 2) takes the bit 8 branch and shows the
     * supplementary row, not the Google logo. Each branch sets the visibility of every row,
     * because the method runs again after child results and must undo an earlier layout.
     */
    private void refreshView() {
        UserInfo info = accountInfo;
        uidView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_id, info.getUid()));
        accountView.setText(TextDirUtils.wrapRtl(info.getDisplayName()));
        if ((info.getType() & 8) != 0) {
            portraitView.setImageResource(R.drawable.mena_accountkit_mena_logo);
            passwordRow.setVisibility(View.GONE);
            mobileRow.setVisibility(View.GONE);
            emailVerifyRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.GONE);
            supplementaryView.setVisibility(View.VISIBLE);
            supplementaryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openSupplementary();
                }
            });
            return;
        }
        // 2: Google account, 4: Facebook account
        if (((info.getType() & 2) != 0) || ((info.getType() & 4) != 0)) {
            passwordRow.setVisibility(View.GONE);
            mobileRow.setVisibility(View.GONE);
            emailVerifyRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.GONE);
            supplementaryView.setVisibility(View.GONE);
            // Bit 2 is checked first, so a type with both 2 and 4 set shows the Google logo.
            if ((info.getType() & 2) != 0) {
                portraitView.setImageResource(R.drawable.mena_accountkit_google_logo);
            } else {
                portraitView.setImageResource(R.drawable.mena_accountkit_facebook_logo);
            }
            return;
        }
        portraitView.setImageResource(R.drawable.mena_accountkit_mena_logo);
        supplementaryView.setVisibility(View.GONE);
        passwordRow.setVisibility(View.VISIBLE);
        mobileRow.setVisibility(View.VISIBLE);
        // blockEmail hides both email rows here and also ends the method early further down,
        // before any email text or click handler is set.
        if (!BuildConfig.blockEmail) {
            emailVerifyRow.setVisibility(View.VISIBLE);
            emailRow.setVisibility(View.VISIBLE);
        } else {
            emailVerifyRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.GONE);
        }
        passwordRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPasswordPage();
            }
        });
        // The mobile row stays visible only when isSend is true and a security mobile is present;
        // if either is missing, the row is hidden.
        if (!info.isSend()) {
            mobileRow.setVisibility(View.GONE);
        } else {
            String securityMobile = info.getSecurityMobile();
            if (TextUtils.isEmpty(securityMobile)) {
                mobileRow.setVisibility(View.GONE);
            } else {
                // An active mobile offers modify; an inactive one offers verify and shows a red
                // badge that is cleared on tap.
                if (info.isMobileActive()) {
                    mobileTitleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_bind_mobile, TextDirUtils.wrapRtl(securityMobile)));
                    mobileActionView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_modify));
                    mobileRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            openMobileEditor();
                        }
                    });
                    mobileBadge.setVisibility(View.GONE);
                } else {
                    mobileTitleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_bind_mobile, TextDirUtils.wrapRtl(securityMobile)));
                    mobileActionView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_verify));
                    mobileRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            mobileBadge.setVisibility(View.GONE);
                            openMobileVerify();
                        }
                    });
                    mobileBadge.setVisibility(View.VISIBLE);
                }
            }
        }
        if (BuildConfig.blockEmail) {
            return;
        }
        // There are three email states. With no email, only the bind row shows and it calls
        // openDialog(false). An inactive email shows the verify row with its badge plus the modify
        // row. An active email shows only the modify row.
        UserInfo.EmailInfo emailInfo = info.getEmail();
        if (emailInfo == null) {
            emailVerifyRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.VISIBLE);
            emailModifyTitleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_bind_email_title));
            // Cleared because an earlier refresh may have left the modify action text here.
            emailModifyActionView.setText("");
            emailRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openDialog(false);
                }
            });
            return;
        }
        if (emailInfo.active) {
            emailVerifyRow.setVisibility(View.GONE);
        } else {
            emailVerifyRow.setVisibility(View.VISIBLE);
            emailVerifyTitleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_bind_email, TextDirUtils.wrapRtl(emailInfo.address)));
            emailVerifyActionView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_verify));
            emailVerifyRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    emailVerifyBadge.setVisibility(View.GONE);
                    openEmailVerify();
                }
            });
            emailVerifyBadge.setVisibility(View.VISIBLE);
        }
        emailRow.setVisibility(View.VISIBLE);
        emailModifyTitleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_bind_email, TextDirUtils.wrapRtl(emailInfo.address)));
        emailModifyActionView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_modify));
        emailRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openEmailEditor();
            }
        });
    }

    /**
     * Logs out locally first, then starts a manual login. Success reloads the account and redraws
     * this page in place; failure ends the page with -1000.
     */
    private void loginAgain() {
        AccountKitClient.logoutLocally();
        MenaAccountKit.login(getActivity(), MenaAccountKit.LOIN_FLAG_UI_MANUAL, new Callback<Nothing>() {
            public void onResult(int code, String message, Nothing result) {
                if (code == 0) {
                    accountInfo = AccountKitClient.getAccount();
                    refreshView();
                } else {
                    finishLogout();
                }
            }
        });
    }

    /**
     * Every branch returns without acting, so an error from any child leaves the account and the
     * layout as they were.
     */
    @Override
    public void onError(ViewController childController, int code, String message) {
        if (childController instanceof BindStep) {
            return;
        }

        if (childController instanceof VerifyStep) {
            return;
        }
        if (childController instanceof ModifyEmailMarker) {
            return;
        }

        if (childController instanceof SupplementStep) {
            return;
        }

        if (childController instanceof BindEmailMarker) {
            return;
        }
        if (childController instanceof VerifyMobileMarker) {
            return;
        }
    }

    @Override
    public void onSuccess(ViewController childController) {
        if (childController instanceof BindStep) {
            // The account is fetched again instead of being patched, so the view shows whatever
            // AccountKitClient now holds.
            accountInfo = AccountKitClient.getAccount();
            refreshView();
        }

        if (childController instanceof VerifyStep) {
            // nothing to refresh
        }

        if (childController instanceof ModifyEmailMarker) {
            // nothing to refresh
        }

        if (childController instanceof SupplementStep) {
            accountInfo = AccountKitClient.getAccount();
            refreshView();
        }

        if (childController instanceof BindEmailMarker) {
            accountInfo = AccountKitClient.getAccount();
            refreshView();
        }

        if (childController instanceof VerifyMobileMarker) {
            accountInfo = AccountKitClient.getAccount();
            refreshView();
        }
    }

    private void finishCancel() {
        // -2000 is the same code VerifyEmailTipPage reports when its flow is cancelled.
        finishWithResult(-2000, this.getActivity().getString(R.string.mena_accountkit_no), Nothing.VALUE);

    }

    private void finishSuccess() {
        finishWithResult(0, this.getActivity().getString(R.string.mena_accountkit_login_success), Nothing.VALUE);
    }

    private void finishLogout() {
        finishWithResult(-1000, this.getActivity().getString(R.string.mena_accountkit_account_mine_logout), Nothing.VALUE);
    }

    /**
     * Example: entering with uid A and type 1, a change that keeps uid A but turns the type into 9
     * gives finishSuccess, while unchanged uid and type give finishCancel. A null initialAccount
     * never equals the uid, so it always leads to success.
     */
    private void finishOrCancel() {
        if (!accountInfo.getUid().equals(initialAccount)) {
            finishSuccess();
        } else if (accountInfo.getType() != initialFlags) {
            finishSuccess();
        } else {
            finishCancel();
        }
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_mine, null);
    }

    @Override
    protected void onViewAttached(Activity activity, View rootView) {
        // The title-bar buttons are wired only after super.onViewAttached has returned.
        super.onViewAttached(activity, rootView);
        bindViews(getContentView());
    }

    @Override
    protected void onContentBound(View contentView) {
        // Every row is looked up before the final refreshView, which needs all of them;
        // accountInfo must already be set at this point.
        super.onContentBound(contentView);
        portraitView = contentView.findViewById(R.id.portrait);
        uidView = contentView.findViewById(R.id.uid);
        accountView = contentView.findViewById(R.id.account);
        supplementaryView = contentView.findViewById(R.id.supplementary);
        passwordRow = contentView.findViewById(R.id.password);
        mobileRow = contentView.findViewById(R.id.mobile);
        mobileActionView = contentView.findViewById(R.id.mobile_op);
        mobileTitleView = contentView.findViewById(R.id.mobile_title);
        mobileBadge = contentView.findViewById(R.id.mobile_op_red);
        emailVerifyRow = contentView.findViewById(R.id.email_verify);
        emailVerifyTitleView = contentView.findViewById(R.id.email_verify_title);
        emailVerifyActionView = contentView.findViewById(R.id.email_verify_op);
        emailVerifyBadge = contentView.findViewById(R.id.email_verify_red);
        emailRow = contentView.findViewById(R.id.email);
        emailModifyTitleView = contentView.findViewById(R.id.email_modify_title);
        emailModifyActionView = contentView.findViewById(R.id.email_modify_op);
        logoutButton = contentView.findViewById(R.id.logout);
        // When shown, the logout button logs out and prompts a new login instead of closing the
        // page.
        if (BuildConfig.mineShowLogout) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginAgain();
                }
            });
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        refreshView();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
    }

    /**
     * blockedMode becomes showOldEmail: openEmailEditor passes true for an existing unverified
     * email, and the bind row passes false when there is no email. isBindingMode is false on both
     * paths.
     */
    private void openDialog(boolean blockedMode) {
        BindEmailInputPage inputPage = new BindEmailInputPage(getManager());
        inputPage.isBindingMode = false;
        inputPage.passwordVisible = true;
        inputPage.showOldEmail = blockedMode;
        inputPage.setResultListener(this);
        showAsDialog(inputPage, null);
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    /**
     * Back and close both run finishOrCancel, so either exit reports whether the account changed.
     */
    private void bindViews(View root) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishOrCancel();
            }
        });
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishOrCancel();
            }
        });
    }

    @Override
    protected int getStartMargin(Activity activity) {
        return 0;
    }

    @Override
    protected int getEndMargin(Activity activity) {
        return 0;
    }

}
