/*
 * Checks the server for a newer app version for a LoginGuardActivity and shows an upgrade dialog
 * when one is offered. On create it registers for network events, observes upgradeResult and runs
 * a first check; later connectivity events retry until one check succeeds. A usable reply is
 * posted to the SingleLiveEvent, whose observer opens the dialog. Accepting opens the store
 * listing, and declining can record the version. The EventBus registration lasts until the
 * activity is destroyed.
 */
package com.welretra.radella;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.UpgradeParam;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.radella.widget.ConfirmDialogFragment;

import core.infra.app.AppComponent;
import core.infra.app.event.NetworkEvent;
import core.infra.app.util.NetworkStatus;
import app.locale.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeCheck<T extends LoginGuardActivity> implements LifecycleObserver {
    private T activity;
    /**
     * Carries a reply from the network callback to the observer set up in onActivityCreate.
     */
    private SingleLiveEvent<UpgradeResult> upgradeResult = new SingleLiveEvent<>();
    /**
     * Set only after a reply with code 0 and data, so failed or empty replies leave later network
     * events free to retry.
     */
    private boolean upgradeChecked = false;
    public UpgradeCheck(Context context, T activity) {
        this.activity = activity;
        // The activity's lifecycle then drives onActivityCreate and onActivityDestroy through the
        // generated adapter.
        this.activity.getLifecycle().addObserver(this);
    }

    private void showUpgradeDialog(UpgradeResult upgradeResult) {
        // Flag 1 is passed to the dialog as its force setting; flag 2 instead closes the activity
        // once the user accepts and is sent to the store.
        final boolean isForceUpgrade = upgradeResult.upgradeflag == 1;
        ConfirmDialog confirmDialog = ConfirmDialogFragment.newInstance(activity.getString(R.string.upgrade_tip), isForceUpgrade, false);
        confirmDialog.getResultLiveData().observe(activity, confirmed -> {
            if (confirmed == null) {
                return;
            }
            if (confirmed) {
                PlayStoreHelper.openStoreListing(activity);
                if (upgradeResult.upgradeflag==2){
                    activity.finish();
                }
            } else {
                if (isForceUpgrade) {
                    // Only a declined flag-1 dialog records the version through PlayStoreHelper;
                    // declining any other flag leaves nothing behind.
                    PlayStoreHelper.saveUpgradeVersion(activity, upgradeResult);
                }
            }
        });
        confirmDialog.showUnlessStateSaved(activity.getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
        upgradeResult.observe(activity, upgradeResult -> {
            showUpgradeDialog(upgradeResult);
        });
        checkUpgrade();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnected(NetworkEvent networkEvent) {
        checkUpgrade();
    }

    private void checkUpgrade() {
        if (!NetworkStatus.isConnected(activity)) {
            return;
        }
        // Once a check has succeeded, repeated network events no longer bring the dialog back.
        if (upgradeChecked) {
            return;
        }

        UpgradeParam upgradeParam = new UpgradeParam();
        upgradeParam.versioncode=BuildConfig.VERSION_CODE;



        ((AppComponent) activity.getApplication()).apiService()
                .checkUpgrade(upgradeParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(activity.autoDisposeUntilDestroy())
                .subscribe(result -> {
                    // Checked again here because a create-time call and a network event can both
                    // have requests in flight; only the first usable reply goes on.
                    if (upgradeChecked) {
                        return;
                    }
                    if (result.getCode() != 0 || result.getData() == null) {
                        return;
                    }
                    upgradeChecked = true;
                    UpgradeResult upgradeResult = result.getData();
                    // Flag 0 stops here without a dialog, yet the check is already marked done.
                    if (upgradeResult.upgradeflag == 0) {
                        return;
                    }
                    // A version that PlayStoreHelper reports as already handled is not shown
                    // again.
                    if (PlayStoreHelper.isUpgradeApplied(activity, upgradeResult)) {
                        return;
                    }
                    this.upgradeResult.setValue(result.getData());
                }, Functions.emptyConsumer());
        // Runs on every call that passes the guards, apart from the server reply; its results and
        // errors are discarded.
        PlayStoreHelper.checkStoreVersion(activity.getApplicationContext())
                .observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(),Functions.emptyConsumer());
    }
}
