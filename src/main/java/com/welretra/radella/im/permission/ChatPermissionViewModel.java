/*
 * ViewModel for a chat screen. It loads data on io threads and publishes each result through its
 * own LiveData using postValue. The other side's permission comes from the stored database row
 * first, then from the server, which stores and posts a newer row. The other methods refresh group
 * members, load a group's conversation entry, a user's nickname, group info and face chat
 * permission, report or forbid a user through one endpoint, and delete a chat room conversation
 * whose room is no longer listed. Most subscriptions go through addDisposable; those in
 * refreshQunMembers, loadConversation and loadUserName are not passed to it.
 */
package com.welretra.radella.im.permission;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.qun.QunEntry;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserParam;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatroom.ChatRoomManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChatPermissionViewModel extends BaseChatViewModel {
    /**
     * May receive two values per load: the stored row, then the server row.
     */
    private MutableLiveData<IMOtherSideUserPermissionEntity> otherSideUserPermission = new MutableLiveData<>();

    private MutableLiveData<Resource<ReportChatUserParams>> reportResult = new MutableLiveData<>();

    private MutableLiveData<Boolean> conversationDeleted = new MutableLiveData<>();

    private MutableLiveData<Resource<QunItemInfo>> qunInfo = new MutableLiveData<>();

    private MutableLiveData<QunEntry> conversation = new MutableLiveData<>();
    private MutableLiveData<String> userName = new MutableLiveData<>();

    /**
     * The Pair's first value is the chattype of the request, so an observer can tell which check
     * answered.
     */
    private MutableLiveData<Pair<Integer, Resource<IMFaceChatPermission>>> faceChatPermission = new MutableLiveData<>();

    private MutableLiveData<Boolean> permissionChecked = new MutableLiveData<>();

    /**
     * Static, so it is shared by every instance in the process. Once one room fetch succeeds,
     * deleteConversationIfNeeded in any instance uses only the local room list.
     */
    private static int deleteCount = 0;
    /**
     * With a limit of 1, a single successful fetch switches to local checks.
     */
    private static final int MAX_DELETE_COUNT = 1;

    public ChatPermissionViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reads the stored permission row for userId. The server fetch starts once this read has
     * finished, so a server result is always posted after the stored row.
     */
    private void loadLocalPermission(long userId) {
        addDisposable(Observable.create(new ObservableOnSubscribe<IMOtherSideUserPermissionEntity>() {
            @Override
            public void subscribe(ObservableEmitter<IMOtherSideUserPermissionEntity> emitter) {
                IMOtherSideUserPermissionEntity userPermissionEntity = getApp().database()
                        .getUserDb().imOtherSideUserPermissionDao().fetchByID(userId);
                // If the stored row is null, RxJava 2 rejects the null with an error. The error
                // consumer below then still starts the server fetch.
                emitter.onNext(userPermissionEntity);
            }
        }).toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                            otherSideUserPermission.postValue(entity);
                            fetchPermissionFromServer(userId);
                        }
                        , e -> {
                            fetchPermissionFromServer(userId);
                        }));
    }

    private void fetchPermissionFromServer(long userId) {
        UserIdParam param = new UserIdParam(userId);
        addDisposable(getApi().checkOtherSidePermission(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                    // Only a successful response with data is stored and posted. Failures and
                    // errors leave the stored row as the last posted value.
                    if (resource != null && resource.status == Status.SUCCESS && resource.data != null) {
                        IMOtherSideUserPermissionEntity entity = new IMOtherSideUserPermissionEntity();
                        entity.userid = userId;
                        entity.permissioncode = resource.data.permissioncode;
                        entity.permissioninfo = resource.data.permissioninfo;

                        // The row is written before it is posted, so the next local read returns
                        // the server's values.
                        getApp().database().getUserDb().imOtherSideUserPermissionDao().insert(entity);

                        otherSideUserPermission.postValue(entity);
                    }
                }, e -> {
                }));
    }

    public void refreshQunMembers(long qunId) {
        // The emitted data is discarded; only the side effects of fetchGroupMembers matter here.
        ImHelper.fetchGroupMembers(qunId)
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(data -> {
                },
                        e -> {
                        });
    }

    public MutableLiveData<Boolean> getConversationDeleted() {
        return conversationDeleted;
    }

    public MutableLiveData<Resource<QunItemInfo>> getQunInfo() {
        return qunInfo;
    }

    public MutableLiveData<Pair<Integer, Resource<IMFaceChatPermission>>> getFaceChatPermission() {
        return faceChatPermission;
    }

    public MutableLiveData<Boolean> getPermissionChecked() {
        return permissionChecked;
    }

    public MutableLiveData<IMOtherSideUserPermissionEntity> getOtherSideUserPermission() {
        return otherSideUserPermission;
    }

    public MutableLiveData<QunEntry> getConversation() {
        return conversation;
    }

    public MutableLiveData<Resource<ReportChatUserParams>> getReportResult() {
        return reportResult;
    }

    public MutableLiveData<String> getUserName() {
        return userName;
    }

    /**
     * Starts the local read, which then starts the server fetch. Either one can supply
     * otherSideUserPermission.
     */
    public void loadPermissions(long userId) {
        loadLocalPermission(userId);
    }

    public void loadConversation(long groupId) {
        Observable<List<QunEntry>> observable = ImHelper.getGroupListObservable(groupId);
        // When no observable is returned, nothing is posted.
        if (observable == null) {
            return;
        }

        observable.toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(qunEntries -> {
                            if (qunEntries != null && !qunEntries.isEmpty()) {
                                // Only the first entry is posted, and an empty or null list posts
                                // nothing.
                                QunEntry qunEntry = qunEntries.get(0);
                                conversation.postValue(qunEntry);
                            }
                        },
                        e -> {
                        });
    }

    public void loadUserName(long userId) {
        final UserParam param = new UserParam();
        param.userId = String.valueOf(userId);
        getApi().fetchUsers(param).toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Consumer<MResponse<List<User>>>() {
                       @Override
                       public void accept(MResponse<List<User>> response) {
                           // A response with code 0 and a non-empty list posts the first user's
                           // nickname. Any other response posts the id string instead, for example
                           // 42 gives "42". A thrown error posts nothing.
                           if (response.getCode() == 0 && response.getData() != null && !response.getData().isEmpty()) {
                               User user = response.getData().get(0);
                               userName.postValue(user.nickname);
                           } else {
                               userName.postValue(param.userId);
                           }
                       }
                    }
                        , e -> {
                        });
    }

    public void reportUser(long userid, int type, long groupid) {
        final ReportChatUserParams params = new ReportChatUserParams();
        params.groupid = groupid;
        params.type = type;
        params.userid = userid;

        addDisposable(getApi().reportChatUser(params)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                    // copyWith pairs the server's result with the request params, so the observer
                    // knows which user and type it refers to.
                    Resource<ReportChatUserParams> result = Resource.copyWith(resource, params);
                    reportResult.postValue(result);
                }, e -> {
                    // Any thrown error becomes an error resource with a generic message and no
                    // data.
                    reportResult.postValue(Resource.error(getContext().getString(R.string.im_msgs_error_inner), null));
                }));
    }

    public void forbidUser(long userid, long groupid, int forbiddenday) {
        final ReportChatUserParams params = new ReportChatUserParams();
        params.groupid = groupid;
        // The same endpoint as reportUser, with type fixed at 3 and forbiddenday set. Both post to
        // reportResult, so an observer tells them apart by params.type.
        params.type = 3;
        params.userid = userid;
        params.forbiddenday = forbiddenday;

        addDisposable(getApi().reportChatUser(params)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                    Resource<ReportChatUserParams> result = Resource.copyWith(resource, params);
                    reportResult.postValue(result);
                }, e -> {
                    reportResult.postValue(Resource.error(getContext().getString(R.string.im_msgs_error_inner), null));
                }));
    }

    public void deleteConversationIfNeeded(long userId, EMMessage message) {
        if (message == null) {
            return;
        }

        // Only chat room messages can lead to deletion.
        if (!ChatRoomManager.getInstance().isChatRoomMessage(message)) {
            return;
        }

        // 成功同步过一次后直接用本地数据判断
        if (deleteCount >= MAX_DELETE_COUNT) {
            // After a successful sync, this checks the locally held room list without a network
            // call. Passing true to deleteConversation also deletes the conversation's messages.
            if (!ChatRoomManager.getInstance().containsRoom(userId)) {
                EMClient.getInstance().chatManager().deleteConversation(String.valueOf(userId), true);
                conversationDeleted.postValue(true);
            }
            return;
        }

        addDisposable(ChatRoomManager.getInstance().fetchRooms(getContext())
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                            // The room list is only trusted when the fetch reports success.
                            if (resource != null && resource.status == Status.SUCCESS) {
                                if (!ChatRoomManager.getInstance().containsRoom(userId)) {
                                    EMClient.getInstance().chatManager().deleteConversation(String.valueOf(userId), true);
                                    conversationDeleted.postValue(true);
                                }
                                // Incremented only on success, so a failed or erroring fetch leads
                                // the next call to fetch again.
                                deleteCount++;
                            }
                        }
                        , e -> {
                        }));
    }

    public void loadQunInfo(long qunId) {
        QunID id = new QunID();
        id.qunid = qunId;

        addDisposable(getApi().fetchQunItems(id)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                    // A null resource posts an error with no message, and LOADING posts nothing.
                    // Success with a non-null first item posts that item. Everything else,
                    // including success with empty data, posts an error carrying the server
                    // message.
                    if (resource == null) {
                        qunInfo.postValue(Resource.error(null, null));
                    } else if (resource.status == Status.LOADING) {
                        // do nothing
                    } else if (resource.status == Status.SUCCESS && resource.data != null && !resource.data.isEmpty() && resource.data.get(0) != null) {
                        qunInfo.postValue(Resource.success(resource.data.get(0), resource.message));
                    } else {
                        qunInfo.postValue(Resource.error(resource.message, null));
                    }
                }, e -> {
                    qunInfo.postValue(Resource.error(null, null));
                }));
    }

    public void checkFaceChatPermission(int chattype, long conversationuserid) {
        FaceChatPermissionCheckParam param = new FaceChatPermissionCheckParam();
        param.chattype = chattype;
        param.conversationuserid = conversationuserid;

        addDisposable(getApi().checkFaceChatPermission(param)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(resource -> {
                            // The resource is posted whatever its status, paired with the chattype
                            // of the request.
                            faceChatPermission.postValue(new Pair<>(chattype, resource));
                        },
                        e -> {
                            faceChatPermission.postValue(new Pair<>(chattype, Resource.error(null, null)));
                        }));
    }
}
