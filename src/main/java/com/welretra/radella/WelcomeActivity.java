/*
 * Shows the launch screen with one of two images, chosen by ExpiryChecker, and decides where the
 * app goes next. onCreate sets the theme, starts location updates, requests network permissions
 * and logs whether a user is signed in. The permission result, whether granted or not, logs the
 * connection type and starts the splash timer. When the timer fires it clears splashShowing and
 * routes to the next screen.
 */
package com.welretra.radella;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.LocationApi;
import com.sytavik.welretra.lib.util.LocationApiFactory;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.common.ActivityRestarter;
import com.welretra.radella.util.ExpiryChecker;
import com.welretra.radella.util.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.link.LinkRouter;
import app.locale.ArabicCheck;
import core.infra.app.util.NetworkStatus;
import app.locale.NoOpObservers;
import app.locale.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen. It requests network permissions, logs launch analytics, then after 1000 ms opens
 * a push target or WelretraActivity.
 */
public class WelcomeActivity extends LoginGuardActivity {
    /**
     * The delay is counted from the permission result, not from onCreate.
     */
    private final long splashDelayMillis = 1000;
    private ImageView normalLaunchImage;
    private ImageView monthLaunchImage;
    private LocationApi locationApi;

    private void requestNetworkPermissions() {
        rxPermissions
                .request(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE
                )
                .as(autoDisposeUntilDestroy())
                .subscribe(granted -> {
                    // The granted flag is ignored, so both steps run whatever the user chose.
                    trackLaunchNetwork();

                    openNextScreenAfterSplash();
                });
    }

    /**
     * A push intent from LinkRouter takes priority; otherwise WelretraActivity is restarted. A tap
     * on one of the other version's notices ("router") goes to its main screen, FunctionActivity,
     * which opens the notice's screen (key_intent_class) under the identity it names (targetId).
     */
    private void openNextScreen() {
        // The copied intent keeps this one's extras and only swaps the target class.
        if (getIntent().getBooleanExtra("router", false)) {
            startActivity(new Intent(getIntent()).setClass(this, com.welretra.radella.ui.FunctionActivity.class));
            finish();
            return;
        }
        // When no push intent is resolved, WelretraActivity is restarted instead.
        Intent intent = LinkRouter.intentFromPush(WelcomeActivity.this, getIntent());
        if (intent != null) {
            startActivity(intent);
            // Finishing in each branch keeps the splash out of the back stack.
            WelcomeActivity.this.finish();
        } else {
            ActivityRestarter.restart(WelcomeActivity.this, WelretraActivity.class, null, false);
            finish();
        }
    }

    private void openNextScreenAfterSplash() {
        // delay emits on RxJava's computation scheduler, so the value is moved back to the main
        // thread; auto-dispose drops it if the activity is destroyed first.
        Observable.just(Nothing.VALUE).delay(splashDelayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(nothing -> {
                    // Cleared before routing, so back presses from here on are no longer
                    // swallowed.
                    splashShowing = false;
                    openNextScreen();
                });
    }

    private void trackLaunchAccount() {
        boolean isLoggedIn = UserSessionManager.getInstance(this).isLoggedIn();
        // Logs value 1 with the signed-in label and 0 with the signed-out label.
        AnalyticsLogger.logEvent(
                this, "APP", "APP启动",
                isLoggedIn ? "有账号" : "无账号", isLoggedIn ? 1L : 0L);
    }

    private void trackLaunchNetwork() {
        boolean isConnected = NetworkStatus.isConnected(this);
        // Mobile is tested before Wi-Fi, and a connected network that is neither gets a fallback
        // label; the value is 1 when connected and 0 when offline.
        AnalyticsLogger.logEvent(
                this, "APP", "APP启动",
                isConnected ? (NetworkStatus.isMobile(this) ? "Mobile" : NetworkStatus.isWifi(this) ? "Wifi" : "未知") : "无网络",
                isConnected ? 1L : 0L);
    }

    /**
     * Created in onCreate just before the permission request, so it is null until then.
     */
    private RxPermissions rxPermissions;

    @Override
    public void onBackPressed() {
        // splashShowing starts true, so back is ignored until the splash delay has passed.
        if (splashShowing) {
            return;
        }
        // After the timer has run, back takes the same routing that the timer uses.
        openNextScreen();
    }

    private boolean splashShowing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.error("示例应用","欢迎00000000000");
        // The flag and the theme are both set before super.onCreate, because a theme has to be
        // applied before any views are created.
        rtlThemeEnabled=false;
        if (!ArabicCheck.isArabic(this)) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_AR);
        }
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(R.layout.activity_splash);
        normalLaunchImage = findViewById(R.id.img_launch_normal);
        monthLaunchImage = findViewById(R.id.img_launch_month);

        if (ExpiryChecker.isActive()) {
            monthLaunchImage.setVisibility(View.VISIBLE);
            normalLaunchImage.setVisibility(View.GONE);
        } else {
            monthLaunchImage.setVisibility(View.GONE);
            normalLaunchImage.setVisibility(View.VISIBLE);
        }

        locationApi = LocationApiFactory.create(this, this);
        // A no-op observer keeps the location LiveData active for this activity's lifetime without
        // using its values.
        locationApi.getLiveData().observe(this, NoOpObservers.noOpObserver());
        locationApi.enable();
        rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        requestNetworkPermissions();
        // Runs at once in onCreate, while the network log waits for the permission result.
        trackLaunchAccount();


        File filesDir = getApplicationContext().getFilesDir();//获取应用程序存储路径
        StatFs stat = new StatFs(filesDir.getPath());//获取磁盘状态
        long availableBytes = stat.getAvailableBytes();
        // 1024 * 1024 is 1,048,576 bytes, so a toast warns when 1 MiB or less is free; startup
        // continues either way.
        if (availableBytes <= 1024 * 1024) {
            ToastUtil.showToast(this, "System space may be insufficient, Please clean up.\n");
        }
        Logger.error("示例应用","欢迎1111111111");
    }

    /**
     * Empty: the splash screen reacts to neither user changes nor logout.
     */
    @Override
    public void onUserChanged() {

    }

    @Override
    public void onLogout() {

    }
}
