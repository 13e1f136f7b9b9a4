package app.event;

import com.sytavik.welretra.model.MResponse;

/**
 * Posted when a server answer ends the session (its code and message).
 */
public class ResponseEvent {
    public final int code;
    public final String message;

    private ResponseEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ResponseEvent of(MResponse<?> response) {
        return new ResponseEvent(response.getCode(), response.getMessage());
    }
}
