/*
 * A one-method source of a T value, usable as a lambda.
 */
package com.welretra.radella.common;

public interface ValueProvider <T>{
    T getValue();
}
