/*
 * Generic reply envelope holding a numeric code, a message and a typed payload. The static
 * factories build it in different ways: of and ofCode set only code and message and leave data
 * null, and ofMessage fixes the code at 0 and adds data. copyWith keeps the code and message of
 * another envelope while putting in new data of another type.
 */
package com.sytavik.welretra.model;

public final class MResponse<T> {
    private int code;
    /**
     * The empty-text default applies only to the no-argument constructor; the three-argument one
     * overwrites it, even with null.
     */
    private String message = "";
    private T data;

    public MResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static <T> MResponse<T> of(int code, String message) {
        MResponse<T> response = new MResponse<>();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    public static <T> MResponse<T> ofCode(int code) {
        return MResponse.of(code, "");
    }

    public static <T> MResponse<T> ofMessage(String message,T data) {
        MResponse<T> response = new MResponse<>();
        response.setCode(0);
        response.setMessage(message);
        response.setData(data);
        return response;
    }

    public static <T> MResponse<T> copyWith(MResponse<?> source, T data) {
        return new MResponse<>(source.code, source.message, data);
    }

    public MResponse() {
    }
}
