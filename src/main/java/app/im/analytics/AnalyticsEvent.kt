/*
 * Builds analytics event records for login, face chat and live channel events. Each record is
 * stamped with the time it was built and, for most kinds, with the device's country, last known
 * location and network state. Each companion function creates a fresh AnalyticsEvent and hands the
 * work to a private builder, so callers never need an instance. The builders that take a Context
 * all follow one sequence: read the clock, resolve a country code through SIM, network and locale
 * fallbacks, read the last known location, then read the active network. Missing values get
 * defaults. The anchor offline builder skips every device lookup and records only the channel, the
 * time and the user.
 */
package app.im.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.locale.LocationUtils
import com.sytavik.accountkit.util.PermissionUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class AnalyticsEvent{

    companion object{

        /**
         * Event ids are grouped by their leading digits: 1000xx for login, 1010xx for face chat
         * and 1051xx for live channel events, each numbered upward from 1 within its group.
         */
        const val EVENT_LOGIN_START = 100001L

        const val EVENT_LOGIN_SUCCESS = 100002L

        const val EVENT_LOGIN_FAILED = 100003L

        const val EVENT_FACE_CHAT_START = 101001L

        const val EVENT_FACE_CHAT_CONNECTED = 101002L

        const val EVENT_FACE_CHAT_END = 101003L

        const val EVENT_FACE_CHAT_ERROR = 101004L

        const val EVENT_FACE_CHAT_TIMEOUT = 101005L

        const val EVENT_FACE_CHAT_LEAVE = 101006L

        const val EVENT_FACE_CHAT_EXTRA = 101007L

        const val EVENT_LIVE_AGORA_JOIN = 105101L

        const val EVENT_LIVE_AGORA_LEAVE = 105102L

        const val EVENT_LIVE_AGORA_OFFLINE = 105103L


        /**
         * 生成UUID
         */
        @JvmStatic
        fun getRandomUUID(): String {
            // The class declares no fields, so creating a new instance per call carries no state
            // from one event to the next.
            return AnalyticsEvent().newRandomUUID()
        }

        /**
         * 当前网络是否可用
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            return AnalyticsEvent().isNetavailable(context)
        }

        /**
         * 构建异常登录事件
         */

        @JvmStatic
        fun newLoginAbnormalEvent(context: Context,
                                  evt_id: String,
                                  uid: Long,
                                  timeMs: Long,
                                  code: Int,
                                  message: String?): ImLoginAbnormalEventData {
            // timeMs is stored exactly as given; it is separate from the formatted event time that
            // the builder reads from the clock.
            return AnalyticsEvent().buildLoginAbnormalEvent(context, evt_id, uid, timeMs, code, message)
        }

        /**
         * 通话异常
         */
        @JvmStatic
        fun newFaceChatAbnormalEvent(context: Context,
                                     channelId: String,
                                     fromUid: Long,
                                     toUid: Long,
                                     faceType: Int,
                                     code: Int,
                                     message: String): AbnormalData {

            return AnalyticsEvent().buildFaceChatAbnormalEvent(context, channelId, fromUid, toUid, faceType, code, message)

        }

        /**
         * build a face chat event.
         */
        @JvmStatic
        fun newFaceChatEvent(
            context: Context,
            channelId: String?,
            fromUserId: Long,
            toUserId: Long,
            faceType: Int
        ): EventData {
            // Unlike the other face chat builders, channelId may be null here and is passed
            // through unchanged.
            return AnalyticsEvent().buildFaceChatEvent(context, channelId, fromUserId, toUserId, faceType)
        }


        /**
         * build face chat connected  event.
         */
        @JvmStatic
        fun newFaceChatConnectedEvent(context: Context,
                                      channelId: String,
                                      fromUserId: Long,
                                      toUserId: Long,
                                      faceType: Int,
                                      join2ChannelConnectTime: Long): ConnectedData {
            // join2ChannelConnectTime is not checked or converted; it becomes the last field of
            // ConnectedData as given.
            return AnalyticsEvent().buildFaceChatConnectedEvent(context, channelId, fromUserId, toUserId, faceType, join2ChannelConnectTime)
        }

        /**
         * Needs no Context because the builder reads no SIM, location or network state.
         */
        @JvmStatic
        fun newAnchorOfflineEvent(channelId: String,
                                  userId: Long): ImLiveAgoraEvent{
            return AnalyticsEvent().buildAnchorOfflineEvent(channelId, userId)
        }


    }

    private fun buildLoginAbnormalEvent(context: Context,
                                        evt_id: String,
                                        uid: Long,
                                        timeMs: Long,
                                        code: Int,
                                        message: String?): ImLoginAbnormalEventData {
        val country: String?
        var latitude = 0.0
        var longitude = 0.0
        // Location defaults to an empty string here, while the face chat builders default it to
        // null. Consumers of login events therefore see "" rather than null when no location is
        // known.
        var location: String = ""

        // The clock is read before the country, location and network lookups, so the date reflects
        // when building began.
        val eventTime = System.currentTimeMillis()

        country = getCountryCode(context)

        // When no last known location exists, latitude and longitude stay 0.0 and the street name
        // keeps its default.
        val lastLocation = LocationUtils.findLastKnownLocation(context)

        if (lastLocation != null) {

            location = LocationUtils.getStreetName(context, lastLocation)

            latitude = lastLocation.latitude

            longitude = lastLocation.longitude
        }

        val networkInfo = getNetworkInfo(context)

        // With no active network, availability is false rather than null.
        var networkIsAvailable = networkInfo?.isAvailable ?: false

        var networkType = -1

        // networkType stays -1 when there is no active network or it is not available. Otherwise
        // it is a ConnectivityManager TYPE_ constant, for example TYPE_MOBILE (0) or TYPE_WIFI
        // (1).
        if (networkInfo != null && networkIsAvailable){
            networkType = networkInfo.type
        }

        // Arguments are positional, so their order must match the ImLoginAbnormalEventData
        // constructor: caller data first, then date, country, coordinates, location and network
        // fields.
        return ImLoginAbnormalEventData(evt_id, uid, timeMs, code, message, getDateStr(eventTime),
            country, latitude, longitude,
            location, networkIsAvailable, networkType)


    }

    private fun buildAnchorOfflineEvent(channelId: String,
                                        userId: Long) : ImLiveAgoraEvent{

        val eventTime = System.currentTimeMillis()

        // The formatted time sits between the channel id and the user id in the constructor call.
        return ImLiveAgoraEvent(channelId, getDateStr(eventTime), userId)
    }


    private fun buildFaceChatEvent(
        context: Context,
        channelId: String?,
        fromUserId: Long,
        toUserId: Long,
        faceType: Int
    ): EventData {
        // Follows the same lookup sequence as the login builder, except that location defaults to
        // null.
        val country: String?
        var latitude = 0.0
        var longitude = 0.0
        var location: String? = null

        val eventTime = System.currentTimeMillis()

        country = getCountryCode(context)

        val lastLocation = LocationUtils.findLastKnownLocation(context)

        if (lastLocation != null) {

            location = LocationUtils.getStreetName(context, lastLocation)

            latitude = lastLocation.latitude

            longitude = lastLocation.longitude
        }

        val networkInfo = getNetworkInfo(context)

        var networkIsAvailable = networkInfo?.isAvailable ?: false

        var networkType = -1

        if (networkInfo != null && networkIsAvailable){
            networkType = networkInfo.type
        }

        return EventData(channelId, fromUserId, toUserId, faceType, getDateStr(eventTime),
            country, latitude, longitude,
            location, networkIsAvailable, networkType)
    }

    /**
     * 视频聊天错误
     */
    private fun buildFaceChatAbnormalEvent(context: Context,
                                           channelId: String,
                                           fromUid: Long,
                                           toUid: Long,
                                           faceType: Int,
                                           code: Int,
                                           message: String): AbnormalData {

        // Same lookup sequence as buildFaceChatEvent; the error code and message are appended
        // after the network fields.
        val country: String?
        var latitude = 0.0
        var longitude = 0.0
        var location: String? = null

        val eventTime = System.currentTimeMillis()

        country = getCountryCode(context)

        val lastLocation = LocationUtils.findLastKnownLocation(context)

        if (lastLocation != null) {

            location = LocationUtils.getStreetName(context, lastLocation)

            latitude = lastLocation.latitude

            longitude = lastLocation.longitude
        }

        val networkInfo = getNetworkInfo(context)

        var networkIsAvailable = networkInfo?.isAvailable ?: false

        var networkType = -1

        if (networkInfo != null && networkIsAvailable){
            networkType = networkInfo.type
        }

        return AbnormalData(channelId, fromUid, toUid, faceType, getDateStr(eventTime),
            country, latitude, longitude,
            location, networkIsAvailable, networkType, code, message)

    }

    /**
     * 视频聊天建立时间
     */
    private fun buildFaceChatConnectedEvent(context: Context,
                                            channelId: String,
                                            fromUid: Long,
                                            toUid: Long,
                                            faceType: Int,
                                            join2ChannelConnectTime: Long): ConnectedData {

        // Same lookup sequence as buildFaceChatEvent, with the connect time appended as the final
        // field.
        val country: String?
        var latitude = 0.0
        var longitude = 0.0
        var location: String? = null

        val eventTime = System.currentTimeMillis()

        country = getCountryCode(context)

        val lastLocation = LocationUtils.findLastKnownLocation(context)

        if (lastLocation != null) {

            location = LocationUtils.getStreetName(context, lastLocation)

            latitude = lastLocation.latitude

            longitude = lastLocation.longitude
        }

        val networkInfo = getNetworkInfo(context)

        var networkIsAvailable = networkInfo?.isAvailable ?: false

        var networkType = -1

        if (networkInfo != null && networkIsAvailable){
            networkType = networkInfo.type
        }

        return ConnectedData(channelId, fromUid, toUid, faceType, getDateStr(eventTime), country, latitude,
            longitude, location, networkIsAvailable, networkType, join2ChannelConnectTime)
    }

    fun newRandomUUID(): String {
        return UUID.randomUUID().toString()
    }

    fun getDateStr(time: Long): String {
        // A formatter is created on every call because SimpleDateFormat is not thread-safe. It
        // formats in the default time zone, and Locale.US keeps the digits ASCII. For example,
        // time 0 in a UTC zone gives "1970-01-01 00:00:00".
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return format.format(Date(time))
    }

    fun getCountryCode(context: Context): String? {
        // Falls back in order: SIM, then network, then locale. For example, an empty SIM code with
        // a network code of "pak" returns "PK" without consulting the locale.
        var countryCode = getSimCountryCode(context)
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode
        }
        countryCode = getNetworkCountryCode(context)
        return if (!TextUtils.isEmpty(countryCode)) {
            countryCode
        } else getLocaleCountryCode()
    }

    private fun getSimCountryCode(context: Context): String? {
        // Without READ_PHONE_STATE, or if the lookup throws, this returns "". A null simCountryIso
        // returns null, which TextUtils.isEmpty also treats as empty, so the caller moves on to
        // the next source.
        if (PermissionUtils.checkPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return manager.simCountryIso?.uppercase(Locale.US)
            } catch (e: Exception) {
                // fall through to an empty code
            }

        }
        return ""
    }

    private fun getNetworkCountryCode(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A null network country returns "" at once. The trim then drops any leading or trailing
        // characters at or below a space before the code is uppercased.
        var res: String? = manager.networkCountryIso ?: return ""
        res = res!!.trim({ it <= ' ' }).uppercase(Locale.US)
        // Only these two three-letter codes are mapped to their two-letter forms; every other
        // value is returned uppercased as is. For example, " pak " becomes "PAK" and then "PK".
        if ("SAU" == res) {
            res = "SA"
        }
        if ("PAK" == res) {
            res = "PK"
        }

        return res
    }

    private fun getLocaleCountryCode(): String {
        // Locale.getDefault is not expected to return null, so in practice this continues with the
        // default locale's country.
        val locale = Locale.getDefault() ?: return ""
        var country = locale.country
        if (TextUtils.isEmpty(country)) {
            // default country per build flavor
            if ("welretra" == "meelan") {
                country = "PK"
            } else if ("welretra" == "welretra") {
                country = "SA"
            } else {
                country = ""
            }
        } else {
            // A non-empty locale country is only uppercased; it is not mapped the way network
            // codes are.
            country = country.uppercase(Locale.US)
        }
        return country
    }

    fun isNetavailable(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        // Returns false when there is no active network.
        return if (networkInfo != null) {
            networkInfo.isAvailable
        } else false

    }

    @SuppressLint("ServiceCast")
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // activeNetworkInfo is null when no default network is active; every caller here handles
        // that null.
        return cm.activeNetworkInfo
    }
}
