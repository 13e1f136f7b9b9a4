/*
 * Builds a FollowingPostBrief by hand from a JSON object, reading postid, createtime and
 * shareuserid as longs and shareusernickname as an optional string; a missing numeric field
 * becomes 0 and a missing or JSON-null nickname becomes null.
 */
package app.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sytavik.welretra.protocol.model.FollowingPostBrief;

import java.lang.reflect.Type;

public class FollowingPostBriefDeserializer implements JsonDeserializer<FollowingPostBrief> {

    private String readOptionalString(JsonObject object, String fieldName) {
        JsonElement element = object.get(fieldName);
        if (element != null && !element.isJsonNull()) {
            return element.getAsString();
        }
        return null;
    }

    @Override
    public FollowingPostBrief deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        FollowingPostBrief post = new FollowingPostBrief();
        // Fails with an IllegalStateException when the value is not a JSON object.
        JsonObject object = json.getAsJsonObject();
        post.postid = readLong(object, "postid");
        post.createtime = readLong(object, "createtime");
        post.shareuserid = readLong(object, "shareuserid");
        post.shareusernickname = readOptionalString(object, "shareusernickname");
        return post;
    }

    private long readLong(JsonObject object, String fieldName) {
        JsonPrimitive element = object.getAsJsonPrimitive(fieldName);
        if (element != null) {
            // Numeric strings parse too, so "123" and 123 both give 123.
            return element.getAsLong();
        }
        return 0;
    }
}
