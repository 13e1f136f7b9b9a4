/*
 * Collects RxJava transformers for API calls that return MResponse wrappers. The unwrap
 * transformers subscribe upstream on the IO scheduler, treat code 0 as success and turn any other
 * code into an MResponseThrowable that carries the whole response. unwrapResponse also fails with
 * the shared MResponseNoData throwable when a success has no data, and fallbackOnNoData can
 * replace that error with a default item. applyIoMainSchedulers is the plain IO-to-main switch.
 */
package com.welretra.radella.common;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxCompose {
    /**
     * Delivers results on the main thread.
     */
    public static  ObservableTransformer<MResponse<ApiSchedulers>, ApiSchedulers> unwrapFileResponse() {
        return unwrapFileResponse(true);
    }

    public static  ObservableTransformer<MResponse<ApiSchedulers>, ApiSchedulers> unwrapFileResponse(boolean observeOnMain) {
        ObservableTransformer<MResponse<ApiSchedulers>, ApiSchedulers> compose = new ObservableTransformer<MResponse<ApiSchedulers>, ApiSchedulers>() {
            @Override
            public ObservableSource<ApiSchedulers> apply(Observable<MResponse<ApiSchedulers>> upstream) {
                // Only the code is checked. Data is thrown away, and every success emits
                // ApiSchedulers.EMPTY.
                Observable<ApiSchedulers> unwrapped = upstream.subscribeOn(Schedulers.io()).flatMap(
                        new Function<MResponse<ApiSchedulers>, ObservableSource<ApiSchedulers>>() {
                            @Override
                            public ObservableSource<ApiSchedulers> apply(MResponse<ApiSchedulers> mResponse) {
                                if (mResponse.getCode() == 0) {
                                    return Observable.just(ApiSchedulers.EMPTY);
                                } else {
                                    return Observable.error(new MResponseThrowable(mResponse));
                                }
                            }
                        });
                // Without observeOnMain, items arrive on whatever thread the upstream emits on.
                if (observeOnMain) {
                    unwrapped = unwrapped.observeOn(AndroidSchedulers.mainThread());
                }
                return unwrapped;
            }
        };
        return compose;
    }

    /**
     * It extends Throwable rather than Exception, so catch (Exception) blocks do not catch it;
     * response must be non-null for the constructor's getMessage call.
     */
    public static class MResponseThrowable extends Throwable{

        /**
         * This one shared instance is the signal and is compared with ==, so a newly created
         * Throwable would not match.
         */
        public static Throwable MResponseNoData = new Throwable();

        public MResponse response;
        public MResponseThrowable(MResponse response) {
            super(response.getMessage());
            this.response = response;
        }
    }
    /**
     * Must be composed after unwrapResponse. Worked example: code 0 with null data emits t, while
     * code 5 keeps its MResponseThrowable error.
     */
    public static <T> ObservableTransformer<T, T> fallbackOnNoData(final T t) {
        return upstream->{
           return  upstream.onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                @Override
                public ObservableSource<T> apply(Throwable throwable) {
                    if (throwable == MResponseThrowable.MResponseNoData ) {
                        return Observable.just(t);
                    } else {
                        return Observable.error(throwable);
                    }
                }
            });
        };
    }



    public static <T> ObservableTransformer<T, T> applyIoMainSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * If composeFirst is true, delivery switches to the main thread before the checks, so they and
     * the emitted items run there; if false, only subscribeOn is applied, and the caller must add
     * observeOn.
     */
    public static <T> ObservableTransformer<MResponse<T>,T> unwrapResponse(final boolean composeFirst) {
         ObservableTransformer<MResponse<T>,T> compose = new ObservableTransformer<MResponse<T>,T>() {
            @Override
            public ObservableSource<T> apply(Observable<MResponse<T>> upstream) {
                Observable<MResponse<T>> observable = composeFirst ? upstream.compose(applyIoMainSchedulers()) : upstream.subscribeOn(Schedulers.io());
                return observable.flatMap(new Function<MResponse<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(MResponse<T> tResponse) {
                        if (tResponse.getCode() == 0) {
                            T t = tResponse.getData();
                            // A success with null data becomes an error rather than an empty
                            // stream, because RxJava does not allow null items.
                            if (t == null) {
                                return Observable.error(MResponseThrowable.MResponseNoData);
                            }
                            return Observable.just(t);
                        } else {
                            return Observable.error(new MResponseThrowable(tResponse));
                        }
                    }
                });
            }
        };
        return compose;
    }
}
