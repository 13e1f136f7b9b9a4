/*
 * Returns a stream of remote data that PageList loads into its items.
 */
package com.welretra.radella.cache;

import io.reactivex.Observable;

public interface RemoteSource<R> {
    Observable<R> fetch();
}
