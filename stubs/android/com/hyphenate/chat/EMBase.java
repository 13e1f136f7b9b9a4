// Stand-in for the IM SDK's EMBase (the real SDK is not served): a wrapper around a native-side
// object, here an in-memory one.
package com.hyphenate.chat;

public class EMBase<T> {
    protected T emaObject;
}
