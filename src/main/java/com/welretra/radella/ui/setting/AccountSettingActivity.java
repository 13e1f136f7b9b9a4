/*
 * Builds the account settings list once the user's info has loaded: a spacer, a row with the
 * current user id, and a personal center row for sessions that are not guest sessions. The load
 * started in onCreate shows progress on subscribe and hides it on every outcome. Only a response
 * code of 0 goes on to setRole, which stores the role and builds the list, so a failed load leaves
 * the list without an adapter. Tapping the personal center row starts the session login flow, with
 * progress shown until it ends.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingActivity extends ToolbarActivity {
    private RecyclerView recyclerView;

    private Role role;

    private RowItem createAccountIdItem() {
        RowItem item = new RowItem();
        item.title = getResources().getString(R.string.account_id);
        // The id is read from the session each time the list is built.
        item.subtitle = String.valueOf(UserSessionManager.getInstance(this).getCurrentUserId());
        return item;
    }

    private RowItem createPersonalCenterItem() {
        RowItem item = new RowItem();
        item.title = getResources().getString(R.string.personal_center);
        item.showRightIcon = true;
        item.listener = new RowItem.RowItemListener() {
            @Override
            public void onClick(RowItem item) {
                openPersonalCenter();
            }
        };
        return item;
    }

    private void openPersonalCenter() {
        // Progress is shown on subscribe and hidden on error or completion; emitted values are
        // ignored.
        UserSessionManager.getInstance(this).login(this)
                .compose(RxCompose.<Integer>unwrapResponse(true)).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                setProgressVisible(false);
            }

            @Override
            public void onNext(Integer integer) {
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
            }

            @Override
            public void onComplete() {
                hideProgress();
            }
        });
    }

    /**
     * A new adapter is created on each call, with one delegate registered for each of the two
     * kinds of entry added below.
     */
    private void buildItems() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new SpaceItem());
        adapter.register(new RowDelegate());
        List<Object> items = new ArrayList<>();
        items.add(SpaceItem.create());

        items.add(createAccountIdItem());
        // Guest sessions get only the spacer and the id row.
        if (!UserSessionManager.getInstance(this).hasGuestSession()) {
            items.add(createPersonalCenterItem());
        }

        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_account);
        setContentView(R.layout.default_list_with_toolbar);
        setupToolbar(findViewById(R.id.toolbar));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.list_divider));

        UserSessionManager.getInstance(this).loadUserInfo(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        setProgressVisible(false);
                    }
                })
                .as(autoDisposeUntilDestroy())
                .subscribe(new Consumer<MResponse<RoleResult>>() {
                    @Override
                    public void accept(MResponse<RoleResult> roleResultMResponse) throws Exception {
                        hideProgress();
                        // Code 0 is the success case. Any other code shows the server message and
                        // builds no list, and a thrown error only hides progress, with no toast.
                        if (roleResultMResponse.getCode() == 0) {
                            setRole(roleResultMResponse.getData().role);
                        } else {
                            showToast(roleResultMResponse.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                    }
                });
    }

    /**
     * Stores the role, then rebuilds the whole list.
     */
    private void setRole(Role role) {
        this.role = role;
        buildItems();
    }
}
