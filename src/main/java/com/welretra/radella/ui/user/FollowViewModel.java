/*
 * Backs a user profile screen with LiveData. Setting a user id starts a fetch of that user, and
 * separate calls load relation flags and the other side's permission, change follow or block
 * state, fetch recommended users' follow states and send reports. Each request is an Rx chain that
 * ends in resultTransformer and posts its Resource into one field, and observers read it only
 * through the getters. The user field is a MediatorLiveData fed by userId, so setUserId and reload
 * are the calls that start a profile load. Several chains subscribe on the io scheduler, which is
 * why results are delivered with postValue.
 */
package com.welretra.radella.ui.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;
import app.locale.SingleLiveEvent;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FollowBatchParam;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUser;
import com.sytavik.welretra.protocol.model.ReportType;
import com.sytavik.welretra.protocol.model.ReportUserParam;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserParam;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FollowViewModel extends BaseViewModel {
    /**
     * Sent as giverelationusercount when viewing someone else's profile; loadUser sends 0 for the
     * signed-in user's own profile.
     */
    public static final int GIVE_RELATION_COUNT = 6;

    private MutableLiveData<Resource<ApiSchedulers>> reportResult = new SingleLiveEvent<>();
    private MutableLiveData<Resource<ApiSchedulers>> followStatus = new SingleLiveEvent<>();
    private MutableLiveData<Resource<FollowResult>> followUserResult;
    private MutableLiveData<Resource<Long>> relationFlagsResult = new SingleLiveEvent<>();
    private MutableLiveData<Resource<PageData<FollowResult>>> recommendList;
    private MutableLiveData<Boolean> permitted = new SingleLiveEvent<>();
    private MutableLiveData<Long> userId = new MutableLiveData<>();
    private MediatorLiveData<Resource<User>> user = new MediatorLiveData<>();

    public FollowViewModel(@NonNull Application application) {
        super(application);
        // Every new userId value starts a fresh loadUser for that id, registered with
        // addDisposable, and its Resource is posted into user, so user changes once per completed
        // fetch.
        user.addSource(userId, id -> addDisposable(loadUser(id)
                .subscribe(result -> {
                    user.postValue(result);
                })));

        followUserResult = new SingleLiveEvent<>();
        recommendList = new MutableLiveData<>();
    }

    private Observable<MResponse<Boolean>> checkBlocked(long userId) {
        return Observable.create((ObservableOnSubscribe<MResponse<Boolean>>) emitter -> {
                    if (emitter.isDisposed())
                        return;
                    boolean isBlocked = false;
                    try {
                        isBlocked = BlockManager.getInstance().isBlocked(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(MResponse.ofMessage("", isBlocked));
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io());
    }


    /**
     * Fetches the profile for one id. On code 0 the first element of the returned list becomes the
     * data, and its isFollow and isBlock flags are then overwritten from the inherited local
     * follow and block lookups. On any other code only the code and message are kept and the data
     * stays unset. The result is mapped to a Resource and exposed as a Flowable that keeps only
     * the latest item under backpressure.
     */
    private Flowable<Resource<User>> loadUser(long userId) {
        UserParam userQueryParam = new UserParam();
        userQueryParam.userId = Long.toString(userId);
        // isSelf reads the userId LiveData, so this must run after setUserId; that holds here
        // because loadUser is started from the userId observer.
        userQueryParam.giverelationusercount = isSelf() ? 0 : GIVE_RELATION_COUNT;

        return getRemoteService().fetchUsers(userQueryParam)
                .map(response -> {
                    MResponse<User> result = new MResponse<>();

                    result.setCode(response.getCode());
                    result.setMessage(response.getMessage());
                    if (response.getCode() == 0) {
                        result.setData(response.getData().get(0));
                    }
                    return result;
                })
                .map(response -> {
                    if (response.getCode() == 0) {
                        response.getData().isFollow = isCachedFollow(response.getData().userid);
                        response.getData().isBlock = isBlocked(response.getData().userid);
                    }
                    return response;
                })
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }


    /**
     * The subscriber runs on the io scheduler, so the Resource reaches relationFlagsResult through
     * postValue.
     */
    public void loadRelationFlags(long userId) {
        addDisposable(getRelationFlags(userId)
                .compose(resultTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(r -> relationFlagsResult.postValue(r)));
    }

    /**
     * Uses setValue, so callers must be on the main thread; each call triggers a user fetch
     * through the mediator.
     */
    public void setUserId(long userId) {
        this.userId.setValue(userId);
    }

    /**
     * Resolves to TRUE unless the server answers successfully with data whose permissioncode is
     * non-zero. A null resource, a non-success status, null data or an error all post TRUE.
     * Example: permissioncode 0 gives TRUE, permissioncode 3 gives FALSE.
     */
    void loadPermission(long userId) {
        UserIdParam param = new UserIdParam(userId);
        addDisposable(getRemoteService()
                .checkOtherSidePermission(param)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(r -> {
                    if (r == null || r.status != Status.SUCCESS || r.data == null) {
                        permitted.postValue(Boolean.TRUE);
                    } else {
                        boolean p = (r.data.permissioncode == 0);
                        permitted.postValue(p ? Boolean.TRUE : Boolean.FALSE);
                    }
                }, e -> permitted.postValue(Boolean.TRUE)));
    }


    public LiveData<Resource<ApiSchedulers>> getFollowStatus() {
        return followStatus;
    }

    public LiveData<Resource<PageData<FollowResult>>> getRecommendList() {
        return recommendList;
    }

    public LiveData<Resource<FollowResult>> getFollowUserResult() {
        return followUserResult;
    }

    LiveData<Boolean> getPermitted() {
        return permitted;
    }

    public LiveData<Resource<Long>> getRelationFlagsResult() {
        return relationFlagsResult;
    }

    public LiveData<Resource<ApiSchedulers>> getReportResult() {
        return reportResult;
    }

    public LiveData<Long> getUserId() {
        return userId;
    }

    public LiveData<Resource<User>> getUser() {
        return user;
    }


    /**
     * Compares the viewed id with the signed-in id from the repository; throws
     * NullPointerException if no id was set yet, because getValue then returns null.
     */
    public boolean isSelf() {
        return getUserId().getValue().equals(getRepository().getUserId());
    }


    /**
     * Sets the current id again; the mediator source fires on every setValue, even with an
     * unchanged value, so the profile is fetched again.
     */
    public void reload() {
        setUserId(userId.getValue());
    }

    /**
     * A true toFollow calls BlockManager.blockUser and false calls unblockUser. Each result is
     * wrapped in an MResponse with an empty message. An MResponseThrowable is turned back into a
     * normal emission carrying its response and null data, so the server code still reaches
     * resultTransformer; any other error is passed on unchanged.
     */
    private Observable<MResponse<ApiSchedulers>> requestFollowById(long userId, boolean toFollow) {
        Observable<ApiSchedulers> request = toFollow ? BlockManager.getInstance().blockUser(userId) : BlockManager.getInstance().unblockUser(userId);

        return request
                .observeOn(Schedulers.io())
                .map(result -> MResponse.ofMessage("", result))
                .onErrorResumeNext(e -> {
                    if (e instanceof RxCompose.MResponseThrowable) {
                        return Observable.just(MResponse.copyWith(((RxCompose.MResponseThrowable) e).response, null));
                    } else {
                        return Observable.error(e);
                    }
                });
    }

    /**
     * Hands each result to the inherited saveFollowResult so the local follow cache matches the
     * server; a null or empty list does nothing.
     */
    private void applyFollowStates(List<FollowResult> recommendUserList) {
        if (recommendUserList != null && recommendUserList.size() > 0) {
            int size = recommendUserList.size();
            for (int i = 0; i < size; i++) {
                FollowResult user = recommendUserList.get(i);
                saveFollowResult(user);
            }
        }

    }

    /**
     * onFollowResult runs before the post, so observers of followUserResult see the result only
     * after that inherited handler has processed it.
     */
    public void followUser(User user, boolean add) {
        addDisposable(requestFollowUser(user, add)
                .subscribe(result -> {
                    onFollowResult(result);
                    followUserResult.postValue(result);
                }));
    }

    /**
     * toBlock is passed as requestFollowById's toFollow, so true blocks and false unblocks; the
     * converted Resource goes to followStatus.
     */
    public void followUserById(long userId, boolean toBlock) {
        addDisposable(requestFollowById(userId, toBlock)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(resultTransformer())
                .subscribe(r->{
                    followStatus.postValue(r);
                }));
    }

    /**
     * Asks the server for the follow states of the given users in one batch call. Ids are joined
     * with commas: ids 10, 20 and 30 give "10,20,30", and an empty list gives an empty string. On
     * code 0 the states are cached through applyFollowStates and returned as a single page marked
     * isend = 1. Otherwise the response keeps its code and message with null data.
     */
    private Flowable<Resource<PageData<FollowResult>>> fetchFollowStatuses(List<RecommendUser> list) {
        FollowBatchParam params = new FollowBatchParam();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(list.get(i).userid);
        }
        params.userids = builder.toString();
        return getRemoteService().followUsersBatch(params).observeOn(Schedulers.io())
                .map(response -> {
                    if (response.getCode() == 0) {
                        applyFollowStates(response.getData());
                        PageData<FollowResult> userPageData = new PageData<>();
                        userPageData.isend = 1;
                        userPageData.list = response.getData();
                        return MResponse.copyWith(response, userPageData);
                    }
                    return MResponse.copyWith(response, (PageData<FollowResult>) null);
                })
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }


    public void loadRecommendList(List<RecommendUser> list) {
        addDisposable(fetchFollowStatuses(list)
                .subscribe(result -> {
                    recommendList.postValue(result);
                }));
    }

    /**
     * Builds the server follow request, where type 1 follows the target and -1 unfollows it; the
     * call itself goes through the inherited requestFollow.
     */
    private Flowable<Resource<FollowResult>> requestFollowUser(User user, boolean add) {
        FollowParam params = new FollowParam();
        params.targetuserid = user.userid;
        if (add) {
            params.type = 1;
        } else {
            params.type = -1;
        }

        return requestFollow(params)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Reports the user currently held in userId, so setUserId must have been called first. resaon
     * becomes the report type, and the ReportType supplies the reason id and text.
     */
    void reportUser(int resaon, ReportType bean) {
        ReportUserParam param = new ReportUserParam();
        param.type = resaon;
        param.reportreasonid = bean.typeID;
        param.reportreasonvalue = bean.name;
        param.userid = getUserId().getValue();


        addDisposable(
                getRemoteService()
                        .reportUser(param)
                        .subscribeOn(Schedulers.io())
                        .compose(resultTransformer())
                        .observeOn(Schedulers.io())
                        .subscribe(result -> reportResult.postValue(result))
        );
    }
}
