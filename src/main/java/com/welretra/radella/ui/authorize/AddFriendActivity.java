/*
 * Reads the device contacts on a background thread once the opening dialog reports a click,
 * uploads them with a country code, and lists the contacts the server returns as friends. The user
 * can then follow all of them with one request. The shared contacts list is created in
 * createAdapter, refilled in place by the friend callback and updated by clickAddAllFriends.
 * Choosing next, or finding no contacts, opens HobbyActivity and finishes this screen. An
 * AuthorizeEvent on EventBus also finishes it, hence the registration in initViews paired with
 * unregistration in onDestroy.
 */
package com.welretra.radella.ui.authorize;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welretra.radella.R;
import com.sytavik.accountkit.util.DeviceInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseListActivity;
import com.welretra.radella.databinding.AddFriendBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ContactsFriends;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.model.request.UploadContacts;
import com.welretra.radella.ui.contacts.ContactsFriendsAdapter;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ContactsLoader;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AddFriendActivity extends BaseListActivity {
    private AddFriendBinding binding;
    private ArrayList<ContactsFriends> contacts;
    private final int requestCode = 100;

    @Override
    public void initLayout() {
        // The binding set here is used by initViews and every later callback. Contacts are read
        // only from the click listener given to DialogBuilder.show, not when the screen opens.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_add_friend, contentContainer, true);
        DialogBuilder.show(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadContacts();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both binding flags start false. contactsLoaded turns true only after a friend list
        // arrives, and followAll only after a successful follow-all.
        binding.setFollowAll(false);
        nextButton.setEnabled(false);
        setTitle(getString(R.string.your_friends));
        binding.setContactsLoaded(false);
        // With the navigation icon removed, the toolbar shows no back arrow.
        toolbar.setNavigationIcon(null);
        EventBus.getDefault().register(this);
        toolbar.setContentInsetsRelative(AppUtils.dpToPx(this, 16.0F), AppUtils.dpToPx(this, 16.0F));
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The list is created here and handed to the adapter. onNext refills this same object with
        // clear and addAll rather than assigning a new list, then notifies the adapter.
        contacts = new ArrayList<>();
        return new ContactsFriendsAdapter(contacts);
    }

    /**
     * There is no paged loading; rows come only from loadContacts.
     */
    @Override
    protected void loadData(int offset) {

    }

    @Override
    protected void initLayoutManager() {
        super.initLayoutManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 is the value held by the requestCode field. Loading starts only when the first
            // result is granted; a denial or an empty grantResults array, as after an interrupted
            // request, does nothing.
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 申请权限成功
                    loadContacts();
                }
                break;
            default:
                break;
        }
    }

    private void loadContacts() {
        showProgressDialog();
        // Runs on a new thread because of subscribeOn below. The source emits the loader only when
        // its contacts list is non-null and non-empty, and an error otherwise. It never calls
        // onCompleted, so the outer onCompleted never runs and onNext and onError hide the
        // progress dialog themselves.
        Observable.create(new Observable.OnSubscribe<ContactsLoader>() {
            @Override
            public void call(Subscriber<? super ContactsLoader> subscriber) {
                ContactsLoader loader = new ContactsLoader();
                loader.setContext(AddFriendActivity.this);
                if (loader.getUploadContacts().getContacts() != null && loader.getUploadContacts().getContacts().size() > 0)
                    subscriber.onNext(loader);
                else subscriber.onError(new Exception("null"));
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactsLoader>() {
                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // No contacts, or any failure while reading them, skips the friend list:
                        // HobbyActivity opens and this screen finishes.
                        openHobbyPage();
                        finish();
                        hideProgressDialog();
                    }

                    @Override
                    public void onNext(ContactsLoader contactsLoader) {
                        UploadContacts uploadContacts = contactsLoader.getUploadContacts();
                        String countryCode = DeviceInfo.getCountryCode(AddFriendActivity.this);
                        // Uses the device country code when one is available, else the fixed code
                        // "460"; the upload sends whichever was set.
                        if (countryCode != null) {
                            uploadContacts.setCountryCode(countryCode);
                        } else {
                            uploadContacts.setCountryCode("460");
                        }
                        final ApiService2 apiService = ApiService2.getInstance();
                        final String userId = String.valueOf(UserSessionManager.getInstance(AddFriendActivity.this).getUserId());
                        // The requests are chained: getContactFriends is called only for an item
                        // the upload emits, so an upload error goes straight to onError without a
                        // fetch. subscribeOn puts the chain on the io scheduler wherever it
                        // appears, and observeOn delivers results on the main thread, where the
                        // binding and adapter are touched.
                        ApiService2.rx(apiService.uploadContacts(userId, uploadContacts.getCountryCode(), uploadContacts.getContacts()))
                                .flatMap(new Func1<Void, Observable<ArrayList<ContactsFriends>>>() {
                                    @Override
                                    public Observable<ArrayList<ContactsFriends>> call(Void aVoid) {
                                        return ApiService2.rx(apiService.getContactFriends(userId));
                                    }
                                }).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<ArrayList<ContactsFriends>>() {
                                    @Override
                                    public void onCompleted() {
                                        // 上传通讯录成功

                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        // On failure the list keeps its previous rows and
                                        // contactsLoaded is not changed.
                                        showError(t.getMessage());
                                    }

                                    @Override
                                    public void onNext(ArrayList<ContactsFriends> friends) {
                                        // Replaces the rows rather than appending: with 5 friends
                                        // returned, the list holds exactly 5 and friendCount is 5.
                                        binding.setContactsLoaded(true);
                                        contacts.clear();
                                        contacts.addAll(friends);
                                        binding.setFriendCount(friends.size());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        // Runs right after the request chain is started, not when it finishes, so
                        // the dialog is gone while the upload is still in flight.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Next skips following, opens HobbyActivity and finishes this screen, so it is not
            // returned to.
            case R.id.next:
                openHobbyPage();
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * HobbyActivity posts AuthorizeEvent after its labels are saved; this also finishes this
     * screen if it is still alive.
     */
    @Subscribe
    public void onEvent(AuthorizeEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void openHobbyPage() {
        Intent intent = new Intent();
        intent.setClass(this, HobbyActivity.class);
        startActivity(intent);
    }

    /**
     * Collects the identity ids of contacts not yet followed and follows them with one request.
     * When every contact is already followed, the request still goes out with an empty list.
     */
    public void clickAddAllFriends(View view) {
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (!contacts.get(i).isFollowed()) {
                userIds.add(contacts.get(i).getIdentity().getId());
            }
        }
        ApiService2.getInstance().followUsers(String.valueOf(UserSessionManager.getInstance(this).getUserId()), userIds)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // On success every row is marked followed, including those that already
                        // were, and followAll turns true. On failure only the error is shown.
                        binding.setFollowAll(true);
                        for (int i = 0; i < contacts.size(); i++) {
                            contacts.get(i).setFollowed(true);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showError(message);
                    }
                });
    }
}
