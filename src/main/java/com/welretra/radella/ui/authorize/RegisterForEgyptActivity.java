package com.welretra.radella.ui.authorize;

import android.databinding.DataBindingUtil;
import android.content.Context;
import android.content.Intent;
import androidx.core.view.ViewCompat;
import android.view.View;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.analytics.HitBuilders;
import com.welretra.radella.R;
import com.welretra.radella.RadellaApplication;
import com.welretra.radella.databinding.RegisterEgyptBinding;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.ui.webview.WebViewActivity;
import com.welretra.radella.ui.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registration screen that signs in by phone through Account Kit.
 */
public class RegisterForEgyptActivity extends ToolbarActivity {

    /**
     * onActivityResult matches this code to recognise the Account Kit result.
     */
    public static int accountKitRequestCode = 99;

    protected RegisterEgyptBinding binding;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_register_egypt, container, true);
    }

    @Override
    public void initViews() {
        super.initViews();

        ViewCompat.setElevation(appBarLayout, 0.0f);


        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        setTitle(getString(R.string.sign_in));
        if (binding != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Registered here and unregistered in onDestroy, so a completed registration closes this
        // screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the Account Kit phone login and asks for a token response, which arrives in
     * onActivityResult.
     */
    public void onLoginPhone(View view) {
        RadellaApplication.getInstance().getTracker().a(new HitBuilders.EventBuilder("Account kit", "Account kit start").c("Account kit").a());

        final Intent intent = new Intent(this, AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.a, configurationBuilder.a());
        startActivityForResult(intent, accountKitRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and results with no data, are ignored.
        if (requestCode == accountKitRequestCode && data != null) {
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // Only continue when the login neither failed nor was cancelled
            if (loginResult.b() == null && !loginResult.c()) {
                if (loginResult.a() != null) {
                    // The success event is logged only after the completion screen has been
                    // started.
                    startCompleteWithToken(loginResult);
                    RadellaApplication.getInstance().getTracker().a(new HitBuilders.EventBuilder("Account kit", "Account kit success").c("Account kit").a());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(AuthorizeEvent event) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the accessToken extra is passed, which makes RegisterCompleteActivity use the
     * accountKit credential. There are no phoneNumber or smsCode extras.
     */
    protected void startCompleteWithToken(AccountKitLoginResult loginResult) {
        final Intent intent = new Intent();
        intent.putExtra("accessToken", loginResult.a().d());
        intent.setClass(RegisterForEgyptActivity.this, RegisterCompleteActivity.class);
        startActivity(intent);
    }

    public static void start(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, RegisterForEgyptActivity.class);
        context.startActivity(intent);
    }

    public void onClickUserAgreement(View view) {
        WebViewActivity.startWithUrl(this,
                String.format("http://share.app.example/agreement/?lang=%s", RadellaApplication.getInstance().getLanguage()),
                getString(R.string.welretra_agreement));
    }

    /**
     * Back always goes to the welcome screen instead of the previous activity.
     */
    @Override
    public void onBackPressed() {
        WelcomeActivity.start(this);
        finish();
    }
}
