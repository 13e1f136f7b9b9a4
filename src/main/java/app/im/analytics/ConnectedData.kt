/*
 * Holds one event record that adds joinChannel2FaceTime, a Long sent under the key
 * "joinchannel2facetime", to the shared channel, user, time, location and network fields, with
 * Gson naming each JSON key by annotation.
 */
package app.im.analytics

import com.google.gson.annotations.SerializedName

data class ConnectedData(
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
    @SerializedName("joinchannel2facetime")
    var joinChannel2FaceTime:Long
){
    /**
     * Overrides the generated toString with the label IMFaceChatEventConectedData; only the text
     * changes, while equals, hashCode and copy still cover all twelve properties.
     */
    override fun toString(): String{
        return "IMFaceChatEventConectedData(channelId=$channelId, fromuserId=$fromUserId, touserId=$toUserId, faceType=$faceType, time=$time, countryCode=$countryCode, latitude=$latitude, longitude=$longitude, location=$location, isNetWorkConnected=$netWorkConnected, netWorkType=$netWorkType, joinChannel2FaceTime=$joinChannel2FaceTime)"
    }
}
