/*
 * Loads the user's info from the server, then shows three notification switches, for interactive,
 * friend-update and content reminders, each tied to a mute flag on the role. A switch is shown
 * checked when its mute flag is false, and a toggle sends the inverted value through
 * updateSetting. Success writes the new mute flag into role; failure goes to
 * createToggleErrorHandler, which flips the row back and has the adapter redraw it. populateList
 * sets both role and adapter, which the row listeners and the error handler read later.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RemoteNotificationSettingActivity extends ToolbarActivity {
    /**
     * Set in populateList; the error handler uses it to find a failed row and redraw only that
     * one.
     */
    MultiTypeAdapter adapter;
    /**
     * Set in populateList before any row is built, since the row builders read it.
     */
    Role role;

    private RowItem createContentReminderItem() {
        // Example: mutecontentreminder false shows the switch on; turning it off gives notify
        // false, sends modifyContentReminder(true), and on success sets mutecontentreminder to
        // true.
        return createSwitchItem(R.string.content_reminder, !role.mutecontentreminder, R.string.content_reminder_desc, new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem rowItem) {
                // Read once here; both the request param and the success lambda are derived from
                // this value.
                final boolean notify = rowItem.switchChecked;
                final ModifyUserParam param = ModifyUserParam.who(role.id).modifyContentReminder(!notify);
                updateSetting(param, aVoid -> role.mutecontentreminder = !notify, createToggleErrorHandler(rowItem));
            }
        });
    }

    /**
     * Same pattern as createContentReminderItem, for the friend-update mute flag.
     */
    private RowItem createFriendUpdateReminderItem() {
        return createSwitchItem(R.string.friend_update_reminder, !role.mutefriendsupdatereminder, R.string.friend_update_reminder_desc, new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem rowItem) {
                final boolean notify = rowItem.switchChecked;
                final ModifyUserParam param = ModifyUserParam.who(role.id).modifyFriendUpdateReminder(!notify);
                updateSetting(param, aVoid -> role.mutefriendsupdatereminder = !notify, createToggleErrorHandler(rowItem));
            }
        });
    }

    /**
     * Same pattern as createContentReminderItem, for the interactive mute flag.
     */
    private RowItem createInteractiveReminderItem() {
        return createSwitchItem(R.string.interactive_reminder, !role.muteinteractivereminder, R.string.interactive_reminder_desc, new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem rowItem) {
                final boolean notify = rowItem.switchChecked;
                final ModifyUserParam param = ModifyUserParam.who(role.id).modifyInteractiveReminder(!notify);
                updateSetting(param, aVoid -> role.muteinteractivereminder = !notify, createToggleErrorHandler(rowItem));
            }
        });
    }

    private SpaceItem.SpaceItemConfig createSpacer() {
        return new SpaceItem.SpaceItemConfig(10, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_notification);
        setContentView(R.layout.default_list_with_toolbar);
        setupToolbar(findViewById(R.id.toolbar));
        // observeOn moves results to the main thread for the UI calls below, and
        // autoDisposeUntilDestroy drops the subscription when the activity is destroyed.
        UserSessionManager.getInstance(this).loadUserInfo(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        setProgressVisible(false);
                    }
                }).as(autoDisposeUntilDestroy())
                .subscribe(new Consumer<MResponse<RoleResult>>() {
                    @Override
                    public void accept(MResponse<RoleResult> response) throws Exception {
                        hideProgress();
                        // Code 0 is success; any other code shows the server message and no list
                        // is built.
                        if (response.getCode() == 0) {
                            RoleResult result = response.getData();
                            populateList(result.role);
                        } else {
                            showToast(response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed load also leaves the screen without a list.
                        hideProgress();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Row order is spacer, interactive, friend update, content. The recycler view is set up only
     * here, so it stays empty until a load succeeds.
     */
    private void populateList(Role role) {
        this.role = role;
        List<Object> items = new ArrayList<>();
        items.add(createSpacer());
        items.add(createInteractiveReminderItem());
        items.add(createFriendUpdateReminderItem());
        items.add(createContentReminderItem());

        adapter = new MultiTypeAdapter();
        adapter.register(new RowDelegate());
        adapter.register(new SpaceItem());
        adapter.setItems(items);
        final RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.list_divider));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared builder for the switch rows: title and description come from string resources, and
     * the given listener receives the row on click.
     */
    private RowItem createSwitchItem(int resTitle, boolean switched, int resDescription, RowItem.RowItemListener listener) {
        RowItem rowItem = new RowItem();
        rowItem.title = getResources().getString(resTitle);
        rowItem.hasSwitch = true;
        rowItem.switchChecked = switched;
        rowItem.description = getResources().getString(resDescription);
        rowItem.listener = listener;
        return rowItem;
    }

    // Flips the switch back when the update fails.
    private Consumer<Throwable> createToggleErrorHandler(final RowItem item) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                hideProgress();
                showToast(e.getMessage());
                // Finds the row by identity in the adapter and touches it only if it is still
                // present. It inverts the current switchChecked rather than restoring a saved
                // value; for example, a switch just turned on reads true, becomes false, and
                // notifyItemChanged redraws that one position.
                final int pos = adapter.indexOf(item);
                if (pos >= 0) {
                    item.switchChecked = !item.switchChecked;
                    adapter.notifyItemChanged(pos);
                }
            }
        };
    }

    /**
     * Progress is shown before the request, not on subscribe. doOnNext hides it before onSuccess
     * runs, while on failure the onError consumer has to hide it, as createToggleErrorHandler
     * does.
     */
    private void updateSetting(ModifyUserParam param, Consumer<ApiSchedulers> onSuccess, Consumer<Throwable> onError) {
        showProgress();
        ApiClient.getService().modifyUser(param)
                .compose(RxCompose.unwrapFileResponse())
                .doOnNext(new Consumer<ApiSchedulers>() {
                    @Override
                    public void accept(ApiSchedulers apiSchedulers) throws Exception {
                        hideProgress();
                    }
                })
                .subscribe(onSuccess, onError);
    }
}
