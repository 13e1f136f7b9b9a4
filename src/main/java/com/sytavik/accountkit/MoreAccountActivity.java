/*
 * Shows a dialog-styled picker for saved accounts. It reads the account and country lists from
 * intent extras and hosts them in MoreAccountFragment. It collects each deletion the fragment
 * reports. On onUse it returns RESULT_OK with every deleted account and, if one was chosen, that
 * account. Closing any other way leaves RESULT_CANCELED, and the deletions are not passed back.
 */
package com.sytavik.accountkit;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.ui2.ThemedActivity;
import com.sytavik.accountkit.account.flow.HistoryAccountAdapter;
import com.sytavik.accountkit.account.flow.MoreAccountFragment;
import com.sytavik.accountkit.ui.WindowSizeHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreAccountActivity extends ThemedActivity implements HistoryAccountAdapter.HistoryAccountListener {

    public static final String RECORD_LIST = "list";
    public static final String COUNTRY_LIST = "country_list";
    public static final String RECORD = "record";

    private MoreAccountFragment picker;
    /**
     * Grows across onDelete calls with no duplicate check, so an account reported twice appears
     * twice in the result.
     */
    private ArrayList<Account> deleted = new ArrayList<>();
    private List<Account> records;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyOrientation = false;
        dialogStyle = true;

        // 设置弹窗属性
        WindowSizeHelper.applyWindowSize(this);
        super.onCreate(savedInstanceState);

        // The result defaults to cancel, so back or outside dismissal reports nothing chosen.
        setResult(RESULT_CANCELED, (Intent)null);
        setContentView(R.layout.mena_accountkit_more_country);

        Intent intent = getIntent();

        // Null when the caller gave no list extra; it is passed to the fragment as it is.
        records = intent.getParcelableArrayListExtra(RECORD_LIST);

        picker = new MoreAccountFragment();
        picker.setAccounts(records);
        picker.setCountries(intent.getParcelableArrayListExtra(COUNTRY_LIST));
        picker.setListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.your_placeholder, picker);
        transaction.commit();
    }

    @Override
    public void onDelete(List<Account> list) {
        deleted.addAll(list);
    }

    @Override
    public void onUse(Account account) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(RECORD_LIST, deleted);
        // With a null account the result is still RESULT_OK, holding only the deleted list.
        if (account != null) {
            intent.putExtra(RECORD, account);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
