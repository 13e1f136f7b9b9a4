/*
 * Checks unwrapResponse(false) on three MResponse values: code 0 with data emits the data, a
 * nonzero code emits an MResponseThrowable, and code 0 with null data emits the shared
 * MResponseNoData instance.
 */
package com.welretra.radella.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytavik.welretra.model.MResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class RxComposeTest {

    private <T> Throwable errorOf(Observable<T> observable) {
        // materialize turns an error into a notification item, so blockingFirst returns it instead
        // of throwing, and getError takes out the throwable.
        return observable.materialize().blockingFirst().getError();
    }

    @Test
    public void aResponseIsUnwrappedToItsDataOrToItsError() {
        assertEquals("post", Observable.just(new MResponse<>(0, "", "post"))
                .compose(RxCompose.<String>unwrapResponse(false)).blockingFirst());

        // Code 12 with the message "banned" and no data must end as an error, not an item.
        Throwable refused = errorOf(Observable.just(new MResponse<String>(12, "banned", null))
                .compose(RxCompose.<String>unwrapResponse(false)));
        assertTrue(refused instanceof RxCompose.MResponseThrowable);

        // Code 0 without data is an error of its own, not a null item.
        assertSame(RxCompose.MResponseThrowable.MResponseNoData, errorOf(Observable.just(new MResponse<String>(0, "", null))
                .compose(RxCompose.<String>unwrapResponse(false))));
    }
}
