/*
 * Holds the state behind the search result list: the current query, the last page loaded and
 * LiveData streams for pages, follow changes and chat group joins. loadPage calls searchAll and
 * flattens users, live rooms, groups, topics and posts into one list, dropping any response whose
 * query is no longer current. Follow requests arrive as envelopes on followRequest and come back
 * on followResult with the server answer attached, while group joins go through the member cache
 * and come back on groupJoinResult as LOADING followed by an outcome.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;
import app.qun.QunMemberCache;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.NChatRoom;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.protocol.model.SearchParamExt;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.welretra.radella.feedmodel.Envelope;
import com.welretra.radella.feedmodel.TaggedValue;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.home.ChatRoomKt;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchViewModel extends BaseViewModel {
    private MutableLiveData<Envelope<SearchUser, FollowResult>> followRequest;
    private MediatorLiveData<Resource<Envelope<SearchUser, FollowResult>>> followResult;
    private MutableLiveData<Envelope<SearchChatGroup,UserTypeConstants>> selectedGroup;
    private MutableLiveData<Resource<Envelope<SearchChatGroup,UserTypeConstants>>> groupJoinResult;
    private MutableLiveData<Resource<PageData<Object>>> searchPageResult;
    /**
     * Last page that loaded successfully, 0 before any; loadNextPage asks for the one after it.
     */
    private int currentPage = 0;
    /**
     * Rows requested per page from the search call.
     */
    private final int pageSize = 10;

    public SearchViewModel(@NonNull Application app) {
        super(app);
        selectedGroup = new SingleLiveEvent<>();
        groupJoinResult = new SingleLiveEvent<>();
        searchPageResult = new SingleLiveEvent<>();
        followRequest = new SingleLiveEvent<>();
        followResult = new MediatorLiveData<>();
        // Each envelope set on followRequest starts a follow call on the io scheduler. The answer
        // arrives off the main thread, so it is posted, and it is attached to the same envelope so
        // the fragment knows which row to redraw.
        followResult.addSource(followRequest, envelope -> {
            addDisposable(requestFollow(envelope.data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(result -> {
                        onFollowResult(result);
                        // copyWith keeps the response's status and message while swapping in the
                        // envelope as data.
                        followResult.postValue(Resource.copyWith(result, (Envelope<SearchUser, FollowResult>)envelope
                                .withResult(result.data)));
                    }));
        });
    }

    public void updateQuery(String query) {
        this.query = query;
        // A new query always restarts at page 1. currentPage is reset so a failed first page is
        // retried as page 1.
        currentPage = 0;
        // Page 1 is requested directly; currentPage only becomes 1 once that page succeeds.
        loadPage(1);
    }

    public MutableLiveData<Envelope<SearchUser, FollowResult>> getFollowRequest() {
        return followRequest;
    }

    public LiveData<Resource<Envelope<SearchUser, FollowResult>>> getFollowResult() {
        return followResult;
    }

    private io.reactivex.Flowable<Resource<FollowResult>> requestFollow(SearchUser user) {
        FollowParam param = new FollowParam();
        param.targetuserid = user.userid;
        // The call is chosen from the user's current flag: isfollow 0 sends type 1, any other
        // value sends type -1.
        param.type = user.isfollow == 0 ? 1 : -1;
        return requestFollow(param).compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Reads the stored follow state on io, treating a failed read as not followed. On the main
     * thread it writes the state into the user when it differs and emits whether it changed,
     * tagged with the incoming tagged value so the caller keeps its tag. Example: isfollow 1 and a
     * stored 0 emit true and set isfollow to 0.
     */
    public io.reactivex.Observable<TaggedValue<Boolean>> toggleFollow(TaggedValue<SearchUser> userTaggedValue) {
        return io.reactivex.Observable.fromCallable((Callable<Integer>) () -> {
            try {
                int resultValue = getLocalService().getFollowState(userTaggedValue.getValue().userid);
                // Any nonzero stored state counts as followed.
                return resultValue != 0 ? 1 : 0;
            }catch (Exception e)
            {
                e.printStackTrace();
            }return 0;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(isFollowed -> {
                    Boolean isChanged = userTaggedValue.getValue().isfollow != isFollowed.intValue() ? true : false;
                    if (isChanged) {
                        userTaggedValue.getValue().isfollow = isFollowed.intValue();
                    }
                    return TaggedValue.of(isChanged).withTag(userTaggedValue);
                });
    }

    public void search(String query) {
        updateQuery(query);
    }

    public MutableLiveData<Envelope<SearchChatGroup,UserTypeConstants>> getSelectedGroup() {
        return selectedGroup;
    }

    public LiveData<Resource<Envelope<SearchChatGroup,UserTypeConstants>>> getGroupJoinResult() {
        return groupJoinResult;
    }

    public LiveData<Resource<PageData<Object>>> getSearchPageResult() {
        return searchPageResult;
    }

    /**
     * currentPage only advances on success, so after page 3 fails this asks for page 3 again.
     */
    public void loadNextPage() {
        loadPage(currentPage + 1);
    }

    private String query;

    /**
     * Emits LOADING first, then a SUCCESS resource wrapping the same envelope, changed in place
     * with a fresh UserTypeConstants result. Code 0 maps to JOINED and raises the member count,
     * 32002 maps to JOIN_PENDING with requestJoin set, and any other code or an error maps to
     * JOIN_FAILED with a message. Because errors also become SUCCESS, the observer reads the
     * outcome from typeCode, not from status.
     */
    private io.reactivex.Observable<Resource<Envelope<SearchChatGroup,UserTypeConstants>>> joinChatGroup(Envelope<SearchChatGroup,UserTypeConstants> envelope, String content) {
        QunAdmission admission = new QunAdmission();
        admission.qunid = envelope.data.groupid;
        admission.validmessage = content;
        return QunMemberCache.getInstance().handleAdmission(admission)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    UserTypeConstants typeConstants = new UserTypeConstants();
                    envelope.withResult(typeConstants);
                    // requestJoin is cleared first; only the pending case sets it back.
                    envelope.data.requestJoin = false;
                    switch (result.getCode()) {
                        case 0:
                            envelope.data.isjoin = true;
                            envelope.data.membercount++;
                            typeConstants.typeCode = UserTypeConstants.JOINED;
                            break;
                        case 32002:
                            envelope.data.isjoin = false;
                            envelope.data.requestJoin = true;
                            typeConstants.typeCode = UserTypeConstants.JOIN_PENDING;
                            break;
                        default:
                            typeConstants.message = result.getMessage();
                            typeConstants.typeCode = UserTypeConstants.JOIN_FAILED;
                            break;
                    }
                    return io.reactivex.Observable.just(Resource.success(envelope));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> {
                    UserTypeConstants typeConstants = new UserTypeConstants();
                    envelope.withResult(typeConstants);
                    envelope.data.requestJoin = false;
                    typeConstants.message = errorMessage(e, false);
                    typeConstants.typeCode = UserTypeConstants.JOIN_FAILED;
                    return Resource.success(envelope);
                })
                .observeOn(Schedulers.io())
                .startWith(Resource.loading(null));

    }

    /**
     * An empty query loads nothing. The query is captured so a page arriving after the query
     * changed is dropped, and currentPage moves only on success while every other status is still
     * published.
     */
    public void loadPage(final int pageNumber) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        final String requestQuery = query;
        addDisposable(requestSearchPage(query, pageNumber, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!requestQuery.equals(query)) {
                        return;
                    }
                    if (result.status == Status.SUCCESS) {
                        currentPage = pageNumber;
                    }
                    searchPageResult.setValue(result);
                })
        );
    }

    /**
     * Sets LOADING then SUCCESS synchronously, so it must run on the main thread; the fragment's
     * observer shows and hides progress and redraws the group row.
     */
    void resetGroupJoin(Envelope<SearchChatGroup,UserTypeConstants> envelop) {
        UserTypeConstants typeConstants = new UserTypeConstants();
        envelop.withResult(typeConstants);
        envelop.data.requestJoin = false;
        // An empty message with typeCode 1 redraws the group without a toast.
        typeConstants.message = "";
        typeConstants.typeCode = UserTypeConstants.JOIN_FAILED;
        groupJoinResult.setValue(Resource.loading(null));
        groupJoinResult.setValue(Resource.success(envelop));
    }

    /**
     * Empty content becomes null before it reaches the admission; results are posted because they
     * may arrive on the io scheduler.
     */
    void joinGroup(final Envelope<SearchChatGroup,UserTypeConstants> envelope, final String content) {
        addDisposable(
                joinChatGroup(envelope, TextUtils.isEmpty(content) ? null : content)
                        .subscribe(result -> {
                            groupJoinResult.postValue(result);
                        })
        );
    }

    /**
     * Non-success responses pass through with null data. A success is flattened in a fixed order:
     * up to two users as single rows, the next up to five as one SearchUserList row, then live
     * rooms as chat rooms, chat groups, topics and posts. Example: ten users give rows for users 0
     * and 1 and one grouped row of users 2 to 6, while users 7 to 9 are dropped.
     */
    private io.reactivex.Flowable<Resource<PageData<Object>>> requestSearchPage(String keyword,
                                                                         int pageNumber,
                                                                         int pageSize) {
        SearchParamExt params = new SearchParamExt();
        params.word = keyword;
        params.pageindex = pageNumber;
        params.pagesize = pageSize;
        return getRemoteService().searchAll(params)
                .compose(resultTransformer())
                .observeOn(Schedulers.io())
                .map(result -> {
                    if (result.status != Status.SUCCESS) {
                        return Resource.copyWith(result, (PageData<Object>)null);
                    }
                    PageData<Object> pageData = new PageData<>();
                    pageData.isend = result.data.isend;
                    pageData.list = new ArrayList<>();
                    // handle user follow
                    List<SearchUser> users = result.data.userlist;
                    if (users != null && users.size() > 0) {
                        SearchUserList searchUsers = new SearchUserList();
                        for (int i = 0; i < users.size(); i++) {
                            // Only the first seven users are read, two single and five grouped.
                            if (i >= 7) {
                                break;
                            }
                            SearchUser user  = users.get(i);
                            try {
                                // The server's follow flag is replaced by the stored state; if the
                                // read fails the user keeps the server value.
                                int result2 = getLocalService().getFollowState(user.userid);
                                if (result2 != 0) {
                                    user.isfollow = 1;
                                } else {

                                    user.isfollow = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (i < 2) {
                                pageData.list.add(user);
                            } else {
                                if (searchUsers.searchUsers.size() < 5) {
                                    searchUsers.searchUsers.add(user);
                                }
                            }
                        }
                        if (searchUsers.searchUsers.size() > 0) {
                            pageData.list.add(searchUsers);
                        }
                    }
                    // handle live room
                    List<NChatRoom> rooms = result.data.liveroomlist;
                    if (rooms != null && rooms.size() > 0) {
                        for (int i = 0; i < rooms.size(); i++) {
                            pageData.list.add(ChatRoomKt.toChatRoom(rooms.get(i)));
                        }
                    }
                    // handle group
                    List<SearchChatGroup> chatGroups = result.data.usergrouplist;
                    if (chatGroups != null && chatGroups.size() > 0) {
                        pageData.list.addAll(chatGroups);
                    }
                    List<TopicInfo> topics = result.data.topiclist;
                    if (topics != null && topics.size() > 0) {
                        pageData.list.addAll(topics);
                    }
                    List<Post> posts = BaseViewModel.processPosts(result.data.postlist);
                    if (posts != null && posts.size() > 0) {
                        pageData.list.addAll(posts);
                    } else {
                        // A page without posts ends paging even when the server reported more.
                        pageData.isend = 1;
                    }
                    return Resource.copyWith(result, pageData);
                })
                .toFlowable(BackpressureStrategy.LATEST);
    }
}
