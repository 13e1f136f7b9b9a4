/*
 * Runs the login UI inside a view controller manager. onCreate picks the first page from a bitmask
 * flag extra: auto login, manual login or guest supplement. Pages report back through onSuccess
 * and onError. A successful login may open a supplement-guide or email-binding dialog before
 * finishing. The result starts as a cancel message and becomes a success message only through
 * loginSuccess. Both loginCancel and loginSuccess end by finishing every controller through vcm.
 */
package com.sytavik.accountkit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.util.ResourceUtils;
import com.sytavik.accountkit.util.StringResolver;
import com.sytavik.accountkit.ui2.AccountKitActivity;
import com.sytavik.accountkit.ui2.ViewController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.account.flow.AutoLoginPage;
import com.sytavik.accountkit.account.flow.BindEmailBasePage;
import com.sytavik.accountkit.account.flow.BindEmailGuidePage;
import com.sytavik.accountkit.account.flow.BindStep;
import com.sytavik.accountkit.account.flow.LoginScreen;
import com.sytavik.accountkit.account.flow.LoginStep;
import com.sytavik.accountkit.account.flow.ResultListener;
import com.sytavik.accountkit.account.flow.SupplementGuideStep;
import com.sytavik.accountkit.account.flow.SupplementStep;
import com.sytavik.accountkit.account.flow.SupplementSyncPage;

public class LoginActivity extends AccountKitActivity implements ResultListener {

    public final static String FLAG = "flag";
    public final static String ACCESS_TOKEN = "ak";

    /**
     * Auto login is offered only when the client reports an active session.
     */
    private boolean autoLoginOption() {
        return AccountKitClient.hasActiveSession();
    }

    /**
     * Also reached from onError when auto login fails, so that the user can try again by hand.
     */
    private void initManualLogin() {
        LoginScreen screen = new LoginScreen(vcm);
        screen.setListener(this);
        vcm.replaceTop(screen, null);
    }

    //自动登录
    private void initAutoLogin() {
        AutoLoginPage fragment = new AutoLoginPage(vcm);
        fragment.setListener(this);
        vcm.replaceTop(fragment, null);
    }

    private void initSupplement(String token) {
        SupplementSyncPage screen = new SupplementSyncPage(vcm);
        // The token comes from the ACCESS_TOKEN extra and is null when the caller gave none.
        screen.sessionToken = token;
        screen.setListener(this);
        vcm.replaceTop(screen, null);
    }

    private void loginCancel() {
        setCancelResult(StringResolver.getString(this, R.string.mena_accountkit_login_cancel));
        vcm.finishAll();
    }

    private void loginSuccess() {
        // Result code 0 carries the success text; the cancel text set in onCreate stays for any
        // other way out.
        setResult(0, StringResolver.getString(this, R.string.mena_accountkit_login_success));
        vcm.finishAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result defaults to cancel, so backing out or finishing before any page decides
        // reports a cancel.
        setCancelResult(StringResolver.getString(this, R.string.mena_accountkit_login_cancel));

        LayoutInflater inflater = LayoutInflater.from(this);

        int layoutId = ResourceUtils.resolveLayoutRes(this, R.layout.mena_accountkit_blank_frame);

        View view = inflater.inflate(layoutId, null);
        setContentView(view);

        // initial view controller manager
        ViewControllerManager manager = ViewControllerManager.create(this, ((ViewGroup) view));
        setupViewControllerManager(manager);

        // A missing extra counts as auto (1). The bits are tested in order: auto, then manual,
        // then supplement. For example, flag 3 with a session gives auto login and flag 3 without
        // one gives manual. Flag 1 without a session matches no branch, so no page is set.
        int flag = getIntent().getIntExtra(FLAG, MenaAccountKit.LOGIN_FLAG_UI_AUTO);

        if (((MenaAccountKit.LOGIN_FLAG_UI_AUTO & flag) != 0) && autoLoginOption()) {
            initAutoLogin();
        } else if ((MenaAccountKit.LOIN_FLAG_UI_MANUAL & flag) != 0) {
            initManualLogin();
        } else if ((flag & MenaAccountKit.LOGIN_FLAG_UI_SUPPLEMENT) != 0) {
            initSupplement(getIntent().getStringExtra(ACCESS_TOKEN));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(ViewController page) {
        if (page instanceof LoginStep) {
            UserInfo userInfo = AccountKitClient.getAccount();
            if (userInfo == null) {
                loginCancel();
                return;
            }

            if (userInfo.getGuide().enabled) {
                // Type bit 8 is tested first, so type 9 gets the supplement guide. The email guide
                // needs bit 1, no email address and blockEmail false. With blockEmail true as
                // built, that branch is never taken and such accounts go straight to success.
                if ((userInfo.getType() & 8) != 0) {
                    SupplementGuideStep step = new SupplementGuideStep(vcm);
                    step.accountInfo = userInfo;
                    step.setListener(this);
                    vcm.showAsDialog(step, null);
                } else if ((userInfo.getType() & 1) != 0 &&
                        (userInfo.getEmail() == null ||
                                TextUtils.isEmpty(userInfo.getEmail().address)) && !BuildConfig.blockEmail) {
                    BindEmailBasePage basePage = new BindEmailGuidePage(vcm);
                    basePage.service = userInfo;
                    basePage.setResultListener(this);

                    vcm.showAsDialog(basePage, null);
                } else {
                    loginSuccess();
                }
            } else {
                // 登录成功
                loginSuccess();
            }
        } else if (page instanceof BindStep) {
            // The guide dialogs report as BindStep or SupplementStep, and both finish as success.
            loginSuccess();
        } else if (page instanceof SupplementStep) {
            loginSuccess();
        }
    }

    @Override
    public void onError(ViewController page, int errorCode, String msg) {
        // An auto-login failure falls back to manual login and a manual login failure cancels. An
        // error from a BindStep still finishes with the success result, while a SupplementStep
        // error cancels. A LoginStep that is neither AutoLoginPage nor LoginScreen does nothing.
        if (page instanceof LoginStep) {
            if (page instanceof AutoLoginPage) {
                // 自动登录失败，转为手动登录
                initManualLogin();
            } else if (page instanceof LoginScreen) {
                // 手动登录失败 或 关闭，关闭整个授权登录组件
                loginCancel();
            }
        } else if (page instanceof BindStep) {
            // Bind 失败 或 关闭，关闭整个授权登录组件
            loginSuccess();
        } else if (page instanceof SupplementStep) {
            // 补充信息失败 或 关闭，关闭整个授权登录组件
            loginCancel();
        }
    }

}
