/*
 * Completes registration: builds an account request from the chosen user name and password plus
 * the credential extras that the previous screen passed in. It picks the credential type from
 * which extras are present. After the register call succeeds, the returned user is stored in a
 * static field. loginEasemob then uploads the language setting, links the kit account with the
 * user's token and switches the session to the new user id. Only when the switch succeeds does it
 * open the main screen, post AuthorizeEvent so the earlier registration screens close, and finish.
 * The static cooperator supplies the facility id and is filled from the response when still unset.
 */
package com.welretra.radella.ui.authorize;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.RegisterCompleteBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.CooperatorBean;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.bean.UserBean;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.model.request.AccountBean;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.binding.BindingListener;
import com.welretra.radella.utils.log.LogUtils;

import app.locale.AppLocales;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Final registration step: choose a user name and password.
 */
public class RegisterCompleteActivity extends BaseActivity2 {

    /** The partner that brought the user (kept for the app's run, as RadellaApplication kept it). */
    public static CooperatorBean cooperator;

    RegisterCompleteBinding binding;
    /** The account that the register call answered (kept for the app's run; the main screen reads its tour flag). */
    public static UserBean currentUser;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_register_complete, container, true);
        // Each field gets its own observable holder. onOptionsItemSelected reads both, and
        // clickDeleteMobileNumber clears the user name holder.
        binding.setUsername( new BindingListener());
        binding.setPassword(new BindingListener());
    }

    @Override
    public void initViews() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setTitle(getString(R.string.sign_in));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case R.id.next:
                // A blank user name or password stops here with an alert and no request.
                if (AppUtils.isBlank(binding.getUsername().get()) || AppUtils.isBlank(binding.getPassword().get())) {
                    showMessage(getString(R.string.nick_pass_alert));
                } else {


                    final AccountBean user = new AccountBean();
                    final AccountBean.Credential credential = new AccountBean.Credential();
                    user.setPlatform("Android");
                    // The credential type follows the extras. An access token, as sent by
                    // RegisterForEgyptActivity, gives accountKit with the token as the id.
                    // Otherwise the phone number is the id: an empty or missing smsCode gives
                    // deviceId with this device's id, and a non-empty one gives mobilePhone with
                    // that code.
                    if (TextUtils.isEmpty(getIntent().getStringExtra("accessToken"))) {
                        credential.setCredentialId(getIntent().getStringExtra("phoneNumber"));
                        if (TextUtils.isEmpty(getIntent().getStringExtra("smsCode"))) {
                            credential.setCredentialType("deviceId");
                            credential.setDeviceNumber(DeviceInfo.getDeviceId(this));
                        } else {
                            credential.setCredentialType("mobilePhone");
                            credential.setSmsCode(getIntent().getStringExtra("smsCode"));
                        }
                    } else {
                        credential.setCredentialType("accountKit");
                        credential.setCredentialId(getIntent().getStringExtra("accessToken"));
                    }

                    // The password is encoded before it is set as the credential; the user name is
                    // sent as typed.
                    credential.setCredential(AppUtils.encodePassword(binding.getPassword().get()));
                    credential.setUsername(binding.getUsername().get());
                    user.setCredential(credential);
                    // This is null when no value is stored under gcmToken.
                    user.setGcmToken(PreferenceManager.getDefaultSharedPreferences(this).getString("gcmToken", null));
                    showProgressDialog();
                    // The facility id is the static partner's when one is known, and this device's
                    // id otherwise.
                    if (cooperator != null) {
                        user.setFacilityId(cooperator.getFacilityId());
                    } else {
                        user.setFacilityId(DeviceInfo.getDeviceId(this));
                    }
                    LogUtils.log("register-->>登录上传token");
                    ApiService2.getInstance().register(user).enqueue(new ApiCallback<UserBean>() {
                        @Override
                        public void onSuccess(UserBean result) {
                            LogUtils.log("register-->>登录上传token成功");
                            // Must run before loginEasemob, which reads currentUser.getId().
                            currentUser = result;
                            // The progress dialog stays up on success, and loginEasemob later
                            // hides it. A partner from the response is kept only when none is set
                            // yet, so an existing one is never replaced.
                            loginEasemob(result.getTourCompleted());
                            if (result.getCooperator() != null && cooperator == null) {
                                cooperator = result.getCooperator();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideProgressDialog();
                            showMessage(msg);
                        }
                    });
                }
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    public void clickDeleteMobileNumber(View view) {
        // Clears the user name field through its binding holder.
        binding.getUsername().set("");
    }

    /**
     * The progress dialog opened before the register call is hidden here, once the switch to the
     * new account succeeds.
     */
    private void loginEasemob(boolean tourCompleted) {
        // Upload the current language setting
        final SettingBean settingBean = new SettingBean();
        settingBean.setLanguage(AppLocales.getAppLocale(this).getLanguage());
        // Neither outcome is handled, so a failed language upload neither blocks nor reports on
        // the account switch that follows.
        ApiService2.getInstance().updateSetting(currentUser.getId(), settingBean).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
        LogUtils.log("register-->>登录环信");
        // Both paths of the switch end here. onSuccess leaves for WelretraActivity, while onError
        // shows the code and message and keeps the user on this screen to try again.
        EMCallBack done = new EMCallBack() {//回调

            @Override
            public void onSuccess() {
                LogUtils.log("register-->>登录环信成功");
                // Loads chat groups and conversations for the new account before the main screen
                // opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                hideProgressDialog();
                PrefUtils.putString("credentialType", "mobilePhone");
                startActivity(new Intent(RegisterCompleteActivity.this, WelretraActivity.class));
                // Posted after the main screen starts, so subscribed screens such as
                // RegisterByDeviceIdActivity and RegisterForEgyptActivity finish; this screen then
                // closes itself.
                EventBus.getDefault().post(new AuthorizeEvent());
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(final int code, final String message) {
                hideProgressDialog();
                showMessage(code + " " + message);
            }
        };
        // The app's own account switch: the kit signs in with the new account's token, then the
        // session moves to it (chat out, then in as the new user).
        AccountKitClient.linkAccount(currentUser.getToken(), (code, message, nothing) -> {
            // A non-zero kit code skips the session switch and is reported through done.onError.
            if (code != 0) {
                done.onError(code, message);
                return;
            }
            // The user id must be numeric text for Long.parseLong. The result is observed on the
            // main thread because done touches the UI. A result code of 0 succeeds; other codes
            // and thrown errors go to onError, with thrown errors reported as code -1.
            UserSessionManager.getInstance(this).switchUser(this, Long.parseLong(currentUser.getId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.getCode() == 0) done.onSuccess();
                        else done.onError(result.getCode(), result.getMessage());
                    }, e -> done.onError(-1, e.getMessage()));
        });
    }

}
