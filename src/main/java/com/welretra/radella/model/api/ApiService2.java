/*
 * Declares the backend endpoints as Retrofit calls, with one service made lazily by Holder.
 * Callers either enqueue a Call with an ApiCallback or turn it into an rx 1 Observable with rx,
 * which runs a clone synchronously on the subscribing thread. Several endpoints are declared more
 * than once on one path with different parameters or reply types, so one request can be read into
 * different beans.
 */
package com.welretra.radella.model.api;

import com.welretra.radella.model.bean.AllLevelsBean;
import com.welretra.radella.model.bean.BaseHttpBean;
import com.welretra.radella.model.bean.ChannelBean;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelListBean;
import com.welretra.radella.model.bean.ChannelMembersBean;
import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.CommentBeanRequest;
import com.welretra.radella.model.bean.CommentListBean;
import com.welretra.radella.model.bean.ContactsFriends;
import com.welretra.radella.model.bean.ContactsSearchHistoryBean;
import com.welretra.radella.model.bean.CooperatorBean;
import com.welretra.radella.model.bean.DeviceIdRegisteredBean;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.FollowersBean;
import com.welretra.radella.model.bean.ForwardBean;
import com.welretra.radella.model.bean.FriendsBean;
import com.welretra.radella.model.bean.GetGroupInfoBean;
import com.welretra.radella.model.bean.HotListBean;
import com.welretra.radella.model.bean.IdentitiesAndChannels;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.bean.LocationGroupResultBean;
import com.welretra.radella.model.bean.NearbyUserBean;
import com.welretra.radella.model.bean.PostBean;
import com.welretra.radella.model.bean.PostBeanResult;
import com.welretra.radella.model.bean.PostOperationBean;
import com.welretra.radella.model.bean.SearchContactsBean;
import com.welretra.radella.model.bean.SearchGuideBean;
import com.welretra.radella.model.bean.SearchItemsBean;
import com.welretra.radella.model.bean.SearchTagUpdatesBean;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.bean.ShakeUserBean;
import com.welretra.radella.model.bean.TheLevelBean;
import com.welretra.radella.model.bean.UserBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;
import com.welretra.radella.model.request.AccountBean;
import com.welretra.radella.model.request.OpenLevelBean;
import com.welretra.radella.model.request.PostActivities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiConfig;
import app.network.api.ApiClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The other version's REST API, served by the app's backend over the app's own HTTP client (the
 * session and the encrypted bodies of ApiService). Each method posts to "v2/" + its name; scalar
 * arguments go as query parameters, a bean as the JSON body. The reply is the bean itself; an
 * error comes as an HTTP error status (model.ApiCallback.onFailure).
 */
public interface ApiService2 {

    /** The base of the resource links in the beans ("<BASE_URL>/identities/<id>"). */
    String BASE_URL = ApiConfig.MOMENT_BASE_URL + "v2";

    /**
     * Returns the one service Holder builds on first use; each later call gets the same instance.
     */
    static ApiService2 getInstance() {
        return Holder.get();
    }

    /** A call as an rx 1 Observable: it runs when subscribed and fails on an error status. */
    static <T> rx.Observable<T> rx(Call<T> call) {
        // fromCallable holds the request back until subscription, and each subscriber runs it
        // again.
        return rx.Observable.fromCallable(() -> {
            // A Retrofit Call may run only once, so cloning lets one Call back many subscriptions.
            // execute blocks the calling thread, which on Android must not be the main thread;
            // choose it with subscribeOn.
            Response<T> response = call.clone().execute();
            if (!response.isSuccessful()) {
                // The error carries the status code and reason, as in "404 Not Found", the same
                // text ApiCallback passes to onFailure.
                throw new IOException(response.code() + " " + response.message());
            }
            // A successful reply with no body, as for Call<Void>, emits null, which rx 1 allows.
            return response.body();
        });
    }

    /**
     * Keeps the service outside the interface, since interface fields are constants and cannot be
     * assigned later.
     */
    final class Holder {
        private static ApiService2 service;

        private Holder() {
        }

        /**
         * Synchronized so that two threads asking at once do not both build a service.
         */
        static synchronized ApiService2 get() {
            if (service == null) {
                // Built at most once; later calls return the cached service.
                service = ApiClient.createOnMainHost(ApiService2.class);
            }
            return service;
        }
    }

    // ---- account and settings ----

    @POST("v2/logout")
    Call<Void> logout(@Query("token") String token);

    /**
     * The account bean goes as the JSON body, and the reply is read as the new UserBean.
     */
    @POST("v2/register")
    Call<UserBean> register(@Body AccountBean user);

    /**
     * A query parameter on a POST travels in the request URL, not the body.
     */
    @POST("v2/checkDeviceIdRegistered")
    Call<DeviceIdRegisteredBean> checkDeviceIdRegistered(@Query("deviceId") String deviceId);

    /**
     * Mixes both kinds: userId goes in the URL, the credential in the JSON body.
     */
    @POST("v2/bindCredential")
    Call<Void> bindCredential(@Query("userId") String userId, @Body AccountBean.Credential credential);

    /**
     * Both the mobile number and the code go in the URL query.
     */
    @POST("v2/verifySmsCode")
    Call<Void> verifySmsCode(@Query("mobile") String mobile, @Query("code") String code);

    /**
     * The reply has the same bean type that AccountManager stores through setAccounts.
     */
    @POST("v2/getAccounts")
    Call<WelretraAccountsBean> getAccounts(@Query("userId") String userId);

    /**
     * The reply is a UserInfoBean, the type AccountManager.addAccount takes.
     */
    @POST("v2/addUserInfo")
    Call<UserInfoBean> addUserInfo(@Body UserInfoBean userInfo);

    /**
     * getSettings, saveSettings and updateSetting all carry the same SettingBean.
     */
    @POST("v2/getSettings")
    Call<SettingBean> getSettings(@Query("userId") String userId);

    @POST("v2/saveSettings")
    Call<Void> saveSettings(@Query("userId") String userId, @Body SettingBean setting);

    /**
     * Same arguments as saveSettings on its own path. A Void reply means that only the status is
     * read.
     */
    @POST("v2/updateSetting")
    Call<Void> updateSetting(@Query("userId") String userId, @Body SettingBean setting);

    /**
     * The reply is read as a map of string keys to string values rather than into a bean.
     */
    @POST("v2/getCountryInfo")
    Call<HashMap<String, String>> getCountryInfo(@Query("language") String language);

    /**
     * Here the reply is a BaseHttpBean rather than a bean of its own.
     */
    @POST("v2/reportToServer")
    Call<BaseHttpBean> reportToServer(@Body CooperatorBean cooperator);

    // ---- levels ----

    @POST("v2/getLevel")
    Call<TheLevelBean> getLevel(@Query("userId") String userId);

    /**
     * getUserLevel and getVipLevel have the same single userId parameter and TheLevelBean reply as
     * getLevel, each on its own path.
     */
    @POST("v2/getUserLevel")
    Call<TheLevelBean> getUserLevel(@Query("userId") String userId);

    @POST("v2/getVipLevel")
    Call<TheLevelBean> getVipLevel(@Query("userId") String userId);

    /**
     * Takes no parameters at all.
     */
    @POST("v2/getAllLevels")
    Call<AllLevelsBean> getAllLevels();

    /**
     * The level to open goes as the body, and the reply is read as a TheLevelBean.
     */
    @POST("v2/openLevel")
    Call<TheLevelBean> openLevel(@Query("userId") String userId, @Body OpenLevelBean level);

    // ---- identities: one identity (fromId) looking at another (toId) ----

    @POST("v2/updateUserInfo")
    Call<UserInfoBean> updateUserInfo(@Query("identityId") String identityId, @Body Map<String, String> attrs);

    /**
     * The second of three updateUserInfo overloads on one path: here the whole UserInfoBean is the
     * body, where the first sends a map of attributes.
     */
    @POST("v2/updateUserInfo")
    Call<UserInfoBean> updateUserInfo(@Query("identityId") String identityId, @Body UserInfoBean userInfo);

    /**
     * This overload sends fromId and toId instead of identityId and reads a UserInfoOtherBean, so
     * one path is reached with other query parameters and read into another bean.
     */
    @POST("v2/updateUserInfo")
    Call<UserInfoOtherBean> updateUserInfo(@Query("fromId") String fromId, @Query("toId") String toId,
                                           @Body UserInfoOtherBean relation);

    /**
     * getUserInfo, getOtherUserInfo, getUserSettings and getRelationship share the fromId and toId
     * pair and the UserInfoOtherBean reply, each on its own path.
     */
    @POST("v2/getUserInfo")
    Call<UserInfoOtherBean> getUserInfo(@Query("fromId") String fromId, @Query("toId") String toId);

    @POST("v2/getOtherUserInfo")
    Call<UserInfoOtherBean> getOtherUserInfo(@Query("fromId") String fromId, @Query("toId") String toId);

    @POST("v2/getUserSettings")
    Call<UserInfoOtherBean> getUserSettings(@Query("fromId") String fromId, @Query("toId") String toId);

    @POST("v2/getRelationship")
    Call<UserInfoOtherBean> getRelationship(@Query("fromId") String fromId, @Query("toId") String toId);

    /**
     * Sends a relation bean and reads one back.
     */
    @POST("v2/updateRelationship")
    Call<UserInfoOtherBean> updateRelationship(@Query("fromId") String fromId, @Query("toId") String toId,
                                               @Body UserInfoOtherBean relation);

    /**
     * Same arguments as updateRelationship on another path, with nothing read from the reply body.
     */
    @POST("v2/updateRelation")
    Call<Void> updateRelation(@Query("fromId") String fromId, @Query("toId") String toId, @Body UserInfoOtherBean relation);

    /**
     * updateUserFollow, followIdentity and setFollowStatus take the same three arguments and reply
     * type as updateRelationship.
     */
    @POST("v2/updateUserFollow")
    Call<UserInfoOtherBean> updateUserFollow(@Query("fromId") String fromId, @Query("toId") String toId,
                                             @Body UserInfoOtherBean relation);

    @POST("v2/followIdentity")
    Call<UserInfoOtherBean> followIdentity(@Query("fromId") String fromId, @Query("toId") String toId,
                                           @Body UserInfoOtherBean relation);

    @POST("v2/setFollowStatus")
    Call<UserInfoOtherBean> setFollowStatus(@Query("fromId") String fromId, @Query("toId") String toId,
                                            @Body UserInfoOtherBean relation);

    /**
     * The body is a JSON array of identity ids, all sent with identityId in one request.
     */
    @POST("v2/followUsers")
    Call<Void> followUsers(@Query("identityId") String identityId, @Body List<String> identityIds);

    // ---- friends, followers, groups ----

    @POST("v2/getFriends")
    Call<FriendsBean> getFriends(@Query("userId") String userId);

    @POST("v2/getFollowers")
    Call<FollowersBean> getFollowers(@Query("userId") String userId);

    /**
     * The query text is URL-encoded by Retrofit before it is sent.
     */
    @POST("v2/searchFollowers")
    Call<FollowersBean> searchFollowers(@Query("userId") String userId, @Query("query") String query);

    /**
     * Overloads the Java name getFollowers but posts to v2/getFollowerList. page and pageSize are
     * strings, so callers turn numbers into text before the call.
     */
    @POST("v2/getFollowerList")
    Call<ArrayList<UserInfoOtherBean>> getFollowers(@Query("identityId") String identityId, @Query("viewerId") String viewerId,
                                                    @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * Takes the same four parameters as the paged getFollowers above.
     */
    @POST("v2/getFollowings")
    Call<ArrayList<UserInfoOtherBean>> getFollowings(@Query("identityId") String identityId, @Query("viewerId") String viewerId,
                                                     @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * The reply is a bare list rather than a wrapper bean.
     */
    @POST("v2/getSocialFriends")
    Call<ArrayList<ContactsFriends>> getSocialFriends(@Query("identityId") String identityId, @Query("type") String type);

    /**
     * The contacts go as a JSON array of strings, with userId and countryCode in the query.
     */
    @POST("v2/uploadContacts")
    Call<Void> uploadContacts(@Query("userId") String userId, @Query("countryCode") String countryCode,
                              @Body List<String> contacts);

    @POST("v2/getContactFriends")
    Call<ArrayList<ContactsFriends>> getContactFriends(@Query("userId") String userId);

    /**
     * Each double goes into the URL as its Java text form, so 121.5 is sent as "121.5".
     */
    @POST("v2/getShakeUsers")
    Call<ArrayList<ShakeUserBean>> getShakeUsers(@Query("identityId") String identityId,
                                                 @Query("longitude") double longitude, @Query("latitude") double latitude);

    /**
     * Same identity and coordinates as getShakeUsers.
     */
    @POST("v2/getNearbyUsers")
    Call<ArrayList<NearbyUserBean>> getNearbyUsers(@Query("identityId") String identityId,
                                                   @Query("longitude") double longitude, @Query("latitude") double latitude);

    /**
     * getHeatRanking, getFollowerRanking and getPostRanking share their paging parameters and read
     * a list of UserInfoBean.
     */
    @POST("v2/getHeatRanking")
    Call<ArrayList<UserInfoBean>> getHeatRanking(@Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/getFollowerRanking")
    Call<ArrayList<UserInfoBean>> getFollowerRanking(@Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/getPostRanking")
    Call<ArrayList<UserInfoBean>> getPostRanking(@Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * createGroup and createLocationGroup send the same bean and read the same result type on
     * different paths.
     */
    @POST("v2/createGroup")
    Call<LocationGroupResultBean> createGroup(@Body LocationGroupBean group);

    @POST("v2/createLocationGroup")
    Call<LocationGroupResultBean> createLocationGroup(@Body LocationGroupBean group);

    @POST("v2/getGroupInfo")
    Call<GetGroupInfoBean> getGroupInfo(@Query("groupId") String groupId);

    /**
     * A raw RequestBody is sent as given: the caller builds its bytes and content type, and no
     * converter runs on it.
     */
    @POST("v2/addMembers")
    Call<Void> addMembers(@Query("groupId") String groupId, @Body RequestBody members);

    @POST("v2/updateGroupHost")
    Call<Void> updateGroupHost(@Query("groupId") String groupId, @Body LocationGroupBean group);

    /**
     * identityId, toId and channelId all go in the query, and the reply is read as a BaseHttpBean.
     */
    @POST("v2/transferIdentity")
    Call<BaseHttpBean> transferIdentity(@Query("identityId") String identityId, @Query("toId") String toId,
                                        @Query("channelId") String channelId);

    // ---- channels ----

    @POST("v2/createChannel")
    Call<ChannelDetailBean.ChannelResultBean> createChannel(@Body ChannelBean channel);

    /**
     * ChannelDetailBean also holds the nested ChannelResultBean type that createChannel and the
     * first updateChannel reply with.
     */
    @POST("v2/getChannelDetail")
    Call<ChannelDetailBean> getChannelDetail(@Query("channelId") String channelId, @Query("identityId") String identityId);

    /**
     * Two updateChannel overloads share this path: a ChannelBean body reads a ChannelResultBean,
     * while a ChannelDetailBean body reads the full detail.
     */
    @POST("v2/updateChannel")
    Call<ChannelDetailBean.ChannelResultBean> updateChannel(@Query("channelId") String channelId, @Body ChannelBean channel);

    @POST("v2/updateChannel")
    Call<ChannelDetailBean> updateChannel(@Query("channelId") String channelId, @Body ChannelDetailBean detail);

    /**
     * typeId is a boxed Integer, and Retrofit leaves a null query value out of the URL.
     */
    @POST("v2/updatePermission")
    Call<Void> updatePermission(@Query("channelId") String channelId, @Query("typeId") Integer typeId,
                                @Body ChannelPermission permission);

    @POST("v2/getChannelFeeds")
    Call<Feeds> getChannelFeeds(@Query("channelId") String channelId, @Query("identityId") String identityId,
                                @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * Same four parameters and Feeds reply as getChannelFeeds.
     */
    @POST("v2/getHotPosts")
    Call<Feeds> getHotPosts(@Query("channelId") String channelId, @Query("identityId") String identityId,
                            @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * The identity goes inside a raw body built by the caller.
     */
    @POST("v2/followChannel")
    Call<Void> followChannel(@Query("channelId") String channelId, @Body RequestBody body);

    /**
     * Unlike followChannel, the identity goes in the query and no body is sent.
     */
    @POST("v2/unfollowChannel")
    Call<Void> unfollowChannel(@Query("channelId") String channelId, @Query("identityId") String identityId);

    /**
     * The two getChannelMembers overloads share a path; this one sends no paging parameters.
     */
    @POST("v2/getChannelMembers")
    Call<ChannelMembersBean> getChannelMembers(@Query("channelId") String channelId);

    /**
     * Pages the member list; page and pageSize are strings.
     */
    @POST("v2/getChannelMembers")
    Call<ChannelMembersBean> getChannelMembers(@Query("channelId") String channelId, @Query("page") String page,
                                               @Query("pageSize") String pageSize);

    /**
     * Raw body like addMembers, built by the caller.
     */
    @POST("v2/addChannelMembers")
    Call<Void> addChannelMembers(@Query("channelId") String channelId, @Body RequestBody members);

    /**
     * The member to remove goes in the query next to the channel.
     */
    @POST("v2/removeChannelMember")
    Call<Void> removeChannelMember(@Query("channelId") String channelId, @Query("memberId") String memberId);

    /** The channels an identity hosts (hosted) or follows (contacts: ChannelListFragment). */
    @POST("v2/getMyChannels")
    Call<ChannelListBean> getMyChannels(@Query("identityId") String identityId, @Query("hosted") boolean hosted);

    // ---- posts and comments ----

    @POST("v2/getUserPosts")
    Call<Feeds> getUserPosts(@Query("identityId") String identityId, @Query("viewerId") String viewerId,
                             @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * Same four parameters as getUserPosts on its own path.
     */
    @POST("v2/getPosts")
    Call<Feeds> getPosts(@Query("identityId") String identityId, @Query("viewerId") String viewerId,
                         @Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/getFavorites")
    Call<Feeds> getFavorites(@Query("identityId") String identityId, @Query("page") String page,
                             @Query("pageSize") String pageSize);

    /**
     * A single post comes back inside a Feeds bean.
     */
    @POST("v2/getPost")
    Call<Feeds> getPost(@Query("postId") String postId, @Query("identityId") String identityId);

    @POST("v2/deletePost")
    Call<Void> deletePost(@Query("postId") String postId);

    /**
     * forwardPost and submitPost both read a PostBeanResult.
     */
    @POST("v2/forwardPost")
    Call<PostBeanResult> forwardPost(@Body ForwardBean forward);

    @POST("v2/submitPost")
    Call<PostBeanResult> submitPost(@Body PostBean post);

    @POST("v2/postActivity")
    Call<PostOperationBean> postActivity(@Body PostActivities activities);

    /**
     * page is an int here, where most paged calls take a string; either way it is written to the
     * URL as text.
     */
    @POST("v2/getHotList")
    Call<HotListBean> getHotList(@Query("postId") String postId, @Query("page") int page);

    /**
     * The reply is a bare list of CommentListBean.CommentBean rather than a CommentListBean.
     */
    @POST("v2/getComments")
    Call<ArrayList<CommentListBean.CommentBean>> getComments(@Query("identityId") String identityId, @Query("postId") String postId,
                                                             @Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/postComment")
    Call<CommentListBean.CommentBean> postComment(@Body CommentBeanRequest comment);

    /**
     * Posts the same body to the same path as postComment.
     */
    @POST("v2/postComment")
    Call<CommentListBean.CommentBean> createComment(@Body CommentBeanRequest comment);

    @POST("v2/deleteComment")
    Call<Void> deleteComment(@Query("commentId") String commentId);

    // ---- search and labels ----

    @POST("v2/searchItems")
    Call<SearchItemsBean> searchItems(@Query("keyword") String keyword);

    @POST("v2/loadSearchHistory")
    Call<SearchItemsBean> loadSearchHistory(@Query("identityId") String identityId);

    /**
     * Clears the whole history of one identity.
     */
    @POST("v2/clearSearchHistory")
    Call<Void> clearSearchHistory(@Query("identityId") String identityId);

    /**
     * Two deleteSearchHistory overloads: one removes by entry id, the other by identity and
     * keyword.
     */
    @POST("v2/deleteSearchHistory")
    Call<Void> deleteSearchHistory(@Query("id") String id);

    @POST("v2/deleteSearchHistory")
    Call<Void> deleteSearchHistory(@Query("identityId") String identityId, @Query("keyword") String keyword);

    @POST("v2/getSearchHistory")
    Call<ContactsSearchHistoryBean> getSearchHistory(@Query("identityId") String identityId, @Query("keyword") String keyword);

    @POST("v2/searchContacts")
    Call<SearchContactsBean> searchContacts(@Query("identityId") String identityId, @Query("keyword") String keyword);

    /**
     * Paged like the feed calls, with keyword beside the identity.
     */
    @POST("v2/searchIdentitiesAndChannels")
    Call<IdentitiesAndChannels> searchIdentitiesAndChannels(@Query("identityId") String identityId, @Query("keyword") String keyword,
                                                            @Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/searchFeeds")
    Call<Feeds> searchFeeds(@Query("identityId") String identityId, @Query("keyword") String keyword,
                            @Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * Same path and parameters as searchFeeds.
     */
    @POST("v2/searchFeeds")
    Call<Feeds> searchMoreFeeds(@Query("identityId") String identityId, @Query("keyword") String keyword,
                                @Query("page") String page, @Query("pageSize") String pageSize);

    @POST("v2/getSearchGuide")
    Call<SearchGuideBean> getSearchGuide(@Query("key") String key);

    @POST("v2/getSearchTagUpdates")
    Call<SearchTagUpdatesBean> getSearchTagUpdates(@Query("identityId") String identityId);

    @POST("v2/getLabels")
    Call<LabelsBean> getLabels();

    /**
     * parentId picks the labels under one parent, and the reply is the same LabelsBean as
     * getLabels.
     */
    @POST("v2/getSubLabels")
    Call<LabelsBean> getSubLabels(@Query("parentId") String parentId);

    @POST("v2/loadLabels")
    Call<LabelsBean> loadLabels(@Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * Same path and parameters as loadLabels.
     */
    @POST("v2/loadLabels")
    Call<LabelsBean> getLabelDicts(@Query("page") String page, @Query("pageSize") String pageSize);

    /**
     * The chosen labels go as a raw body built by the caller.
     */
    @POST("v2/submitHobbies")
    Call<Void> submitHobbies(@Query("identityId") String identityId, @Body RequestBody labels);
}
