/*
 * Bundles an error code and message with user, timing, location and network state into one record,
 * which Gson serializes under the JSON keys given by each annotation.
 */
package app.im.analytics

import com.google.gson.annotations.SerializedName

/**
 * Only errStr and countryCode are nullable; time is a String, not a number, and the
 * isnetWorkconnected key keeps its mixed case, so readers must match it exactly.
 */
data class ImLoginAbnormalEventData(
    @SerializedName("imstartid")
    var imStartId: String,
    @SerializedName("userid")
    var userId:Long,
    @SerializedName("processtime")
    var processTime: Long,
    @SerializedName("errcode")
    var errCode: Int,
    @SerializedName("errstr")
    var errStr: String?,
    @SerializedName("time")
    var time: String,
    @SerializedName("countrycode")
    var countryCode: String?,
    @SerializedName("latitude")
    var latitude:Double,
    @SerializedName("longitude")
    var longitude:Double,
    @SerializedName("location")
    var location:String,
    @SerializedName("isnetWorkconnected")
    var isNetWorkConnected: Boolean,
    @SerializedName("networktype")
    var netWorkType: Int
)
