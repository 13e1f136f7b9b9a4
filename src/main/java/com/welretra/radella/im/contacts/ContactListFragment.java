/*
 * Shows the signed-in user's contacts in an IMContactList, sorted, with an optional header, a
 * count footer and a choice mode supplied by ContactListCallback. After the view is set up, it
 * subscribes to ContactsManager's contact stream. Each emission refills the shared contacts list
 * on the main thread, sorts it, updates the footer and refreshes the list. A ContactsEvent on the
 * event bus, registered from attach to detach, subscribes again. Taps either go to the callback as
 * contact clicks or update selectedContacts, which filterContacts passes along with the list
 * view's checked map. The header and choice mode apply only if setCallback runs before initView.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.evententity.ContactsEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class ContactListFragment extends BaseEventFragment {
    private static final String TAG = ContactListFragment.class.getName();

    protected ListView listView;
    protected boolean loaded;
    protected FrameLayout contentContainer;
    protected IMContactList contactList;
    /**
     * Created once in setupListeners and handed to contactList.init, then refilled in place by
     * setContacts, so its identity must not change.
     */
    protected List<WelretraContactUser> contacts;
    protected InputMethodManager inputMethodManager;

    private ContactListCallback callback;

    /**
     * The selected contacts, without duplicates, kept across searches so checked rows can be
     * restored after filtering.
     */
    private List<WelretraContactUser> selectedContacts = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        EventBus.getDefault().unregister(this);
    }

    public void addFooter(View footerView){
        listView.addFooterView(footerView);
    }

    public void removeFooter(View footerView){
        listView.removeFooterView(footerView);
    }

    /**
     * Positions come from the list view, so they count header rows, and getItemAtPosition resolves
     * them. Returns null when the checked map is null or empty, but an empty list when every entry
     * in it is false.
     */
    public List<WelretraContactUser> getCheckedContacts() {
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        if(checkedItemPositions != null && checkedItemPositions.size() > 0){
            List<WelretraContactUser> contacts = new ArrayList<>();
            for(int i = 0; i < checkedItemPositions.size(); i++){
                boolean value = checkedItemPositions.valueAt(i);
                if(value){
                    WelretraContactUser member = (WelretraContactUser) listView.getItemAtPosition(checkedItemPositions.keyAt(i));
                    contacts.add(member);
                }
            }
            return contacts;
        }

        return null;
    }

    /**
     * With nothing checked, getCheckedItemPosition gives -1, and getItemAtPosition returns null
     * for a negative position.
     */
    public WelretraContactUser getCheckedContact(){
        return (WelretraContactUser) listView.getItemAtPosition(listView.getCheckedItemPosition());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ImResources.LayoutResources.fragment_contacts_list, container, false);
    }

    @Override
    protected void initView(View contentView, @Nullable Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        initListView();
        setupListeners();
    }

    /**
     * Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN, or when
     * no view has focus.
     */
    protected void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The header view and choice mode come from the callback, so both are skipped when setCallback
     * has not been called yet.
     */
    protected void initListView() {
        contentContainer = getView().findViewById(ImResources.IdResources.content_container);
        contactList = getView().findViewById(ImResources.IdResources.contact_list);
        listView = contactList.getListView();
        if (null != callback) {
            View headerView = callback.getHeaderView();
            if (null != headerView) {
                listView.addHeaderView(headerView);
            }
            listView.setChoiceMode(callback.getChoiceMode());
        }
    }

    /**
     * Each call adds a new subscription that is disposed at destroy. An error turns into an empty
     * list, so the footer is removed and the list refreshes with the contacts it already held,
     * because setContacts was not reached.
     */
    protected void loadContacts() {
        // The list is the adapter's own, so it is changed on the main thread only.
        ContactsManager.getInstance().observeContactList().observeOn(AndroidSchedulers.mainThread())
                              .flatMap(new Function<List<WelretraContactUser>, Publisher<List<WelretraContactUser>>>() {
                        @Override
                        public Publisher<List<WelretraContactUser>> apply(List<WelretraContactUser> contacts) {
                            synchronized (ContactListFragment.this.contacts) {
                                setContacts(contacts);

                                return Flowable.just(ContactListFragment.this.contacts);
                            }
                        }
                    }).onErrorReturn(new Function<Throwable, List<WelretraContactUser>>() {
            @Override
            public List<WelretraContactUser> apply(Throwable throwable) {
                return new ArrayList<>();
            }
        }).as(autoDisposeUntilDestroy()).subscribe(new Consumer<List<WelretraContactUser>>() {
            @Override
            public void accept(List<WelretraContactUser> contactSet) {

                if (null != callback) {
                    // When contacts exist, getFooterView must return a TextView. Removing before
                    // adding keeps a single footer, showing the count, for example "12" for 12
                    // contacts.
                    if(contactSet == null || contactSet.isEmpty()){
                        View footerView = callback.getFooterView();
                        if(footerView != null && listView.getFooterViewsCount() > 0){
                            listView.removeFooterView(footerView);
                        }
                    }else {
                        TextView footerView = (TextView) callback.getFooterView();
                        footerView.setText(getString(ImResources.StringResources.contacts_count, String.valueOf(contactSet.size())));
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView);
                    }
                }
                // Refreshes with the fragment's own list; outside the error path it is the same
                // object as contactSet.
                contactList.refresh(contacts);
            }
        });
    }

    protected void setupListeners() {
        contacts = new ArrayList<>();
        contactList.init(contacts);
        contactList.setOnAvatarClickListener(new ContactAdapter.AvatarClickListener() {
            @Override
            public void onAvatarClick(View userView, long userId) {
                if (null != callback)
                    callback.onAvatarClick(userView, userId);
            }
        });
        // ListView updates the checked state before calling this listener, so isItemChecked
        // already shows the tap. In single mode, a newly checked contact clears the selection
        // first: tapping A then B leaves [B]. Other choice modes do nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (null == callback) return;
                if (callback.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                    WelretraContactUser contact = (WelretraContactUser) listView.getItemAtPosition(position);
                    // Rows with no item, such as a header added without data, are ignored.
                    if (contact == null) return;
                    callback.onContactClick(contact);
                } else if (callback.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE || callback.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    WelretraContactUser contact = (WelretraContactUser) listView.getItemAtPosition(position);
                    if (contact == null) return;
                    boolean isChecked = listView.isItemChecked(position);
                    if (callback.getChoiceMode() == ListView.CHOICE_MODE_SINGLE && isChecked) {
                        selectedContacts.clear();
                    }
                    updateSelection(contact, isChecked);
                    callback.onSelectionChanged(selectedContacts);
                }

            }
        });
        // Returning false lets the list still scroll and handle clicks after the keyboard is
        // hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        loadContacts();
    }

    /**
     * Runs on the main thread and subscribes to the contact stream again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsChange(ContactsEvent event) {
        refreshContacts();
    }

    /**
     * forse refreshing contacts list
     */
    public void refreshContacts() {
        loadContacts();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the saved state has isConflict set, super.onActivityCreated is not called at all.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            return;
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * search contacts
     *
     * @param query
     */
    public void filterContacts(CharSequence query) {
        // Passes the list view's own checked map, so the adapter can re-mark selected rows in
        // their new positions once the search publishes.
        contactList.filter(query, selectedContacts, listView.getCheckedItemPositions());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    public void setCallback(ContactListCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds only when checked and absent, and removes only when unchecked and present, so the list
     * never holds duplicates.
     */
    private void updateSelection(WelretraContactUser contact, boolean isChecked) {
        if (isChecked && !selectedContacts.contains(contact)) {
            selectedContacts.add(contact);
        } else if (!isChecked && selectedContacts.contains(contact)) {
            selectedContacts.remove(contact);
        }
    }

    /**
     * To set contact objects.
     *
     * @param contactSet
     */
    private void setContacts(List<WelretraContactUser> contactSet) {
        // Fills the existing list in place, keeping the object shared with the contact list.
        contacts.clear();
        contacts.addAll(contactSet);
        sortContacts();
    }

    /**
     * To sort contacts based on their initial letter and nickname.
     */
    private void sortContacts() {
        // Contacts with letter "#" come first, then other contacts by initial letter, then by
        // nickname within a letter. For #, B, A, A(Amy) and A(Anna), the order is #, Amy, Anna, B.
        // This grouping is what keeps each letter header and section together. Non-"#" contacts
        // need non-null letters and nicknames.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        Collections.sort(contacts, new Comparator<WelretraContactUser>() {
            @Override
            public int compare(WelretraContactUser contact1, WelretraContactUser contact2) {
                if ("#".equals(contact1.getInitialLetter()) && !"#".equals(contact2.getInitialLetter())) {
                    return -1;
                } else if ("#".equals(contact2.getInitialLetter()) && !"#".equals(contact1.getInitialLetter())) {
                    return 1;
                }
                if (contact1.getInitialLetter().equals(contact2.getInitialLetter())) {
                    return contact1.getNickname().compareTo(contact2.getNickname());
                } else {
                    return contact1.getInitialLetter().compareTo(contact2.getInitialLetter());
                }
            }

        });
    }


    /**
     * getChoiceMode is read when the list is set up and again on every tap.
     */
    public interface ContactListCallback {
        int getChoiceMode();

        View getHeaderView();

        View getFooterView();

        void onSelectionChanged(List<WelretraContactUser> selectedContacts);

        void onContactClick(WelretraContactUser contact);

        void onAvatarClick(View view, long userId);

        void onContactsLoaded(List<WelretraContactUser> friendList);
    }
}
