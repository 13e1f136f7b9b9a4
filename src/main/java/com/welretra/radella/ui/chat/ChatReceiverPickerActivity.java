/*
 * Lets the user pick a chat receiver from one of four pages: recent conversations, contacts,
 * contacts with a group-chats entry, and group chats. Each page is a ReceiverPickerFragment driven
 * by a view model class, pushed onto the fragment back stack. onCreate turns the intent's support
 * type into a SupportTypeEvent for onSubSwitch, and the header rows post the same event over
 * EventBus to open further pages. View models publish a SectionDataSource through LiveData, built
 * and filtered by the shared static helpers. A chosen ContactItem is posted on EventBus, and
 * onPickComplete reposts it as a PickCompleteEvent carrying this activity.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.ArabicText;
import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.util.FragmentAnimations;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.R;
import com.welretra.radella.common.SimpleObserver;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionDataSource;
import com.welretra.radella.recyclerview.StickyHeaderCallbackImpl;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;
import com.welretra.radella.ui.widget.item.RowViewHolder;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatReceiverPickerActivity extends ToolbarActivity {

    /**
     * Orders contacts by name, with a null name treated as empty. Equal names fall back to id, so
     * "Ali" with id 7 sorts before "Ali" with id 9 and the order never depends on insertion.
     * String.compareTo compares UTF-16 code units, not locale collation.
     */
    private static Comparator<ContactItem> contactComparator() {
       return new Comparator<ContactItem>() {
           @Override
           public int compare(ContactItem o1, ContactItem o2) {
               String n1 = o1.getName() == null ? "" : o1.getName();
               String n2 = o2.getName() == null ? "" : o2.getName();
               int result = n1.compareTo(n2);
               if (result == 0) {
                   return Long.compare(o1.getId(), o2.getId());
               }
               return result;
           }
       };
    }

    /**
     * Orders sections by title with String.compareTo, so the "#" section (U+0023) sorts before any
     * letter title. A null title would throw, and groupByInitial never creates one.
     */
    private static Comparator<SectionDataSource.Section> headerComparator() {
        return new Comparator<SectionDataSource.Section>() {
            @Override
            public int compare(SectionDataSource.Section o1, SectionDataSource.Section o2) {
                return o1.title.compareTo(o2.title);
            }
        };
    }

    // Inserts the item at its sorted position in an already sorted list
    private static <T> void insertSorted(List items, T toInsert, Comparator<T> comparator) {
        // The list must already be sorted by the same comparator, or the search position is
        // meaningless.
        int index = Collections.binarySearch(items, toInsert, comparator);
        // A negative result encodes the insertion point: -3 decodes to -(-3+1) = 2, so the item
        // goes in at index 2.
        if (index < 0) {
            items.add(-(index+1), toInsert);
        } else {
            // When an equal element exists, the new item is placed in front of it, so duplicates
            // are kept rather than replaced.
            items.add(index, toInsert);
        }
    }

    /**
     * Builds a new list by inserting each element at its sorted place, leaving the input list
     * untouched.
     */
    private static <T> List<T> sortedCopy(List<T> items, Comparator<T> comparator) {
        List<T> result = new ArrayList<>();
        for (T item :items) {
            insertSorted(result, item, comparator);
        }
        return result;
    }

    /**
     * Buckets contacts by the first-letter key from ArabicText.arabicInitial, with empty names or
     * empty keys going to a "#" section. Each section's items stay sorted by contactComparator as
     * they are inserted. The sections are then inserted sorted by title, so HashMap iteration
     * order has no effect on the result. For example, names "Bilal", "" and "Amal" give sections
     * "#", then the Arabic-initial sections in code-unit order.
     */
    private static List<SectionDataSource.Section> groupByInitial(List<ContactItem> list) {
        Map<String, SectionDataSource.Section> headers = new HashMap<>();
        for (ContactItem contact : list) {
            String name = contact.getName();
            String initial = TextUtils.isEmpty(name) ? "" : ArabicText.arabicInitial(name);
            if (TextUtils.isEmpty(initial)) {
                initial = "#";
            }
            SectionDataSource.Section header = headers.get(initial);
            if (header == null) {
                header = new SectionDataSource.Section(initial, null);
                headers.put(initial, header);
            }
            insertSorted(header.items, contact, contactComparator());
        }
        List<SectionDataSource.Section> sections = new ArrayList<>();
        for (String key : headers.keySet()) {
            insertSorted(sections, headers.get(key), headerComparator());
        }
        return sections;
    }

    /**
     * Hands the view model class to a new ReceiverPickerFragment and pushes it with showFragment,
     * so each call adds one page on top of the back stack.
     */
    protected void startFragment(final Class viewModelClass) {
        ReceiverPickerFragment fragment = new ReceiverPickerFragment();
        fragment.setViewModelClass(viewModelClass);
        showFragment(fragment);
    }

    private void showHome() {
        startFragment(ChatPickerViewModel.class);
    }

    /**
     * Builds the two item providers shared by every page: a ReceiverAdapter whose listener is the
     * fragment, and a RowDelegate styled with 30dp start padding and a 26dp icon end margin. Both
     * are converted to pixels for the fragment's display density.
     */
    private static List<MultiTypeAdapter.ItemProvider> createAdapterItems(ReceiverPickerFragment fragment) {
        List<MultiTypeAdapter.ItemProvider> result = new ArrayList<>();
        ReceiverAdapter adapter = new ReceiverAdapter();
        adapter.listener = fragment;
        result.add(adapter);
        int paddingHorizontal = DensityUtils.dpToPx(fragment.getContext(), 30.0F);
        int iconSpace = DensityUtils.dpToPx(fragment.getContext(), 26.0F);
        RowViewHolder.RowStyle style = new RowViewHolder.RowStyle();
        style.iconMarginEnd = iconSpace;
        style.paddingStart = paddingHorizontal;
        result.add(new RowDelegate(style));
        return result;
    }

    /**
     * Hides the current top page instead of removing it, so going back shows it with its state.
     * The new page is added to the placeholder and pushed onto the back stack.
     */
    private void showFragment(ReceiverPickerFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentAnimations.applyTransition(this, transaction);
        // With an empty back stack (the first page) there is nothing to hide.
        if (fm.getBackStackEntryCount() != 0){
            Fragment retained = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            if (retained != null) {
                transaction.hide(retained);
            }
        }
        String tag = String.valueOf(System.currentTimeMillis());
        transaction.add(R.id.place_holder, fragment, tag)
                .addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Adds a list divider and a sticky section header drawn from the fragment's section adapter.
     * The margins of 12 and text size of 22 are passed to StickyHeaderCallbackImpl unconverted.
     */
    private static List<RecyclerView.ItemDecoration> createDecorations(ReceiverPickerFragment fragment) {
        List<RecyclerView.ItemDecoration> decorations = new ArrayList<>();
        decorations.add(new DividerDecoration(fragment.getContext(), R.drawable.list_divider));
        StickyHeaderCallbackImpl callback = new StickyHeaderCallbackImpl(fragment.getContext(), fragment.getSectionAdapter());
        callback.setMarginStart(12);
        callback.setMarginEnd(12);
        callback.setTextSize(22);
        decorations.add(new StickyHeaderDecoration(callback));
        return decorations;
    }

    /**
     * Posted by onPickComplete; pairs the chosen contact with the activity that hosted the pick.
     */
    public static class PickCompleteEvent {
        public BaseActivity activity;
        public ContactItem contact;

        public PickCompleteEvent(BaseActivity activity, ContactItem contact) {
            this.activity = activity;
            this.contact = contact;
        }
    }

    protected void showContacts() {
        startFragment(ContactsViewModel.class);
    }

    protected void showContactsWithGroups() {
        startFragment(ContactsWithGroupsViewModel.class);
    }

    protected void showGroupChats() {
        startFragment(GroupChatsViewModel.class);
    }

    /**
     * View model for the first page. It shows an untitled section with a contacts row and a
     * group-chats row, followed by a "recent contact" section when conversation contacts exist.
     */
    public static class ChatPickerViewModel extends BaseViewModel implements ReceiverPickerFragment.ReceiverPickerCallbacks {

        private MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public ChatPickerViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * The recent section is added only for a non-null, non-empty list, so both a load error
         * and an empty result leave just the two header rows.
         */
        private SectionDataSource buildSections(List<ContactItem> recentContacts) {
            SectionDataSource sectionDataSource = new SectionDataSource();
            sectionDataSource.addSection(buildContactsHeader());
            if (recentContacts != null && recentContacts.size() != 0) {
                String recentTitle = getContext().getResources().getString(R.string.recent_contact);
                SectionDataSource.Section recentSection = new SectionDataSource.Section(recentTitle, recentContacts);
                sectionDataSource.addSection(recentSection);
            }
            return sectionDataSource;
        }

        /**
         * The result is observed on the main thread because LiveData.setValue may only be called
         * there. An error still publishes sections, built from null, so the page never stays
         * without data.
         */
        private void loadContacts() {
            IMManager.getInstance().loadConversationContacts()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List>() {
                        @Override
                        public void accept(List conversations) {
                            List<ContactItem> recentContacts = ContactItem.fromList(conversations);
                            sections.setValue(buildSections(recentContacts));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            sections.setValue(buildSections(null));
                        }
                    });
        }

        /**
         * The contacts row posts SupportTypeEvent(1), which equals TYPE_CONTACTS, and the group
         * row posts TYPE_GROUP_CHATS. onSubSwitch receives each event and pushes the matching page
         * on top of this one.
         */
        private SectionDataSource.Section buildContactsHeader() {
            SectionDataSource.Section header = new SectionDataSource.Section("", null);
            RowItem contactsRow = new RowItem();
            contactsRow.iconRes = R.mipmap.im_contacts;
            contactsRow.title = getContext().getResources().getString(R.string.contacts);
            contactsRow.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem row) {
                    EventBus.getDefault().post(new SupportTypeEvent(1));
                }
            };
            header.items.add(contactsRow);

            RowItem groupRow = new RowItem();
            groupRow.iconRes = R.mipmap.picker_group;
            groupRow.title = getContext().getString(R.string.contacts_group_chats);
            groupRow.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem row) {
                    EventBus.getDefault().post(new SupportTypeEvent(ChatReceiverPickerActivity.TYPE_GROUP_CHATS));
                }
            };
            header.items.add(groupRow);


            return header;
        }

        @Override
        public void start() {
            loadContacts();
        }

        @Override
        public LiveData<SectionDataSource> getPageData() {
            return sections;
        }

        @Override
        public void onReceiverSelected(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        @Override
        public SectionDataSource filter(String keyword, SectionDataSource source) {
            return filterSections(keyword, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemProvider> getItemTypes(ReceiverPickerFragment fragment) {
            return createAdapterItems(fragment);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return createDecorations(fragment);
        }

        @Override
        public int getTitle() {
            return R.string.share_alert_title;
        }
    }

    /**
     * View model for the contacts page, which shows contacts grouped into initial-letter sections.
     * Every publish passes through the overridable publishSections.
     */
    public static class ContactsViewModel extends BaseViewModel implements ReceiverPickerFragment.ReceiverPickerCallbacks {

        protected MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public ContactsViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Single publish point, which lets ContactsWithGroupsViewModel change each source before
         * it is set.
         */
        protected void publishSections(SectionDataSource source) {
            sections.setValue(source);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return createDecorations(fragment);
        }

        @Override
        public void start() {
            ContactsManager.getInstance().observeContactList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<WelretraContactUser>>() {
                        @Override
                        public void accept(List<WelretraContactUser> welretraContactUsers) {
                            // The cast through raw List is needed because List<WelretraContactUser>
                            // cannot be cast straight to List<Object>.
                            List<ContactItem> contacts = ContactItem.fromList((List<Object>) (List) welretraContactUsers);
                            List<SectionDataSource.Section> list = groupByInitial(contacts);
                            SectionDataSource source = new SectionDataSource();
                            source.addSections(list);
                            publishSections(source);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            publishSections(new SectionDataSource());
                        }
                    });
            // Immediate snapshot of the current contact list, so the page has content before the
            // first update is delivered.
            List<ContactItem> contacts = ContactItem.fromList((List<Object>) (List) ContactsManager.getInstance().getContactList());
            List<SectionDataSource.Section> list = groupByInitial(contacts);
            SectionDataSource source = new SectionDataSource();
            source.addSections(list);
            publishSections(source);
        }

        @Override
        public LiveData<SectionDataSource> getPageData() {
            return sections;
        }

        @Override
        public void onReceiverSelected(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        @Override
        public SectionDataSource filter(String keyword, SectionDataSource source) {
            return filterSections(keyword, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemProvider> getItemTypes(ReceiverPickerFragment fragment) {
            return createAdapterItems(fragment);
        }

        @Override
        public int getTitle() {
            return R.string.contacts;
        }
    }

    /**
     * An empty keyword or a null source returns the same source object unchanged. Otherwise,
     * keyword and names are lowercased with the default locale and matched as substrings, so "Li"
     * matches "Ali". Non-contact entries and null names are skipped. Sections with no match are
     * dropped, and the others keep their title with only the matching contacts.
     */
    private static SectionDataSource filterSections(String keyword, SectionDataSource source) {
        if (TextUtils.isEmpty(keyword)) return source;
        if (source == null) return source;
        keyword = keyword.toLowerCase();
        SectionDataSource result = new SectionDataSource();
        for (int s = 0, length = source.getSectionCount(); s < length; s++) {
            SectionDataSource.Section section = source.getSection(s);
            List<ContactItem> matches = new ArrayList<>();
            for (Object x : section.items) {
                if (!(x instanceof ContactItem)) continue;
                ContactItem item = (ContactItem) x;
                String title = item.getName();
                if (title == null) continue;
                title = title.toLowerCase();
                if (title.contains(keyword)) {
                    matches.add(item);
                }
            }
            if (matches.size() == 0) continue;
            SectionDataSource.Section resultSection = new SectionDataSource.Section(section.title, matches);
            result.addSection(resultSection);
        }
        return result;
    }

    /**
     * Carries one of the TYPE_* constants to onSubSwitch. It is posted by the header rows and also
     * built directly in onCreate.
     */
    private static class SupportTypeEvent {
        public int supportType;

        public SupportTypeEvent(int key) {
            this.supportType = key;
        }
    }

    /**
     * Delivered on the main thread for every ContactItem posted on the default bus while this
     * activity is registered. The item is reposted as a PickCompleteEvent together with this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickComplete(ContactItem item) {
        EventBus.getDefault().post(new PickCompleteEvent(this, item));
    }

    /**
     * View model for the group-chats page. It lists cached groups, converted to ContactItem and
     * grouped by initial just like contacts.
     */
    public static class GroupChatsViewModel extends BaseViewModel implements ReceiverPickerFragment.ReceiverPickerCallbacks {

        private MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public GroupChatsViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Shared by success and error, where the error path passes null to ContactItem.fromList.
         */
        private void publishContacts(List list) {
            List<ContactItem> contacts = ContactItem.fromList(list);
            List<SectionDataSource.Section> lSections = groupByInitial(contacts);
            SectionDataSource source = new SectionDataSource();
            source.addSections(lSections);
            sections.setValue(source);
        }

        @Override
        public void start() {
            QunMemberCache.getInstance().listCachedGroups().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<List<QunEntry>>() {
                        @Override
                        public void onNext(List<QunEntry> qunEntries) {
                            publishContacts(qunEntries);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            publishContacts(null);
                        }
                    });
        }

        @Override
        public LiveData<SectionDataSource> getPageData() {
            return sections;
        }

        @Override
        public void onReceiverSelected(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        @Override
        public SectionDataSource filter(String keyword, SectionDataSource source) {
            return filterSections(keyword, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemProvider> getItemTypes(ReceiverPickerFragment fragment) {
            return createAdapterItems(fragment);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return createDecorations(fragment);
        }

        @Override
        public int getTitle() {
            return R.string.contacts_group_chats;
        }
    }

    /**
     * Contacts page with an extra untitled section at the top that holds a group-chats row. That
     * row posts TYPE_GROUP_CHATS just like the home page does.
     */
    public static class ContactsWithGroupsViewModel extends ContactsViewModel {

        public ContactsWithGroupsViewModel(@NonNull Application application) {
            super(application);
        }

        private SectionDataSource.Section buildGroupHeader() {
            SectionDataSource.Section header = new SectionDataSource.Section("", null);
            RowItem groupRow = new RowItem();
            groupRow.iconRes = R.mipmap.picker_group;
            groupRow.title = getContext().getString(R.string.contacts_group_chats);
            groupRow.listener = new RowItem.RowItemListener() {
                @Override
                public void onClick(RowItem row) {
                    EventBus.getDefault().post(new SupportTypeEvent(ChatReceiverPickerActivity.TYPE_GROUP_CHATS));
                }
            };
            header.items.add(groupRow);
            return header;
        }

        @Override
        protected void publishSections(SectionDataSource source) {
            // Runs on every publish, including the snapshot, each update and the empty error
            // source. Because ContactsViewModel builds a new source for each publish, the group
            // row appears exactly once per list.
            source.insertSection(0, buildGroupHeader());
            super.publishSections(source);
        }

    }

    @Override
    public void onBackPressed() {
        // With only the first page left, popping it would leave the placeholder empty, so the
        // activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a tapped receiver (ContactItem) and a page switch (SupportTypeEvent) reach this screen through EventBus
        getLifecycle().addObserver(new com.sytavik.welretra.lib.event.EventBusRegistry<>(this));
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.share_alert_title);
        setupToolbar(findViewById(R.id.toolbar));
        // After recreation the fragment manager restores the back stack, so pushing the start page
        // again would duplicate it. A missing extra defaults to TYPE_RECENT.
        if (savedInstanceState == null) {
            int supportType = getIntent().getIntExtra(EXTRA_SUPPORT_TYPE, TYPE_RECENT);
            onSubSwitch(new SupportTypeEvent(supportType));
        }
    }

    /**
     * Values used in the EXTRA_SUPPORT_TYPE intent extra and in SupportTypeEvent, and matched in
     * onSubSwitch.
     */
    public static final int TYPE_RECENT = 0;
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_GROUP_CHATS = 2;
    public static final int TYPE_CONTACTS_WITH_GROUPS = 3;
    public static final String EXTRA_SUPPORT_TYPE = "SupportType";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubSwitch(SupportTypeEvent event) {
        // Each recognised type pushes a new page, so Back returns to the page that sent the event.
        // An unrecognised value pushes nothing, which on first create leaves the placeholder
        // empty.
        switch (event.supportType) {
            case TYPE_RECENT:
                showHome();
                break;
            case TYPE_CONTACTS:
                showContacts();
                break;
            case TYPE_CONTACTS_WITH_GROUPS:
                showContactsWithGroups();
                break;
            case TYPE_GROUP_CHATS:
                showGroupChats();
                break;
        }
    }
}
