package app.net.api;

import java.io.IOException;

import retrofit2.Response;

/**
 * The outcome of one Retrofit call as LiveDataCallAdapter delivers it: the HTTP code and body of
 * a response, or the error of a call that failed.
 */
public class Resource<T> {
    public final int code;
    public final T body;
    public final String errorMessage;

    public Resource(Throwable error) {
        code = 500;
        body = null;
        errorMessage = error.getMessage();
    }

    public Resource(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            if (response.errorBody() != null) {
                try {
                    message = response.errorBody().string();
                } catch (IOException ignored) {
                    // the status message below stands in
                }
            }
            if (message == null || message.trim().length() == 0) {
                message = response.message();
            }
            body = null;
            errorMessage = message;
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
