/*
 * Gson deserializer that turns a server reply object into an MResponse. It reads resultcode and
 * result, and on code 0 decodes the data member into the first type argument of the requested
 * type. On any other code it passes the response to the SessionInterceptor and, if that returns
 * true, posts a ResponseEvent on the default EventBus. The response is returned in both cases.
 */
package com.sytavik.welretra.model;

import android.content.Context;
import android.os.SystemClock;

import app.event.ResponseEvent;
import app.network.SessionInterceptor;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResponseDeserializer implements JsonDeserializer<MResponse<?>> {
    private Context context;
    private SessionInterceptor errorHandler;

    public ResponseDeserializer(Context context, SessionInterceptor errorHandler) {
        // Keeps the application context, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.errorHandler = errorHandler;
    }

    private static final String RESULT_CODE_KEY = "resultcode";
    private static final String RESULT_KEY = "result";
    private static long parseCount = 0;

    @Override
    public MResponse<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SystemClock.elapsedRealtime();
        ++parseCount;

        JsonObject root = json.getAsJsonObject();
        MResponse<Object> response = new MResponse<>();

        // Both resultcode and result must be present; a missing key makes get return null and the
        // call throws.
        int resultCode = root.get(RESULT_CODE_KEY).getAsInt();
        response.setCode(root.get(RESULT_CODE_KEY).getAsInt());
        response.setMessage(root.get(RESULT_KEY).getAsString());

        if (resultCode == 0) {
            JsonElement dataJson = root.get("data");
            if (dataJson != null) {
                // typeOfT must be parameterized; for MResponse<User> this picks User. The context
                // used here is the Gson parameter, which shadows the field.
                Type dataTyp = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                response.setData(context.deserialize(dataJson, dataTyp));
            }
        } else {
            if (null != errorHandler && errorHandler.handleResponseCode(response)) {
                EventBus.getDefault().post(ResponseEvent.of(response));
            }
        }

        return response;
    }
}
