/*
 * Wrapper that pairs a Status with optional data, a message and a numeric code. The primary
 * constructor forces code to 0 whenever status is SUCCESS and otherwise keeps the given code. The
 * factories that take no code therefore leave non-success results at UNSET.
 */
package com.sytavik.welretra.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A generic class that holds a value with its loading status.
 */
public class Resource<T> {
    /**
     * Sentinel meaning no code was given; Integer.MIN_VALUE keeps it apart from 0, the success
     * code.
     */
    public static final int UNSET = Integer.MIN_VALUE;

    @NonNull
    public final Status status;

    @Nullable
    public final T data;
    @Nullable
    public final String message;
    /**
     * This field is not final and is not part of equals or hashCode, so two resources that differ
     * only in code compare equal.
     */
    public int code = UNSET;

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message, int code) {
        this.status = status;
        this.data = data;
        this.message = message;
        if ( Status.SUCCESS == status ) {
            this.code = 0;
        } else {
            this.code = code;
        }
    }

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this(status, data, message, UNSET);
    }

    public static <T> Resource<T> success(@Nullable T data, String message) {
        return new Resource<T>(Status.SUCCESS, data, message);
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<T>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message, @Nullable T data) {
        return new Resource<T>(Status.ERROR, data, message);
    }

    /**
     * This is the only error factory that carries a code; data is always null here.
     */
    public static <T> Resource<T> error(String message, int code) {
        return new Resource<T>(Status.ERROR, null, message, code);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<T>(Status.LOADING, data, null);
    }

    /**
     * Copies status, message and code from source; a SUCCESS source still ends with code 0,
     * because the constructor resets it.
     */
    public static <T> Resource<T> copyWith(Resource<?> source, @Nullable T data) {
        return new Resource<T>(source.status, data, source.message, source.code);
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }
        // The class must match exactly, so a subclass instance never equals a plain Resource.
        if ( o == null || Resource.class != o.getClass()) {
            return false;
        }
        Resource<?> resource = (Resource<?>) o;
        //noinspection SimplifiableIfStatement
        if (status != resource.status) {
            return false;
        }
        if (message != null ? !message.equals(resource.message) : resource.message != null) {
            return false;
        }
        return data != null ? data.equals(resource.data) : resource.data == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with the usual 31 multiplier, so equal objects get
        // equal hashes.
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
