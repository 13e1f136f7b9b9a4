/*
 * Runs the profile card's requests and publishes each outcome on a LiveData that
 * PersonDialogFragment observes. Every request subscribes and observes on the io scheduler and is
 * registered through addDisposable, so results are delivered with postValue rather than setValue.
 * Each error path also posts a value, which lets the fragment's loading counter drop for every
 * request it starts.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserParam;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PersonViewModel extends BaseChatViewModel {
    private MutableLiveData<Resource<List<User>>> userLiveData;
    private MutableLiveData<Boolean> blockStateLiveData;
    private MutableLiveData<Resource<FollowResult>> followResultLiveData;

    public PersonViewModel(@NonNull Application application) {
        super(application);
        userLiveData = new MutableLiveData<>();
        blockStateLiveData = new MutableLiveData<>();
        followResultLiveData = new MutableLiveData<>();
    }
    /**
     * 网络获取ＵＳＥＲ信息
     */
    public void loadUser(long userId) {
        // The id is sent as a string in UserParam; fetchUsers results pass through
        // applyRequestTransformer and are posted as they come.
        UserParam param = new UserParam();
        param.userId = String.valueOf(userId);
        addDisposable(getApiService()
                .fetchUsers(param)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(resource -> userLiveData.postValue(resource)
                        , throwable -> {
                            // A thrown error becomes an error resource with no data and no
                            // message, so the fragment hides its spinner without a toast.
                            userLiveData.postValue(Resource.error(null, null));
                        }));
    }

    /**
     * Subscribes to removeBlock for this user, then posts the block state read back from the UI
     * provider; unlike the other requests, it does not go through applyRequestTransformer.
     */
    public void checkBlockState(final long userId) {
        addDisposable(IMManager.getInstance()
                .getUiProvider()
                .removeBlock(userId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(result -> {
                    // The block state is read again after the unblock request completes. The fragment
                    // ignores the posted value and rereads it too.
                    final boolean blocked = IMManager
                            .getInstance()
                            .getUiProvider()
                            .isBlocked(userId);
                    if (blocked)
                        blockStateLiveData.postValue(true);
                    else
                        blockStateLiveData.postValue(false);
                }, throwable -> {
                    // A failed request still posts a value, so the spinner on the card is cleared.
                    blockStateLiveData.postValue(false);
                }));
    }

    public MutableLiveData<Resource<FollowResult>> getFollowResultLiveData() {
        return followResultLiveData;
    }

    public MutableLiveData<Boolean> getBlockStateLiveData() {
        return blockStateLiveData;
    }

    public MutableLiveData<Resource<List<User>>> getUserLiveData() {
        return userLiveData;
    }

    /**
     * Follow sends value 1 and unfollow sends -1 in the FollowParam; both report on
     * followResultLiveData.
     */
    public void follow(final long userId) {
        updateFollow(userId, 1);
    }

    public void unfollow(final long userId) {
        updateFollow(userId, -1);
    }

    /**
     * Shared by follow and unfollow. The followUser result passes through applyRequestTransformer
     * and is posted unchanged, and a throwable becomes an error resource with no message, so the
     * fragment hides its spinner without a toast.
     */
    private void updateFollow(final long userId, int value) {
        final FollowParam param = new FollowParam(userId, value);
        addDisposable(ContactsManager
                .getInstance()
                .followUser(param).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(resource -> {
                    followResultLiveData.postValue(resource);
                }, throwable -> {
                    followResultLiveData.postValue(Resource.error(null, null));
                }));
    }
}
