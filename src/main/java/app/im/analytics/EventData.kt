/*
 * Holds the base event record of channel, sender and receiver ids, face type, time, location and
 * network state, with Gson mapping each property to its annotated JSON key.
 */
package app.im.analytics

import com.google.gson.annotations.SerializedName

data class EventData(
    @SerializedName("channelid")
    var channelId:String?,
    @SerializedName("fromuserid")
    var fromUserId:Long,
    @SerializedName("touserid")
    var toUserId:Long,
    @SerializedName("facetype")
    var faceType:Int,
    @SerializedName("time")
    var time:String,
    @SerializedName("countrycode")
    var countryCode:String?,
    @SerializedName("latitude")
    var latitude:Double,
    @SerializedName("longitude")
    var longitude:Double,
    @SerializedName("location")
    var location:String?,
    @SerializedName("isnetWorkconnected")
    var netWorkConnected:Boolean,
    @SerializedName("networktype")
    var netWorkType:Int
){
    /**
     * Custom text labelled IMFaceChatEventData; equality and hashing stay generated over all
     * eleven properties.
     */
    override fun toString(): String{
        return "IMFaceChatEventData(channelId=$channelId, fromuserId=$fromUserId, touserId=$toUserId, faceType=$faceType, time=$time, countryCode=$countryCode, latitude=$latitude, longitude=$longitude, location=$location, isNetWorkConnected=$netWorkConnected, netWorkType=$netWorkType)"
    }
}
