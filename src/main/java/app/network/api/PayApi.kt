/*
 * Declares the server calls for balance, cash flow, rankings, gifts, sign-in rewards, products,
 * purchase verification, headwear and theme items, and recharge offers. Every call is a POST whose
 * body is serialized from the given parameter. A fixed actionid header picks the operation, so
 * several methods share one path and differ only in that header. Most methods return an RxJava
 * Observable of MResponse, while the suspend ones return a Retrofit Response that the caller must
 * unwrap.
 */
package app.network.api

import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.BalanceResult
import com.sytavik.welretra.protocol.model.CashFlowResult
import com.sytavik.welretra.protocol.model.DateQueryParam
import com.sytavik.welretra.protocol.model.GiftDescription
import com.sytavik.welretra.protocol.model.GiftExchangeParam
import com.sytavik.welretra.protocol.model.GiftFlowResult
import com.sytavik.welretra.protocol.model.LikePageParam
import com.sytavik.welretra.protocol.model.LiveTopList
import com.sytavik.welretra.protocol.model.MonthQueryParam
import com.sytavik.welretra.protocol.model.NFavorableCharge
import com.sytavik.welretra.protocol.model.NFavorableChargeParam
import com.sytavik.welretra.protocol.model.NRanUserDashboard
import com.sytavik.welretra.protocol.model.NRankUser
import com.sytavik.welretra.protocol.model.NRankUserParam
import com.sytavik.welretra.protocol.model.OrnamentBuyParam
import com.sytavik.welretra.protocol.model.OrnamentList
import com.sytavik.welretra.protocol.model.OrnamentMine
import com.sytavik.welretra.protocol.model.OrnamentPurchaseResult
import com.sytavik.welretra.protocol.model.OrnamentThemeBuyParam
import com.sytavik.welretra.protocol.model.OrnamentThemeList
import com.sytavik.welretra.protocol.model.OrnamentThemeMine
import com.sytavik.welretra.protocol.model.OrnamentThemePurchaseResult
import com.sytavik.welretra.protocol.model.OrnamentThemeUseParam
import com.sytavik.welretra.protocol.model.OrnamentUseParam
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.sytavik.welretra.protocol.model.PaymentVerifyParam
import com.sytavik.welretra.protocol.model.ProductBrief
import com.sytavik.welretra.protocol.model.RewardDetail
import com.sytavik.welretra.protocol.model.SignedPageInfo
import com.sytavik.welretra.protocol.model.SignedResult
import com.sytavik.welretra.protocol.model.SingleRewardItem

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit builds the implementation from these annotations, so each method's path, actionid
 * header and body type form its whole contract with the server; changing any of them changes the
 * request sent.
 */
interface PayApi {

    companion object {
        const val ACTION_ID = 23001
    }

    /**
     * Paths resolve against the client's base URL; this method and the next four all post to
     * "user" and are told apart only by actionid 8101 to 8105.
     */
    @POST("user")
    @Headers("actionid: 8102")
    fun queryCashFlow(@Body param: PageParam): Observable<MResponse<PageData<CashFlowResult>>>

    @POST("user")
    @Headers("actionid: 8103")
    fun getLiveTopList(@Body param: LiveTopList.LiveRequest): Observable<MResponse<LiveTopList.LiveResult>>

    @POST("user")
    @Headers("actionid: 8101")
    fun queryBalance(@Body empty: Empty): Observable<MResponse<BalanceResult>>

    @POST("user")
    @Headers("actionid: 8104")
    fun rankUser(@Body param: NRankUserParam): Observable<MResponse<List<NRankUser>>>

    /**
     * Because this is a suspend function returning Response, an HTTP error status does not throw;
     * check isSuccessful and body() before reading the MResponse. The default body lets Kotlin
     * callers omit the argument.
     */
    @POST("user")
    @Headers("actionid: 8105")
    suspend fun rankUserDashboard(@Body data: Empty = Empty.EMPTY): Response<MResponse<NRanUserDashboard>>

    @POST("gift")
    @Headers("actionid: 8001")
    fun getGiftConfigureList(@Body empty: Empty): Observable<MResponse<List<GiftDescription>>>

    @POST("gift")
    @Headers("actionid: 8003")
    fun queryGiftFlow(@Body param: MonthQueryParam): Observable<MResponse<GiftFlowResult>>

    @POST("gift")
    @Headers("actionid: 8004")
    fun queryRewardIncomingFlow(@Body param: DateQueryParam): Observable<MResponse<List<SingleRewardItem>>>

    @POST("payorder")
    @Headers("actionid: 8201")
    fun getProductBriefInfoList(@Body empty: Empty): Observable<MResponse<List<ProductBrief>>>

    /**
     * The sign group uses the short action ids 75 to 77, unlike the four-digit ids used by the
     * other groups.
     */
    @POST("sign")
    @Headers("actionid: 75")
    fun getSignedCards(@Body empty: Empty): Observable<MResponse<SignedPageInfo>>

    @POST("sign")
    @Headers("actionid: 76")
    fun signedDay(@Body empty: Empty): Observable<MResponse<SignedResult>>

    @POST("sign")
    @Headers("actionid: 77")
    fun postRewardCoinList(@Body param: LikePageParam): Observable<MResponse<PageData<RewardDetail>>>

    /**
     * The payload type is Empty, so anything the caller reads about the verification comes from
     * the MResponse wrapper itself.
     */
    @POST("payorder")
    @Headers("actionid: 8203")
    fun verifyIABToken(@Body param: PaymentVerifyParam): Observable<MResponse<Empty>>

    /**
     * Replies with a BalanceResult, the same type queryBalance returns, and like the other suspend
     * calls it hands back the raw Response.
     */
    @POST("gift")
    @Headers("actionid: 8005")
    suspend fun giftExchange(@Body data: GiftExchangeParam): Response<MResponse<BalanceResult>>

    @POST("virtualitem")
    @Headers("actionid: 8301")
    fun fetchOrnamentHeadwearList(@Body empty: Empty): Observable<MResponse<OrnamentList>>

    @POST("virtualitem")
    @Headers("actionid: 8302")
    fun buyOrnament(@Body param: OrnamentBuyParam): Observable<MResponse<OrnamentPurchaseResult>>

    @POST("virtualitem")
    @Headers("actionid: 8303")
    fun useOrnament(@Body param: OrnamentUseParam): Observable<MResponse<OrnamentMine>>

    @POST("themeitem")
    @Headers("actionid: 8401")
    fun fetchOrnamentThemeList(@Body empty: Empty): Observable<MResponse<OrnamentThemeList>>

    @POST("themeitem")
    @Headers("actionid: 8402")
    fun buyOrnamentTheme(@Body param: OrnamentThemeBuyParam): Observable<MResponse<OrnamentThemePurchaseResult>>

    @POST("themeitem")
    @Headers("actionid: 8403")
    fun useOrnamentTheme(@Body param: OrnamentThemeUseParam): Observable<MResponse<OrnamentThemeMine>>

    /**
     * Both loadFavorableCharge methods post to the same path with actionid 8501. They differ only
     * in the default NFavorableChargeParam value (2 here, 1 in the Observable variant) and in
     * return style, so passing the same explicit param makes them send the same request.
     */
    @POST("rechargeactivity")
    @Headers("actionid: 8501")
    suspend fun loadFavorableCharge(@Body data: NFavorableChargeParam = NFavorableChargeParam(2)): Response<MResponse<NFavorableCharge>>

    @Headers("actionid: 8501")
    @POST("rechargeactivity")
    fun loadFavorableCharge2(@Body data: NFavorableChargeParam = NFavorableChargeParam(1)): Observable<MResponse<NFavorableCharge>>
}
