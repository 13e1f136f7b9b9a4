/*
 * Declares the Retrofit contract for the app's backend. Each method is an HTTP POST to a short
 * relative path such as "post", "chat", "group" or "live", resolved against the Retrofit base URL,
 * which Retrofit requires to end in "/". The single @Body argument is serialized by the configured
 * converter, and @Headers adds a fixed actionid header. Many methods share a path, so the actionid
 * header is what separates them. The declared result type, always wrapped in MResponse, decides
 * how the reply is decoded. Most methods return an RxJava Observable, which needs an RxJava call
 * adapter and sends nothing until subscribed; uploadAnalytics marks its List body
 * @JvmSuppressWildcards so Retrofit sees an exact type rather than a wildcard.
 */
package app.network.api

import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.ActivityItem
import com.sytavik.welretra.protocol.model.RoleParam
import com.sytavik.welretra.protocol.model.Role
import com.sytavik.welretra.protocol.model.AnalyticsData
import com.sytavik.welretra.protocol.model.AnchorActionParam
import com.sytavik.welretra.protocol.model.AppConfig
import com.sytavik.welretra.protocol.model.AppUser
import com.sytavik.welretra.protocol.model.BaseUser
import com.sytavik.welretra.protocol.model.BaseVoiceLive
import com.sytavik.welretra.protocol.model.BlockUserParam
import com.sytavik.welretra.protocol.model.BriefUserInfo
import com.sytavik.welretra.protocol.model.BriefUserWrapper
import com.sytavik.welretra.protocol.model.CallControlParam
import com.sytavik.welretra.protocol.model.ChatRoom
import com.sytavik.welretra.protocol.model.ChatRoomCheckResult
import com.sytavik.welretra.protocol.model.CheckSensitiveWordsParam
import com.sytavik.welretra.protocol.model.CheckUserInLiveRoomParam
import com.sytavik.welretra.protocol.model.CommentParam
import com.sytavik.welretra.protocol.model.ConfigParam
import com.sytavik.welretra.protocol.model.Country
import com.sytavik.welretra.protocol.model.DeletePostParam
import com.sytavik.welretra.protocol.model.DiscoverGroupEntity
import com.sytavik.welretra.protocol.model.ExitChatRoomParams
import com.sytavik.welretra.protocol.model.ExitLiveRoomParam
import com.sytavik.welretra.protocol.model.FCMTokenParam
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam
import com.sytavik.welretra.protocol.model.FansGroupParam
import com.sytavik.welretra.protocol.model.FansListParam
import com.sytavik.welretra.protocol.model.FavoriteMusicParam
import com.sytavik.welretra.protocol.model.FavoritesPostParam
import com.sytavik.welretra.protocol.model.FavoritesTopicParam
import com.sytavik.welretra.protocol.model.FeedbackParam
import com.sytavik.welretra.protocol.model.FollowBatchParam
import com.sytavik.welretra.protocol.model.FollowParam
import com.sytavik.welretra.protocol.model.FollowResult
import com.sytavik.welretra.protocol.model.FollowingPostList
import com.sytavik.welretra.protocol.model.GuessAuthorOperate
import com.sytavik.welretra.protocol.model.GuessBetParam
import com.sytavik.welretra.protocol.model.GuessCommitData
import com.sytavik.welretra.protocol.model.GuessEntity
import com.sytavik.welretra.protocol.model.GuessRecordsParam
import com.sytavik.welretra.protocol.model.HomeBlockPostListParam
import com.sytavik.welretra.protocol.model.IMAgoraToken
import com.sytavik.welretra.protocol.model.IMAgoraTokenParam
import com.sytavik.welretra.protocol.model.IMCloseLiveRoomParam
import com.sytavik.welretra.protocol.model.IMFaceChatPermission
import com.sytavik.welretra.protocol.model.IMOtherSideUserPermissionResult
import com.sytavik.welretra.protocol.model.IMSetLivePasswordParam
import com.sytavik.welretra.protocol.model.ImFaceChatConnectedReportParam
import com.sytavik.welretra.protocol.model.ImFaceChatTimerReportParam
import com.sytavik.welretra.protocol.model.JoinLiveRoomParam
import com.sytavik.welretra.protocol.model.LightUsersParam
import com.sytavik.welretra.protocol.model.LightUsersResult
import com.sytavik.welretra.protocol.model.LikeDetail
import com.sytavik.welretra.protocol.model.LikePageParam
import com.sytavik.welretra.protocol.model.LiveMember
import com.sytavik.welretra.protocol.model.LiveRoomGiftUser
import com.sytavik.welretra.protocol.model.LiveRoomPageParam
import com.sytavik.welretra.protocol.model.LiveRoomUserStatus
import com.sytavik.welretra.protocol.model.LocationParam
import com.sytavik.welretra.protocol.model.LogEvent
import com.sytavik.welretra.protocol.model.LotteryDetailData
import com.sytavik.welretra.protocol.model.LotteryDetailParam
import com.sytavik.welretra.protocol.model.MicphoneActionParam
import com.sytavik.welretra.protocol.model.ModifyUserParam
import com.sytavik.welretra.protocol.model.WelretraContactUser
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo
import com.sytavik.welretra.protocol.model.MusicIdParam
import com.sytavik.welretra.protocol.model.MusicInfo
import com.sytavik.welretra.protocol.model.MusicPostParam
import com.sytavik.welretra.protocol.model.NChatRoom
import com.sytavik.welretra.protocol.model.NChatRoomCountry
import com.sytavik.welretra.protocol.model.NChatRoomCountryParam
import com.sytavik.welretra.protocol.model.NChatRoomListParam
import com.sytavik.welretra.protocol.model.NChatRoomListParam2
import com.sytavik.welretra.protocol.model.NChatRoomOption
import com.sytavik.welretra.protocol.model.NCreateChatRoomParam
import com.sytavik.welretra.protocol.model.NHomeBlock
import com.sytavik.welretra.protocol.model.NearbyUser
import com.sytavik.welretra.protocol.model.NearbyUserParam
import com.sytavik.welretra.protocol.model.NoticeParam
import com.sytavik.welretra.protocol.model.NoticeResult
import com.sytavik.welretra.protocol.model.ObjectActionEvent
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.PostBriefInfo
import com.sytavik.welretra.protocol.model.PostCommentInfo
import com.sytavik.welretra.protocol.model.PostCommentListParam
import com.sytavik.welretra.protocol.model.PostDetailParam
import com.sytavik.welretra.protocol.model.PostEventParam
import com.sytavik.welretra.protocol.model.PostIdParam
import com.sytavik.welretra.protocol.model.PostIdentifier
import com.sytavik.welretra.protocol.model.PostIdsParam
import com.sytavik.welretra.protocol.model.PropListResult
import com.sytavik.welretra.protocol.model.PropParam
import com.sytavik.welretra.protocol.model.PublishCommentParam
import com.sytavik.welretra.protocol.model.PublishPostParam
import com.sytavik.welretra.protocol.model.Qun.QunAdmission
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers
import com.sytavik.welretra.protocol.model.Qun.QunBriefInfo
import com.sytavik.welretra.protocol.model.Qun.QunCreation
import com.sytavik.welretra.protocol.model.Qun.QunID
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission
import com.sytavik.welretra.protocol.model.RTMsg
import com.sytavik.welretra.protocol.model.RandomChatUserInfo
import com.sytavik.welretra.protocol.model.RandomMatchParam
import com.sytavik.welretra.protocol.model.RandomMatchResult
import com.sytavik.welretra.protocol.model.RandomUserListPageResult
import com.sytavik.welretra.protocol.model.RecommendGroupSettingParam
import com.sytavik.welretra.protocol.model.RecommendPostParam
import com.sytavik.welretra.protocol.model.RecommendTopic
import com.sytavik.welretra.protocol.model.RecommendUserByTypeParam
import com.sytavik.welretra.protocol.model.RecommendUserListParam
import com.sytavik.welretra.protocol.model.RecommendUserListResult
import com.sytavik.welretra.protocol.model.ReportChatUserParams
import com.sytavik.welretra.protocol.model.ReportParam
import com.sytavik.welretra.protocol.model.ReportUserParam
import com.sytavik.welretra.protocol.model.RewardLiveRoomParam
import com.sytavik.welretra.protocol.model.RewardLiveRoomResult
import com.sytavik.welretra.protocol.model.RewardPostParam
import com.sytavik.welretra.protocol.model.RewardPostResult
import com.sytavik.welretra.protocol.model.SearchActivityParam
import com.sytavik.welretra.protocol.model.SearchChatGroup
import com.sytavik.welretra.protocol.model.SearchParamExt
import com.sytavik.welretra.protocol.model.SearchResult
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.protocol.model.SpecialTopicParam
import com.sytavik.welretra.protocol.model.SpecialTopicPostListParam
import com.sytavik.welretra.protocol.model.StartLiveParam
import com.sytavik.welretra.protocol.model.SuggestionParam
import com.sytavik.welretra.protocol.model.TopicDetail
import com.sytavik.welretra.protocol.model.TopicDetailParam
import com.sytavik.welretra.protocol.model.TopicInfo
import com.sytavik.welretra.protocol.model.TopicPostParam
import com.sytavik.welretra.protocol.model.UpdateLiveRoomNameParam
import com.sytavik.welretra.protocol.model.UpgradeParam
import com.sytavik.welretra.protocol.model.UpgradeResult
import com.sytavik.welretra.protocol.model.User
import com.sytavik.welretra.protocol.model.UserIdParam
import com.sytavik.welretra.protocol.model.UserMainPostPageParam
import com.sytavik.welretra.protocol.model.UserParam
import com.sytavik.welretra.protocol.model.UserWithFollowRequest
import com.sytavik.welretra.protocol.model.UserWithQuickView
import com.sytavik.welretra.protocol.model.VoiceLivePageInfo
import com.sytavik.welretra.protocol.model.WebGame

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiService {

    /**
     * loginAccount and fetchAppUser both post a RoleParam to "account". Only actionid 101 or 102
     * decides whether the Role or an AppUser comes back.
     */
    @POST("account")
    @Headers("actionid: 101")
    fun loginAccount(@Body param: RoleParam): Observable<MResponse<Role>>

    /**
     * All three methods on "account" post the same RoleParam, so a change to its serialized fields
     * reaches loginAccount, this call and fetchRole alike. AppUser is only the type the converter
     * decodes into, so the reply under actionid 102 has to match it.
     */
    @POST("account")
    @Headers("actionid: 102")
    fun fetchAppUser(@Body param: RoleParam): Observable<MResponse<AppUser>>

    /**
     * The signed-in user's role (AccountRepository); the body's location and country update the
     * profile.
     */
    @POST("account")
    @Headers("actionid: 101")
    fun fetchRole(@Body param: RoleParam): Observable<MResponse<Role>>

    /**
     * Posts to "actionlog" under actionid 94, the same path and header as uploadAnalytics. Only
     * the body shape differs: one ApiSchedulers object here, a list there. Each subscription to
     * the returned Observable sends a new request.
     */
    @POST("actionlog")
    @Headers("actionid: 94")
    fun logAction(@Body param: ApiSchedulers): Observable<MResponse<ApiSchedulers>>

    /**
     * Same path as logAction but with actionid 95 and a LogEvent body; the reply is decoded into
     * the same ApiSchedulers type that many calls here use.
     */
    @POST("actionlog")
    @Headers("actionid: 95")
    fun logEvent(@Body param: LogEvent): Observable<MResponse<ApiSchedulers>>

    /**
     * The analytics rows recorded on the device (AppAnalytics), up to 50 a batch, go to the action
     * log as one list.
     */
    @POST("actionlog")
    @Headers("actionid: 94")
    fun uploadAnalytics(@Body param: List<@JvmSuppressWildcards AnalyticsData>): Observable<MResponse<ApiSchedulers>>

    /**
     * Path "config" is shared by six methods: this one (96), checkSensitiveWords (79),
     * fetchAppConfig (99), fetchCountries (100), fetchHomeBlocks (109) and sendJoinLiveConfig
     * (112). Only the actionid header tells them apart.
     */
    @POST("config")
    @Headers("actionid: 96")
    fun checkUpgrade(@Body param: UpgradeParam): Observable<MResponse<UpgradeResult>>

    /**
     * Path "common" also carries fetchNotice (23), sendFeedback (22) and fetchProps (98); this
     * call sends an ApiSchedulers body and decodes the reply as RTMsg.
     */
    @POST("common")
    @Headers("actionid: 97")
    fun fetchRtMessage(@Body param: ApiSchedulers): Observable<MResponse<RTMsg>>

    /**
     * 公共接口
     */
    @POST("common")
    @Headers("actionid: 23")
    fun fetchNotice(@Body param: NoticeParam): Observable<MResponse<NoticeResult>>

    /**
     * Path "social" hosts user lookups under actionids 3, 20, 42, 105 and 106, and writes under 4,
     * 44 and 49. The declared MutableList lets the caller edit the decoded users in place without
     * copying.
     */
    @POST("social")
    @Headers("actionid: 3")
    fun fetchUsers(@Body userParam: UserParam): Observable<MResponse<MutableList<User>>>

    /**
     * The reply is decoded as ApiSchedulers, not User; fetchUsers is the call here that returns
     * User values.
     */
    @POST("social")
    @Headers("actionid: 4")
    fun modifyUser(@Body param: ModifyUserParam): Observable<MResponse<ApiSchedulers>>

    /**
     * The reply is decoded as PostIdParam rather than Post; fetchPostDetail and fetchPostsByIds
     * are the methods here that return Post values.
     */
    @POST("post")
    @Headers("actionid: 5")
    fun publishPost(@Body param: PublishPostParam): Observable<MResponse<PostIdParam>>

    /**
     * Returns one Post under actionid 6 on path "post", which also carries list, delete, report
     * and brief calls under other actionids.
     */
    @POST("post")
    @Headers("actionid: 6")
    fun fetchPostDetail(@Body param: PostDetailParam): Observable<MResponse<Post>>

    /**
     * Path "comment" has two sending calls. This one (actionid 7) decodes the created
     * PostCommentInfo, while postComment (actionid 17) takes a CommentParam and decodes only
     * ApiSchedulers.
     */
    @POST("comment")
    @Headers("actionid: 7")
    fun publishComment(@Body param: PublishCommentParam): Observable<MResponse<PostCommentInfo>>

    /**
     * Paged reply: PageData wraps the PostCommentInfo items, as it wraps the items of every method
     * here that takes a PageParam.
     */
    @POST("comment")
    @Headers("actionid: 8")
    fun fetchPostComments(@Body param: PostCommentListParam): Observable<MResponse<PageData<PostCommentInfo>>>

    /**
     * Single follow under actionid 9 on "friendship". followUsersBatch on the same path takes a
     * FollowBatchParam and decodes a list of FollowResult instead of one.
     */
    @POST("friendship")
    @Headers("actionid: 9")
    fun followUser(@Body param: FollowParam): Observable<MResponse<FollowResult>>


    /**
     * Unlike the other post lists, this one is decoded into FollowingPostList rather than
     * PageData<Post>, and its body is the shared ApiSchedulers type.
     */
    @POST("post")
    @Headers("actionid: 12")
    fun fetchFollowingPosts(@Body param: ApiSchedulers): Observable<MResponse<FollowingPostList>>

    /**
     * The call here that takes ids and returns List<Post>. fetchRecommendPostIds and
     * fetchPostsByLocation return only PostIdentifier lists.
     */
    @POST("post")
    @Headers("actionid: 13")
    fun fetchPostsByIds(@Body param: PostIdsParam): Observable<MResponse<List<Post>>>

    /**
     * UserMainPostPageParam is also the body of fetchUserPostsByType. Both go to "post" and differ
     * only by actionid 14 versus 74, so the header alone picks which list comes back.
     */
    @POST("post")
    @Headers("actionid: 14")
    fun fetchUserMainPosts(@Body param: UserMainPostPageParam): Observable<MResponse<PageData<Post>>>

    /**
     * The only method that posts to path "event".
     */
    @POST("event")
    @Headers("actionid: 16")
    fun sendPostEvent(@Body param: PostEventParam): Observable<MResponse<ApiSchedulers>>

    @POST("comment")
    @Headers("actionid: 17")
    fun postComment(@Body param: CommentParam): Observable<MResponse<ApiSchedulers>>

    /**
     * Returns identifiers, not posts, like fetchPostsByLocation; both decode a
     * List<PostIdentifier>.
     */
    @POST("post")
    @Headers("actionid: 18")
    fun fetchRecommendPostIds(@Body param: RecommendPostParam): Observable<MResponse<List<PostIdentifier>>>

    @POST("friendship")
    @Headers("actionid: 19")
    fun followUsersBatch(@Body param: FollowBatchParam): Observable<MResponse<List<FollowResult>>>

    @POST("social")
    @Headers("actionid: 20")
    fun fetchNearbyUsers(@Body param: NearbyUserParam): Observable<MResponse<PageData<NearbyUser>>>

    @POST("post")
    @Headers("actionid: 21")
    fun fetchPostsByLocation(@Body param: LocationParam): Observable<MResponse<List<PostIdentifier>>>

    @POST("post")
    @Headers("actionid: 27")
    fun deletePost(@Body param: DeletePostParam): Observable<MResponse<ApiSchedulers>>

    @POST("common")
    @Headers("actionid: 22")
    fun sendFeedback(@Body param: FeedbackParam): Observable<MResponse<ApiSchedulers>>

    /**
     * Although it is on path "comment", this call pages LikeDetail entries, not comments, under
     * actionid 45.
     */
    @POST("comment")
    @Headers("actionid: 45")
    fun fetchLikeDetails(@Body param: LikePageParam): Observable<MResponse<PageData<LikeDetail>>>


    /**
     * Friendship path, actionid 10, with the shared ApiSchedulers body; contacts come back as a
     * plain list with no PageData paging.
     */
    @POST("friendship")
    @Headers("actionid: 10")
    fun fetchContacts(@Body param: ApiSchedulers): Observable<MResponse<List<WelretraContactUser>>>

    /**
     * Path "group" carries the Qun calls. This one sends a QunAdmission and decodes a QunItemInfo,
     * while createGroup below returns only a QunID.
     */
    @POST("group")
    @Headers("actionid: 32")
    fun applyGroupAdmission(@Body param: QunAdmission): Observable<MResponse<QunItemInfo>>

    @POST("group")
    @Headers("actionid: 33")
    fun createGroup(@Body param: QunCreation): Observable<MResponse<QunID>>

    /**
     * fetchQunItems, fetchQunAllMembers, exitGroup and fetchGroupDetail all send the same QunID
     * body. They differ only by actionid 34, 35, 36 and 40, so the header alone decides whether
     * the group is read or left.
     */
    @POST("group")
    @Headers("actionid: 34")
    fun fetchQunItems(@Body param: QunID): Observable<MResponse<List<QunItemInfo>>>

    @POST("group")
    @Headers("actionid: 35")
    fun fetchQunAllMembers(@Body param: QunID): Observable<MResponse<QunAllMembers>>

    @POST("group")
    @Headers("actionid: 36")
    fun exitGroup(@Body param: QunID): Observable<MResponse<ApiSchedulers>>

    /**
     * addGroupMembers (38) and removeGroupMembers (37) send the same QunSomeMems body. Nothing but
     * the header separates adding from removing, so each actionid must stay with its method.
     */
    @POST("group")
    @Headers("actionid: 38")
    fun addGroupMembers(@Body param: QunSomeMems): Observable<MResponse<ApiSchedulers>>

    @POST("group")
    @Headers("actionid: 37")
    fun removeGroupMembers(@Body param: QunSomeMems): Observable<MResponse<ApiSchedulers>>

    @POST("group")
    @Headers("actionid: 39")
    fun modifyGroupInfo(@Body param: QunModifiedInfo): Observable<MResponse<ApiSchedulers>>

    @POST("group")
    @Headers("actionid: 40")
    fun fetchGroupDetail(@Body param: QunID): Observable<MResponse<ApiSchedulers>>

    @POST("group")
    @Headers("actionid: 41")
    fun setGroupUserAdmission(@Body param: QunUserAdmission): Observable<MResponse<ApiSchedulers>>

    /**
     * Paged fans list on "friendship". Its items are UserWithQuickView, the same type that
     * fetchUsersPage and fetchRecommendUsersByType return.
     */
    @POST("friendship")
    @Headers("actionid: 28")
    fun fetchFansList(@Body param: FansListParam): Observable<MResponse<PageData<UserWithQuickView>>>

    @Headers("actionid: 29")
    @POST("friendship")
    fun fetchBaseUsers(@Body param: UserIdParam): Observable<MResponse<MutableList<BaseUser>>>

    /**
     * The same generic wrapper travels both ways: ids go out as BriefUserWrapper<Long> and the
     * reply is decoded with BriefUserInfo in that slot. Retrofit reads the full generic return
     * type from the method signature, so the converter knows the element type.
     */
    @POST("social")
    @Headers("actionid: 42")
    fun fetchBriefUsers(@Body param: BriefUserWrapper<Long>): Observable<MResponse<BriefUserWrapper<BriefUserInfo>>>

    @POST("social")
    @Headers("actionid: 105")
    fun fetchLightUsers(@Body param: LightUsersParam): Observable<MResponse<LightUsersResult>>

    @POST("social")
    @Headers("actionid: 106")
    fun fetchUsersPage(@Body param: PageParam): Observable<MResponse<PageData<UserWithQuickView>>>

    @POST("social")
    @Headers("actionid: 49")
    fun updateSocialInfo(@Body param: ApiSchedulers): Observable<MResponse<ApiSchedulers>>

    /**
     * The only method on path "game".
     */
    @POST("game")
    @Headers("actionid: 43")
    fun fetchWebGames(@Body param: PageParam): Observable<MResponse<PageData<WebGame>>>

    @Headers("actionid: 46")
    @POST("post")
    fun submitPostBrief(@Body param: PostBriefInfo): Observable<MResponse<ApiSchedulers>>

    /**
     * Path "actionlog" also takes logAction, logEvent, uploadAnalytics and logObjectAction; this
     * one sends an FCMTokenParam under actionid 47.
     */
    @Headers("actionid: 47")
    @POST("actionlog")
    fun reportFcmToken(@Body param: FCMTokenParam): Observable<MResponse<ApiSchedulers>>

    @POST("actionlog")
    @Headers("actionid: 48")
    fun logObjectAction(@Body param: ObjectActionEvent): Observable<MResponse<ApiSchedulers>>

    /**
     * Path "me" carries many methods here, from follow requests and blocked ids to favorites and
     * topics, each split out only by its actionid.
     */
    @POST("me")
    @Headers("actionid: 51")
    fun fetchFollowRequests(@Body param: PageParam): Observable<MResponse<PageData<UserWithFollowRequest>>>

    @POST("me")
    @Headers("actionid: 50")
    fun fetchMyBaseUsers(@Body param: PageParam): Observable<MResponse<PageData<BaseUser>>>

    /**
     * Returns a single MusicInfo, while the music list calls return PageData<MusicInfo>; this
     * lookup is on "me", not "music".
     */
    @POST("me")
    @Headers("actionid: 70")
    fun fetchFavoriteMusic(@Body param: FavoriteMusicParam): Observable<MResponse<MusicInfo>>

    @POST("me")
    @Headers("actionid: 53")
    fun fetchMyPosts(@Body param: PageParam): Observable<MResponse<PageData<Post>>>

    @POST("post")
    @Headers("actionid: 74")
    fun fetchUserPostsByType(@Body param: UserMainPostPageParam): Observable<MResponse<PageData<Post>>>

    /**
     * Same body and result types as getBlockedUsers; only actionid 59 versus 11 separates them. A
     * swapped header would still decode a well-formed PageData<Long> holding the wrong ids.
     */
    @POST("me")
    @Headers("actionid: 59")
    fun fetchFollowerIds(@Body param: ApiSchedulers): Observable<MResponse<PageData<Long>>>

    /** The ids of the users the signed-in user has blocked (BlockManager keeps them in memory). */
    @POST("me")
    @Headers("actionid: 11")
    fun getBlockedUsers(@Body param: ApiSchedulers): Observable<MResponse<PageData<Long>>>

    /**
     * Actionid 84 on "group" is also used by fetchFansGroups, which sends a FansGroupParam and
     * decodes MutableList<SearchChatGroup>. The server sees the same path and header for both, so
     * only the body tells them apart.
     */
    @POST("group")
    @Headers("actionid: 84")
    fun fetchQunBriefInfos(@Body param: UserIdParam): Observable<MResponse<List<QunBriefInfo>>>

    @POST("me")
    @Headers("actionid: 61")
    fun updateMe(@Body param: UserIdParam): Observable<MResponse<ApiSchedulers>>

    /**
     * The only call on path "media".
     */
    @Headers("actionid: 93")
    @POST("media")
    fun fetchAgoraToken(@Body param: IMAgoraTokenParam): Observable<MResponse<IMAgoraToken>>

    /**
     * Path "chat" carries calls for messages, face chat, random matching, reports and chat rooms,
     * each picked out by its actionid; this one sends an ApiSchedulers body.
     */
    @Headers("actionid: 65")
    @POST("chat")
    fun sendChatMessage(@Body param: ApiSchedulers): Observable<MResponse<ApiSchedulers>>

    /**
     * Checks face chat with its own param type; checkOtherSidePermission (62) is the sibling call
     * that takes a UserIdParam.
     */
    @Headers("actionid: 103")
    @POST("chat")
    fun checkFaceChatPermission(@Body param: FaceChatPermissionCheckParam): Observable<MResponse<IMFaceChatPermission>>

    @Headers("actionid: 62")
    @POST("chat")
    fun checkOtherSidePermission(@Body param: UserIdParam): Observable<MResponse<IMOtherSideUserPermissionResult>>

    /**
     * reportFaceChatConnected (89) and reportFaceChatTimer (90) each have their own param type,
     * and both decode only ApiSchedulers.
     */
    @Headers("actionid: 89")
    @POST("chat")
    fun reportFaceChatConnected(@Body param: ImFaceChatConnectedReportParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 90")
    @POST("chat")
    fun reportFaceChatTimer(@Body param: ImFaceChatTimerReportParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 60")
    @POST("chat")
    fun controlCall(@Body param: CallControlParam): Observable<MResponse<ApiSchedulers>>

    // 举报会话
    @POST("chat")
    @Headers("actionid: 83")
    fun reportChatUser(@Body param: ReportChatUserParams): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 79")
    @POST("config")
    fun checkSensitiveWords(@Body param: CheckSensitiveWordsParam): Observable<MResponse<ApiSchedulers>>

    /**
     * fetchRandomChatUsers (57) and fetchRandomUserList (88) send the same ApiSchedulers body. The
     * first decodes a MutableList<RandomChatUserInfo>, the second a RandomUserListPageResult.
     */
    @Headers("actionid: 57")
    @POST("chat")
    fun fetchRandomChatUsers(@Body param: ApiSchedulers): Observable<MResponse<MutableList<RandomChatUserInfo>>>

    /**
     * fetchTopicSuggestions (54) and fetchStringSuggestions (25) share the SuggestionParam body on
     * "search" but differ in result: TopicInfo entries here, plain strings there.
     */
    @Headers("actionid: 54")
    @POST("search")
    fun fetchTopicSuggestions(@Body param: SuggestionParam): Observable<MResponse<MutableList<TopicInfo>>>

    /**
     * searchTopics (55) and searchStrings (26) mirror the suggestion pair but send the shared
     * ApiSchedulers body.
     */
    @Headers("actionid: 55")
    @POST("search")
    fun searchTopics(@Body param: ApiSchedulers): Observable<MResponse<MutableList<TopicInfo>>>

    @Headers("actionid: 72")
    @POST("me")
    fun fetchMyTopics(@Body param: PageParam): Observable<MResponse<PageData<TopicInfo>>>

    /**
     * favoriteTopic (71) and favoritePost (64) each have their own param type on "me", and both
     * decode only ApiSchedulers.
     */
    @Headers("actionid: 71")
    @POST("me")
    fun favoriteTopic(@Body param: FavoritesTopicParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 64")
    @POST("me")
    fun favoritePost(@Body param: FavoritesPostParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 88")
    @POST("chat")
    fun fetchRandomUserList(@Body param: ApiSchedulers): Observable<MResponse<RandomUserListPageResult>>

    // 黑名单
    @POST("me")
    @Headers("actionid: 52")
    fun blockUser(@Body param: BlockUserParam): Observable<MResponse<ApiSchedulers>>

    @POST("common")
    @Headers("actionid: 98")
    fun fetchProps(@Body param: PropParam): Observable<MResponse<PropListResult>>

    /**
     * Path "coin" is used only by rewardPost and rewardLiveRoom, each with its own param and
     * result type.
     */
    @POST("coin")
    @Headers("actionid: 78")
    fun rewardPost(@Body param: RewardPostParam): Observable<MResponse<RewardPostResult>>

    @POST("coin")
    @Headers("actionid: 8002")
    fun rewardLiveRoom(@Body param: RewardLiveRoomParam): Observable<MResponse<RewardLiveRoomResult>>

    @POST("search")
    @Headers("actionid: 73")
    fun fetchRecommendTopics(@Body param: PageParam): Observable<MResponse<PageData<RecommendTopic>>>

    /**
     * Same signature as fetchMusicInfoPage, PageParam in and PageData<MusicInfo> out. That one
     * posts to "me" with actionid 67, while this one posts to "music" with 66.
     */
    @POST("music")
    @Headers("actionid: 66")
    fun fetchMusicPage(@Body param: PageParam): Observable<MResponse<PageData<MusicInfo>>>

    @POST("me")
    @Headers("actionid: 67")
    fun fetchMusicInfoPage(@Body param: PageParam): Observable<MResponse<PageData<MusicInfo>>>

    @POST("music")
    @Headers("actionid: 68")
    fun fetchMusicDetail(@Body param: MusicIdParam): Observable<MResponse<MusicDetailHeaderInfo>>

    @POST("music")
    @Headers("actionid: 69")
    fun fetchMusicPosts(@Body param: MusicPostParam): Observable<MResponse<PageData<Post>>>

    /**
     * Path "activity" serves searchActivities (87), fetchSpecialTopic (85) and
     * fetchSpecialTopicPosts (86); this one decodes a plain MutableList, not PageData.
     */
    @POST("activity")
    @Headers("actionid: 87")
    fun searchActivities(@Body param: SearchActivityParam): Observable<MResponse<MutableList<ActivityItem>>>

    /**
     * fetchDiscoverGroups (107) and setRecommendGroup (108) are on "group"; the first pages
     * DiscoverGroupEntity items.
     */
    @POST("group")
    @Headers("actionid: 107")
    fun fetchDiscoverGroups(@Body param: PageParam): Observable<MResponse<PageData<DiscoverGroupEntity>>>

    @POST("group")
    @Headers("actionid: 108")
    fun setRecommendGroup(@Body param: RecommendGroupSettingParam): Observable<MResponse<ApiSchedulers>>

    @POST("group")
    @Headers("actionid: 84")
    fun fetchFansGroups(@Body param: FansGroupParam): Observable<MResponse<MutableList<SearchChatGroup>>>

    @POST("activity")
    @Headers("actionid: 85")
    fun fetchSpecialTopic(@Body param: SpecialTopicParam): Observable<MResponse<SpecialTopic>>

    /**
     * Posts for a HomeBlockPostListParam under actionid 110 on "post"; the NHomeBlock list itself
     * comes from fetchHomeBlocks on "config".
     */
    @POST("post")
    @Headers("actionid: 110")
    fun fetchHomeBlockPosts(@Body param: HomeBlockPostListParam): Observable<MResponse<PageData<Post>>>

    @POST("activity")
    @Headers("actionid: 86")
    fun fetchSpecialTopicPosts(@Body param: SpecialTopicPostListParam): Observable<MResponse<PageData<Post>>>

    /**
     * Returns a Retrofit Call rather than an Observable, so nothing is sent until the caller runs
     * execute(), which blocks the calling thread, or enqueue(), which reports through a callback.
     * A Call instance can run only once, so a retry needs clone().
     */
    @POST("config")
    @Headers("actionid: 109")
    fun fetchHomeBlocks(@Body param: ApiSchedulers): Call<MResponse<MutableList<NHomeBlock>>>

    /**
     * Path "topic" serves only this detail call and fetchTopicPosts (56).
     */
    @POST("topic")
    @Headers("actionid: 63")
    fun fetchTopicDetail(@Body param: TopicDetailParam): Observable<MResponse<TopicDetail>>

    @POST("topic")
    @Headers("actionid: 56")
    fun fetchTopicPosts(@Body param: TopicPostParam): Observable<MResponse<PageData<Post>>>

    /**
     * fetchRecommendUsers (15) decodes a RecommendUserListResult, while fetchRecommendUsersByType
     * (30) on the same path pages UserWithQuickView items.
     */
    @POST("friendship")
    @Headers("actionid: 15")
    fun fetchRecommendUsers(@Body param: RecommendUserListParam): Observable<MResponse<RecommendUserListResult>>

    @POST("friendship")
    @Headers("actionid: 30")
    fun fetchRecommendUsersByType(@Body param: RecommendUserByTypeParam): Observable<MResponse<PageData<UserWithQuickView>>>

    @POST("search")
    @Headers("actionid: 25")
    fun fetchStringSuggestions(@Body param: SuggestionParam): Observable<MResponse<MutableList<String>>>

    @POST("search")
    @Headers("actionid: 26")
    fun searchStrings(@Body param: ApiSchedulers): Observable<MResponse<MutableList<String>>>

    @POST("search")
    @Headers("actionid: 24")
    fun searchAll(@Body param: SearchParamExt): Observable<MResponse<SearchResult>>

    /**
     * Reports are spread over three paths: reportPost on "post" (31), reportUser on "social" (44)
     * and reportChatUser on "chat" (83), each with its own param type.
     */
    @POST("post")
    @Headers("actionid: 31")
    fun reportPost(@Body param: ReportParam): Observable<MResponse<ApiSchedulers>>

    @POST("social")
    @Headers("actionid: 44")
    fun reportUser(@Body param: ReportUserParam): Observable<MResponse<ApiSchedulers>>

    /**
     * Pairs with cancelRandomMatch (92) on the same path; a RandomMatchParam is answered with a
     * RandomMatchResult.
     */
    @POST("chat")
    @Headers("actionid: 58")  // 随机匹配
    fun randomMatch(@Body param: RandomMatchParam): Observable<MResponse<RandomMatchResult>>

    /** Leaves the random-match queue (RandomMatchViewModel, FaceChatViewModel). */
    @POST("chat")
    @Headers("actionid: 92")
    fun cancelRandomMatch(@Body param: ApiSchedulers): Observable<MResponse<ApiSchedulers>>

    /**
     * Country list on "config" with actionid 100; fetchChatRoomCountries on "live" returns the
     * separate NChatRoomCountry type.
     */
    @POST("config")
    @Headers("actionid: 100")
    fun fetchCountries(@Body param: ApiSchedulers): Observable<MResponse<MutableList<Country>>>

    //get config
    @Headers("actionid: 99")
    @POST("config")
    fun fetchAppConfig(@Body param: ConfigParam): Observable<MResponse<AppConfig>>

    /**
     * Every method on path "live" uses an actionid from 301 to 325; this one decodes a
     * LiveRoomUserStatus.
     */
    @Headers("actionid: 317")
    @POST("live")
    fun checkUserInLiveRoom(@Body checkUserInLiveRoomParam: CheckUserInLiveRoomParam): Observable<MResponse<LiveRoomUserStatus>>

    /**
     * checkChatRoom (80), fetchChatRoom (81) and exitChatRoom (82) are the chat-room calls on
     * "chat"; the first two send the shared ApiSchedulers body.
     */
    @Headers("actionid: 80")
    @POST("chat")
    fun checkChatRoom(@Body param: ApiSchedulers): Observable<MResponse<ChatRoomCheckResult>>

    @Headers("actionid: 81")
    @POST("chat")
    fun fetchChatRoom(@Body param: ApiSchedulers): Observable<MResponse<ChatRoom>>

    /**
     * Sends the same JoinLiveRoomParam type as joinLiveRoom, but to "config" with actionid 112
     * instead of to "live" with 305; both decode only ApiSchedulers.
     */
    @Headers("actionid: 112")
    @POST("config")
    fun sendJoinLiveConfig(@Body param: JoinLiveRoomParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 305")
    @POST("live")
    fun joinLiveRoom(@Body param: JoinLiveRoomParam): Observable<MResponse<ApiSchedulers>>

    /**
     * exitLiveRoom has its own ExitLiveRoomParam; closeLiveRoom (325) is a separate call that
     * takes an IMCloseLiveRoomParam.
     */
    @Headers("actionid: 311")
    @POST("live")
    fun exitLiveRoom(@Body param: ExitLiveRoomParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 310")
    @POST("live")
    fun startLive(@Body param: StartLiveParam): Observable<MResponse<ApiSchedulers>>

    /**
     * sendMicphoneAction (308) and sendAnchorAction (309) each send their own param type and
     * decode only ApiSchedulers.
     */
    @Headers("actionid: 308")
    @POST("live")
    fun sendMicphoneAction(@Body param: MicphoneActionParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 309")
    @POST("live")
    fun sendAnchorAction(@Body param: AnchorActionParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 82")
    @POST("chat")
    fun exitChatRoom(@Body param: ExitChatRoomParams): Observable<MResponse<ApiSchedulers>>

    /**
     * Guess calls on "live": commitGuess (320), placeGuessBet (322) and operateGuessAuthor (323)
     * write, while fetchGuessRecords (319) pages GuessEntity items.
     */
    @Headers("actionid: 320")
    @POST("live")
    fun commitGuess(@Body param: GuessCommitData): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 323")
    @POST("live")
    fun operateGuessAuthor(@Body param: GuessAuthorOperate): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 322")
    @POST("live")
    fun placeGuessBet(@Body param: GuessBetParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 319")
    @POST("live")
    fun fetchGuessRecords(@Body param: GuessRecordsParam): Observable<MResponse<PageData<GuessEntity>>>

    @Headers("actionid: 321")
    @POST("live")
    fun fetchLotteryDetail(@Body param: LotteryDetailParam): Observable<MResponse<LotteryDetailData>>

    @Headers("actionid: 325")
    @POST("live")
    fun closeLiveRoom(@Body param: IMCloseLiveRoomParam): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 324")
    @POST("live")
    fun setLivePassword(@Body param: IMSetLivePasswordParam): Observable<MResponse<ApiSchedulers>>

    /**
     * sendVoiceLiveAction (313) and updateVoiceLive (315) send the same BaseVoiceLive body; only
     * the actionid tells the server which of the two is meant.
     */
    @Headers("actionid: 313")
    @POST("live")
    fun sendVoiceLiveAction(@Body voiceLive: BaseVoiceLive): Observable<MResponse<ApiSchedulers>>

    @Headers("actionid: 314")
    @POST("live")
    fun updateLiveRoomName(@Body param: UpdateLiveRoomNameParam): Observable<MResponse<ApiSchedulers>>

    /**
     * Sends the shared ApiSchedulers body but, unlike most writes on "live", decodes a typed
     * NChatRoomOption.
     */
    @Headers("actionid: 312")
    @POST("live")
    fun updateChatRoomOption(@Body param: ApiSchedulers): Observable<MResponse<NChatRoomOption>>

    @Headers("actionid: 315")
    @POST("live")
    fun updateVoiceLive(@Body param: BaseVoiceLive): Observable<MResponse<ApiSchedulers>>


    /**
     * fetchVoiceLivePageInfo (306), fetchLiveRoomMembers (307) and fetchLiveRoomGiftUsers (318)
     * all take a LiveRoomPageParam; members come back in the nested LiveMember.MemList type.
     */
    @Headers("actionid: 306")
    @POST("live")
    fun fetchVoiceLivePageInfo(@Body param: LiveRoomPageParam): Observable<MResponse<VoiceLivePageInfo>>

    @Headers("actionid: 307")
    @POST("live")
    fun fetchLiveRoomMembers(@Body param: LiveRoomPageParam): Observable<MResponse<LiveMember.MemList>>

    /**
     * The only suspend method: it must be called from a coroutine and does not block the caller's
     * thread. Because it returns Response, an HTTP error status does not throw; the caller checks
     * isSuccessful() and finds body() null. Network and conversion failures still throw.
     */
    @Headers("actionid: 318")
    @POST("live")
    suspend fun fetchLiveRoomGiftUsers(@Body param: LiveRoomPageParam): Response<MResponse<List<LiveRoomGiftUser>>>

    /**
     * Three room list calls return NChatRoom: fetchLiveChatRooms (316) as a plain list, and
     * fetchChatRoomList (302) and fetchChatRoomListV2 (304) as PageData with different param
     * types.
     */
    @Headers("actionid: 316")
    @POST("live")
    fun fetchLiveChatRooms(@Body param: ApiSchedulers): Observable<MResponse<List<NChatRoom>>>

    @Headers("actionid: 302")
    @POST("live")
    fun fetchChatRoomList(@Body param: NChatRoomListParam): Observable<MResponse<PageData<NChatRoom>>>

    @Headers("actionid: 304")
    @POST("live")
    fun fetchChatRoomListV2(@Body param: NChatRoomListParam2): Observable<MResponse<PageData<NChatRoom>>>

    /**
     * The second method that returns a Call. It sends nothing until execute() or enqueue(), and
     * each Call runs only once, so it must be cloned to repeat.
     */
    @Headers("actionid: 303")
    @POST("live")
    fun fetchChatRoomCountries(@Body param: NChatRoomCountryParam): Call<MResponse<List<NChatRoomCountry>>>

    /**
     * Decodes the new room as NChatRoom, the same type the room list calls return.
     */
    @Headers("actionid: 301")
    @POST("live")
    fun createChatRoom(@Body param: NCreateChatRoomParam): Observable<MResponse<NChatRoom>>
}
