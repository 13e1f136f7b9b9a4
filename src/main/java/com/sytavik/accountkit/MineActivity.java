/*
 * Opens the account management page for the signed-in account. If the client has no account, it
 * finishes at once with a not-logged-in cancel message and sets no content.
 */
package com.sytavik.accountkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.util.ResourceUtils;
import com.sytavik.accountkit.util.StringResolver;
import com.sytavik.accountkit.ui2.AccountKitActivity;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.account.flow.MinePage;

public class MineActivity extends AccountKitActivity {

    private void initMine(UserInfo info) {
        MinePage page = new MinePage(vcm);
        page.accountInfo = info;
        // Records the uid and type flags the account had when the page opened.
        page.initialAccount = info.getUid();
        page.initialFlags = info.getType();
        vcm.replaceCurrent(page, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the exit message is the result unless changed later.
        setCancelResult(StringResolver.getString(this, R.string.mena_accountkit_mine_exit));
        super.onCreate(savedInstanceState);
        UserInfo info = AccountKitClient.getAccount();
        if (info == null) {
            // Replaces the exit message so the caller sees why it closed; the return skips all
            // view setup.
            setCancelResult(StringResolver.getString(this, R.string.mena_accountkit_account_not_login));
            finish();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        int layoutId = ResourceUtils.resolveLayoutRes(this, R.layout.mena_accountkit_blank_frame);

        View view = inflater.inflate(layoutId, null);
        setContentView(view);

        // init manager and set view controller stacks
        ViewControllerManager manager = ViewControllerManager.create(this, ((ViewGroup) view));
        setupViewControllerManager(manager);

        initMine(info);
    }

}
