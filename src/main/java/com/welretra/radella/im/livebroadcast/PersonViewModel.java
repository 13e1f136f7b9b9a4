package com.welretra.radella.im.livebroadcast;

import android.app.Application;

import androidx.annotation.g0;
import androidx.lifecycle.b0;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserParam;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.y0.b_2;

import java.util.List;

/**
 * Runs the profile card's requests. Failures are posted as values rather than thrown, so the
 * card's observers can always end their loading step.
 */
public class PersonViewModel extends BaseChatViewModel {
    private b0<Resource<List<User>>> userLiveData;
    private b0<Boolean> blockStateLiveData;
    private b0<Resource<FollowResult>> followResultLiveData;

    public PersonViewModel(@g0 Application application) {
        super(application);
        userLiveData = new b0<>();
        blockStateLiveData = new b0<>();
        followResultLiveData = new b0<>();
    }
    /**
     * 网络获取ＵＳＥＲ信息
     */
    public void loadUser(long userId) {
        UserParam param = new UserParam();
        // The request takes the id as a string.
        param.userId = String.valueOf(userId);
        addDisposable(getApiService()
                .getUserInfo(param)
                .c(b_2.b())
                .a(b_2.b())
                .a(applyRequestTransformer())
                .a(BackpressureStrategy.LATEST)
                .b(resource -> userLiveData.a(resource)
                        , throwable -> {
                            // Errors are posted as Resource.error with no message. The card still
                            // ends its loading step but shows no toast.
                            userLiveData.a(Resource.error(null, null));
                        }));
    }

    public void checkBlockState(final long userId) {
        addDisposable(IMManager.getInstance()
                .getUiProvider()
                .checkBlock(userId).c(b_2.b())
                .a(b_2.b())
                .a(BackpressureStrategy.LATEST)
                .b(result -> {
                    // The block state is read again after the check completes. The fragment
                    // ignores the posted value and rereads it too.
                    final boolean blocked = IMManager
                            .getInstance()
                            .getUiProvider()
                            .isBlocked(userId);
                    if (!blocked)
                        blockStateLiveData.a(true);
                    else
                        blockStateLiveData.a(false);
                }, throwable -> {
                    // A failed check still posts a value, so the spinner on the card is cleared.
                    blockStateLiveData.a(false);
                }));
    }

    public b0<Resource<FollowResult>> getFollowResultLiveData() {
        return followResultLiveData;
    }

    public b0<Boolean> getBlockStateLiveData() {
        return blockStateLiveData;
    }

    public b0<Resource<List<User>>> getUserLiveData() {
        return userLiveData;
    }

    /**
     * A FollowParam value of 1 follows and -1 unfollows.
     */
    public void follow(final long userId) {
        updateFollow(userId, 1);
    }

    public void unfollow(final long userId) {
        updateFollow(userId, -1);
    }

    private void updateFollow(final long userId, int value) {
        final FollowParam param = new FollowParam(userId, value);
        addDisposable(ContactsManager
                .getInstance()
                .requestFollow(param).c(b_2.b())
                .a(b_2.b())
                .a(applyRequestTransformer())
                .a(BackpressureStrategy.LATEST)
                .b(resource -> {
                    followResultLiveData.a(resource);
                }, throwable -> {
                    // Failures are reported as an error resource so the observer can end its
                    // loading step.
                    followResultLiveData.a(Resource.error(null, null));
                }));
    }
}
