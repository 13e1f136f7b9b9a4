package com.sytavik.welretra.model;

/**
 * Status of a resource.
 */
public enum Status {
    /**
     * The three states a Resource can carry; only SUCCESS forces its code to 0.
     */
    SUCCESS,
    ERROR,
    LOADING
}
