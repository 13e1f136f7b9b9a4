/*
 * A holder for a call's outcome that the two factories fill: error leaves data null, and success
 * sets code 0 with the data. The fields stay public and can change afterwards.
 */
package com.sytavik.accountkit.common;

/**
 * Code, message and data of a finished call; code 0 is success.
 */
public class Result<T> {
    public int code;
    public String message;
    public T data;

    public static <T> Result<T> error(int code, String message) {
        Result<T> result = new Result<>();
        result.code = code;
        result.message = message;
        return result;
    }

    public static <T> Result<T> success(String message, T data) {
        Result<T> result = new Result<>();
        result.code = 0;
        result.message = message;
        result.data = data;
        return result;
    }
}
