/*
 * Holds one event record that adds an integer error code and error text to the channel, user,
 * time, location and network fields, with Gson mapping each property to the lowercase JSON key in
 * its annotation.
 */
package app.im.analytics

import com.google.gson.annotations.SerializedName

data class AbnormalData(
    @SerializedName("channelid")
    var channelId:String,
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
    var netWorkType:Int,
    @SerializedName("errcode")
    var errCode:Int,
    @SerializedName("errstr")
    var errStr:String
){
    /**
     * Replaces the generated toString so logs show the label IMFaceChatEventAbnormalData and
     * "fromuserId"/"touserId"; equals, hashCode and copy stay generated over all thirteen
     * properties.
     */
    override fun toString(): String{
        return "IMFaceChatEventAbnormalData(channelId=$channelId, fromuserId=$fromUserId, touserId=$toUserId, faceType=$faceType, time=$time, countryCode=$countryCode, latitude=$latitude, longitude=$longitude, location=$location, isNetWorkConnected=$netWorkConnected, netWorkType=$netWorkType, errCode=$errCode, errStr=$errStr)"
    }
}
