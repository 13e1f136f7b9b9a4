/*
 * Fetches one image through Glide off the main thread and publishes it on a LiveData, paired with
 * the item it belongs to. The item and the LiveData are held only weakly, so a pending load does
 * not keep them alive. If either has been collected by the time the image arrives, the result is
 * discarded. Load failures are only printed.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.load.DecodeFormat;
import com.sytavik.welretra.lib.GlideHelper;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;

public class ImagePreLoad<T> {

    private WeakReference<MutableLiveData<Pair<T, Drawable>>> liveDataWeakReference;
    private WeakReference<T> tWeakReference;
    private Context context;
    private String imgUrl;

    public ImagePreLoad(Context context, T t, String imgUrl, MutableLiveData<Pair<T, Drawable>> liveData) {
        this.tWeakReference = new WeakReference<>(t);
        this.liveDataWeakReference = new WeakReference<>(liveData);
        this.context = context;
        this.imgUrl = imgUrl;
    }

    public void loadImage() {
        Observable.create((ObservableOnSubscribe<Drawable>) emitter -> {
            // submit().get() blocks until the image is decoded; subscribeOn(Schedulers.io()) keeps
            // that wait on an io thread.
            Drawable drawable = GlideHelper.getRequestManager(context).load(imgUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).submit().get();
            emitter.onNext(drawable);
            emitter.onComplete();

        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(drawable -> {
            if (drawable != null) {
                T image = tWeakReference.get();
                MutableLiveData<Pair<T, Drawable>> liveData = liveDataWeakReference.get();
                if (image != null && liveData != null) {
                    // postValue is needed because this runs on an io thread, not the main thread.
                    liveData.postValue(new Pair<>(image, drawable));
                }
            }
        }, throwable -> {

            throwable.printStackTrace();
        });
    }
}
