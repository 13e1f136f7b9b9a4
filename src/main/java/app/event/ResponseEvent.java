package app.event;

import com.sytavik.welretra.model.MResponse;

/**
 * Posted when the server answers with an error code that the app acts on (an expired token).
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
