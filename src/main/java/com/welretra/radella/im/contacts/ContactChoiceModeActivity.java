/*
 * Lets the user pick contacts from a ContactListFragment and returns them to the caller as an
 * activity result. Either start overload launches the activity with a choice mode and a title in
 * the intent. The fragment callback reads the choice mode, relabels the right button with the
 * selection count and keeps the latest non-empty selection in selectedUsers. Each search keystroke
 * rewrites the query and passes it to filterContacts. The right button returns selectedUsers under
 * USER_LIST_EXTRA with RESULT_OK. The countView footer is shared by the callback and the search
 * watcher.
 */
package com.welretra.radella.im.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.locale.LocaleManager;
import app.pinyin.PinyinHelper;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactChoiceModeActivity extends LoginGuardActivity {
    private TextView rightButton;
    private ContactListFragment listFragment;
    private EditText searchInput;
    private TextView countView;
    /**
     * Public so that callers can read the picked contacts from the result intent under this key.
     */
    public final static String USER_LIST_EXTRA = "WelretraUserList";
    private final static String CHOICE_MODE_EXTRA = "ChoiceMode";
    private final static String TITLE_EXTRA = "title";

    /**
     * Starts empty and is replaced by the fragment's list only when a selection is non-empty.
     */
    private List<WelretraContactUser> selectedUsers = new ArrayList<>();

    private ContactListFragment createListFragment() {
        ContactListFragment fragment = new ContactListFragment();
        fragment.setCallback(new ContactListFragment.ContactListCallback() {

            @Override
            public int getChoiceMode() {
                // When the launching intent carries no choice-mode extra, the fragment gets 2.
                return getIntent().getIntExtra(CHOICE_MODE_EXTRA, 2);
            }

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onSelectionChanged(List<WelretraContactUser> selections) {
                // A null or empty selection restores the plain label. Otherwise the count is
                // formatted into the label, so three picked contacts pass "3", and the list is
                // stored for the right button.
                if (selections == null || selections.isEmpty()) {
                    rightButton.setText(com.welretra.radella.im.ImResources.StringResources.contacts_choice_title_right);
                } else {
                    rightButton.setText(getString(com.welretra.radella.im.ImResources.StringResources.contacts_choice_title_right1, String.valueOf(selections.size())));
                    selectedUsers = selections;
                }
            }

            @Override
            public void onContactsLoaded(List<WelretraContactUser> contacts) {
                // A null list hides the count footer. Any other list, including an empty one,
                // shows its size.
                if (contacts == null) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(getString(com.welretra.radella.im.ImResources.StringResources.contacts_count, String.valueOf(contacts.size())));
                }
            }

            // Each call builds a new TextView and detaches any earlier one from the fragment
            // first. countView then refers to the new view, which the search watcher and
            // onContactsLoaded use afterwards.
            @Override
            public TextView getFooterView() {
                if (countView != null) {
                    listFragment.removeFooter(countView);
                }
                countView = new TextView(ContactChoiceModeActivity.this);
                countView.setBackgroundResource(com.welretra.radella.im.ImResources.ColorResources.im_color_f7f7f7);
                countView.setTextColor(getResources().getColor(com.welretra.radella.im.ImResources.ColorResources.im_black_999999));
                countView.setWidth(ScreenUtils.getScreenWidth(ContactChoiceModeActivity.this));
                countView.setHeight(ScreenUtils.dpToPxInt(getBaseContext(), 30));
                countView.setPadding(0, ScreenUtils.dpToPxInt(getBaseContext(), 5), 0, ScreenUtils.dpToPxInt(getBaseContext(), 5));
                countView.setGravity(Gravity.CENTER);
                return countView;
            }

            @Override
            public View getHeaderView() {
                return null;
            }

            @Override
            public void onContactClick(WelretraContactUser contact) {

            }

            @Override
            public void onAvatarClick(View view, long welretraId) {

            }
        });
        return fragment;
    }

    protected void initViews() {
        listFragment = createListFragment();
        getSupportFragmentManager().beginTransaction().add(com.welretra.radella.im.ImResources.IdResources.container, listFragment).commit();
        Toolbar toolbar = this.findViewById(com.welretra.radella.im.ImResources.IdResources.toolbar);
        this.setSupportActionBar(toolbar);
        ScreenUtils.setStatusBarMargin(this, toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the TITLE_EXTRA that start puts in the intent.
        this.getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_EXTRA));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightButton = findViewById(ImResources.IdResources.btnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected, the user sees a toast and the activity stays open.
                if (selectedUsers == null || selectedUsers.isEmpty()) {
                    Toast.makeText(getBaseContext(), ImResources.StringResources.contacts_choice_null_tips, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    // The cast requires selectedUsers to be an ArrayList, which holds for the
                    // initial list. The list handed over by the fragment must also be one.
                    intent.putParcelableArrayListExtra(USER_LIST_EXTRA, (ArrayList<? extends Parcelable>) selectedUsers);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        searchInput = findViewById(com.welretra.radella.im.ImResources.IdResources.contacts_search);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is rebuilt from scratch on every change, one input character at a
                // time.
                StringBuffer res = new StringBuffer();
                if (!TextUtils.isEmpty(s)) {
                    for (int i = 0; i < s.length(); i++) {
                        char ch = s.charAt(i);
                        // Characters rejected by LocaleManager.startsWithLetter go through
                        // PinyinHelper.toPinyin before filtering; the rest are kept as typed. An empty
                        // query hands an empty buffer to filterContacts.
                        if (!LocaleManager.startsWithLetter(String.valueOf(ch))) {
                            res.append(PinyinHelper.toPinyin(ch));
                        } else {
                            res.append(ch);
                        }
                    }
                }
                listFragment.filterContacts(res);
                // The count footer appears only while the query is empty. Typing "a" removes it,
                // and clearing the field adds it back.
                if (TextUtils.isEmpty(s)) {
                    listFragment.addFooter(countView);
                } else {
                    listFragment.removeFooter(countView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the toolbar, the button and the search
        // field.
        setContentView(com.welretra.radella.im.ImResources.LayoutResources.activity_contacts_choicemode_list);
        initViews();
    }

    @Override
    public void onChangeKind(int kind) {
        super.onChangeKind(kind);
        // Kind 2 closes this screen after the base class has handled the change.
        if (kind == 2) {
            finish();
        }
    }

    /**
     * Launches for a result, so the picked list reaches the calling activity's onActivityResult
     * under requestCode.
     */
    public static void start(Activity context, String title, int choiceMode, int requestCode) {
        Intent t = new Intent(context, ContactChoiceModeActivity.class);
        t.putExtra(CHOICE_MODE_EXTRA, choiceMode);
        t.putExtra(TITLE_EXTRA, title);
        context.startActivityForResult(t, requestCode);
    }

    /**
     * The Fragment overload routes the result to that fragment's onActivityResult rather than its
     * host's.
     */
    public static void start(Fragment context, String title, int choiceMode, int requestCode) {
        Intent t = new Intent(context.getContext(), ContactChoiceModeActivity.class);
        t.putExtra(CHOICE_MODE_EXTRA, choiceMode);
        t.putExtra(TITLE_EXTRA, title);
        context.startActivityForResult(t, requestCode);
    }
}
