/*
 * Deserializes List-typed values tolerantly: when the JSON for a List<T> is not an array, an empty
 * list results instead of an error, and arrays are converted element by element through the
 * context.
 */
package app.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmptyListDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if ((typeOfT instanceof ParameterizedType) &&
                ((ParameterizedType) typeOfT).getRawType().equals(List.class)) {
            // Any non-array value, such as an object or a string, yields an immutable empty list.
            if (!json.isJsonArray()) {
                return Collections.emptyList();
            }
            Type elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<Object>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(context.deserialize(element, elementType));
            }
            return list;
        }
        // Raw List and every other type go back to the context's normal handling.
        return context.deserialize(json, typeOfT);
    }
}
