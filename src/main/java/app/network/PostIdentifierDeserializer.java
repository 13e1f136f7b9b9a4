/*
 * Builds a PostIdentifier holding only postid from a JSON object, ignoring every other field; a
 * missing postid yields 0.
 */
package app.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sytavik.welretra.protocol.model.PostIdentifier;

import java.lang.reflect.Type;

public class PostIdentifierDeserializer implements JsonDeserializer<PostIdentifier> {

    @Override
    public PostIdentifier deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        PostIdentifier postId = new PostIdentifier();
        postId.postid = readLong(json.getAsJsonObject(), "postid");
        return postId;
    }

    private long readLong(JsonObject object, String fieldName) {
        JsonPrimitive element = object.getAsJsonPrimitive(fieldName);
        if (element != null) {
            // getAsLong also parses numeric strings, so "42" gives 42; a non-object input has
            // already failed in getAsJsonObject.
            return element.getAsLong();
        }
        return 0;
    }
}
