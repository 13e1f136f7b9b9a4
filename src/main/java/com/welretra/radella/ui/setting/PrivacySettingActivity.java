/*
 * Shows the signed-in user's two privacy options, a private-account switch and a group-invitation
 * permission, as a list, and sends each change to the server with modifyUser. onCreate takes the
 * role cached by UserSessionManager and sets up nothing more when it is absent. refreshList builds
 * a fresh adapter from the fields role and invitePermission, so any change must be written to
 * those fields before it is called. The invitation choice is shown at once and rolled back from
 * role on failure, while the private flag is written to role only after the server accepts it.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.AlertSheetKt;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the last values the server accepted: the success callbacks write isprivate and
     * beingInvitedToGroupPermission here, and the failure paths redraw or restore from it.
     */
    private Role role;
    /**
     * Permission shown in the row, 0 to 2 in sheet order; after a tap it runs ahead of role until
     * the request finishes.
     */
    private int invitePermission;

    /**
     * Right text and description follow invitePermission; a value outside 0 to 2 leaves both unset
     * and shows only the title. For example, 1 shows the notify-when-invited text. Tapping the row
     * opens the choice sheet.
     */
    private RowItem createInvitePermissionItem() {
        RowItem row = new RowItem();
        row.title = getResources().getString(R.string.being_invited_into_group_permission);
        switch (invitePermission) {
            case 0:
                row.rightText = getResources().getString(R.string.can_be_invited_by_friend);
                row.description = getResources().getString(R.string.can_be_invited_by_friend_desc);
                break;
            case 1:
                row.rightText = getResources().getString(R.string.notify_when_being_invited);
                row.description = getResources().getString(R.string.notify_when_being_invited_desc);
                break;
            case 2:
                row.rightText = getResources().getString(R.string.donot_invited_me_into_group);
                row.description = getResources().getString(R.string.donot_invited_me_into_group_desc);
                break;
        }
        row.showRightIcon = true;
        row.listener = new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem rowItem) {
                showInvitePermissionSheet();
            }
        };
        return row;
    }

    private RowItem createPrivateAccountItem() {
        RowItem row = new RowItem();
        row.title = getResources().getString(R.string.private_account);
        row.hasSwitch = true;
        row.description = getResources().getString(R.string.private_account_hint);
        // Read from role, so a rebuilt list shows the last accepted value rather than one still in
        // flight.
        row.switchChecked = role.isprivate;
        row.listener = new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem rowItem) {
                // Sends the row's switchChecked value as it is when the click arrives.
                updatePrivateAccount(rowItem.switchChecked);
            }
        };
        return row;
    }

    /**
     * The order of the sheet items sets the index that is sent: first is 0, second 1, third 2.
     * This must match the cases in createInvitePermissionItem.
     */
    private void showInvitePermissionSheet() {
        // The sheet has no title or message, and the cancel button has no listener, so cancelling
        // leaves both fields as they are.
        AlertSheetKt.alertsheet(this, null, null)
                .addPositiveButton(R.string.can_be_invited_by_friend, createPermissionClickListener(0))
                .addPositiveButton(R.string.notify_when_being_invited, createPermissionClickListener(1))
                .addPositiveButton(R.string.donot_invited_me_into_group, createPermissionClickListener(2))
                .addNegativeButton(R.string.cancel, null)
                .show(this);
    }

    /**
     * A new adapter replaces the old one on every call, so each row is rebuilt from the current
     * fields; the order is spacer, private switch, spacer, invite row.
     */
    private void refreshList() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new SpaceItem());
        adapter.register(new RowDelegate());
        List<Object> dataList = new ArrayList<>();
        dataList.add(SpaceItem.create());
        dataList.add(createPrivateAccountItem());
        dataList.add(SpaceItem.create());
        dataList.add(createInvitePermissionItem());
        adapter.setItems(dataList);
        recyclerView.setAdapter(adapter);
    }

    private void updatePrivateAccount(final boolean checked) {
        ModifyUserParam param = ModifyUserParam.who(role.id).modifyPrivate(checked);
        ApiClient.getService().modifyUser(param)
                .compose(RxCompose.unwrapFileResponse())
                .subscribe(new Observer<ApiSchedulers>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(ApiSchedulers apiSchedulers) {
                        hideProgress();
                        // Stored only on success, and this is what a later refreshList draws.
                        role.isprivate = checked;
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showToast(e.getMessage());
                        // role.isprivate still holds the old value here, so the rebuild turns the
                        // switch back.
                        refreshList();
                    }

                    @Override
                    public void onComplete() {
                        // After onNext has stored the new flag, rebuilding makes the list show it.
                        refreshList();
                    }
                });
    }

    /**
     * Each sheet button gets its own listener carrying its index. Example: the third button passes
     * 2, invitePermission becomes 2, and the row shows the do-not-invite text before the request
     * is sent; if the request fails, invitePermission is reset to role's stored value, say 0, and
     * the row is redrawn with that.
     */
    private View.OnClickListener createPermissionClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitePermission = index;
                refreshList();
                ModifyUserParam param = ModifyUserParam.who(role.id).modifyBeingInvitedGroupPermission(index);
                ApiClient.getService().modifyUser(param)
                        .compose(RxCompose.unwrapFileResponse())
                        .subscribe(new Observer<ApiSchedulers>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                showProgress();
                            }

                            @Override
                            public void onNext(ApiSchedulers apiSchedulers) {
                                hideProgress();
                                // Only a confirmed index reaches role, keeping it the source for
                                // the rollback in onError.
                                role.beingInvitedToGroupPermission = index;
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgress();
                                showToast(e.getLocalizedMessage());
                                invitePermission = role.beingInvitedToGroupPermission;
                                refreshList();
                            }

                            @Override
                            public void onComplete() { }
                        });
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_privacy);
        setContentView(R.layout.activity_setting);
        setupToolbar(findViewById(R.id.toolbar));
        RoleResult result = UserSessionManager.getInstance(this).getCurrentUser();
        // Without a cached user or role, the recycler view is never set up and no list appears.
        if (result != null && result.role != null) {
            role = result.role;
            // The displayed permission starts at the stored value.
            invitePermission = role.beingInvitedToGroupPermission;
            recyclerView = findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.list_divider));
            refreshList();
        }
    }
}
