/*
 * Handles the response to one batch request from BriefUserInfoCache and reports success or failure
 * to its backoff. On a non-zero code or an error, the requested ids go back through
 * restoreEntries. On success, the returned users are stored and removedIds are dropped from
 * entries. Both onError and onComplete call resume.
 */
package app.userinfo;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.BriefUserWrapper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

class UserInfoObserver implements Observer<MResponse<BriefUserWrapper<BriefUserInfo>>> {
    final BriefUserInfoCache owner;
    final ArrayList requestedIds;
    final ArrayList removedIds;

    UserInfoObserver(BriefUserInfoCache cache, ArrayList requestedIds, ArrayList removedIds) {
        this.owner = cache;
        this.requestedIds = requestedIds;
        this.removedIds = removedIds;
    }

    @Override
    public void onNext(MResponse<BriefUserWrapper<BriefUserInfo>> userWrapperMResponse) {
        boolean success = userWrapperMResponse.getCode() == 0;
        owner.adjustBackoff(success);

        if (!success) {
            owner.restoreEntries(requestedIds);
            return;
        }

        owner.updateUserInfos(userWrapperMResponse.getData().userlist);
        for (Long userId : (ArrayList<Long>) removedIds) {
            owner.entries.remove(userId);
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onError(Throwable e) {
        owner.adjustBackoff(false);
        owner.restoreEntries(requestedIds);
        owner.resume();
    }

    @Override
    public void onComplete() {
        owner.resume();
    }
}
