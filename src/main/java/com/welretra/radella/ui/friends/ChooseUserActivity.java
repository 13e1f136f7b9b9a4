/*
 * Lets the user hand a channel over to another of their own identities. The candidates come from
 * AccountManager's cached accounts, with no network call. Disabled identities and the current
 * session identity are filtered out. When no candidate is left, the menu shows a create item
 * instead of complete. Complete sends transferIdentity for the first selected identity, then posts
 * RefreshChannelEvent and closes. An AddAccountEvent adds the new identity to the cached list and
 * rebuilds the choices.
 */
package com.welretra.radella.ui.friends;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.BaseHttpBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.event.AddAccountEvent;
import com.welretra.radella.model.event.RefreshChannelEvent;
import com.welretra.radella.ui.mine.AddAccountActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择身份
 */

public class ChooseUserActivity extends BaseActivity4 {

    /**
     * This prefix goes on every log line here, for example "ChooseUserActivity-->>initialize".
     */
    protected static final String logTag = ChooseUserActivity.class.getSimpleName() + "-->>";

    protected MenuItem completeMenuItem = null;
    /**
     * This is the adapter's data list. It is cleared and refilled in place rather than reassigned.
     */
    protected ArrayList<UserInfoBean> identities = null;
    protected MenuItem createMenuItem = null;
    public static String maxLengthExtra = "maxLength";
    private String channelId;
    private int maxLength;
    /**
     * Holds the theme colours of every cached identity, including disabled ones and the current
     * one. They are handed to AddAccountActivity.
     */
    private ArrayList<String> themeColors;
    private WelretraAccountsBean welretraAccounts;

    public static void startChooseUser(Context context, String channelId, int maxLength) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseUserActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra(maxLengthExtra, maxLength);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.transfer_to_other_identity);
        LogUtils.log(logTag + "initialize");
        refreshLayout.setEnabled(false);
        setTipText(R.string.only_one);
        maxLength = getIntent().getIntExtra(maxLengthExtra, 0);
        channelId = getIntent().getStringExtra("channelId");
        welretraAccounts = AccountManager.getInstance().getWelretraAccounts();
        // The adapter gets a selection cap only when a positive maxLength was passed.
        if (maxLength > 0) {
            if (adapter instanceof IdentityAdapter) {
                ((IdentityAdapter) adapter).setMaxSelection(maxLength);
            }
        }

        loadIdentities();
        // Registration happens after the first load. Later AddAccountEvents then rebuild the list.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.log(logTag + "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log(logTag + "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadIdentities() {
        themeColors = new ArrayList<String>();
        // If the accounts, _embedded or identities are missing, nothing is loaded and loadComplete
        // is never called.
        if (welretraAccounts != null) {
            if (welretraAccounts.getEmbedded() != null) {
                if (welretraAccounts.getEmbedded().getIdentities() != null) {
                    List<UserInfoBean> tempWelretraAccounts = welretraAccounts.getEmbedded().getIdentities();
                    identities.clear();
                    for (int i = 0; i < tempWelretraAccounts.size(); i++) {
                        themeColors.add(tempWelretraAccounts.get(i).getThemeColor());
                        UserInfoBean userInfoBean = tempWelretraAccounts.get(i);
                        // only enabled identities other than the current one can be chosen
                        if (!userInfoBean.isDisabled() && !userInfoBean.getId().equals(String.valueOf(UserSessionManager.getInstance(this).getUserId()))) {
                            identities.add(userInfoBean);
                        }
                    }
                    if (identities.size() > 0) {
                        // The menu may not exist yet when this first runs from initView.
                        // onCreateOptionsMenu then makes the same visibility choice.
                        if (completeMenuItem != null) {
                            completeMenuItem.setVisible(true);
                            createMenuItem.setVisible(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (completeMenuItem != null) {
                            completeMenuItem.setVisible(false);
                            createMenuItem.setVisible(true);
                        }
                    }
                    // loadComplete runs on every load that reaches the identity list, whether or
                    // not any candidates remain.
                    loadComplete();
                }
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        identities = new ArrayList<>();
        return new IdentityAdapter(identities, new IdentityAdapter.SelectionListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                if (count > 0) {
                    completeMenuItem.setEnabled(true);
                } else {
                    completeMenuItem.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onSelectedCountChanged(int count) {

    }

    @Override
    protected void refreshData() {
        finishRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_user, menu);
        completeMenuItem = menu.findItem(R.id.menu_complete);
        // Complete stays disabled until the adapter reports a selection, even when it is visible.
        completeMenuItem.setEnabled(false);
        createMenuItem = menu.findItem(R.id.menu_create);
        createMenuItem.setVisible(false);
        // This repeats loadIdentities' choice for the case where the list was filled before the
        // menu existed.
        if (identities.size() > 0) {
            if (completeMenuItem != null) {
                completeMenuItem.setVisible(true);
                createMenuItem.setVisible(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (completeMenuItem != null) {
                completeMenuItem.setVisible(false);
                createMenuItem.setVisible(true);
            }
        }
        LogUtils.log(logTag + "onCreateOptionsMenu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // A tap that AppUtils.isFastClick(500) flags is consumed and ignored, because result stays
        // true.
        if (!AppUtils.isFastClick(500)) {
            if (itemId == R.id.menu_complete) {
                transferAccount();
            } else if (itemId == R.id.menu_create) {
                AddAccountActivity.start(this, themeColors);
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    private void transferAccount() {
        showProgressDialog();
        // Only the first selected identity is used as the transfer target.
        UserInfoBean userInfoBean = ((IdentityAdapter) adapter).selected.get(0);
        // The arguments are the current session user id, the target identity id and the channel id
        // from the Intent.
        ApiService2.getInstance().transferIdentity(String.valueOf(UserSessionManager.getInstance(this).getUserId()), userInfoBean.getId(), channelId).enqueue(new ApiCallback<BaseHttpBean>() {
            @Override
            public void onSuccess(BaseHttpBean result) {
                // RefreshChannelEvent is posted before the screen finishes, so other subscribers
                // can reload channels.
                EventBus.getDefault().post(new RefreshChannelEvent());
                ChooseUserActivity.this.finish();
            }

            @Override
            public void onFailure(String error) {
                // This shows a fixed failure string and ignores the server's error text.
                showMessage(getString(R.string.failed));
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(AddAccountEvent event) {
        if (welretraAccounts != null) {
            if (welretraAccounts.getEmbedded() != null) {
                if (welretraAccounts.getEmbedded().getIdentities() != null) {
                    boolean isExisted = false;
                    // The new identity is appended only if no cached identity has the same id. For
                    // example, a new id "9" is added once even if the event arrives twice.
                    for (int i = 0; i < welretraAccounts.getEmbedded().getIdentities().size(); i++) {
                        if (welretraAccounts.getEmbedded().getIdentities().get(i).getId().equals(event.getUserInfoBean().getId())) {
                            isExisted = true;
                        }
                    }
                    if (!isExisted) {
                        welretraAccounts.getEmbedded().getIdentities().add(event.getUserInfoBean());
                    }
                    // The list is rebuilt either way, so a new enabled identity appears as a
                    // choice and complete replaces create.
                    loadIdentities();
                }
            }
        }

    }
}
