package com.welretra.radella.ui.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;
import app.network.api.ApiClient;
import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;

import com.sytavik.accountkit.crypto.DigestUtils;
import com.sytavik.accountkit.crypto.Hex;
import com.sytavik.welretra.lib.flags.AppFlags;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.LogEvent;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.welretra.radella.R;
import com.welretra.radella.cache.RecommendPostCache;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.livebroadcast.VoiceLiveRoomViewModel;
import com.welretra.radella.im.livebroadcast.password.VerifyPasswordDialog;
import com.welretra.radella.pay.PaymentManager;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.radella.widget.ConfirmDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends ToolbarActivity {
    /**
     * Triggers the upgrade dialog; showNewVersion sets it, and the observer ignores the value it
     * carries.
     */
    private SingleLiveEvent<ApiSchedulers> upgradeEvent = new SingleLiveEvent<>();
    private int clickCount = 0;
    private long lastClickTime = 0;
    private RecyclerView recyclerView;
    private VoiceLiveRoomViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle(R.string.setting_about);
        setupToolbar(findViewById(R.id.toolbar));

        ((TextView) findViewById(R.id.version)).setText(getVersionName());

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.list_divider));
        recyclerView.setVisibility(View.GONE);

        updateNewVersionTip();
        findViewById(R.id.check_version).setOnClickListener(v -> checkVersion());

        // Each emission builds a new confirm dialog. Only a true result opens the store listing;
        // false or null does nothing.
        upgradeEvent.observe(this, ignored -> {
            ConfirmDialog dialog = ConfirmDialogFragment.newInstance(getString(R.string.upgrade_tip), true, false);
            dialog.getResultLiveData().observe(this, success -> {
                if (success == null) {
                    return;
                }
                if (success) {
                    PlayStoreHelper.openStoreListing(this);
                }
            });
            dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
        });

        findViewById(R.id.logo).setOnClickListener(v -> onLogoClicked());
        findViewById(R.id.copyright).setOnClickListener(v -> onCopyrightClicked());

        // show the debug options right away if they were enabled before.
        if (AppFlags.getInstance().isEnabled()) {
            buildDebugOptions();
        }

        // Must be created before observePasswordCheck, which observes this view model.
        viewModel = ViewModelProviders.of(this).get(VoiceLiveRoomViewModel.class);
        observePasswordCheck();
    }

    /**
     * Turns off both sources of debug flags; this runs when the first debug row is switched off.
     */
    private void resetDebugFlags() {
        // turn off the extra debug flags.
        AppFlags.getInstance().reset();
        RecommendPostCache.setLogging(false);
    }

    /**
     * Only hides the list; the adapter and its rows stay in place until buildDebugOptions runs
     * again.
     */
    private void hideDebugOptions() {
        recyclerView.setVisibility(View.GONE);
    }

    private void observePasswordCheck() {
        viewModel.getPasswordCheckResult().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(@Nullable Resource<ApiSchedulers> resource) {
                if (resource == null) {
                    return;
                }
                // Statuses other than SUCCESS and ERROR show nothing.
                switch (resource.status) {
                    case SUCCESS:
                        ToastUtil.showToast(AboutActivity.this, "密码正确");
                        break;
                    case ERROR:
                        ToastUtil.showToast(AboutActivity.this, resource.message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void onCopyrightClicked() {
        long currentTimeMillis = System.currentTimeMillis();
        // A gap of more than 1000 ms starts a new streak. For example, taps at 0, 400 and 900 ms
        // reach a count of 3, and a tap at 2100 ms resets the count to 0 and then counts 1. The
        // fifth tap in a streak resets the count and opens the password dialog.
        if (currentTimeMillis - lastClickTime > 1000) {
            clickCount = 0;
        }
        lastClickTime = currentTimeMillis;
        clickCount++;
        if (clickCount >= 5) {
            clickCount = 0;
            showPasswordDialog();
        }
    }

    private void showDebugOptions() {
        buildDebugOptions();
    }

    private void onLogoClicked() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 1000) {
            clickCount = 0;
        }
        lastClickTime = currentTimeMillis;
        clickCount++;
        if (clickCount >= 10) {
            clickCount = 0;
            showDebugOptions();
        }
    }

    /**
     * Builds a new adapter with five rows on every call. setEnabled(true) runs before the first
     * row reads isEnabled() for its switch state.
     */
    private void buildDebugOptions() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new RowDelegate());
        List<RowItem> list = new ArrayList<>();

        AppFlags flags = AppFlags.getInstance();
        flags.setEnabled(true);
        {
            RowItem item = new RowItem();
            item.title = "Enable Extra Deubg Info";
            item.hasSwitch = true;
            item.switchChecked = flags.isEnabled();
            item.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem item) {
                    // Switch rows read item.switchChecked as the new state. Turning this row off
                    // also clears the other debug flags and hides the list.
                    flags.setEnabled(item.switchChecked);
                    if (!item.switchChecked) {
                        resetDebugFlags();
                        hideDebugOptions();
                    }
                }
            };
            list.add(item);
        }
        {
            RowItem item = new RowItem();
            item.title = "Upload IM Diagnosis Log";
            item.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem item) {
                    uploadImLog();
                }
            };
            list.add(item);
        }
        {
            RowItem item = new RowItem();
            item.title = "Enable Recommend Extra Debug";
            item.hasSwitch = true;
            item.switchChecked = flags.isActive();
            item.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem item) {
                    // Keeps the flag and the recommend cache logging set to the same state.
                    flags.setActive(item.switchChecked);
                    RecommendPostCache.setLogging(item.switchChecked);
                }
            };
            list.add(item);
        }
        {
            RowItem item = new RowItem();
            item.title = "upload Recommend Post Log";
            item.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem item) {
                    String logPath = RecommendPostCache.getLogPath();
                    // A null path means no log file is available. Passing false keeps the log file
                    // when the upload fails.
                    if (logPath != null) {
                        uploadLog(logPath, "Recommend Log",false);
                    } else {
                        showToast("Log file not found!");
                    }
                }
            };
            list.add(item);
        }
        {
            RowItem item = new RowItem();
            item.title = "Payment Debug Message";
            item.hasSwitch = true;
            item.switchChecked = PaymentManager.Companion.isDebugMode();
            item.listener = item1 -> PaymentManager.Companion.setDebugMode(item1.switchChecked);
            list.add(item);
        }

        adapter.setItems(list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Refreshes the tip visibility first, then triggers the upgrade dialog.
     */
    private void showNewVersion() {
        updateNewVersionTip();
        upgradeEvent.setValue(ApiSchedulers.EMPTY);
    }

    private void showPasswordDialog() {

        VerifyPasswordDialog dialog = VerifyPasswordDialog.newInstance();
        dialog.getDataLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String password) {
                // The typed password is not submitted directly: its bytes, in the platform default
                // charset, are MD5-hashed and hex-encoded first.
                submitPassword(Hex.toHex(DigestUtils.md5(password.getBytes())));
            }
        });
        dialog.getCloseLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });
        dialog.show(getSupportFragmentManager(), "openHide");
    }

    private void submitPassword(String password) {
        // A null or empty value becomes an empty string, so checkRoomPassword never receives null.
        password = TextUtils.isEmpty(password) ? "" : password;
        viewModel.checkRoomPassword(password);
    }

    private void updateNewVersionTip() {
        findViewById(R.id.new_version_tip)
                .setVisibility(PlayStoreHelper.isPlayFlagSet(this) ? View.VISIBLE : View.GONE);
    }

    private void checkVersion() {
        // When the play flag is already set, the store listing opens at once and no version query
        // is made.
        if (PlayStoreHelper.isPlayFlagSet(this)) {
            PlayStoreHelper.openStoreListing(this);
            return;
        }

        PlayStoreHelper.checkStoreVersion(getApplicationContext()).observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(result -> {
                    // A LOADING emission only shows progress and returns before hideProgress, so
                    // the next emission hides it. SUCCESS with data true opens the upgrade dialog,
                    // and SUCCESS with false shows the up-to-date toast. Any other status shows
                    // its message, or the up-to-date text if the message is empty.
                    if (result.status == Status.LOADING) {
                        setProgressVisible(false);
                        return;
                    }
                    hideProgress();
                    if (result.status == Status.SUCCESS) {
                        if (result.data) {
                            showNewVersion();
                        } else {
                            ToastUtil.showToastRes(AboutActivity.this, R.string.current_version_is_updated);
                        }
                    } else {
                        String message = result.message;
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showToast(this, message);
                        } else {
                            ToastUtil.showToastRes(this, R.string.current_version_is_updated);
                        }
                    }
                });
    }

    /**
     * Returns a fixed string instead of reading the package info.
     */
    private String getVersionName() {
        return "6.9.0.2";
    }

    /**
     * Passes true, so the compressed IM log is deleted after a failed upload as well as after a
     * successful one.
     */
    private void uploadImLog() {
        uploadLog(IMManager.getInstance().compressLogs(), "IM Log",true);
    }

    @SuppressLint("AutoDispose")
    private void uploadLog(String logPath, String logType,boolean deleteOnError) {
        File file = new File(logPath);
        ((AppComponent) getApplication()).mediaUploader()
                .upload(file)
                .compose(RxCompose.unwrapResponse(false))
                .flatMap(new Function<MediaUploadResult, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(MediaUploadResult result) throws Exception {
                        LogEvent event = new LogEvent();
                        // custom log type.
                        event.type = logType;
                        event.typename = "";
                        event.extend = result.imagepath;
                        return ApiClient.getService().logEvent(event);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onNext(Object o) {
                        hideProgress();
                        showToast(getResources().getString(R.string.commit_feedback_success));
                        // After a successful log event the local file is deleted; on error it is
                        // deleted only when deleteOnError is true.
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showToast(e.getMessage());
                        if (deleteOnError) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
