/*
 * Offers phone sign-in through the account kit's own login screen and, when it succeeds, hands the
 * kit's access token to RegisterCompleteActivity. That token makes the next step register with the
 * accountKit credential type. Analytics events mark the start of the kit flow and its success. The
 * screen listens on EventBus from initViews until onDestroy, so AuthorizeEvent closes it once
 * registration finishes, and back always returns to WelcomeActivity.
 */
package com.welretra.radella.ui.authorize;

import android.databinding.DataBindingUtil;
import android.content.Context;
import android.content.Intent;
import androidx.core.view.ViewCompat;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.welretra.radella.R;
import com.welretra.radella.WelcomeActivity;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.RegisterEgyptBinding;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.ui.webview.WebViewActivity;
import app.locale.AppLocales;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registration screen that signs in by phone through Account Kit.
 */
public class RegisterForEgyptActivity extends BaseActivity2 {

    /**
     * The request code of the phone login (the account kit now answers through a callback).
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

        ViewCompat.setElevation(appBar, 0.0f);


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

        // Paired with the unregister in onDestroy; the AuthorizeEvent posted by
        // RegisterCompleteActivity ends this screen through onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the account kit's phone login (the app's own); its access token comes back to the
     * callback.
     */
    public void onLoginPhone(View view) {
        // The start event is sent before the kit launches, so every attempt is counted, including
        // ones that later fail or are cancelled.
        GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_config).send(new HitBuilders.EventBuilder("Account kit", "Account kit start").setLabel("Account kit").build());

        MenaAccountKit.login(this, MenaAccountKit.LOIN_FLAG_UI_MANUAL, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing data) {
                // Only continue when the login neither failed nor was cancelled
                if (code == 0 && AccountKitClient.getAccount() != null) {
                    // The token travels as the accessToken extra, and RegisterCompleteActivity
                    // checks that extra before any phone extras. The account is read from the
                    // client, because the callback's data is Nothing. The success event is sent
                    // only after the next screen has been started.
                    startCompleteWithToken(AccountKitClient.getAccount().getTokenHolder().getAccessToken());
                    GoogleAnalytics.getInstance(RegisterForEgyptActivity.this).newTracker(R.xml.tracker_config).send(new HitBuilders.EventBuilder("Account kit", "Account kit success").setLabel("Account kit").build());
                }
            }
        });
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

    protected void startCompleteWithToken(String accessToken) {
        final Intent intent = new Intent();
        intent.putExtra("accessToken", accessToken);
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
                String.format("http://share.app.example/agreement/?lang=%s", AppLocales.getAppLocale(this).getLanguage()),
                getString(R.string.welretra_agreement));
    }

    @Override
    public void onBackPressed() {
        // As on the device-id screen, back opens WelcomeActivity and closes this one instead of
        // returning through the task stack.
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
