/*
 * Builds the main settings menu. onCreate requests the common app config, and either outcome leads
 * to populateItems, which uses only whether the config holds a help URL. Rows for personal,
 * account, privacy, blocked users, message, notification and logout appear only while logged in.
 * Most rows open another settings screen; the language row opens a single-choice dialog, and the
 * logout button runs up to two confirmations, pending posts and then guest session, before
 * logoutKeepData is called.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiClient;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.common.EmptyObserver;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.common.SimpleObserver;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.post.publishpost.FloatingPublish;
import com.welretra.radella.ui.user.BlockUserListActivity;
import com.welretra.radella.ui.widget.item.LayoutRowDelegate;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.radella.util.SingleChoiceDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class SettingActivity extends ToolbarActivity {
    /**
     * False until the config arrives with a non-empty helpurl, so a failed load hides the help
     * row.
     */
    private boolean hasHelpUrl;

    private void loadConfigAndPopulate() {
        // The subscription ends when the activity is destroyed.
        getAppComponent()
                .configRepository()
                .getCommonConfig()
                .compose(RxCompose.unwrapResponse(true))
                .as(autoDisposeUntilDestroy())
                .subscribe(new SimpleObserver<AppConfig.Config>() {
                    @Override
                    public void onNext(AppConfig.Config c) {
                        // A null or empty helpurl gives false, since TextUtils.isEmpty treats both
                        // as empty.
                        hasHelpUrl = !TextUtils.isEmpty(c.helpurl);
                        populateItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The list is still built on failure, with hasHelpUrl left as it was.
                        populateItems();
                    }
                });
    }

    private RowItem buildAboutItem() {
        RowItem item = createActivityItem(R.string.setting_about, AboutActivity.class);
        item.showBubble = PlayStoreHelper.isPlayFlagSet(this);
        return item;
    }

    private RowItem buildAccountItem() {
        return createActivityItem(R.string.setting_account, AccountSettingActivity.class);
    }

    private RowItem buildBlockUserItem() {
        return createActivityItem(R.string.setting_block_user, BlockUserListActivity.class);
    }

    private RowItem buildHelpItem() {
        return createActivityItem(R.string.setting_help, HelpActivity.class);
    }

    private DividerDecoration createDividerDecoration() {
        return new DividerDecoration(this, R.drawable.list_divider);
    }

    /**
     * The language chooser offers values 1 and 2 and preselects the language stored in the user's
     * settings.
     */
    private RowItem buildLanguageItem() {
        // The stored mode is boxed as an Integer, the same type as the item values 1 and 2 it is
        // shown against.
        return createItem(R.string.setting_language, item -> SingleChoiceDialog.create(this)
                .setTitleRes(R.string.setting_language)
                .addItem(new SingleChoiceDialog.Item(this, R.string.language_en, Integer.valueOf(1)))
                .addItem(new SingleChoiceDialog.Item(this, R.string.language_abric, Integer.valueOf(2)))
                .setPositiveListener(new ConfirmDeleteListener(this, this))
                .showSelected(new Integer(UserSessionManager.getInstance(this).getUserSettings().getMode())));
    }

    /**
     * Model for the logout row; it shares layout_setting_logout with the delegate from
     * createLogoutItem, which supplies the click handling.
     */
    private LayoutRowDelegate.LayoutRowModel buildLogoutItemFactory() {
        return new LayoutRowDelegate.LayoutRowModel(R.layout.layout_setting_logout);
    }

    private LayoutRowDelegate createLogoutItem() {
        return new LayoutRowDelegate(R.layout.layout_setting_logout) {
            @Override
            protected void onViewHolderCreated(LayoutRowViewHolder holder) {
                // The button starts the logout chain at confirmLogoutWithPublish, so pending posts
                // are checked first.
                holder.itemView.findViewById(R.id.button).setOnClickListener(v -> confirmLogoutWithPublish());
            }
        };
    }

    private RowItem buildMessageItem() {
        return createActivityItem(R.string.setting_message, MessageSettingActivity.class);
    }

    private RowItem buildNotificationItem() {
        return createActivityItem(R.string.setting_notification, RemoteNotificationSettingActivity.class);
    }

    private RowItem buildPersonalItem() {
        return createActivityItem(R.string.setting_personal, UserProfileActivity.class);
    }

    private RowItem buildPrivacyItem() {
        return createActivityItem(R.string.setting_privacy, PrivacySettingActivity.class);
    }

    private SpaceItem.SpaceItemConfig buildSpacerItem() {
        return new SpaceItem.SpaceItemConfig(10, 0);
    }

    private RowItem buildVideoItem() {
        return createActivityItem(R.string.setting_video, VideoSettingActivity.class);
    }

    private void confirmLogout() {
        // Unless a guest is signed in, logout happens with no confirmation dialog.
        if (!UserSessionManager.getInstance(this).hasGuestSession()) {
            logout();
            return;
        }

        // Guest sessions get a confirmation; its LiveData is observed with this activity as
        // lifecycle owner, and a null or false result means the user declined.
        final ConfirmDialog dialog = LogoutDialog.newInstance(this);
        dialog.getResultLiveData().observe(this, accepted -> {
            if (accepted == null || !accepted) {
                return;
            }
            logout();
        });
        dialog.show(getSupportFragmentManager(), LogoutDialog.class.getSimpleName());
    }

    /**
     * Progress shows while logoutKeepData runs and is hidden on a result or an error; neither
     * callback does anything else here.
     */
    private void logout() {
        UserSessionManager.getInstance(this).logoutKeepData(this)
                .compose(RxCompose.unwrapResponse(true))
                .as(autoDisposeUntilDestroy())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(Object o) {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    // Asks before logging out while posts are still being published.
    private void confirmLogoutWithPublish() {
        // With no pending publish operations this goes straight to confirmLogout. Otherwise the
        // exit-publish dialog comes first, and accepting it goes on to confirmLogout, so a guest
        // with one pending post sees two dialogs.
        if (PostPublishManager.getInstance().getOperations().size() == 0) {
            confirmLogout();
            return;
        }

        ConfirmDialog dialog = FloatingPublish.ExitPublishDialog.newInstance(this);
        dialog.getResultLiveData().observe(this, accepted -> {
            if (accepted == null || !accepted) {
                return;
            }
            confirmLogout();
        });
        dialog.show(getSupportFragmentManager(), FloatingPublish.ExitPublishDialog.class.getSimpleName());
    }

    /**
     * Example: logged out without a help URL gives six items, spacer, language, spacer, video,
     * spacer, about; logged in with one gives sixteen, adding the four account rows and a spacer,
     * message and notification, help, and a spacer with the logout row.
     */
    private void populateItems() {
        // Read once so the three logged-in checks agree within one build.
        final boolean loggedIn = UserSessionManager.getInstance(this).isLoggedIn();
        List<Object> items = new ArrayList<>();
        items.add(buildSpacerItem());
        if (loggedIn) {
            items.add(buildPersonalItem());
            items.add(buildAccountItem());
            items.add(buildPrivacyItem());
            items.add(buildBlockUserItem());
            items.add(buildSpacerItem());
        }
        items.add(buildLanguageItem());
        items.add(buildSpacerItem());
        if (loggedIn) {
            items.add(buildMessageItem());
            items.add(buildNotificationItem());
        }
        items.add(buildVideoItem());
        items.add(buildSpacerItem());
        if (hasHelpUrl) {
            items.add(buildHelpItem());
        }
        items.add(buildAboutItem());
        if (loggedIn) {
            items.add(buildSpacerItem());
            items.add(buildLogoutItemFactory());
        }

        // Three delegates cover the item kinds the list can hold: rows, spacers and the logout
        // layout.
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new RowDelegate());
        adapter.register(new SpaceItem());
        adapter.register(createLogoutItem());
        adapter.setItems(items);
        final RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(createDividerDecoration());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_setting);
        setContentView(R.layout.activity_setting);
        setupToolbar(findViewById(R.id.toolbar));

        // The list is built only after the config request ends, not here.
        loadConfigAndPopulate();
    }

    private RowItem createActivityItem(int titleRes, Class<?> activityClass) {
        return RowItem.RowItemBuilder.createLaunch(this, titleRes, activityClass);
    }

    private RowItem createItem(int titleRes, RowItem.RowItemListener listener) {
        return RowItem.RowItemBuilder.create(this, titleRes, listener);
    }

    /**
     * Sends the language only when a user id above 0 is stored; the request runs on the io
     * scheduler, its result goes to EmptyObserver, and it is disposed with the activity. Nothing
     * in this class calls it.
     */
    void updateLanguage(Integer language) {
        long lastUserId = UserSessionManager.getInstance(this).getCurrentUserId();
        if (lastUserId > 0) {
            ApiClient.getService().modifyUser(ModifyUserParam.who(lastUserId).modifyLanguage(language))
                    .subscribeOn(Schedulers.io())
                    .as(autoDisposeUntilDestroy())
                    .subscribe(new EmptyObserver());
        }
    }

    /**
     * Confirmation shown before a guest logs out. newInstance stores the guest-logout message
     * under desc and false under cancel_outside in the arguments bundle, which the fragment keeps
     * across recreation.
     */
    public static class LogoutDialog extends ConfirmDialog {

        public static LogoutDialog newInstance(Context context) {
            LogoutDialog dialog = new LogoutDialog();
            Bundle args = new Bundle();
            args.putString("desc", context.getString(R.string.guest_logout));
            args.putBoolean("cancel_outside", false);
            dialog.setArguments(args);
            return dialog;
        }

    }
}
